package eltabex.domain.devices;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;

/** A device's alarm: the setpoint (null for none) and its TripFlags. */
public class AlarmInfo implements Serializable {
    static final long serialVersionUID = 1;

    public UnitDouble setpoint;
    public int tripFlags;

    public AlarmInfo(UnitDouble setpoint, int tripFlags) {
        this.setpoint = setpoint;
        this.tripFlags = tripFlags;
    }

}
