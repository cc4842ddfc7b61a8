package eltabex.domain.controls;

import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

/** A logic operation over any number of logic inputs. */
public abstract class ALogicOp extends AOp {
    static final long serialVersionUID = 1;

    protected ALogicOp() { init(new InPin(this, ILogicOutPin.class, true), new LogicOutPin(this)); }
}
