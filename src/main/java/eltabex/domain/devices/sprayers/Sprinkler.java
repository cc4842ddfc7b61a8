/*
 * Holds a sprinkler's settings: activation temperature 74 °C, RTI 100 and flow rate 60 by default,
 * with SPRINKLER_LINK_TEMPERATURE as its quantity. It keeps its own temperature and RTI fields and
 * extends APointDetector rather than HeatDetector, so edits to one class do not carry over to the
 * other.
 */
package eltabex.domain.devices.sprayers;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** A sprinkler: opens when its link reaches the activation temperature; RTI in (m s)^1/2, flow rate in L/min. */
public class Sprinkler extends APointDetector {
    static final long serialVersionUID = 1;

    private UnitDouble d_actTemp = new UnitDouble(74, SI.CELSIUS);
    private double d_rti = 100;
    private double d_flow = 60;

    public Sprinkler(String name, FreePointLoc loc) { super(name, loc); }

    public UnitDouble getActivationTemp() { return d_actTemp; }
    public void setActivationTemp(UnitDouble t) { d_actTemp = t; changedEvt(); }
    public double getRTI() { return d_rti; }
    public void setRTI(double rti) { d_rti = rti; changedEvt(); }
    public double getFlowRate() { return d_flow; }
    public void setFlowRate(double f) { d_flow = f; changedEvt(); }

    /**
     * This is the same quantity SprinklerLink reports.
     */
    @Override protected IQuantity getQuantity() { return Quantity.SPRINKLER_LINK_TEMPERATURE.create(); }
}
