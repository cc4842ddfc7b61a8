/*
 * A one-input logic control that inverts its input.
 */
package eltabex.domain.controls;

import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.signals.LogicOutPin;

/** Inverts its logic input. */
public class NotOp extends AOp {
    static final long serialVersionUID = 1;

    public NotOp() { init(new OneLogicInPin(this), new LogicOutPin(this)); }

    /**
     * Reports no latching even when its input latches, overriding the inherited input-based rule.
     */
    @Override public boolean latches(ILogicOutPin pin) { return false; }
}
