// Stand-in replacement for thunderheadeng.util.EmptyTask (the maker's utility library): called members only.
package thunderheadeng.util;

// A task that does nothing.
public final class EmptyTask extends AUndoableTask {
    public static final EmptyTask INSTANCE = new EmptyTask();

    private EmptyTask() {}

    @Override
    public void run() {}

    @Override
    public void undo() {}
}
