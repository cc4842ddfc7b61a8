/*
 * The model's device container: a Composite of IDevice objects under the translated name
 * "Devices".
 */
package eltabex.domain.devices;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's devices. */
public class DeviceManager extends Composite<IDevice> {
    static final long serialVersionUID = 1;

    public DeviceManager() { super(Intl.intl("Devices"), IDevice.class); }
}
