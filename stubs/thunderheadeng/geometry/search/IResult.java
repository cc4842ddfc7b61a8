// Stand-in for thunderheadeng.geometry.search.IResult (the maker's geometry library): called members only.
package thunderheadeng.geometry.search;

/** Receives the objects a spatial search finds. */
@FunctionalInterface
public interface IResult<T>
{
    void mark(T obj, Containment ctmt);
}
