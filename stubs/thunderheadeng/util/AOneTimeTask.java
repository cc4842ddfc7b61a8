// Stand-in replacement for thunderheadeng.util.AOneTimeTask (the maker's utility library): called members only.
package thunderheadeng.util;

// A task that is run once and never undone (it is not put on the undo stack).
public abstract class AOneTimeTask implements Task {
}
