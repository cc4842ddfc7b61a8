package eltabex.domain.controls;

/** On when any of the inputs are on. */
public class OrOp extends ALogicOp {
    static final long serialVersionUID = 1;
}
