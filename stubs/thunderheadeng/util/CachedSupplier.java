// Stand-in replacement for thunderheadeng.util.CachedSupplier (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.function.Supplier;

// Asks its source once, on the first get().
public class CachedSupplier<T> implements Supplier<T> {
    private Supplier<? extends T> d_src;
    private T d_value;

    public CachedSupplier(Supplier<? extends T> src) { d_src = src; }

    @Override
    public synchronized T get() {
        if (d_src != null) {
            d_value = d_src.get();
            d_src = null;
        }
        return d_value;
    }
}
