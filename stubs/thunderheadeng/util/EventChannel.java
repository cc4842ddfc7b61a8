// Stand-in replacement for thunderheadeng.util.EventChannel (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Passes events (source, event) to its observers.
public class EventChannel {
    // the event meaning "something changed"
    public static final Object EVT_GENERAL = "EVT_GENERAL";

    private final List<IObserver> d_observers = new CopyOnWriteArrayList<>();

    public void addObserver(IObserver o) {
        if (o != null && !d_observers.contains(o))
            d_observers.add(o);
    }

    public void removeObserver(IObserver o) { d_observers.remove(o); }

    public void fireEvent(Object src, Object evt) {
        for (IObserver o : d_observers)
            o.update(src, evt);
    }
}
