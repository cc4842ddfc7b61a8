/*
 * Edits an aspiration detector at a point through Aspirator's getters and setters: bypass flow
 * rate as a plain number and transport delay in time units. New ones get an empty name and a
 * default point.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

public class AspiratorEditor extends APropEditor<Aspirator> {
    public AspiratorEditor() {
        super("Aspiration Detector", "ASPIRATOR", true);
        dbl("Bypass Flow Rate (kg/s):", Aspirator::getBypassFlowRate, Aspirator::setBypassFlowRate);
        ud("Transport Delay:", Quantity.U_TIME, Aspirator::getTransportDelay, Aspirator::setTransportDelay);
    }

    @Override public Aspirator create() { return new Aspirator("", new FreePointLoc()); }
}
