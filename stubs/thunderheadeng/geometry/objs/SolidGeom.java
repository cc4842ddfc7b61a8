// Stand-in for thunderheadeng.geometry.objs.SolidGeom (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.List;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Marks the wrapped (closed) geometry as a solid. */
public class SolidGeom implements IGeom
{
    private static final long serialVersionUID = 1L;

    public final IGeom geom;

    public SolidGeom(IGeom geom)
    {
        this.geom = geom;
    }

    @Override
    public boolean isShell()
    {
        return false;
    }

    @Override
    public int getNumPrims(int flags)
    {
        return geom.getNumPrims(flags);
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        IGeom g = geom.transform(ti, options);
        return g == geom ? this : new SolidGeom(g);
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        return geom.getBoundingBox(result);
    }

    @Override
    public IGeom optimize(IPointOptimizer pool)
    {
        IGeom g = geom.optimize(pool);
        return g == geom ? this : new SolidGeom(g);
    }

    @Override
    public List<IFace> getFaces()
    {
        return geom.getFaces();
    }
}
