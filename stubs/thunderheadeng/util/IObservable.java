// Stand-in replacement for thunderheadeng.util.IObservable (the maker's utility library): called members only.
package thunderheadeng.util;

public interface IObservable {
    void addObserver(IObserver observer, boolean weakRef);

    void deleteObserver(IObserver observer);
}
