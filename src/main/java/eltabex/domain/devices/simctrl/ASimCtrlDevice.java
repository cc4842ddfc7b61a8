package eltabex.domain.devices.simctrl;

import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.ADevice;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;

/** A device acting on the simulation itself when its input turns on: Kill stops it, Restart dumps restart files. */
public abstract class ASimCtrlDevice extends ADevice implements ISignalSink {
    static final long serialVersionUID = 1;

    private IInPin d_in = new OneLogicInPin(this);

    protected ASimCtrlDevice(String name) { super(name, null); }

    /** The FDS control function type. */
    public abstract String getFunctionType();

    @Override public IInPin getInputPin() { return d_in; }

    /** Deleted with the control that activates it. */
    @Override public void takeDepSnapshot(DepList deps) { deps.add(DLink.STRONG, d_in.getConnectedSources()); }

    @Override
    public Object clone() {
        ASimCtrlDevice c = (ASimCtrlDevice) super.clone();
        c.d_in = d_in.clone(c);
        return c;
    }

    public static class Kill extends ASimCtrlDevice {
        static final long serialVersionUID = 1;

        public Kill(String name) { super(name); }
        @Override public String getFunctionType() { return "KILL"; }
    }

    public static class Restart extends ASimCtrlDevice {
        static final long serialVersionUID = 1;

        public Restart(String name) { super(name); }
        @Override public String getFunctionType() { return "RESTART"; }
    }
}
