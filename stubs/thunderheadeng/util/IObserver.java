// Stand-in replacement for thunderheadeng.util.IObserver (the maker's utility library): called members only.
package thunderheadeng.util;

public interface IObserver {
    void update(Object source, Object arg);
}
