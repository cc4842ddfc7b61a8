/*
 * Edits a heat release rate device, whose only properties are the six bounds of its box.
 */
package eltabex.gui.devices;

import eltabex.domain.devices.measurers.AABoxMeasurer;

public class HRRMsrEditor extends APropEditor<AABoxMeasurer> {
    public HRRMsrEditor() {
        super("Heat Release Rate Device", "HRR", false);
        bounds();
    }

    @Override public AABoxMeasurer create() { return new AABoxMeasurer(""); }
}
