/*
 * Static helpers that build and take apart geometry for model objects. They decide back-face
 * culling, collapse per-face surfaces and colours when all faces match, flatten node trees into
 * geometries with world transforms, split geometry into parts of a wanted type, and build
 * axis-aligned boxes as faces. Every method works only on its arguments and keeps no state.
 */
package eltabex.domain;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.SolidGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Task;

/** Geometry helpers for model objects. */
public final class GeomUtil
{
    private GeomUtil()
    {
    }

    /** Whether back faces may be culled: the geometry is a closed solid. */
    public static boolean isCullGeom(IGeom geom)
    {
        return !geom.isShell();
    }

    public static boolean isCullGeom(IGeomNode node)
    {
        // Returns false when the node reports no faces, or when its own geometry has faces and is
        // an open shell.
        if (node.getNumPrims(IGeom.FACES) == 0 || (node.getLocalGeom().getNumPrims(IGeom.FACES) > 0 && !isCullGeom(node.getLocalGeom())))
            return false;
        for (IGeomNode child : node.getChildren())
        {
            // A child is checked only if it has faces, and the check runs down that child's own
            // subtree. A single open child is enough to return false.
            if (child.getNumPrims(IGeom.FACES) > 0 && !isCullGeom(child))
                return false;
        }
        return true;
    }

    public static boolean isUniform(Surface[] surfs)
    {
        for (Surface s : surfs)
        {
            // Compares by identity, not equals. An empty array counts as uniform because the loop
            // never reads surfs[0].
            if (s != surfs[0])
                return false;
        }
        return true;
    }

    /** One surface for all faces when every face has the same. */
    public static Surface[] optimize(Surface[] surfs)
    {
        // Example: {A, A, A} becomes {A}, while {A, B} is returned unchanged. An empty or
        // one-element array is also returned unchanged.
        return surfs.length > 1 && isUniform(surfs) ? new Surface[] {surfs[0]} : surfs;
    }

    /** A task telling the obstruction's observers that its display changed. */
    public static Task taskChanged(Obstruction obst)
    {
        // The returned task, when run, calls the obstruction's changedEvt.
        return obst::changedEvt;
    }

    /** Surfaces and colours of {@code numFaces} faces from their display properties (one each when uniform). */
    public static Pair<Surface[], Color[]> getSurfsAndColors(int numFaces, IPropsSrc props)
    {
        Surface[] surfs = new Surface[numFaces];
        Color[] colors = new Color[numFaces];
        for (int m = 0; m < numFaces; m++)
        {
            // A property that is not a face property leaves both the surface and the colour of
            // that face null.
            IPrimProps p = props.get(m);
            if (p instanceof IPrimProps.Face)
            {
                Object mat = ((IPrimProps.Face)p).getMaterial();
                surfs[m] = mat instanceof Surface ? (Surface)mat : null;
                colors[m] = ((IPrimProps.Face)p).getColor();
            }
        }
        // Colours are compared with equals, and null counts as equal to null. Surfaces, in
        // optimize, are compared by identity.
        boolean sameColor = Arrays.stream(colors).allMatch(c -> c == null ? colors[0] == null : c.equals(colors[0]));
        // With zero faces, allMatch is true, so the numFaces guard is what returns the empty
        // colour array rather than reading colors[0]. Example: three red faces give {red}.
        return new Pair<>(optimize(surfs), sameColor && numFaces > 0 ? new Color[] {colors[0]} : colors);
    }

    /** The geometries of a node tree with their world transforms. */
    public static List<Pair<TransformInfo, IGeom>> flatten(IGeomNode node)
    {
        List<Pair<TransformInfo, IGeom>> result = new ArrayList<>();
        flatten(node, TransformUtil.IDENTITY, result);
        return result;
    }

    private static void flatten(IGeomNode node, TransformInfo parent, List<Pair<TransformInfo, IGeom>> result)
    {
        // Combines the node's local transform with the parent's world transform; the root starts
        // from the identity.
        TransformInfo ti = node.getLocalTransform().getInfo().then(parent);
        // A node with no geometry of its own adds nothing, but its children are still visited. The
        // result is depth-first, with each parent before its children.
        if (node.getLocalGeom().getNumPrims(IGeom.ALL) > 0)
            result.add(new Pair<>(ti, node.getLocalGeom()));
        for (IGeomNode child : node.getChildren())
            flatten(child, ti, result);
    }

    /** The parts of a geometry of the given type (groups and solids opened, faces taken from the rest). */
    public static <T> List<T> explode(IGeom geom, Class<T> type)
    {
        List<T> result = new ArrayList<>();
        explode(geom, type, result);
        return result;
    }

    private static <T> void explode(IGeom geom, Class<T> type, List<T> result)
    {
        // Order matters: a group or solid that already matches the type is taken whole and not
        // opened.
        if (type.isInstance(geom))
            result.add(type.cast(geom));
        else if (geom instanceof GeomGroup)
            ((GeomGroup)geom).children.forEach(g -> explode(g, type, result));
        else if (geom instanceof SolidGeom)
            explode(((SolidGeom)geom).geom, type, result);
        else
        {
            // Any other geometry adds only those of its faces that match the type; faces of other
            // types are dropped.
            for (IFace f : geom.getFaces())
            {
                if (type.isInstance(f))
                    result.add(type.cast(f));
            }
        }
    }

    /** A face of a boolean-operation model as a polygon; {@code edgeGroups} gets each edge's group ids in order. */
    public static IPolygon toPoly(Face face, Consumer<int[]> edgeGroups)
    {
        // With no edge groups, the consumer is never called. Otherwise it gets one array for each
        // entry, in order, before the polygon is built.
        if (face.edgeGroups != null)
        {
            for (int[] eids : face.edgeGroups)
                edgeGroups.accept(eids);
        }
        return PolyUtil.newPoly(face.loops);
    }

    public static AABox copy(AABox b)
    {
        // Returns a new box with the same corners, so changing it cannot affect the source box.
        return new AABox(b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ());
    }

    public static double[] getMin(AABox b)
    {
        return new double[] {b.getMinX(), b.getMinY(), b.getMinZ()};
    }

    public static double[] getMax(AABox b)
    {
        return new double[] {b.getMaxX(), b.getMaxY(), b.getMaxZ()};
    }

    /** A box: six faces (x-, x+, y-, y+, z-, z+, counter-clockwise seen from outside); one face when flat. */
    public static IGeom newBox(AABox box)
    {
        double[] lo = getMin(box), hi = getMax(box);
        // An axis counts as flat when its extent is zero or negative; flat holds the last such
        // axis.
        int flat = -1, nflat = 0;
        for (int a = 0; a < 3; a++)
        {
            if (hi[a] - lo[a] <= 0)
            {
                flat = a;
                nflat++;
            }
        }
        // A box flat on two or more axes, such as a line or a point, or an empty box gives no
        // geometry.
        if (nflat > 1 || box.isEmpty())
            return EmptyGeom.INSTANCE;
        List<IGeom> faces = new ArrayList<>(6);
        for (int a = 0; a < 3; a++)
        {
            // b and c are the next two axes in cyclic order, so b × c points along +a. Example:
            // for a = x, b = y and c = z.
            int b = (a + 1) % 3, c = (a + 2) % 3;
            // With no flat axis, each axis adds its lo face (side 0) and its hi face (side 1).
            // With a flat axis, only that axis runs, and only side 1, so exactly one face is
            // built.
            for (int side = flat == a ? 1 : 0; side < 2 && (flat < 0 || flat == a); side++)
            {
                // Side 1 goes around the (b, c) rectangle counter-clockwise seen from +a, and side
                // 0 goes the other way, so both face outward. Example for box 0..1 × 0..2 × 0..3,
                // x- face: (0,0,0), (0,0,3), (0,2,3), (0,2,0).
                double[][] uv = side == 1 ? new double[][] {{lo[b], lo[c]}, {hi[b], lo[c]}, {hi[b], hi[c]}, {lo[b], hi[c]}}
                    : new double[][] {{lo[b], lo[c]}, {lo[b], hi[c]}, {hi[b], hi[c]}, {hi[b], lo[c]}};
                Point3d[] pts = new Point3d[4];
                for (int m = 0; m < 4; m++)
                {
                    double[] p = new double[3];
                    p[a] = side == 0 ? lo[a] : hi[a];
                    p[b] = uv[m][0];
                    p[c] = uv[m][1];
                    pts[m] = new Point3d(p);
                }
                faces.add(PolyUtil.newPoly(pts));
            }
        }
        // A flat box returns its single face. Otherwise the six faces are wrapped in a solid,
        // which isCullGeom treats as closed.
        return flat >= 0 ? faces.get(0) : new SolidGeom(new GeomGroup(faces));
    }
}
