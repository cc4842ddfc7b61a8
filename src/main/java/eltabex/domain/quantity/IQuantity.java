package eltabex.domain.quantity;

import java.io.Serializable;

/** A measured quantity with its parameters (species, control, ...). */
public interface IQuantity extends Serializable {
    /** Output kinds a quantity can be written as. */
    int OUT_DEVC = 1, OUT_SLCF = 2, OUT_BNDF = 4;
    /** Where a quantity is measured. */
    int GAS = 1, SOLID = 2, OTHER = 4;

    Quantity get();
    Object[] getParams();
    String getDescription();
}
