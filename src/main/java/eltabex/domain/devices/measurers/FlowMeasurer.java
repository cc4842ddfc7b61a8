package eltabex.domain.devices.measurers;

import eltabex.domain.quantity.Quantity;

/** Measures the flow through a plane. */
public class FlowMeasurer extends AExtentMeasurer {
    static final long serialVersionUID = 1;

    public FlowMeasurer(String name) { super(name, Quantity.VOLUME_FLOW.create()); }
}
