package eltabex.domain.devices.measurers;

import eltabex.domain.quantity.Quantity;

/** Measures a quantity integrated over a box (by default the heat release rate). */
public class AABoxMeasurer extends AExtentMeasurer {
    static final long serialVersionUID = 1;

    public AABoxMeasurer(String name) { super(name, Quantity.HRR.create()); }
}
