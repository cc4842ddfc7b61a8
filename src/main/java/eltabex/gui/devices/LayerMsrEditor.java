/*
 * Edits a layer zoning device: layer height, upper temperature or lower temperature as its
 * quantity, plus the six bounds of its box.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.quantity.Quantity;

public class LayerMsrEditor extends APropEditor<LayerMeasurer> {
    public LayerMsrEditor() {
        super("Layer Zoning Device", "LAYER", false);
        quantity(new Quantity[] { Quantity.LAYER_HEIGHT, Quantity.UPPER_TEMPERATURE, Quantity.LOWER_TEMPERATURE },
            LayerMeasurer::getQuantity, LayerMeasurer::setQuantity);
        bounds();
    }

    @Override public LayerMeasurer create() { return new LayerMeasurer(""); }
}
