/*
 * Base for undoable tasks that repoint a single reference, storing the old object and its
 * replacement at construction.
 */
package eltabex.domain.tasks;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;

/** Replaces one reference: set(replacement) on run, set(old) on undo. */
public abstract class AReplaceRefTask<T> extends AUndoableTask {

    private final IPyroObject d_old;
    private final IPyroObject d_replacement;

    public AReplaceRefTask(IPyroObject old, IPyroObject replacement) {
        d_old = old;
        d_replacement = replacement;
    }

    public abstract void set(T obj);

    /**
     * The cast to T is unchecked and does nothing here; a value of the wrong type shows up only
     * inside the subclass's set.
     */
    @SuppressWarnings("unchecked")
    @Override public void run() { set((T)d_replacement); }

    @SuppressWarnings("unchecked")
    @Override public void undo() { set((T)d_old); }
}
