/*
 * A one-input logic control whose output stays on once its input turns on.
 */
package eltabex.domain.controls;

import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.signals.LogicOutPin;

/** Stays on once its input turns on. */
public class LatchCtrl extends AOp {
    static final long serialVersionUID = 1;

    public LatchCtrl() { init(new OneLogicInPin(this), new LogicOutPin(this)); }

    /**
     * Always reports latching, whatever its inputs do, instead of the inherited input-based rule.
     */
    @Override public boolean latches(ILogicOutPin pin) { return true; }
}
