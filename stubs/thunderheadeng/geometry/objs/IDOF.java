// Stand-in for thunderheadeng.geometry.objs.IDOF (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

/** Degrees of freedom a geometry allows when it is transformed. */
public enum IDOF
{
    FREE, ALIGNED
}
