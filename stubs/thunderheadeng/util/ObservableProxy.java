// Stand-in replacement for thunderheadeng.util.ObservableProxy (the maker's utility library): called members only.
package thunderheadeng.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Keeps the observers of a source object and notifies them in its name.
public class ObservableProxy implements IObservable {
    private final Object d_source;
    private final List<Object> d_observers = new ArrayList<>(); // IObserver or WeakReference<IObserver>
    private boolean d_changed;

    public ObservableProxy(Object source) { d_source = source; }

    @Override
    public synchronized void addObserver(IObserver observer, boolean weakRef) {
        deleteObserver(observer);
        d_observers.add(weakRef ? new WeakReference<>(observer) : observer);
    }

    @Override
    public synchronized void deleteObserver(IObserver observer) {
        d_observers.removeIf(o -> deref(o) == null || deref(o) == observer);
    }

    private static IObserver deref(Object o) {
        return o instanceof WeakReference ? (IObserver) ((WeakReference<?>) o).get() : (IObserver) o;
    }

    // marks the source changed; with notify true the observers are told at once
    public void setChanged(boolean notify) {
        d_changed = true;
        if (notify)
            notifyObservers(null);
    }

    public void notifyObservers(Object arg) {
        if (!d_changed)
            return;
        d_changed = false;
        List<IObserver> obs = new ArrayList<>();
        synchronized (this) {
            for (Object o : d_observers)
                if (deref(o) != null)
                    obs.add(deref(o));
        }
        for (IObserver o : obs)
            o.update(d_source, arg);
    }
}
