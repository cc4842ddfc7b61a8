// Stand-in for thunderheadeng.geometry.objs.IPolygon (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;

/** Planar polygon face: an outer loop (counter-clockwise seen from the front), then hole loops. */
public interface IPolygon extends IFace
{
    /** The loops; callers must not modify them. */
    Point3d[][] getLoops();

    /** Plane of the outer loop, with a unit normal when {@code normalize}. */
    default Plane3d getPlane(boolean normalize)
    {
        Point3d[] outer = getLoops()[0];
        Vector3d n = Util3D.newellNormal(Arrays.asList(outer));
        if (normalize && n.lengthSquared() > 0)
            n.normalize();
        return new Plane3d(n.x, n.y, n.z, -(n.x * outer[0].x + n.y * outer[0].y + n.z * outer[0].z));
    }
}
