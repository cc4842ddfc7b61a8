/*
 * A logic output pin, named Intl.intl("output") unless a name is given; it latches only when its
 * owner is ILatchable and reports this pin as latching.
 */
package eltabex.domain.signals;

import eltabex.Intl;

public class LogicOutPin extends AOutPin implements ILogicOutPin {
    static final long serialVersionUID = 1;

    public LogicOutPin(ISignalSource owner) { this(owner, Intl.intl("output")); }
    public LogicOutPin(ISignalSource owner, String name) { super(owner, name); }

    @Override
    public boolean latches() {
        ISignalSource src = getAttachedSource();
        return src instanceof ILatchable && ((ILatchable) src).latches(this);
    }
}
