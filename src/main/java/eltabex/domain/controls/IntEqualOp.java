package eltabex.domain.controls;

/** On when the integer input is equal to N. */
public class IntEqualOp extends AIntCompareOp {
    static final long serialVersionUID = 1;

    public IntEqualOp(int n) { super(n); }
}
