// Stand-in for thunderheadeng.geometry.objs.transform.TransformUtil (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Building and composing transforms. */
public final class TransformUtil
{
    public static final TransformInfo IDENTITY = matrix(null);


    /** The transform of {@code m} (identity when null). */
    public static TransformInfo matrix(Matrix4d m)
    {
        if (m != null)
            return new TransformInfo(m);
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        return new TransformInfo(id);
    }

    public static TransformInfo translate(double dx, double dy, double dz)
    {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(dx, dy, dz));
        return new TransformInfo(m);
    }

    /** Scale about {@code center} (origin when null). */
    public static TransformInfo scale(double sx, double sy, double sz, Point3d center)
    {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.m00 = sx;
        m.m11 = sy;
        m.m22 = sz;
        return about(new TransformInfo(m), center);
    }

    /** Rotation by {@code angle} radians (right-hand rule) about the axis {@code axis} through {@code center} (origin when null). */
    public static TransformInfo rotate(Vector3d axis, double angle, Point3d center)
    {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setRotation(new AxisAngle4d(axis, angle));
        return about(new TransformInfo(m), center);
    }

    /** {@code first}, then {@code second}. */
    public static TransformInfo compose(ITransform first, ITransform second)
    {
        return first.getInfo().then(second.getInfo());
    }

    private static TransformInfo about(TransformInfo t, Point3d c)
    {
        if (c == null)
            return t;
        return translate(-c.x, -c.y, -c.z).then(t).then(translate(c.x, c.y, c.z));
    }
}
