// Stand-in for thunderheadeng.geometry.objs.PlanarSurface (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** An unbounded plane (one face, no triangles). */
public class PlanarSurface implements IGeom
{
    private static final long serialVersionUID = 1L;

    public final Plane3d plane;

    public PlanarSurface(Plane3d plane)
    {
        this.plane = plane;
    }

    @Override
    public int getNumPrims(int flags)
    {
        return (flags & FACES) != 0 ? 1 : 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        return ti.isIdentity() ? this : new PlanarSurface(plane.transformBy(ti.getMatrix()));
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        double inf = Double.POSITIVE_INFINITY;
        return result.set(-inf, -inf, -inf, inf, inf, inf);
    }
}
