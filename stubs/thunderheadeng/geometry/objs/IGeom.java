// Stand-in for thunderheadeng.geometry.objs.IGeom (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Immutable geometry made of primitives: faces, edges and points. */
public interface IGeom extends Serializable
{
    /** Primitive kinds for {@link #getNumPrims(int)}, combined as bits. */
    int FACES = 1, EDGES = 2, POINTS = 4, ALL = 7;

    /** Number of primitives of the kinds in {@code flags}. */
    int getNumPrims(int flags);

    /** This geometry moved by {@code ti} (this itself when nothing changes). */
    IGeom transform(TransformInfo ti, int options);

    /** Bounds, stored into and returned as {@code result}. */
    AABox getBoundingBox(AABox result);

    /** Whether this is an open shell rather than a closed solid. */
    default boolean isShell()
    {
        return true;
    }

    /** This geometry with its points shared through {@code pool} (this itself when nothing changes). */
    default IGeom optimize(IPointOptimizer pool)
    {
        return this;
    }

    /** The face primitives, in primitive order. */
    default List<IFace> getFaces()
    {
        return List.of();
    }

    /** All faces as one triangle mesh, triangles in face order. */
    default Mesh triangulate(double tol)
    {
        List<Point3d> verts = new ArrayList<>();
        List<Integer> ixs = new ArrayList<>();
        for (IFace f : getFaces())
        {
            Mesh m = f.triangulate(tol);
            int base = verts.size();
            verts.addAll(List.of(m.vertices));
            for (int i : m.indices)
                ixs.add(base + i);
        }
        return new Mesh(verts.toArray(new Point3d[0]), ixs.stream().mapToInt(Integer::intValue).toArray(), Mesh.TRIANGLES);
    }
}
