package eltabex.domain.controls;

import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.IntegerOutPin;

/** Counts the logic inputs that are on. */
public class SumOp extends AOp {
    static final long serialVersionUID = 1;

    public SumOp() { init(new InPin(this, ILogicOutPin.class, true), new IntegerOutPin(this)); }
}
