/*
 * Holds everything that makes up one model: the object lists, the simulation and run settings, and
 * services that are rebuilt rather than saved. Model objects report changes through fireChanged,
 * which sets the modified flag and passes the event to the event channel unless updates are
 * paused. pauseUpdates and resumeUpdates nest, and the final resume sends one general event.
 * TaskManager runs each edit inside such a pause so that a whole edit produces one notification,
 * and it keeps undoable tasks on an undo stack. After deserialization, readObject rebuilds the
 * transient services.
 */
package eltabex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import eltabex.domain.Composite;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSClusterOptions;
import eltabex.domain.FDSRun;
import eltabex.domain.Floor;
import eltabex.domain.GeomLocator;
import eltabex.domain.GridList;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.appearance.Material;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.IControl;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.reaction.Reaction;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.Task;

/** The model: every list of model objects, the settings of a simulation, its events and its undo stack. */
public class PyroMod implements Serializable {

    static final long serialVersionUID = 1L;

    private final ExSpecList d_species = new ExSpecList();
    private final SurfaceMgr d_surfaces = new SurfaceMgr();
    private final Composite<Reaction> d_reactions = new Composite<Reaction>(Intl.intl("Reactions"), Reaction.class);
    private final MaterialDB d_appearances = new MaterialDB();
    private final GridList d_grids = new GridList();
    private final Composite<IPyroObject> d_obstructions = new Composite<IPyroObject>(Intl.intl("Model"), IPyroObject.class);
    private final DeviceManager d_devices = new DeviceManager();
    private final Composite<IControl> d_controls = new Composite<IControl>(Intl.intl("Controls"), IControl.class);
    private final Composite<Floor> d_floors = new Composite<Floor>(Intl.intl("Floors"), Floor.class);
    private final List<String> d_scenarios = new ArrayList<String>();
    private SimParams d_simParams = new SimParams();
    private FDSClusterOptions d_clusterOptions; // null until a cluster run is set up
    private FDSRun d_lastRun = new FDSRun(FDSRun.Mode.SINGLE, null);

    /**
     * The fields below are transient, so none of them is saved. initTransients rebuilds all of
     * them except d_locator, which getGeomLocator creates on first use, and the counters, which
     * start at zero and false.
     */
    private transient EventChannel d_events;
    private transient TaskManager d_tasks;
    private transient SelectionModel d_selection;
    private transient GeomLocator d_locator;
    private transient GeomProx d_prox;
    /**
     * Nesting depth of pauseUpdates calls; events are passed on only while this is zero.
     */
    private transient int d_paused;
    private transient boolean d_modified;

    /** An empty model: the species defaults, the predefined surfaces and one reaction. */
    public PyroMod() {
        // The services are set up before any defaults are added, so fireChanged already has a
        // channel to send to.
        initTransients();
        // Only the lists that are themselves IPyroObjects get the model as parent. Through that
        // parent link their children can reach this model with getDomain.
        for (Object list : getLists())
            if (list instanceof IPyroObject)
                ((IPyroObject)list).setParent(this);
        d_species.addDefaults();
        for (PredefSurf p : PredefSurf.values())
            d_surfaces.add(p.create());
        d_reactions.add(new Reaction(Intl.intl("Reaction1")));
        // Clears any modified flag that adding the defaults may have set, so a new model starts
        // unmodified.
        d_modified = false;
    }

    private void initTransients() {
        d_events = new EventChannel();
        d_tasks = new TaskManager();
        d_selection = new SelectionModel();
        d_prox = new GeomProx();
        // In the constructor this field is still null, so the observer is registered only when a
        // deserialized model already has cluster options.
        if (d_clusterOptions != null)
            d_events.addObserver(d_clusterOptions);
    }

    /**
     * Called by Java serialization. The default read restores the saved fields, and then the
     * transient services are created again, since they were not saved.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initTransients();
    }

    /**
     * The fixed order of this list sets the order of the results of getAll and getNames.
     */
    private List<Object> getLists() {
        return java.util.Arrays.asList(d_species, d_surfaces, d_reactions, d_appearances, d_grids,
                d_obstructions, d_devices, d_controls, d_floors);
    }

    // LISTS
    public ExSpecList getExSpecList() { return d_species; }
    public SurfaceMgr getSurfaceMgr() { return d_surfaces; }
    public Composite<Reaction> getReactions() { return d_reactions; }
    /**
     * Returns the first reaction after flattening, or null when there are no reactions.
     */
    public Reaction getReaction() { return d_reactions.isEmpty() ? null : d_reactions.flatten().get(0); }
    public MaterialDB getAppearances() { return d_appearances; }
    public GridList getGridManager() { return d_grids; }
    public Composite<IPyroObject> getObstructions() { return d_obstructions; }
    public DeviceManager getDevices() { return d_devices; }
    public Composite<IControl> getControls() { return d_controls; }
    public Composite<Floor> getFloors() { return d_floors; }
    public List<String> getScenarios() { return d_scenarios; }

    /** Every model object of the given class, in all lists. */
    public <T> List<T> getAll(Class<T> type) {
        // A LinkedHashSet removes an object found in more than one list and keeps the order of
        // first appearance. Only lists that are Composites add objects.
        Set<T> all = new LinkedHashSet<T>();
        for (Object list : getLists())
            if (list instanceof Composite)
                all.addAll(((Composite<?>)list).flatten(type));
        return new ArrayList<T>(all);
    }

    /** A name generator knowing the names already used by objects of this class. */
    public NameGenerator getNames(Class<?> type) {
        // Collects the names of the matching objects that are INamed; other objects add no name.
        List<String> names = new ArrayList<String>();
        for (Object o : getAll(type))
            if (o instanceof INamed)
                names.add(((INamed)o).getName());
        return new NameGenerator(names);
    }

    /** The appearances the model's surfaces use. */
    public Set<Material> getInUseAppearances() {
        Set<Material> used = new LinkedHashSet<Material>();
        // Surfaces with no appearance are skipped, and an appearance shared by several surfaces is
        // listed once.
        for (Surface s : d_surfaces.flatten())
            if (s.getAppearance() != null)
                used.add(s.getAppearance());
        return used;
    }

    // SETTINGS
    public SimParams getSimParams() { return d_simParams; }
    public FDSClusterOptions getClusterOptions() { return d_clusterOptions; }
    /**
     * Both setters below report the model itself as the source of a general change event.
     */
    public void setClusterOptions(FDSClusterOptions opt) { d_clusterOptions = opt; fireChanged(this, EventChannel.EVT_GENERAL); }
    public FDSRun getLastFDSRun() { return d_lastRun; }
    public void setLastFDSRun(FDSRun run) { d_lastRun = run; fireChanged(this, EventChannel.EVT_GENERAL); }

    // SERVICES
    public EventChannel getEvents() { return d_events; }
    public TaskManager getTaskManager() { return d_tasks; }
    public SelectionModel getSelectionModel() { return d_selection; }
    public GeomProx getGeomProx() { return d_prox; }

    public GeomLocator getGeomLocator() {
        // Created on first call and then reused; a deserialized model starts with no locator until
        // this is called.
        if (d_locator == null)
            d_locator = new GeomLocator(this);
        return d_locator;
    }

    // EVENTS
    public boolean isModified() { return d_modified; }
    public void setModified(boolean modified) { d_modified = modified; }

    /**
     * Each call needs a matching resumeUpdates. Events raised in between still set the modified
     * flag but are not sent.
     */
    public void pauseUpdates() { d_paused++; }

    public void resumeUpdates() {
        // The guard stops the counter from going below zero. Only the call that brings it to zero
        // sends an event. Example: pause, pause, resume sends nothing; the second resume sends one
        // general event with the model as source.
        if (d_paused > 0 && --d_paused == 0)
            d_events.fireEvent(this, EventChannel.EVT_GENERAL);
    }

    /** Called by model objects when they change. */
    public void fireChanged(Object src, Object evt) {
        // The modified flag is set even while events are paused.
        d_modified = true;
        // The null check covers the case where the channel has not been created yet.
        if (d_paused == 0 && d_events != null)
            d_events.fireEvent(src, evt);
    }

    /** The surfaces of the model. */
    public static class SurfaceMgr extends Composite<Surface> {
        static final long serialVersionUID = 1L;

        public SurfaceMgr() { super(Intl.intl("Surfaces"), Surface.class); }

        /**
         * Returns the first flattened surface that reports it is the predefined surface p, or null
         * if none does.
         */
        public Surface get(PredefSurf p) {
            for (Surface s : flatten())
                if (s.isPredefined(p))
                    return s;
            return null;
        }
    }

    /** The selected objects. */
    public class SelectionModel {
        /**
         * Selection order is kept. Selecting the same object twice keeps a single entry.
         */
        private final Set<Object> d_sel = new LinkedHashSet<Object>();

        public boolean isSelected(Object o) { return d_sel.contains(o); }
        public Set<Object> getSelected() { return Collections.unmodifiableSet(d_sel); }
        /**
         * Replaces the whole selection and sends its event straight to the channel, not through
         * fireChanged. A selection change therefore does not mark the model modified and is not
         * held back by a pause.
         */
        public void setSelected(Collection<?> objs) {
            d_sel.clear();
            d_sel.addAll(objs);
            d_events.fireEvent(this, EventChannel.EVT_GENERAL);
        }
        public void clear() { setSelected(Collections.emptySet()); }
    }

    /** Finds the model objects near an object. */
    public class GeomProx {
        /** The objects whose bounds overlap or touch o's. */
        public Collection<Object> getNearObjs(Object o) {
            // With no bounds for o, the result is empty. Only objects in the obstructions list are
            // checked, so grids are never returned.
            thunderheadeng.geometry.AABox b = GeomLocator.getBounds(o), nb;
            List<Object> objs = new ArrayList<Object>();
            // o itself is left out. Any candidate that has no bounds is skipped.
            for (Object n : d_obstructions.flatten(Object.class))
                if (n != o && b != null && (nb = GeomLocator.getBounds(n)) != null && b.intersects(nb))
                    objs.add(n);
            return objs;
        }
    }

    /** Runs tasks; undoable tasks go on the undo stack. */
    public class TaskManager {
        /**
         * The name stacks are pushed and popped together with the task stacks, so each name stays
         * at the same depth as its task.
         */
        private final Deque<AUndoableTask> d_undo = new ArrayDeque<AUndoableTask>();
        private final Deque<AUndoableTask> d_redo = new ArrayDeque<AUndoableTask>();
        private final Deque<String> d_undoNames = new ArrayDeque<String>();
        private final Deque<String> d_redoNames = new ArrayDeque<String>();

        public void exec(Task task, String name) { exec(task, name, 0); }

        /** Runs task with model events held back until it ends; flags are kept for callers' sake. */
        public void exec(Task task, String name, int flags) {
            // A null task does nothing: it does not mark the model modified and does not change
            // the stacks.
            if (task == null)
                return;
            // Events raised while the task runs are held back; the closing resume sends one
            // general event. A nested exec inside a task only raises the pause depth, so only the
            // outermost call sends.
            pauseUpdates();
            try {
                task.run();
            } finally {
                resumeUpdates();
            }
            // Reached only when run returns normally. If it throws, the task is neither recorded
            // nor counted as a change.
            d_modified = true;
            // A task that cannot be undone still runs and marks the model modified, but it leaves
            // both stacks, including redo, as they are.
            if (task instanceof AUndoableTask) {
                d_undo.push((AUndoableTask)task);
                d_undoNames.push(name);
                // A new undoable task starts a new line of history, so the redo history is
                // dropped.
                d_redo.clear();
                d_redoNames.clear();
            }
        }

        public boolean canUndo() { return !d_undo.isEmpty(); }
        public boolean canRedo() { return !d_redo.isEmpty(); }

        public void undo() {
            if (!canUndo())
                return;
            // The task is moved onto the redo stack only after undo returns.
            AUndoableTask t = d_undo.pop();
            d_redoNames.push(d_undoNames.pop());
            pauseUpdates();
            try {
                t.undo();
            } finally {
                resumeUpdates();
            }
            d_redo.push(t);
        }

        public void redo() {
            if (!canRedo())
                return;
            AUndoableTask t = d_redo.pop();
            d_undoNames.push(d_redoNames.pop());
            pauseUpdates();
            try {
                t.redo();
            } finally {
                resumeUpdates();
            }
            d_undo.push(t);
        }

        /**
         * Empties both histories without undoing or redoing anything.
         */
        public void clear() {
            d_undo.clear();
            d_redo.clear();
            d_undoNames.clear();
            d_redoNames.clear();
        }
    }
}
