package eltabex.domain.controls;

/** On when the integer input is less than N. */
public class IntLessThanOp extends AIntCompareOp {
    static final long serialVersionUID = 1;

    public IntLessThanOp(int n) { super(n); }
}
