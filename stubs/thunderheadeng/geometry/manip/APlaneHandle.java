// Stand-in for thunderheadeng.geometry.manip.APlaneHandle (the maker's geometry library): called members only.
package thunderheadeng.geometry.manip;

import javax.vecmath.Vector3d;

import thunderheadeng.geometry.objs.IGeom;

/** Handle that drags its geometry along the geometry's plane normal. */
public abstract class APlaneHandle<T extends IGeom> implements IHandle
{
    private final T d_geom;

    protected APlaneHandle(T geom)
    {
        d_geom = geom;
    }

    @Override
    public T getManipGeom()
    {
        return d_geom;
    }

    /** Normal of the plane of {@code geom}: the drag direction. */
    protected abstract Vector3d getPlaneNormal(T geom);

    /** {@code geom} moved by {@code offset} along its plane normal. */
    protected abstract T modify(T geom, double offset);

    /** The handled geometry moved by {@code offset} along the normal. */
    public T drag(double offset)
    {
        return modify(d_geom, offset);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof APlaneHandle<?> h && h.getClass() == getClass() && h.d_geom.equals(d_geom);
    }

    @Override
    public int hashCode()
    {
        return d_geom.hashCode();
    }
}
