// Stand-in for thunderheadeng.geometry.objs.IFace (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.List;

/** A single face primitive. */
public interface IFace extends IGeom
{
    @Override
    Mesh triangulate(double tol);

    @Override
    default int getNumPrims(int flags)
    {
        return (flags & FACES) != 0 ? 1 : 0;
    }

    @Override
    default List<IFace> getFaces()
    {
        return List.of(this);
    }
}
