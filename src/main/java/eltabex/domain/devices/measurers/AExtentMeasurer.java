package eltabex.domain.devices.measurers;

import eltabex.domain.devices.ADevice;
import eltabex.domain.quantity.IQuantity;

/** A measurer over a box, plane or line given by its FDS XB bounds (x1, x2, y1, y2, z1, z2, in metres). */
public abstract class AExtentMeasurer extends ADevice {
    static final long serialVersionUID = 1;

    private IQuantity d_quantity;
    private double[] d_xb = new double[6];

    protected AExtentMeasurer(String name, IQuantity quantity) {
        super(name, null);
        d_quantity = quantity;
    }

    @Override public IQuantity getQuantity() { return d_quantity; }
    public void setQuantity(IQuantity q) { d_quantity = q; changedEvt(); }
    public double[] getBounds() { return d_xb.clone(); }
    public void setBounds(double[] xb) { d_xb = xb.clone(); changedEvt(); }

    @Override
    public Object clone() {
        AExtentMeasurer c = (AExtentMeasurer) super.clone();
        c.d_xb = d_xb.clone();
        return c;
    }
}
