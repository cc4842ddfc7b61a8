/*
 * Builds lazily, on the first get, a cache of each face's points from the node tree together with
 * a base point. Both are transient, so they are rebuilt after deserialization. Every later get
 * reads that cache and projects a single point.
 */
package eltabex.geom;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.TexOrigin;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Planar texture coordinates: each face's vertices projected onto the axis plane most facing it,
 *  measured from the texture origin (world, or relative to the geometry's lower corner). */
public class TexCoordGenerator implements IElemSource<Point2d>
{
    static final long serialVersionUID = 1L;

    private final IGeomNode d_node;
    private final TexOrigin d_origin;
    private transient List<Point3d[]> d_faces;
    private transient Point3d d_base;

    private TexCoordGenerator(IGeomNode node, TexOrigin origin)
    {
        d_node = node;
        d_origin = origin;
    }

    public static IElemSource<Point2d> newGenerator(IGeomNode node, TexOrigin origin)
    {
        return new TexCoordGenerator(node, origin);
    }

    private static void collect(IGeomNode node, List<Point3d[]> result)
    {
        // The node's local transform is applied to its own faces and then passed to its children
        // through quickTransform, so a child's faces also get the transform of its parent.
        TransformInfo ti = node.getLocalTransform().getInfo();
        for (IFace face : node.getLocalGeom().transform(ti, 0).getFaces())
        {
            if (face instanceof IPolygon)
            {
                List<Point3d> pts = new ArrayList<>();
                // Every loop of the polygon is appended in order, so vertex indices run through
                // the loops one after another.
                for (Point3d[] loop : PolyUtil.getLoops((IPolygon)face, false))
                    pts.addAll(List.of(loop));
                result.add(pts.toArray(new Point3d[0]));
            }
            else
                result.add(face.triangulate(0.1).vertices);
        }
        for (IGeomNode child : node.getChildren())
            collect(child.quickTransform(ti), result);
    }

    public Point2d get(int prim, int vert)
    {
        if (d_faces == null)
        {
            List<Point3d[]> faces = new ArrayList<>();
            collect(d_node, faces);
            d_base = d_origin.getOrigin();
            if (d_origin.isRelative())
            {
                AABox box = d_node.getBoundingBox(new AABox());
                d_base.add(new Point3d(box.getMinX(), box.getMinY(), box.getMinZ()));
            }
            // d_faces is assigned last, so while it is null the cache counts as unbuilt.
            d_faces = faces;
        }
        // An out-of-range face index or an empty face gives (0, 0) instead of throwing.
        if (prim >= d_faces.size() || d_faces.get(prim).length == 0)
            return new Point2d();
        Point3d[] pts = d_faces.get(prim);
        Vector3d n = Util3D.newellNormal(List.of(pts));
        // vert wraps by modulo, so an index past the point count reuses points from the start; the
        // point is copied, so subtracting the base leaves the cache unchanged.
        Point3d p = new Point3d(pts[vert % pts.length]);
        p.sub(d_base);
        // The largest normal component picks the plane, with ties going to y-z first and then x-z;
        // for example, normal (0.1, 0.7, 0.7) has ay >= az, so the face maps to (x, z).
        double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
        if (ax >= ay && ax >= az)
            return new Point2d(p.y, p.z);
        if (ay >= az)
            return new Point2d(p.x, p.z);
        return new Point2d(p.x, p.y);
    }
}
