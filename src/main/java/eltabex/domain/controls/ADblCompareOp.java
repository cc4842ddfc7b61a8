/*
 * Base of the operators comparing one continuous input with a fixed UnitDouble N; its input pin
 * takes double output pins and it drives a logic output.
 */
package eltabex.domain.controls;

import java.util.Objects;

import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/** Compares a continuous input with N. */
public abstract class ADblCompareOp extends AOp {
    static final long serialVersionUID = 1;

    private final UnitDouble d_n;

    protected ADblCompareOp(UnitDouble n) {
        d_n = n;
        init(new InPin(this, IDoubleOutPin.class, false), new LogicOutPin(this));
    }

    public UnitDouble getN() { return d_n; }

    /**
     * Equal when the inherited test passes and the N values match, with null counting as equal to
     * null.
     */
    @Override
    public boolean equals(Object obj) { return super.equals(obj) && Objects.equals(d_n, ((ADblCompareOp) obj).d_n); }
}
