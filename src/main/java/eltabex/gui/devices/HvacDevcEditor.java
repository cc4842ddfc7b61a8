/*
 * Edits an HVAC device: the HVAC element ID as free text, and duct volume flow, pressure or
 * temperature as its quantity.
 */
package eltabex.gui.devices;

import eltabex.PyroMod;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.gui.guiTextField;

public class HvacDevcEditor extends APropEditor<HvacDevice> {
    private final guiTextField d_id = new guiTextField();
    private final int d_hvacType;

    public HvacDevcEditor(PyroMod pyMod, Mode mode, int hvacType) {
        super("HVAC Device", "HVAC", false);
        d_hvacType = hvacType;
        row("HVAC Element ID:", d_id, o -> d_id.setText(o.getHvacId()), o -> o.setHvacId(d_id.getText()));
        quantity(new Quantity[] { Quantity.DUCT_VOLUME_FLOW, Quantity.PRESSURE, Quantity.TEMPERATURE }, HvacDevice::getQuantity,
            HvacDevice::setQuantity);
    }

    /**
     * New devices take the HVAC type given to the constructor and start with a duct volume flow
     * quantity.
     */
    @Override public HvacDevice create() { return new HvacDevice("", d_hvacType, Quantity.DUCT_VOLUME_FLOW.create()); }
}
