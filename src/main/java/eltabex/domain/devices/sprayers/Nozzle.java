/*
 * Holds a spray nozzle at a point, with a flow rate (60 by default) and one logic input pin that
 * switches it. Its dependencies on the controls wired to that pin are weak. taskReplaceDep rewires
 * the pin when one of those controls is replaced or removed, and clone gives each copy a pin of
 * its own.
 */
package eltabex.domain.devices.sprayers;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.ADevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.AReplaceRefTask;

import thunderheadeng.util.Task;

/** A nozzle spraying while its input is on; flow rate in L/min. */
public class Nozzle extends ADevice implements ISignalSink {
    static final long serialVersionUID = 1;

    /**
     * The pin is built with this nozzle as its owner, which is why clone rebuilds it for the copy.
     */
    private IInPin d_in = new OneLogicInPin(this);
    private double d_flow = 60;

    public Nozzle(String name, FreePointLoc loc) { super(name, loc); }

    public double getFlowRate() { return d_flow; }
    public void setFlowRate(double f) { d_flow = f; changedEvt(); }

    @Override public IInPin getInputPin() { return d_in; }

    /** When its control is deleted the nozzle drops it and sprays from the start. */
    @Override public void takeDepSnapshot(DepList deps) { deps.add(DLink.WEAK, d_in.getConnectedSources()); }

    @Override
    public Task taskReplaceDep(IPyroObject old, IPyroObject replacement) {
        // Returns null when old is not wired to this pin, meaning there is nothing to replace;
        // otherwise it returns a task whose set rewires the pin.
        return !d_in.getConnectedSources().contains(old) ? null : new AReplaceRefTask<ISignalSource>(old, replacement) {
            @Override
            public void set(ISignalSource s) {
                // Clears every existing connection first, so the pin ends up with at most one
                // source.
                d_in.getConnections().clear();
                // A null replacement leaves the pin unconnected; otherwise the pin links to the
                // replacement's first output pin.
                if (s != null)
                    d_in.connect(s.getOutputPins().get(0));
                changedEvt();
            }
        };
    }

    @Override
    public Object clone() {
        Nozzle c = (Nozzle) super.clone();
        // The copy needs a pin bound to itself as owner; d_in.clone(c) makes one.
        c.d_in = d_in.clone(c);
        return c;
    }
}
