package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** A smoke detector: trips when the chamber obscuration (%/m) reaches the activation obscuration. */
public class SmokeDetector extends APointDetector {
    static final long serialVersionUID = 1;

    private double d_actObsc = 3.24;
    private UnitDouble d_length = new UnitDouble(1.8, SI.METER);

    public SmokeDetector(String name, FreePointLoc loc) { super(name, loc); }

    public double getActivationObscuration() { return d_actObsc; }
    public void setActivationObscuration(double v) { d_actObsc = v; changedEvt(); }
    /** The characteristic length of the detector's entry. */
    public UnitDouble getLength() { return d_length; }
    public void setLength(UnitDouble l) { d_length = l; changedEvt(); }

    @Override protected IQuantity getQuantity() { return Quantity.CHAMBER_OBSCURATION.create(); }
}
