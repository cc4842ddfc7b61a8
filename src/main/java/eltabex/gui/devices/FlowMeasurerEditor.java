/*
 * Edits a flow measuring device: volume flow or mass flow as its quantity, plus the six bounds of
 * the box it measures over.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.Quantity;

public class FlowMeasurerEditor extends APropEditor<FlowMeasurer> {
    public FlowMeasurerEditor() {
        super("Flow Measuring Device", "FLOW", false);
        quantity(new Quantity[] { Quantity.VOLUME_FLOW, Quantity.MASS_FLOW }, FlowMeasurer::getQuantity, FlowMeasurer::setQuantity);
        bounds();
    }

    @Override public FlowMeasurer create() { return new FlowMeasurer(""); }
}
