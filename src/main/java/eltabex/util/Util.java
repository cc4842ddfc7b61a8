/*
 * Small set and collection helpers.
 */
package eltabex.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

public final class Util {
    private Util() {}

    // keeps the null entry (no replacement) and the entries the filter accepts
    public static <T> void keepIfNullOr(Set<T> objs, Predicate<? super T> filter) {
        // For example, {null, "a", 1} with String::isInstance keeps null and "a".
        objs.removeIf(o -> o != null && !filter.test(o));
    }

    public static <T> void keepIfNullOr(Set<T> objs, Class<?> cls) { keepIfNullOr(objs, cls::isInstance); }

    public static boolean containsAny(Collection<?> c, Object... items) {
        // A null collection, or no items, gives false.
        if (c != null)
            for (Object o : items)
                if (c.contains(o))
                    return true;
        return false;
    }
}
