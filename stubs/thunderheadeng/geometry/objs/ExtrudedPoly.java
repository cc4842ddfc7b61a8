// Stand-in for thunderheadeng.geometry.objs.ExtrudedPoly (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Solid swept by moving a polygon along a vector. Faces: the moved end, the base, then one side per base edge. */
public class ExtrudedPoly implements IGeom
{
    private static final long serialVersionUID = 1L;

    public final IPolygon base;
    public final Vector3d extrude;

    public ExtrudedPoly(IPolygon base, Vector3d extrude)
    {
        this.base = base;
        this.extrude = new Vector3d(extrude);
    }

    @Override
    public boolean isShell()
    {
        return false;
    }

    @Override
    public int getNumPrims(int flags)
    {
        return (flags & FACES) != 0 ? 2 + base.getLoops()[0].length : 0;
    }

    @Override
    public List<IFace> getFaces()
    {
        // holes of the base are not extruded: FDS's POLY has none
        Point3d[] b = base.getLoops()[0];
        boolean along = base.getPlane(false).getNormal().dot(extrude) >= 0;
        int n = b.length;
        Point3d[] top = PolyUtil.map(b, p -> moved(p), !along), bottom = PolyUtil.map(b, Point3d::new, along);
        List<IFace> faces = new ArrayList<>(List.of(PolyUtil.newPoly(top), PolyUtil.newPoly(bottom)));
        for (int i = 0; i < n; i++)
        {
            Point3d p = b[i], q = b[(i + 1) % n];
            Point3d[] side = {p, q, moved(q), moved(p)};
            faces.add(PolyUtil.newPoly(PolyUtil.map(side, Point3d::new, !along)));
        }
        return faces;
    }

    private Point3d moved(Point3d p)
    {
        Point3d r = new Point3d(p);
        r.add(extrude);
        return r;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        return ti.isIdentity() ? this : new ExtrudedPoly((IPolygon)base.transform(ti, options), ti.transform(extrude));
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        base.getBoundingBox(result);
        for (Point3d p : base.getLoops()[0])
            result.add(moved(p));
        return result;
    }
}
