/*
 * A one-input logic control that passes its input on after a stored UnitDouble delay; it keeps the
 * inherited rule, so it latches exactly when its inputs latch.
 */
package eltabex.domain.controls;

import java.util.Objects;

import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/** Passes its logic input on after a delay. */
public class TimeDelayCtrl extends AOp {
    static final long serialVersionUID = 1;

    private final UnitDouble d_delay;

    public TimeDelayCtrl(UnitDouble delay) {
        d_delay = delay;
        init(new OneLogicInPin(this), new LogicOutPin(this));
    }

    public UnitDouble getTimeDelay() { return d_delay; }

    /**
     * Equal only when the delays match too, with null counting as equal to null.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(d_delay, ((TimeDelayCtrl) obj).d_delay);
    }
}
