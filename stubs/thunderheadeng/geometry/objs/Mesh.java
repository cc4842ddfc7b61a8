// Stand-in for thunderheadeng.geometry.objs.Mesh (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Indexed primitives of one kind over shared vertices: points, lines (index pairs) or triangles (triples). */
public class Mesh implements IGeom
{
    private static final long serialVersionUID = 1L;

    public static final byte POINTS = 0, LINES = 1, TRIANGLES = 2;

    public final Point3d[] vertices;
    public final int[] indices;
    public final byte type;

    public Mesh(Point3d[] vertices, int[] indices, byte type)
    {
        this.vertices = vertices;
        this.indices = indices;
        this.type = type;
    }

    @Override
    public int getNumPrims(int flags)
    {
        int kind = type == TRIANGLES ? FACES : type == LINES ? EDGES : POINTS;
        return (flags & kind) != 0 ? indices.length / (type + 1) : 0;
    }

    @Override
    public List<IFace> getFaces()
    {
        List<IFace> faces = new ArrayList<>();
        if (type == TRIANGLES)
            for (int n = 0; n + 2 < indices.length; n += 3)
                faces.add(new PolyUtil.Poly(new Point3d[][]{{vertices[indices[n]], vertices[indices[n + 1]],
                    vertices[indices[n + 2]]}}));
        return faces;
    }

    @Override
    public Mesh triangulate(double tol)
    {
        return type == TRIANGLES ? this : new Mesh(vertices, new int[0], TRIANGLES);
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        if (ti.isIdentity())
            return this;
        int[] ixs = indices.clone();
        if (type == TRIANGLES && ti.isMirror())
            for (int n = 0; n + 2 < ixs.length; n += 3)
            {
                ixs[n + 1] = indices[n + 2];
                ixs[n + 2] = indices[n + 1];
            }
        return new Mesh(PolyUtil.map(vertices, ti::transform, false), ixs, type);
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        result.setEmpty();
        for (int i : indices)
            result.add(vertices[i]);
        return result;
    }

    @Override
    public IGeom optimize(IPointOptimizer pool)
    {
        return new Mesh(PolyUtil.map(vertices, pool::optimize, false), indices, type);
    }
}
