// Stand-in replacement for thunderheadeng.util.Pair (the maker's utility library): called members only.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.Objects;

public class Pair<T1, T2> implements Serializable {
    private static final long serialVersionUID = 1;

    public final T1 v1;
    public final T2 v2;

    public Pair(T1 v1, T2 v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(v1, ((Pair<?, ?>) o).v1) && Objects.equals(v2, ((Pair<?, ?>) o).v2);
    }

    @Override
    public int hashCode() { return Objects.hash(v1, v2); }

    @Override
    public String toString() { return "(" + v1 + ", " + v2 + ")"; }
}
