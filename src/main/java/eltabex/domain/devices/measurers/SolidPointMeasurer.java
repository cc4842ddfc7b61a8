/*
 * Holds a point measurement of a solid-phase quantity. The quantity is stored and can be replaced,
 * and the orientation selects which facing surface is sampled.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;

/** Measures a solid-phase quantity at a point on a surface facing the orientation (FDS IOR: +-1, +-2, +-3). */
public class SolidPointMeasurer extends APointDetector {
    static final long serialVersionUID = 1;

    private IQuantity d_quantity;
    /**
     * Defaults to 3; the setter stores any int without checking it against the six allowed values.
     */
    private int d_ior = 3;

    public SolidPointMeasurer(String name, IQuantity quantity, FreePointLoc loc) {
        super(name, loc);
        d_quantity = quantity;
    }

    @Override public IQuantity getQuantity() { return d_quantity; }
    public void setQuantity(IQuantity q) { d_quantity = q; changedEvt(); }
    public int getOrientation() { return d_ior; }
    public void setOrientation(int ior) { d_ior = ior; changedEvt(); }
}
