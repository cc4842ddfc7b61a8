// Stand-in for thunderheadeng.geometry.ConvexHull (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/** Region on the negative side of all its planes (no planes: everything). */
public class ConvexHull
{
    private final Plane3d[] d_planes;

    public ConvexHull(Plane3d[] planes)
    {
        d_planes = planes.clone();
    }

    public boolean contains(Point3d p)
    {
        for (Plane3d pl : d_planes)
            if (pl.distance(p) > 0)
                return false;
        return true;
    }
}
