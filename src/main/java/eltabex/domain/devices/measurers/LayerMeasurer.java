package eltabex.domain.devices.measurers;

import eltabex.domain.quantity.Quantity;

/** Measures the smoke layer along a vertical line. */
public class LayerMeasurer extends AExtentMeasurer {
    static final long serialVersionUID = 1;

    public LayerMeasurer(String name) { super(name, Quantity.LAYER_HEIGHT.create()); }
}
