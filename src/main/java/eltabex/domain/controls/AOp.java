package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;

/** A control with one input pin and one output pin; it latches when its inputs latch. */
public abstract class AOp extends AControl implements ILatchable {
    static final long serialVersionUID = 1;

    protected IInPin d_in;
    protected IOutPin d_out;

    /** Called by the subclass constructor with pins owned by this. */
    protected void init(IInPin in, IOutPin out) {
        d_in = in;
        d_out = out;
    }

    @Override public IInPin getInputPin() { return d_in; }
    @Override public List<? extends IOutPin> getOutputPins() { return Arrays.asList(d_out); }
    @Override public boolean latches(ILogicOutPin pin) { return Util.inputLatches(d_in); }

    @Override
    public Object clone() {
        AOp c = (AOp) super.clone();
        c.d_in = d_in.clone(c);
        c.d_out = d_out.clone(c);
        return c;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (super.equals(obj) && d_in.equals(((AOp) obj).d_in));
    }

    @Override public int hashCode() { return super.hashCode() * 31 + d_in.hashCode(); }
}
