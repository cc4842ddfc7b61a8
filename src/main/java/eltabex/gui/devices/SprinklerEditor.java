/*
 * Edits a sprinkler at a point: activation temperature as a unit value, plus RTI and flow rate in
 * L/min as plain numbers.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.FreePointLoc;

public class SprinklerEditor extends APropEditor<Sprinkler> {
    public SprinklerEditor() {
        super("Sprinkler", "SPRK", true);
        ud("Activation Temperature:", 1, Sprinkler::getActivationTemp, Sprinkler::setActivationTemp);
        dbl("RTI:", Sprinkler::getRTI, Sprinkler::setRTI);
        dbl("Flow Rate (L/min):", Sprinkler::getFlowRate, Sprinkler::setFlowRate);
    }

    @Override public Sprinkler create() { return new Sprinkler("", new FreePointLoc()); }
}
