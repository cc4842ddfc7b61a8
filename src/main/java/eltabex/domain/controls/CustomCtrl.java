package eltabex.domain.controls;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

/** A control whose logic the user writes (a custom FDS control); it takes any inputs. */
public class CustomCtrl extends AOp {
    static final long serialVersionUID = 1;

    public CustomCtrl() { init(new InPin(this, IOutPin.class, true), new LogicOutPin(this)); }
}
