// Stand-in replacement for thunderheadeng.util.Task (the maker's utility library): called members only.
package thunderheadeng.util;

// A unit of work run by the model's task manager.
public interface Task extends Runnable {
    @Override
    void run();
}
