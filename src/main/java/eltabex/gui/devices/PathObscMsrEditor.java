/*
 * Edits a beam detector, which has no point location; its only properties are the six bounds it
 * spans.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.measurers.PathObscurationMeasurer;

public class PathObscMsrEditor extends APropEditor<PathObscurationMeasurer> {
    public PathObscMsrEditor() {
        super("Beam Detector", "BEAM", false);
        bounds();
    }

    @Override public PathObscurationMeasurer create() { return new PathObscurationMeasurer(""); }
}
