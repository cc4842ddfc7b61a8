// Stand-in for thunderheadeng.geometry.Plane3d (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** The plane x*X + y*Y + z*Z + w = 0. */
public class Plane3d implements Serializable
{
    private static final long serialVersionUID = 1L;

    public double x, y, z, w;

    public Plane3d(double x, double y, double z, double w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Plane with unit normal {@code normal} through {@code point}. */
    public Plane3d(Vector3d normal, Point3d point)
    {
        Vector3d n = new Vector3d(normal);
        n.normalize();
        x = n.x;
        y = n.y;
        z = n.z;
        w = -(n.x * point.x + n.y * point.y + n.z * point.z);
    }

    /** Plane of the polygon through {@code pts} (three points or more, right-hand rule), unit normal when {@code normalize}. */
    public Plane3d(boolean normalize, Point3d... pts)
    {
        Vector3d n = Util3D.newellNormal(Arrays.asList(pts));
        if (normalize && n.lengthSquared() > 0)
            n.normalize();
        x = n.x;
        y = n.y;
        z = n.z;
        w = -(n.x * pts[0].x + n.y * pts[0].y + n.z * pts[0].z);
    }

    public Vector3d getNormal()
    {
        return new Vector3d(x, y, z);
    }

    /** Signed distance of {@code p} (a multiple of it if the normal is not unit). */
    public double distance(Point3d p)
    {
        return x * p.x + y * p.y + z * p.z + w;
    }

    /** This plane moved by {@code m}, with a unit normal. */
    public Plane3d transformBy(Matrix4d m)
    {
        Matrix4d it = new Matrix4d(m);
        it.invert();
        it.transpose();
        double[] v = {x, y, z, w}, r = new double[4];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                r[i] += it.getElement(i, j) * v[j];
        double len = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        if (len == 0)
            len = 1;
        return new Plane3d(r[0] / len, r[1] / len, r[2] / len, r[3] / len);
    }
}
