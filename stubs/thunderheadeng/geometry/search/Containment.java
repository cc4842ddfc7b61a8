// Stand-in for thunderheadeng.geometry.search.Containment (the maker's geometry library): called members only.
package thunderheadeng.geometry.search;

/** Where a tested region lies relative to a reference region. */
public enum Containment
{
    INSIDE, INTERSECTS, OUTSIDE
}
