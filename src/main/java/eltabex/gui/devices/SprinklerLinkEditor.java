/*
 * Edits a sprinkler link at a point through two properties: activation temperature as a unit value
 * and RTI as a plain number.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.geom.FreePointLoc;

public class SprinklerLinkEditor extends APropEditor<SprinklerLink> {
    public SprinklerLinkEditor() {
        super("Sprinkler Link", "LINK", true);
        ud("Activation Temperature:", 1, SprinklerLink::getActivationTemp, SprinklerLink::setActivationTemp);
        dbl("RTI:", SprinklerLink::getRTI, SprinklerLink::setRTI);
    }

    @Override public SprinklerLink create() { return new SprinklerLink("", new FreePointLoc()); }
}
