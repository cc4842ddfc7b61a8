// Stand-in for thunderheadeng.geometry.search.ITest (the maker's geometry library): called members only.
package thunderheadeng.geometry.search;

/** Spatial query: tells where the given bounds lie relative to the searched region. */
@FunctionalInterface
public interface ITest<T>
{
    Containment test(T bounds);
}
