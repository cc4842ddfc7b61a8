/*
 * Edits a smoke detector at a point: activation obscuration as a plain number in %/m, and
 * characteristic length as a unit value of unit type 0.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.geom.FreePointLoc;

public class SmokeDetectorEditor extends APropEditor<SmokeDetector> {
    public SmokeDetectorEditor() {
        super("Smoke Detector", "SMOKE", true);
        dbl("Activation Obscuration (%/m):", SmokeDetector::getActivationObscuration, SmokeDetector::setActivationObscuration);
        ud("Characteristic Length:", 0, SmokeDetector::getLength, SmokeDetector::setLength);
    }

    @Override public SmokeDetector create() { return new SmokeDetector("", new FreePointLoc()); }
}
