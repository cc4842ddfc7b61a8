// Stand-in for thunderheadeng.geometry.GeomConstants (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Shared constants: do not modify them, clone first. */
public final class GeomConstants
{
    public static final Point3d PNT3D_ORIGIN = new Point3d();
    public static final Vector3d VEC3D_XPOS = new Vector3d(1, 0, 0);
    public static final Vector3d VEC3D_XNEG = new Vector3d(-1, 0, 0);
    public static final Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);
    public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);

}
