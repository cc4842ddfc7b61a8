package eltabex.domain.controls;

/** On when all of the inputs are on. */
public class AndOp extends ALogicOp {
    static final long serialVersionUID = 1;
}
