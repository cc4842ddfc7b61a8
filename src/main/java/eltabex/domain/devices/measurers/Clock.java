/*
 * Exposes the simulation time as a device with no location, named by the localized text for
 * "Clock" and measuring TIME.
 */
package eltabex.domain.devices.measurers;

import eltabex.Intl;
import eltabex.domain.devices.ADevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

/** The simulation time as a value pin. */
public class Clock extends ADevice {
    static final long serialVersionUID = 1;

    public Clock() { super(Intl.intl("Clock"), null); }

    @Override protected IQuantity getQuantity() { return Quantity.TIME.create(); }
}
