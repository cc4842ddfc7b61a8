/*
 * Reuses HeatDetector's settings for a sprinkler's link, but reports SPRINKLER_LINK_TEMPERATURE
 * instead of LINK_TEMPERATURE.
 */
package eltabex.domain.devices.detectors;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

/** A sprinkler's heat link used as a detector. */
public class SprinklerLink extends HeatDetector {
    static final long serialVersionUID = 1;

    public SprinklerLink(String name, FreePointLoc loc) {
        super(name, loc);
        // Raises the inherited RTI default from 5 to 100; going through setRTI also fires
        // changedEvt during construction.
        setRTI(100);
    }

    @Override protected IQuantity getQuantity() { return Quantity.SPRINKLER_LINK_TEMPERATURE.create(); }
}
