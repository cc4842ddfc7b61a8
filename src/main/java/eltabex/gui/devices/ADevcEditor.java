/*
 * Base of device editors that give no alarm panel and report DEVC as the only record type, both
 * for custom FDS text and for the FDS preview, each as an immutable singleton.
 */
package eltabex.gui.devices;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.devices.IDevice;

/** Base of the device editors: no alarm panel, DEVC records. */
public abstract class ADevcEditor<T extends IDevice> implements IDevcEditor<T> {
    @Override public AlarmInfoPanel createAlarmPanel() { return null; }
    @Override public Collection<String> getCustomTypes() { return Collections.singleton("DEVC"); }
    @Override public Set<String> getFDSPreviewTypes() { return Collections.singleton("DEVC"); }
}
