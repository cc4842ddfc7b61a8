// Stand-in for thunderheadeng.geometry.objs.AARectangle (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/**
 * Rectangle normal to the axis {@code axis} (0 x, 1 y, 2 z) at {@code loc}, spanning u and v, the other two
 * axes in order; its normal points along +axis, or -axis when {@code flip}.
 */
public class AARectangle extends PolyUtil.Poly
{
    private static final long serialVersionUID = 1L;

    public final byte axis;
    public final double loc, minU, minV, maxU, maxV;
    public final boolean flip;

    public AARectangle(byte axis, double loc, double minU, double minV, double maxU, double maxV, boolean flip)
    {
        super(new Point3d[][]{corners(axis, loc, minU, minV, maxU, maxV, flip)});
        this.axis = axis;
        this.loc = loc;
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
        this.flip = flip;
    }

    private static Point3d[] corners(byte axis, double loc, double u0, double v0, double u1, double v1, boolean flip)
    {
        double[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
        // u x v is +axis for x and z, -axis for y
        boolean reverse = flip != (axis == 1);
        Point3d[] pts = new Point3d[4];
        for (int i = 0; i < 4; i++)
        {
            double[] c = uv[reverse ? 3 - i : i];
            pts[i] = axis == 0 ? new Point3d(loc, c[0], c[1]) : axis == 1 ? new Point3d(c[0], loc, c[1])
                : new Point3d(c[0], c[1], loc);
        }
        return pts;
    }
}
