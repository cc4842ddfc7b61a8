/*
 * Checks control descriptions: every tested pairing of action and input (time, one or two devices
 * under each logic type, delay, deadband) must come back intact after saving into a control bridge
 * and loading again. It also covers messages in activate and freeze wording, refused settings, and
 * how a bridge's rename and deletion reach its custom control and control-value device. Two heat
 * detectors supply the pins used as sources.
 */
package eltabex.gui.controls;

import static eltabex.gui.controls.ControlDesc.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.devices.ControlValueDevice;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.gui.actions.Actions;

import thunderheadeng.units.UnitDouble;

public class ControlsTest {
    private final PyroMod d_mod = new PyroMod();
    private final EltaBex d_app = new EltaBex(d_mod);
    private final HeatDetector d_a = new HeatDetector("HD1", new FreePointLoc()), d_b = new HeatDetector("HD2", new FreePointLoc());
    /**
     * Output pin 0 of each detector is a logic pin used as an alarm source; pin 1, cast to a
     * double pin, serves as the deadband measurer.
     */
    private final List<ILogicOutPin> d_two = Arrays.asList(alarm(d_a), alarm(d_b));

    private static ILogicOutPin alarm(HeatDetector d) { return (ILogicOutPin) d.getOutputPins().get(0); }

    private static ControlDesc desc(int action, int input) {
        ControlDesc d = new ControlDesc(true, false);
        d.setData(action, input);
        return d;
    }

    /** Saves d into a control, loads it back and checks the choices came back. */
    private static ControlDesc roundTrip(ControlDesc d) {
        ControlBridge b = new ControlBridge("C");
        // save() gives a pin connected into the bridge's input, and load() rebuilds a description
        // from that pin.
        b.getInputPin().connect(d.save());
        ControlDesc l = new ControlDesc(true, false);
        l.load(b.getInputPin());
        assertEquals(d.d_action, l.d_action);
        assertEquals(d.d_input, l.d_input);
        assertEquals(d.d_srcDetectors, l.d_srcDetectors);
        assertEquals(d.d_sourceActivates, l.d_sourceActivates);
        // Comparing formatted messages also covers fields not asserted one by one.
        assertEquals(d.formatMessage(SinkType.ACTIVATE), l.formatMessage(SinkType.ACTIVATE));
        return l;
    }

    @Test
    public void saveLoadRoundTripsEachInputKind() {
        // For both actions: a time input at 10 s, and a device input with a single source.
        for (int action : new int[] { ACTION_ACTIVATE, ACTION_DEACTIVATE }) {
            ControlDesc t = desc(action, INPUT_TIME);
            t.setT(new UnitDouble(10, SI.SECOND));
            assertEquals(10, roundTrip(t).d_t.getValue(SI.SECOND), 0);
            ControlDesc one = desc(action, INPUT_DEVICE);
            one.setSources(d_two.subList(0, 1));
            one.setSourceActivates(action == ACTION_ACTIVATE);
            roundTrip(one);
        }
        // Each logic type with two sources and N = 2, in both senses of source activation.
        for (int logic : new int[] { LOGIC_OR, LOGIC_AND, LOGIC_GE, LOGIC_LE, LOGIC_EQ })
            for (boolean srcAct : new boolean[] { true, false }) {
                ControlDesc d = desc(ACTION_ACTIVATE, INPUT_DEVICE);
                d.setSources(d_two);
                d.setLogicType(logic);
                d.setN(2);
                d.setSourceActivates(srcAct);
                assertEquals(logic, roundTrip(d).d_logicType);
            }
        ControlDesc dl = desc(ACTION_DEACTIVATE, INPUT_DEVICE);
        dl.setSources(d_two);
        dl.setDelay(new UnitDouble(5, SI.SECOND));
        assertEquals(5, roundTrip(dl).d_delay.getValue(SI.SECOND), 0);
        ControlDesc db = desc(ACTION_ACTIVATE, INPUT_DEADBAND);
        db.setSourceMeasurer((IDoubleOutPin) d_a.getOutputPins().get(1));
        db.setDBLogic(true, true);
        ControlDesc l = roundTrip(db);
        // The measurer pin comes back as the same instance, not a copy.
        assertSame(db.d_srcMeasurer, l.d_srcMeasurer);
        assertFalse(l.d_dbUpper);
        assertEquals(Arrays.asList(db.d_dbRange), Arrays.asList(l.d_dbRange));
    }

    @Test
    public void formatMessageInActivateAndFreezeWording() {
        ControlDesc d = new ControlDesc(false, false);
        d.setData(ACTION_ACTIVATE, INPUT_DEVICE);
        d.setSources(d_two);
        d.setDelay(new UnitDouble(5, SI.SECOND));
        // Source names are escaped as HTML and the delay line follows a <br>; only the verb
        // changes between the two sink types.
        assertEquals("Activate when any of &lt;HD1, HD2&gt; activate<br>Activate after a delay of 5 s", d.formatMessage(SinkType.ACTIVATE));
        assertEquals("Freeze when any of &lt;HD1, HD2&gt; activate<br>Freeze after a delay of 5 s", d.formatMessage(SinkType.FREEZE));
        ControlDesc e = desc(ACTION_DEACTIVATE, INPUT_TIME);
        // A time input with no time set shows TBEGIN as a link.
        assertEquals("Unfreeze at <a href=\"T\">TBEGIN</a>", e.formatMessage(SinkType.FREEZE));
    }

    @Test
    public void validateDataRefusals() {
        // Refused: deactivating at a time for an activate sink, a device input without sources, a
        // deadband without a measurer, and a deadband whose true-flagged bound is 30 °C and
        // false-flagged bound 20 °C.
        assertFalse(desc(ACTION_DEACTIVATE, INPUT_TIME).validateData(null, SinkType.ACTIVATE, false, false));
        assertTrue(desc(ACTION_ACTIVATE, INPUT_TIME).validateData(null, SinkType.ACTIVATE, false, false));
        assertFalse(desc(ACTION_ACTIVATE, INPUT_DEVICE).validateData(null, SinkType.ACTIVATE, false, false));
        ControlDesc db = desc(ACTION_ACTIVATE, INPUT_DEADBAND);
        assertFalse(db.validateData(null, SinkType.ACTIVATE, false, false));
        db.setSourceMeasurer((IDoubleOutPin) d_a.getOutputPins().get(1));
        assertTrue(db.validateData(null, SinkType.ACTIVATE, false, false));
        db.setDBBound(new UnitDouble(30, SI.CELSIUS), true);
        db.setDBBound(new UnitDouble(20, SI.CELSIUS), false);
        assertFalse(db.validateData(null, SinkType.ACTIVATE, false, false));
    }

    @Test
    public void bridgeNameReachesItsCustomControl() {
        ControlBridge b = ControlBridge.initNewCustomCtrl("A");
        b.setName("B");
        // Renaming the bridge renames the custom control connected to its input.
        assertEquals("B", ((CustomCtrl) b.getInputPin().getConnectedSources().iterator().next()).getName());
        CustomCtrl c = new CustomCtrl();
        ((CustomCtrl) c.clone()).getEvents().put(1.0, true);
        assertTrue("a copy's events are its own", c.getEvents().isEmpty());
    }

    @Test
    public void deletingControlDeletesItsControlValueDevice() {
        ControlBridge b = ControlBridge.initNewCustomCtrl("A");
        ControlValueDevice dev = new ControlValueDevice("V", b);
        d_mod.getControls().add(b);
        d_mod.getDevices().add(dev);
        d_mod.getDevices().add(d_a);
        // Deleting the bridge also removes the ControlValueDevice built on it, leaving the
        // unrelated detector.
        d_mod.getTaskManager().exec(Actions.getDeleteTask(d_mod, Arrays.asList(b)), "Delete");
        assertFalse(d_mod.getControls().contains(b));
        assertEquals(Arrays.asList(d_a), d_mod.getDevices().flatten());
    }
}
