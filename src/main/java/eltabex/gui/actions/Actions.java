/*
 * Static helpers used by the editors: they open the species and controls dialogs, check whether a
 * species can be used, report I/O errors and build the undoable delete task. Messages appear as a
 * dialog over the active frame, or on standard error when there is no display, app or main frame.
 * getDeleteTask grows the delete set through strong links until it stops changing, then collects
 * replacement tasks for required and weak references. The task it returns runs those replacements,
 * then removes each object from its Composite parent; undo reverses both steps in reverse order.
 */
package eltabex.gui.actions;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/** Model actions shared by the editors. */
public final class Actions {
    private Actions() {
    }

    private static void message(String title, String text, int type) {
        EltaBex app = EltaBex.getApp();
        // The main frame is checked even though the dialog is parented to the active frame, so a
        // message shown before the main frame exists goes to standard error.
        if (GraphicsEnvironment.isHeadless() || app == null || app.getMainFrame() == null)
            System.err.println(title + ": " + text);
        else
            JOptionPane.showMessageDialog(app.getActiveFrame(), text, title, type);
    }

    /** Opens the species editor on spec (null: no species chosen). */
    public static void editSpecies(ExSpec spec) {
        new eltabex.gui.species.SpeciesDlg(spec).doModal();
    }

    /** Opens the controls editor on ctrl (null: no control chosen). */
    public static void editControls(ControlBridge ctrl) {
        EltaBex app = EltaBex.getApp();
        new eltabex.gui.controls.ControlsDlg(app.getMainFrame(), app.getMediator(), ctrl).edit();
    }

    /** True if spec can be used: named, and predefined or in the current model's species. */
    public static boolean isValidSpecies(ExSpec spec) {
        if (spec == null || spec.getName() == null || spec.getName().trim().isEmpty())
            return false;
        EltaBex app = EltaBex.getApp();
        // Without an app or mediator, any named species passes; otherwise the name must be
        // predefined or the object must be in the model's species list.
        return app == null || app.getMediator() == null || ExSpecList.isPredefinedSpecies(spec.getName())
                || app.getMediator().getExSpecList().contains(spec);
    }

    public static void showIOException(IOException e, String message) {
        message(Intl.intl("Error"), message + "\n" + e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Each call takes a fresh snapshot, so the lists show the dependent's references at the moment
     * of the call.
     */
    private static DepList deps(IDirectDependent d) {
        DepList dl = new DepList();
        d.takeDepSnapshot(dl);
        return dl;
    }

    private static boolean containsAny(Set<IPyroObject> set, List<Object> objs) {
        for (Object o : objs)
            if (set.contains(o))
                return true;
        return false;
    }

    /**
     * An undoable task deleting the objects. Objects linking a deleted object with DLink.STRONG are
     * deleted too; those linking one with DLink.REQUIRED get a replacement of its type from the model,
     * those linking one with DLink.WEAK drop the reference.
     * Null (after telling the user) when some required object has no replacement.
     */
    public static Task getDeleteTask(PyroMod mod, Collection<? extends IPyroObject> objs) {
        // The set matches by reference, so two distinct objects that are equal are still tracked
        // separately.
        Set<IPyroObject> del = Collections.newSetFromMap(new IdentityHashMap<>());
        del.addAll(objs);
        List<IDirectDependent> all = mod.getAll(IDirectDependent.class);
        // Passes repeat until one adds nothing, so chains are followed: if B links A strongly and
        // C links B strongly, deleting A pulls in B and then C. The set only grows within a finite
        // list, so the loop ends.
        for (boolean grew = true; grew;) {
            grew = false;
            for (IDirectDependent d : all)
                if (d instanceof IPyroObject && !del.contains(d) && containsAny(del, deps(d).get(DLink.STRONG)))
                    grew = del.add((IPyroObject) d);
        }
        List<Task> replace = new ArrayList<>();
        for (IDirectDependent d : all) {
            if (del.contains(d))
                continue;
            for (Object o : deps(d).get(DLink.REQUIRED)) {
                if (!(o instanceof IPyroObject) || !del.contains(o))
                    continue;
                IPyroObject old = (IPyroObject) o;
                // Candidates are the model's objects of exactly the deleted object's class, minus
                // everything being deleted, then narrowed by the dependent; the first one left, in
                // getAll's order, is chosen.
                Set<IPyroObject> cands = new LinkedHashSet<>(mod.getAll(old.getClass()));
                cands.removeIf(del::contains);
                d.removeInvalidReplacements(old, cands);
                cands.remove(null);
                if (cands.isEmpty()) {
                    message(Intl.intl("Delete"), String.format(Intl.intl("%s is needed by %s and has no replacement."),
                            old.getName(), d), JOptionPane.WARNING_MESSAGE);
                    // Returning null here means nothing has changed yet, because the collected
                    // replacement tasks only run inside run().
                    return null;
                }
                Task t = d.taskReplaceDep(old, cands.iterator().next());
                if (t != null)
                    replace.add(t);
            }
            for (Object o : deps(d).get(DLink.WEAK)) {
                // The cast only happens when del contains the object, and del holds only
                // IPyroObject, so weak references to deleted objects are set to null.
                Task t = del.contains(o) ? d.taskReplaceDep((IPyroObject) o, null) : null;
                if (t != null)
                    replace.add(t);
            }
        }
        // The removal order is fixed here, as the set's iteration order, and reused on every run.
        List<IPyroObject> order = new ArrayList<>(del);
        return new AUndoableTask() {
            private final List<Object[]> d_removed = new ArrayList<>();

            @Override
            public void run() {
                // Cleared so that a repeated run records only its own removals.
                d_removed.clear();
                for (Task t : replace)
                    t.run();
                for (IPyroObject o : order) {
                    Object parent = o.getParent();
                    if (parent instanceof Composite) {
                        // The index is read before removal so that undo can put the object back in
                        // the same place.
                        int ix = ((Composite<?>) parent).indexOf(o);
                        if (((Composite<?>) parent).remove(o))
                            d_removed.add(new Object[] { parent, ix, o });
                    }
                }
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void undo() {
                for (int i = d_removed.size() - 1; i >= 0; i--) {
                    Object[] r = d_removed.get(i);
                    Composite c = (Composite) r[0];
                    // Objects go back in reverse removal order; the index is clamped to the
                    // current child count, so index 5 in a parent with 3 children inserts at 3.
                    c.add(Math.max(0, Math.min((Integer) r[1], c.getChildren().size())), r[2]);
                }
                // Replacement tasks are undone after the objects are restored and in reverse
                // order, and only those that are AUndoableTask are undone.
                for (int i = replace.size() - 1; i >= 0; i--)
                    if (replace.get(i) instanceof AUndoableTask)
                        ((AUndoableTask) replace.get(i)).undo();
            }
        };
    }
}
