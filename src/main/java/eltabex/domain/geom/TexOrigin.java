/*
 * Holds an immutable texture origin: three doubles plus a flag saying whether the point is
 * relative to the object. getOrigin builds a new Point3d on each call, and equality compares all
 * four fields exactly.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;

/** Where textures start on an object: a point, in world coordinates or relative to the object. */
public final class TexOrigin implements Serializable
{
    static final long serialVersionUID = 1L;

    private final double d_x, d_y, d_z;
    private final boolean d_relative;

    public TexOrigin(Point3d origin, boolean relative)
    {
        d_x = origin.x;
        d_y = origin.y;
        d_z = origin.z;
        d_relative = relative;
    }

    /**
     * Returns the point (0,0,0) in world coordinates.
     */
    public static TexOrigin defaultWorld()
    {
        return new TexOrigin(new Point3d(), false);
    }

    public Point3d getOrigin() { return new Point3d(d_x, d_y, d_z); }
    public boolean isRelative() { return d_relative; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TexOrigin))
            return false;
        TexOrigin t = (TexOrigin)o;
        return t.d_x == d_x && t.d_y == d_y && t.d_z == d_z && t.d_relative == d_relative;
    }

    @Override
    public int hashCode()
    {
        // Weights x by 31 and y by 17, then adds z and 1 when relative; for example, a relative
        // origin at (0,0,0) hashes to 1.
        return Double.hashCode(d_x) * 31 + Double.hashCode(d_y) * 17 + Double.hashCode(d_z) + (d_relative ? 1 : 0);
    }
}
