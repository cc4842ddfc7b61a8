package eltabex.domain.controls;

import thunderheadeng.units.UnitDouble;

/** On when the continuous input is greater than N. */
public class DblGreaterThanOp extends ADblCompareOp {
    static final long serialVersionUID = 1;

    public DblGreaterThanOp(UnitDouble n) { super(n); }
}
