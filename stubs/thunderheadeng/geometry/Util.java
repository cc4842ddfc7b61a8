// Stand-in for thunderheadeng.geometry.Util (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

public final class Util
{
    /** 0, 1 or 2: the axis along which {@code v} has its largest component (by magnitude). */
    public static int getClosestAxis(Vector3d v)
    {
        return Util3D.getClosestAxis(v);
    }
}
