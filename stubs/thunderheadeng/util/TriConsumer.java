// Stand-in replacement for thunderheadeng.util.TriConsumer (the maker's utility library): called members only.
package thunderheadeng.util;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
