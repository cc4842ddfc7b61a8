package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.geometry.AABox;

/** An FDS VENT: an axis-aligned rectangle carrying a surface. Option 1: drawn as outline. */
public class Vent extends FDSObject
{
    static final long serialVersionUID = 1L;

    private VentGeom d_geom;
    private Surface d_surf;

    public Vent(String name, VentGeom geom, Surface surf)
    {
        super(name);
        d_geom = geom;
        d_surf = surf;
    }

    public VentGeom getVentGeom() { return d_geom; }

    public Surface getSurface() { return d_surf; }

    @Override
    public AABox getBounds()
    {
        return d_geom.getBounds();
    }

    @Override
    public boolean isControllable()
    {
        return true;
    }

    /**
     * A rectangle normal to axis {@code d_plane} (0 x, 1 y, 2 z) at {@code d_loc}; its 2D corners use the two
     * other axes in order (plane x: y,z; plane y: x,z; plane z: x,y). Metres.
     */
    public static final class VentGeom implements Serializable
    {
        static final long serialVersionUID = 1L;

        public final int d_plane;
        public final double d_loc;
        private final Point2d d_min, d_max;

        public VentGeom(int plane, double loc, Point2d a, Point2d b)
        {
            d_plane = plane;
            d_loc = loc;
            d_min = new Point2d(Math.min(a.x, b.x), Math.min(a.y, b.y));
            d_max = new Point2d(Math.max(a.x, b.x), Math.max(a.y, b.y));
        }

        public Point2d getMin() { return new Point2d(d_min); }
        public Point2d getMax() { return new Point2d(d_max); }

        public AABox getBounds()
        {
            double[] lo = new double[3], hi = new double[3];
            int u = d_plane == 0 ? 1 : 0, v = d_plane == 2 ? 1 : 2;
            lo[d_plane] = hi[d_plane] = d_loc;
            lo[u] = d_min.x;
            hi[u] = d_max.x;
            lo[v] = d_min.y;
            hi[v] = d_max.y;
            return new AABox(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
        }
    }
}
