package eltabex.domain.controls;

import java.util.Objects;

import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/** Turns on past one bound and off past the other. Trip direction 1: on above the upper bound,
 * off below the lower; 0: on below the lower bound, off above the upper. */
public class DeadbandCtrl extends AOp {
    static final long serialVersionUID = 1;

    private final int d_tripDir;
    private final UnitDouble d_lower;
    private final UnitDouble d_upper;

    public DeadbandCtrl(int tripDir, UnitDouble lower, UnitDouble upper) {
        d_tripDir = tripDir;
        d_lower = lower;
        d_upper = upper;
        init(new InPin(this, IDoubleOutPin.class, false), new LogicOutPin(this));
    }

    public int getTripDirection() { return d_tripDir; }
    public UnitDouble getLowerBound() { return d_lower; }
    public UnitDouble getUpperBound() { return d_upper; }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        DeadbandCtrl o = (DeadbandCtrl) obj;
        return d_tripDir == o.d_tripDir && Objects.equals(d_lower, o.d_lower) && Objects.equals(d_upper, o.d_upper);
    }
}
