/*
 * Base for devices placed at a single FreePointLoc; it only passes the name and location on to
 * ADevice.
 */
package eltabex.domain.devices.detectors;

import eltabex.domain.devices.ADevice;
import eltabex.domain.geom.FreePointLoc;

/** A detector at a point. */
public abstract class APointDetector extends ADevice {
    static final long serialVersionUID = 1;

    protected APointDetector(String name, FreePointLoc loc) { super(name, loc); }
}
