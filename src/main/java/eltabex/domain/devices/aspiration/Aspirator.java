/*
 * Holds the settings of an aspiration detector: a point device measuring ASPIRATION, with a bypass
 * flow rate and a transport delay (0 s by default). Each setter stores the value and then calls
 * changedEvt, even when the value is unchanged.
 */
package eltabex.domain.devices.aspiration;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** An aspiration detector, reading the soot its samplers draw in; bypass flow rate in kg/s. */
public class Aspirator extends APointDetector {
    static final long serialVersionUID = 1;

    private double d_bypassFlow = 0;
    private UnitDouble d_delay = new UnitDouble(0, SI.SECOND);

    public Aspirator(String name, FreePointLoc loc) { super(name, loc); }

    public double getBypassFlowRate() { return d_bypassFlow; }
    public void setBypassFlowRate(double v) { d_bypassFlow = v; changedEvt(); }
    public UnitDouble getTransportDelay() { return d_delay; }
    public void setTransportDelay(UnitDouble d) { d_delay = d; changedEvt(); }

    /**
     * Returns a fresh instance with no parameters on each call.
     */
    @Override protected IQuantity getQuantity() { return Quantity.ASPIRATION.create(); }
}
