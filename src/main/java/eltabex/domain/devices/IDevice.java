package eltabex.domain.devices;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.ISignalSource;

/** A device: a model object whose logic output pin (and value pin, for a measured quantity) controls read. */
public interface IDevice extends IPyroObject, ISignalSource {
    /** The point location, null for devices placed otherwise. */
    FreePointLoc getLocation();
    /** The alarm settings, null where the device has none. */
    AlarmInfo getAlarmInfo();
    void setAlarmInfo(AlarmInfo info);
}
