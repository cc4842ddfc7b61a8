/*
 * Holds a heat detector's settings, an activation temperature of 74 °C and an RTI of 5 by default,
 * and reports LINK_TEMPERATURE as its quantity. Each setter stores its value, then calls
 * changedEvt. SprinklerLink extends this class, raising the RTI and changing the quantity.
 */
package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** A heat detector: trips when its link reaches the activation temperature; RTI in (m s)^1/2. */
public class HeatDetector extends APointDetector {
    static final long serialVersionUID = 1;

    private UnitDouble d_actTemp = new UnitDouble(74, SI.CELSIUS);
    private double d_rti = 5;

    public HeatDetector(String name, FreePointLoc loc) { super(name, loc); }

    public UnitDouble getActivationTemp() { return d_actTemp; }
    public void setActivationTemp(UnitDouble t) { d_actTemp = t; changedEvt(); }
    public double getRTI() { return d_rti; }
    public void setRTI(double rti) { d_rti = rti; changedEvt(); }

    @Override protected IQuantity getQuantity() { return Quantity.LINK_TEMPERATURE.create(); }
}
