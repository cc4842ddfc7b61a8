package eltabex.domain.devices.measurers;

import eltabex.domain.quantity.Quantity;

/** A beam detector: the obscuration along a line. */
public class PathObscurationMeasurer extends AExtentMeasurer {
    static final long serialVersionUID = 1;

    public PathObscurationMeasurer(String name) { super(name, Quantity.PATH_OBSCURATION.create()); }
}
