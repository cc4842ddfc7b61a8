// Stand-in replacement for thunderheadeng.util.Sets (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.HashSet;

public final class Sets {
    private Sets() {}

    @SafeVarargs
    public static <T> HashSet<T> fromArrayHS(T... items) { return new HashSet<>(Arrays.asList(items)); }
}
