// Stand-in for thunderheadeng.geometry.objs.PolyUtil (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Polygons: creation, loops, triangulation. */
public final class PolyUtil
{
    /** Polygon through the non-null points, in order. */
    public static IPolygon newPoly(Point3d[] pts)
    {
        return new Poly(new Point3d[][]{Arrays.stream(pts).filter(Objects::nonNull).toArray(Point3d[]::new)});
    }

    /** Polygon from an outer loop then hole loops. */
    public static IPolygon newPoly(Point3d[][] loops)
    {
        return new Poly(loops);
    }

    /** The polygon's loops, deep-copied when {@code copy}. */
    public static Point3d[][] getLoops(IPolygon poly, boolean copy)
    {
        Point3d[][] loops = poly.getLoops();
        if (!copy)
            return loops;
        return Arrays.stream(loops).map(l -> Arrays.stream(l).map(Point3d::new).toArray(Point3d[]::new))
            .toArray(Point3d[][]::new);
    }

    /** Number of vertices (equal to the number of edges) over all loops. */
    public static int getNumVerts(IPolygon poly)
    {
        return Arrays.stream(poly.getLoops()).mapToInt(l -> l.length).sum();
    }

    /** Ear-clipping triangulation of a simple polygon: index triples into {@code pts}, keeping its winding. */
    public static int[] triangulate(Point3d[] pts)
    {
        int n = pts.length;
        if (n < 3)
            return new int[0];
        Vector3d nrm = Util3D.newellNormal(Arrays.asList(pts));
        int ax = Util3D.getClosestAxis(nrm);
        double s = (ax == 0 ? nrm.x : ax == 1 ? nrm.y : nrm.z) >= 0 ? 1 : -1;
        double[] u = new double[n], v = new double[n];
        for (int i = 0; i < n; i++)
        {
            Point3d p = pts[i];
            u[i] = ax == 0 ? p.y : ax == 1 ? p.z : p.x;
            v[i] = ax == 0 ? p.z : ax == 1 ? p.x : p.y;
        }
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < n; i++)
            idx.add(i);
        int[] out = new int[3 * (n - 2)];
        int o = 0;
        while (idx.size() > 3)
        {
            int size = idx.size(), ear = -1;
            for (int i = 0; i < size && ear < 0; i++)
            {
                int a = idx.get((i + size - 1) % size), b = idx.get(i), c = idx.get((i + 1) % size);
                if (s * cross(u, v, a, b, c) <= 0)
                    continue;
                ear = i;
                for (int k : idx)
                    if (k != a && k != b && k != c && s * cross(u, v, a, b, k) >= 0 && s * cross(u, v, b, c, k) >= 0
                        && s * cross(u, v, c, a, k) >= 0)
                    {
                        ear = -1;
                        break;
                    }
            }
            if (ear < 0)
                ear = 1; // degenerate polygon: clip anyway
            out[o++] = idx.get((ear + size - 1) % size);
            out[o++] = idx.get(ear);
            out[o++] = idx.get((ear + 1) % size);
            idx.remove(ear);
        }
        out[o++] = idx.get(0);
        out[o++] = idx.get(1);
        out[o] = idx.get(2);
        return out;
    }

    private static double cross(double[] u, double[] v, int a, int b, int c)
    {
        return (u[b] - u[a]) * (v[c] - v[a]) - (v[b] - v[a]) * (u[c] - u[a]);
    }

    static Point3d[] map(Point3d[] pts, java.util.function.UnaryOperator<Point3d> f, boolean reverse)
    {
        Point3d[] r = new Point3d[pts.length];
        for (int i = 0; i < pts.length; i++)
            r[reverse ? pts.length - 1 - i : i] = f.apply(pts[i]);
        return r;
    }

    /** Plain polygon. */
    public static class Poly implements IPolygon
    {
        private static final long serialVersionUID = 1L;

        private final Point3d[][] d_loops;

        public Poly(Point3d[][] loops)
        {
            d_loops = loops;
        }

        @Override
        public Point3d[][] getLoops()
        {
            return d_loops;
        }

        @Override
        public IGeom transform(TransformInfo ti, int options)
        {
            if (ti.isIdentity())
                return this;
            boolean mirror = ti.isMirror();
            return new Poly(Arrays.stream(d_loops).map(l -> map(l, ti::transform, mirror)).toArray(Point3d[][]::new));
        }

        @Override
        public AABox getBoundingBox(AABox result)
        {
            result.setEmpty();
            for (Point3d p : d_loops[0])
                result.add(p);
            return result;
        }

        @Override
        public IGeom optimize(IPointOptimizer pool)
        {
            return new Poly(Arrays.stream(d_loops).map(l -> map(l, pool::optimize, false)).toArray(Point3d[][]::new));
        }

        /** Triangles of the outer loop. */
        @Override
        public Mesh triangulate(double tol)
        {
            // hole loops are not cut out: no caller makes polygons with holes
            return new Mesh(d_loops[0], PolyUtil.triangulate(d_loops[0]), Mesh.TRIANGLES);
        }
    }
}
