// Stand-in for thunderheadeng.geometry.AABox (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

/** Axis-aligned box; a new box is empty (min above max). */
public class AABox implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final double[] d_min = new double[3];
    private final double[] d_max = new double[3];

    public AABox()
    {
        setEmpty();
    }

    public AABox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        set(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public AABox set(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        d_min[0] = minX; d_min[1] = minY; d_min[2] = minZ;
        d_max[0] = maxX; d_max[1] = maxY; d_max[2] = maxZ;
        return this;
    }

    public AABox setEmpty()
    {
        Arrays.fill(d_min, Double.POSITIVE_INFINITY);
        Arrays.fill(d_max, Double.NEGATIVE_INFINITY);
        return this;
    }

    public boolean isEmpty()
    {
        return d_min[0] > d_max[0] || d_min[1] > d_max[1] || d_min[2] > d_max[2];
    }

    public double getMinX() { return d_min[0]; }
    public double getMinY() { return d_min[1]; }
    public double getMinZ() { return d_min[2]; }
    public double getMaxX() { return d_max[0]; }
    public double getMaxY() { return d_max[1]; }
    public double getMaxZ() { return d_max[2]; }

    /** Grows this box to hold {@code p}. */
    public AABox add(Point3d p)
    {
        double[] c = {p.x, p.y, p.z};
        for (int i = 0; i < 3; i++)
        {
            d_min[i] = Math.min(d_min[i], c[i]);
            d_max[i] = Math.max(d_max[i], c[i]);
        }
        return this;
    }

    /** Grows this box to hold {@code b}. */
    public AABox union(AABox b)
    {
        if (!b.isEmpty())
            for (int i = 0; i < 3; i++)
            {
                d_min[i] = Math.min(d_min[i], b.d_min[i]);
                d_max[i] = Math.max(d_max[i], b.d_max[i]);
            }
        return this;
    }

    /** A copy grown by {@code tol} on every side. */
    public AABox expand(double tol)
    {
        return new AABox(d_min[0] - tol, d_min[1] - tol, d_min[2] - tol, d_max[0] + tol, d_max[1] + tol, d_max[2] + tol);
    }

    public boolean contains(Point3d p)
    {
        return p.x >= d_min[0] && p.x <= d_max[0] && p.y >= d_min[1] && p.y <= d_max[1] && p.z >= d_min[2] && p.z <= d_max[2];
    }

    public boolean contains(AABox b)
    {
        for (int i = 0; i < 3; i++)
            if (b.d_min[i] < d_min[i] || b.d_max[i] > d_max[i])
                return false;
        return !b.isEmpty();
    }

    /** Whether the boxes overlap or touch. */
    public boolean intersects(AABox b)
    {
        if (isEmpty() || b.isEmpty())
            return false;
        for (int i = 0; i < 3; i++)
            if (b.d_min[i] > d_max[i] || b.d_max[i] < d_min[i])
                return false;
        return true;
    }

    /** Where {@code b} lies relative to this box. */
    public Containment test(AABox b)
    {
        return !intersects(b) ? Containment.OUTSIDE : contains(b) ? Containment.INSIDE : Containment.INTERSECTS;
    }

    /** The same test on float boxes. */
    public static ITest<AABoxf> toAABoxfTest(ITest<AABox> test)
    {
        return b -> test.test(b.toAABox());
    }
}
