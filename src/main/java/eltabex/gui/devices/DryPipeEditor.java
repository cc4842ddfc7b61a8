/*
 * Edits a dry pipe, a device with no point location, through one property: its delay in time
 * units.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.quantity.Quantity;

public class DryPipeEditor extends APropEditor<DryPipe> {
    public DryPipeEditor() {
        super("Dry Pipe", "DRYPIPE", false);
        ud("Delay:", Quantity.U_TIME, DryPipe::getDelay, DryPipe::setDelay);
    }

    @Override public DryPipe create() { return new DryPipe(""); }
}
