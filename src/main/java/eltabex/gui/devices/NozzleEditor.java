/*
 * Edits a nozzle at a point: its flow rate, and the control that drives its input pin, where an
 * empty choice is allowed.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.geom.FreePointLoc;

public class NozzleEditor extends APropEditor<Nozzle> {
    public NozzleEditor() {
        super("Nozzle", "NOZZLE", true);
        dbl("Flow Rate (L/min):", Nozzle::getFlowRate, Nozzle::setFlowRate);
        control(true);
    }

    @Override public Nozzle create() { return new Nozzle("", new FreePointLoc()); }
}
