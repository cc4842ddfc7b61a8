package eltabex.domain.controls;

import java.util.TreeMap;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.InPin;
import eltabex.domain.signals.LogicOutPin;

/** A control whose logic the user writes (a custom FDS control); it takes any inputs. */
public class CustomCtrl extends AOp {
    static final long serialVersionUID = 1;

    /**
     * A TreeMap keeps the events sorted by time, with one state per time.
     */
    private TreeMap<Double, Boolean> d_events = new TreeMap<>();

    public CustomCtrl() { init(new InPin(this, IOutPin.class, true), new LogicOutPin(this)); }

    /** The sequence of timed events: each time (s) with the state, on or off, from then on. */
    public TreeMap<Double, Boolean> getEvents() { return d_events; }
    /**
     * Keeps the given map itself. Later changes to it change this control.
     */
    public void setEvents(TreeMap<Double, Boolean> events) { d_events = events; }

    @Override
    public Object clone() {
        CustomCtrl c = (CustomCtrl) super.clone();
        // The clone gets its own map, so editing its events leaves the original unchanged.
        c.d_events = new TreeMap<>(d_events);
        return c;
    }
}
