/*
 * Holds one sampling point of an aspiration detector: the Aspirator it feeds, its own flow rate
 * and transport delay (0 s by default), and a DENSITY reading at its location. Setters store the
 * value and then call changedEvt.
 */
package eltabex.domain.devices.aspiration;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** A sampling point of an aspirator; flow rate in kg/s. */
public class AspiratorSampler extends APointDetector {
    static final long serialVersionUID = 1;

    /**
     * Null until setAspirator is called; nothing here checks that a sampler has been linked.
     */
    private Aspirator d_aspirator;
    private double d_flow = 0;
    private UnitDouble d_delay = new UnitDouble(0, SI.SECOND);

    public AspiratorSampler(String name, FreePointLoc loc) { super(name, loc); }

    public Aspirator getAspirator() { return d_aspirator; }
    public void setAspirator(Aspirator a) { d_aspirator = a; changedEvt(); }
    public double getFlowRate() { return d_flow; }
    public void setFlowRate(double v) { d_flow = v; changedEvt(); }
    public UnitDouble getTransportDelay() { return d_delay; }
    public void setTransportDelay(UnitDouble d) { d_delay = d; changedEvt(); }

    /**
     * Unlike the Aspirator, which reports ASPIRATION, the sampler reports DENSITY with no
     * parameters.
     */
    @Override protected IQuantity getQuantity() { return Quantity.DENSITY.create(); }
}
