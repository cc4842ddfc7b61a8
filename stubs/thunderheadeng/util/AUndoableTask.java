// Stand-in replacement for thunderheadeng.util.AUndoableTask (the maker's utility library): called members only.
package thunderheadeng.util;

// A task the task manager keeps on the undo stack: undo() reverts run(), redo() repeats it.
public abstract class AUndoableTask implements Task {
    public abstract void undo();

    public void redo() { run(); }
}
