// Stand-in replacement for thunderheadeng.util.Filters (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;

public final class Filters {
    private Filters() {}

    static final Predicate<Object> TRUE = o -> true;
    static final Predicate<Object> FALSE = o -> false;

    public static <T> Predicate<T> alwaysTrue() { return Predicates.alwaysTrue(); }

    public static <T> Predicate<T> alwaysFalse() { return Predicates.alwaysFalse(); }

    // whether the filter is the one that rejects everything
    public static boolean alwaysFalse(Predicate<?> filter) { return filter == FALSE; }

    // accepts what the collection does not hold
    public static <T> Predicate<T> reject(Collection<? extends T> items) { return o -> !items.contains(o); }

    @SafeVarargs
    public static <T> Predicate<T> reject(T... items) { return reject(new HashSet<>(Arrays.asList(items))); }
}
