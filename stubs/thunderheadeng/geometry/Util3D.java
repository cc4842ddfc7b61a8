// Stand-in for thunderheadeng.geometry.Util3D (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class Util3D
{
    /** 0, 1 or 2: the axis along which {@code v} has its largest component (by magnitude). */
    public static int getClosestAxis(Vector3d v)
    {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        return ax >= ay && ax >= az ? 0 : (ay >= az ? 1 : 2);
    }

    /** The vector from {@code from} to {@code to}. */
    public static Vector3d vector(Point3d from, Point3d to)
    {
        Vector3d v = new Vector3d();
        v.sub(to, from);
        return v;
    }

    /** Newell normal (not normalized) of the polygon through the non-null points, in their order. */
    public static Vector3d newellNormal(List<Point3d> pts)
    {
        Vector3d n = new Vector3d();
        List<Point3d> p = pts.stream().filter(q -> q != null).toList();
        for (int i = 0; i < p.size(); i++)
        {
            Point3d a = p.get(i), b = p.get((i + 1) % p.size());
            n.x += (a.y - b.y) * (a.z + b.z);
            n.y += (a.z - b.z) * (a.x + b.x);
            n.z += (a.x - b.x) * (a.y + b.y);
        }
        return n;
    }

    /** Whether all non-null points lie within {@code tol} of one plane (true when they span no plane). */
    public static boolean areCoplanar(double tol, Point3d... pts)
    {
        List<Point3d> p = Arrays.stream(pts).filter(q -> q != null).toList();
        Plane3d plane = simplePolygonPlane(p, false, 1e-12);
        return plane == null || p.stream().allMatch(q -> Math.abs(plane.distance(q)) <= tol);
    }

    /**
     * Plane (unit normal, right-hand rule over the points' order; reversed when {@code flip}) of a simple
     * polygon, or null when the polygon is degenerate (normal shorter than {@code tol}).
     */
    public static Plane3d simplePolygonPlane(List<Point3d> pts, boolean flip, double tol)
    {
        Vector3d n = newellNormal(pts);
        if (n.length() < tol)
            return null;
        if (flip)
            n.negate();
        Point3d c = new Point3d();
        int count = 0;
        for (Point3d q : pts)
            if (q != null)
            {
                c.add(q);
                count++;
            }
        c.scale(1.0 / count);
        return new Plane3d(n, c);
    }
}
