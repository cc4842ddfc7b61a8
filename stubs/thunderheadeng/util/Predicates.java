// Stand-in replacement for thunderheadeng.util.Predicates (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.function.Predicate;

public final class Predicates {
    private Predicates() {}

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue() { return (Predicate<T>) Filters.TRUE; }

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysFalse() { return (Predicate<T>) Filters.FALSE; }

    public static <T> Predicate<T> and(Predicate<? super T> a, Predicate<? super T> b) {
        return o -> a.test(o) && b.test(o);
    }

    public static <T> Predicate<T> or(Predicate<? super T> a, Predicate<? super T> b) {
        if (a == Filters.FALSE)
            return o -> b.test(o);
        return o -> a.test(o) || b.test(o);
    }
}
