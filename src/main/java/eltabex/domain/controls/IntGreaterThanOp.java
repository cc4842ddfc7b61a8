package eltabex.domain.controls;

/** On when the integer input is greater than N. */
public class IntGreaterThanOp extends AIntCompareOp {
    static final long serialVersionUID = 1;

    public IntGreaterThanOp(int n) { super(n); }
}
