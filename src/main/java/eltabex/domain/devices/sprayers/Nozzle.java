package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.ADevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;

/** A nozzle spraying while its input is on; flow rate in L/min. */
public class Nozzle extends ADevice implements ISignalSink {
    static final long serialVersionUID = 1;

    private IInPin d_in = new OneLogicInPin(this);
    private double d_flow = 60;

    public Nozzle(String name, FreePointLoc loc) { super(name, loc); }

    public double getFlowRate() { return d_flow; }
    public void setFlowRate(double f) { d_flow = f; changedEvt(); }

    @Override public IInPin getInputPin() { return d_in; }

    @Override
    public Object clone() {
        Nozzle c = (Nozzle) super.clone();
        c.d_in = d_in.clone(c);
        return c;
    }
}
