// Stand-in for thunderheadeng.geometry.nmt.BooleanOp (the maker's library): hands the work on to jCSG.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import eu.mihosoft.jcsg.CSG;
import eu.mihosoft.jcsg.Polygon;
import eu.mihosoft.jcsg.PropertyStorage;
import eu.mihosoft.jcsg.Vertex;
import eu.mihosoft.vvecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.util.Pair;

/** Boolean operations on closed solid models. Face groups carry over to the pieces of each face; an edge of a
 *  piece keeps the edge groups of the source edge it lies on (none on new cut edges). */
public class BooleanOp
{
    private static final String SRC = "nmtFace";

    /** {@code a} minus {@code b}; {@code a} itself when nothing is cut (or an operand is not solid). */
    public static Model subtract(Model a, boolean aSolid, Model b, boolean bSolid)
    {
        if (!aSolid || !bSolid || !a.getBoundingBox().intersects(b.getBoundingBox()))
            return a; // open shells are not cut: jCSG cuts closed solids only
        return toModel(toCSG(a).difference(toCSG(b)));
    }

    /** ({@code a} minus {@code b}, {@code a} intersected with {@code b}); the second is null when empty. */
    public static Pair<Model,Model> subtractAndIntersect(Model a, boolean aSolid, Model b, boolean bSolid)
    {
        if (!aSolid || !bSolid || !a.getBoundingBox().intersects(b.getBoundingBox()))
            return new Pair<>(a, null);
        CSG ca = toCSG(a), cb = toCSG(b);
        Model isect = toModel(ca.intersect(cb));
        return new Pair<>(toModel(ca.difference(cb)), isect.getFaces().isEmpty() ? null : isect);
    }

    private static Vector3d vec(Point3d p)
    {
        return Vector3d.xyz(p.x, p.y, p.z);
    }

    private static CSG toCSG(Model model)
    {
        List<Polygon> polys = new ArrayList<>();
        for (Face f : model.getFaces())
        {
            PropertyStorage storage = new PropertyStorage();
            storage.set(SRC, f);
            Vector3d n = vec(new Point3d(f.plane.x, f.plane.y, f.plane.z));
            Mesh mesh = PolyUtil.newPoly(f.loops).triangulate(0.0);
            for (int m = 0; m + 2 < mesh.indices.length; m += 3)
            {
                List<Vertex> verts = new ArrayList<>();
                for (int k = 0; k < 3; k++)
                    verts.add(new Vertex(vec(mesh.vertices[mesh.indices[m+k]]), n));
                Polygon poly = new Polygon(verts, storage);
                if (poly.isValid())
                    polys.add(poly);
            }
        }
        return CSG.fromPolygons(polys);
    }

    private static Model toModel(CSG csg)
    {
        Model model = new Model();
        for (Polygon poly : csg.getPolygons())
        {
            Face src = poly.getStorage().<Face>getValue(SRC).orElse(null);
            int n = poly.vertices.size();
            Point3d[] pts = new Point3d[n];
            for (int m = 0; m < n; m++)
            {
                Vector3d v = poly.vertices.get(m).pos;
                pts[m] = new Point3d(v.x(), v.y(), v.z());
            }
            List<int[]> edgeGroups = new ArrayList<>(n);
            for (int m = 0; m < n; m++)
                edgeGroups.add(src == null ? new int[0] : sourceEdgeGroups(src, pts[m], pts[(m+1) % n]));
            model.addPolygonFace(new Plane3d(true, pts), new Point3d[][]{pts},
                src == null ? new int[]{0} : src.groups, edgeGroups);
        }
        return model;
    }

    private static int[] sourceEdgeGroups(Face src, Point3d p, Point3d q)
    {
        int ix = 0;
        for (Point3d[] loop : src.loops)
        {
            for (int m = 0; m < loop.length; m++, ix++)
                if (onSegment(p, loop[m], loop[(m+1) % loop.length]) && onSegment(q, loop[m], loop[(m+1) % loop.length]))
                    return ix < src.edgeGroups.length ? src.edgeGroups[ix] : new int[0];
        }
        return new int[0];
    }

    private static boolean onSegment(Point3d p, Point3d a, Point3d b)
    {
        javax.vecmath.Vector3d ab = new javax.vecmath.Vector3d(), ap = new javax.vecmath.Vector3d();
        ab.sub(b, a);
        ap.sub(p, a);
        double len2 = ab.lengthSquared();
        if (len2 == 0)
            return false;
        double t = ap.dot(ab) / len2;
        if (t < -1e-9 || t > 1 + 1e-9)
            return false;
        ab.scale(t);
        ap.sub(ab);
        return ap.lengthSquared() < 1e-12 * Math.max(1, len2);
    }
}
