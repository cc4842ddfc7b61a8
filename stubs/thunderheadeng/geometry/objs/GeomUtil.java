// Stand-in for thunderheadeng.geometry.objs.GeomUtil (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

/** Grouping and ungrouping geometry. */
public final class GeomUtil
{
    /** The geometries as one: the only one, an empty geometry, or a group. */
    public static IGeom group(List<? extends IGeom> geoms)
    {
        return geoms.isEmpty() ? EmptyGeom.INSTANCE : geoms.size() == 1 ? geoms.get(0) : new GeomGroup(geoms);
    }

    /** The non-group geometries of {@code geom}, groups opened recursively, in primitive order. */
    public static List<IGeom> flatten(IGeom geom)
    {
        List<IGeom> result = new ArrayList<>();
        if (geom instanceof GeomGroup g)
            for (IGeom c : g.children)
                result.addAll(flatten(c));
        else
            result.add(geom);
        return result;
    }
}
