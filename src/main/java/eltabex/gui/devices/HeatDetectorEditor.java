/*
 * Edits a heat detector at a point: activation temperature as a unit value of unit type 1, and RTI
 * as a plain number.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.geom.FreePointLoc;

public class HeatDetectorEditor extends APropEditor<HeatDetector> {
    public HeatDetectorEditor() {
        super("Heat Detector", "HEAT", true);
        ud("Activation Temperature:", 1, HeatDetector::getActivationTemp, HeatDetector::setActivationTemp);
        dbl("RTI:", HeatDetector::getRTI, HeatDetector::setRTI);
    }

    @Override public HeatDetector create() { return new HeatDetector("", new FreePointLoc()); }
}
