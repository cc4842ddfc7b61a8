/*
 * Base of the operators comparing an integer input with a fixed int N; its input pin takes integer
 * output pins and it drives a logic output.
 */
package eltabex.domain.controls;

import eltabex.domain.signals.IIntegerOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

/** Compares an integer input with N. */
public abstract class AIntCompareOp extends AOp {
    static final long serialVersionUID = 1;

    private final int d_n;

    protected AIntCompareOp(int n) {
        d_n = n;
        init(new InPin(this, IIntegerOutPin.class, false), new LogicOutPin(this));
    }

    public int getN() { return d_n; }

    /**
     * Adds an exact match of N to the inherited equality; hashCode stays as inherited.
     */
    @Override
    public boolean equals(Object obj) { return super.equals(obj) && d_n == ((AIntCompareOp) obj).d_n; }
}
