// Stand-in for thunderheadeng.geometry.objs.elem.IElemSource (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;

/** Per-primitive element data: one value per vertex (or edge starting at that vertex) of each primitive. */
public interface IElemSource<T> extends Serializable
{
    T get(int prim, int vert);

    default T getPrimElement(int prim)
    {
        return get(prim, 0);
    }

    default IElemSource<T> getPrimSource(int prim)
    {
        return (q, v) -> get(prim, v);
    }

    default IElemSource<T> subset(int begin, int count)
    {
        return (q, v) -> get(begin + q, v);
    }

    /** Values for the triangulation {@code mesh} of a single face (this source is that face's). */
    @SuppressWarnings("unchecked")
    default ElementMesh<T> generate(Class<T> type, IFace face, Elements.Orient orient, Mesh mesh, IPrimProps props)
    {
        T[] vals = (T[])Array.newInstance(type, mesh.vertices.length);
        for (int m = 0; m < vals.length; m++)
            vals[m] = get(0, m); // triangulation keeps the face's vertex order
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, vals, mesh.indices, 3);
    }

    /** One value per polygon vertex, for each of {@code faces} in turn. */
    default List<T> generate(Class<T> type, List<IFace> faces, IElemSource<Elements.Orient> orients, IPropsSrc props)
    {
        List<T> result = new ArrayList<>();
        for (int m = 0; m < faces.size(); m++)
        {
            int n = PolyUtil.getNumVerts((IPolygon)faces.get(m));
            for (int v = 0; v < n; v++)
                result.add(get(m, v));
        }
        return result;
    }
}
