/*
 * Common state of devices: an optional point location, an optional alarm, and two output pins
 * created with the device. The logic pin is always offered; the value pin is offered only while
 * getQuantity returns non-null, which subclasses decide. The setters fire changedEvt so listeners
 * see edits to the location and alarm. Latching follows the alarm's trip flags, and a device with
 * no alarm counts as latching.
 */
package eltabex.domain.devices;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.scene3d.geom.IPrimProps;

/** Base of the devices: name, optional point location, optional alarm, a logic output pin and, when the
 * device measures a quantity, a value pin. */
public abstract class ADevice extends NamedPyroObject implements IDevice, ILatchable {
    static final long serialVersionUID = 1;

    /**
     * A single blue vertex style of size 8, shared by every device that does not override
     * getPrimProps.
     */
    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.BLUE, 8.0);

    private FreePointLoc d_loc;
    private AlarmInfo d_alarm;
    private IOutPin d_logicPin = new LogicOutPin(this, Intl.intl("alarm"));
    private IOutPin d_valuePin = new ValuePin(this);

    protected ADevice(String name, FreePointLoc loc) {
        super(name);
        d_loc = loc;
    }

    @Override public FreePointLoc getLocation() { return d_loc; }

    public void setLocation(FreePointLoc loc) {
        d_loc = loc;
        changedEvt();
    }

    @Override public AlarmInfo getAlarmInfo() { return d_alarm; }

    @Override
    public void setAlarmInfo(AlarmInfo info) {
        d_alarm = info;
        changedEvt();
    }

    /** The measured quantity, null if none. */
    protected IQuantity getQuantity() { return null; }

    /** The measured quantity, for the FDS writer. */
    public final IQuantity getFDSQuantity() { return getQuantity(); }

    protected IPrimProps getPrimProps() { return s_primProps; }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        // The value pin exists even while hidden, so the same pin object comes back if a quantity
        // later appears.
        return getQuantity() == null ? Arrays.asList(d_logicPin) : Arrays.asList(d_logicPin, d_valuePin);
    }

    /**
     * Example: flags NO_LATCH (4) give false; flags 0, or no alarm at all, give true.
     */
    @Override public boolean latches(ILogicOutPin pin) { return d_alarm == null || TripFlags.latches(d_alarm.tripFlags); }

    /**
     * The pins are cloned with the copy as their owner, and the alarm is rebuilt as a new object,
     * so edits to the copy's alarm fields do not reach the original; the setpoint object itself is
     * shared.
     */
    @Override
    public Object clone() {
        ADevice c = (ADevice) super.clone();
        c.d_logicPin = d_logicPin.clone(c);
        c.d_valuePin = d_valuePin.clone(c);
        c.d_alarm = d_alarm == null ? null : new AlarmInfo(d_alarm.setpoint, d_alarm.tripFlags);
        return c;
    }

    /** The value of the measured quantity, in the quantity's unit type. */
    private static class ValuePin extends DoubleOutPin {
        static final long serialVersionUID = 1;

        ValuePin(ADevice owner) { super(owner, Intl.intl("value"), 28); }

        @Override
        public int getUnitType() {
            // Asks the owning device on each call, so the unit follows the current quantity; with
            // no quantity it falls back to the pin's own unit type.
            IQuantity q = ((ADevice) getAttachedSource()).getQuantity();
            return q == null ? super.getUnitType() : q.get().unitType;
        }
    }
}
