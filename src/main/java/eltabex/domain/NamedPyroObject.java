/*
 * Provides the name, enabled flag and parent link of model objects, and sends their change events
 * to the model found by following parents. Events go to PyroMod.fireChanged. While this object's
 * own updates are paused, events are only noted, and the last resume sends one general event. The
 * dependency methods give defaults of no references, no replacement and an empty update task.
 */
package eltabex.domain;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Task;

/** Base of named model objects: name, enabled flag, parent link and change events. */
public class NamedPyroObject implements IPyroObject, IDirectDependent, Cloneable {

    static final long serialVersionUID = 1L;

    public static final String EVT_NAME = "name";
    public static final String EVT_ENABLED = "enabled";

    private String d_name;
    private boolean d_enabled = true;
    private Object d_parent;
    /**
     * Not saved, so a deserialized object starts unpaused; clone also resets it.
     */
    private transient int d_paused;
    private transient boolean d_pendingEvt;

    public NamedPyroObject(String name) {
        d_name = name;
    }

    @Override public String getName() { return d_name; }

    public void setName(String name) {
        if (Objects.equals(d_name, name))
            return;
        d_name = name;
        fireEvt(EVT_NAME);
    }

    @Override public boolean isEnabled() { return d_enabled; }

    public void setEnabled(boolean enabled) {
        if (d_enabled == enabled)
            return;
        d_enabled = enabled;
        fireEvt(EVT_ENABLED);
    }

    @Override public Object getParent() { return d_parent; }
    @Override public void setParent(Object parent) { d_parent = parent; }

    /**
     * Walks up through parent objects until a model is reached. A missing or unknown parent gives
     * null, and then no events are sent.
     */
    @Override public PyroMod getDomain() {
        if (d_parent instanceof PyroMod)
            return (PyroMod)d_parent;
        if (d_parent instanceof IPyroObject)
            return ((IPyroObject)d_parent).getDomain();
        return null;
    }

    // EVENTS
    public void pauseUpdates() { d_paused++; }

    public void resumeUpdates() {
        // Sends nothing if no event was raised during the pause. Whatever events were raised, a
        // name change or a general change for example, the final resume sends a single general
        // event, not the original kinds.
        if (d_paused > 0 && --d_paused == 0 && d_pendingEvt) {
            d_pendingEvt = false;
            fireEvt(EventChannel.EVT_GENERAL);
        }
    }

    protected void changedEvt() { fireEvt(EventChannel.EVT_GENERAL); }

    /** Tells the model's event channel that this object changed; held back while updates are paused. */
    protected void fireEvt(Object evt) {
        // Pauses of this object are separate from the model's pause. An event held here never
        // reaches the model's counter until this object resumes.
        if (d_paused > 0) {
            d_pendingEvt = true;
            return;
        }
        PyroMod dom = getDomain();
        if (dom != null)
            dom.fireChanged(this, evt);
    }

    // DEPENDENCIES: no references by default
    @Override public void takeDepSnapshot(DepList deps) {}

    @Override public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
        // Drops candidates that are not instances of the old object's class; null entries are
        // kept. With no old object, the set is unchanged.
        if (old != null)
            objs.removeIf(o -> o != null && !old.getClass().isInstance(o));
    }

    /**
     * By default returns null, no task, for a replacement; taskUpdateDep below instead returns an
     * empty task.
     */
    @Override public Task taskReplaceDep(IPyroObject old, IPyroObject replacement) { return null; }

    @Override public Task taskUpdateDep(IPyroObject dep, Collection<Object> changes) { return EmptyTask.INSTANCE; }

    @Override public Object clone() {
        try {
            NamedPyroObject c = (NamedPyroObject)super.clone();
            // A clone starts outside any model and unpaused, so its events go nowhere until it
            // gets a parent.
            c.d_parent = null;
            c.d_paused = 0;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance with the same name.
        return o == this || (o instanceof NamedPyroObject && o.getClass() == getClass()
                && Objects.equals(((NamedPyroObject)o).d_name, d_name)
                && ((NamedPyroObject)o).d_enabled == d_enabled);
    }

    /**
     * Uses the name only; objects that are equal always have the same name, so their hashes match.
     */
    @Override public int hashCode() { return Objects.hashCode(d_name); }

    @Override public String toString() { return d_name; }
}
