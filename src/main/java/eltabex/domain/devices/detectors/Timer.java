package eltabex.domain.devices.detectors;

import eltabex.Intl;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** Changes state at a set time: a TIME device whose setpoint is that time. */
public class Timer extends ADevice {
    static final long serialVersionUID = 1;

    public Timer(UnitDouble time, boolean initiallyOn) {
        super(Intl.intl("Timer"), null);
        setAlarmInfo(new AlarmInfo(time, TripFlags.of(false, initiallyOn, true)));
    }

    @Override protected IQuantity getQuantity() { return Quantity.TIME.create(); }
}
