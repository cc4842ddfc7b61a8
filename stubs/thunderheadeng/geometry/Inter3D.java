// Stand-in for thunderheadeng.geometry.Inter3D (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Intersections and nearest points. */
public final class Inter3D
{
    /** Point of the line through {@code linePt} along {@code dir} nearest to {@code p}. */
    public static Point3d nearestPointOnLine(Point3d linePt, Vector3d dir, Point3d p)
    {
        Vector3d v = Util3D.vector(linePt, p);
        double dd = dir.dot(dir);
        Point3d result = new Point3d(linePt);
        if (dd > 0)
            result.scaleAdd(v.dot(dir) / dd, dir, linePt);
        return result;
    }
}
