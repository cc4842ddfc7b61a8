package eltabex.domain.signals;

/** An input pin taking a single logic output. */
public class OneLogicInPin extends InPin {
    static final long serialVersionUID = 1;

    public OneLogicInPin(ISignalSink owner) { super(owner, ILogicOutPin.class, false); }
}
