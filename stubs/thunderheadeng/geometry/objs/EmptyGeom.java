// Stand-in for thunderheadeng.geometry.objs.EmptyGeom (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Geometry without primitives. */
public enum EmptyGeom implements IGeom
{
    INSTANCE;

    @Override
    public int getNumPrims(int flags)
    {
        return 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        return this;
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        return result.setEmpty();
    }
}
