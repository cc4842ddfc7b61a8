// Stand-in for thunderheadeng.geometry.objs.elem.Elements (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

/** Per-primitive element data of a geometry (creases, orientation, normals, uv sets), kept in a property set. */
public class Elements
{
    /** A kind of element data, with the value meaning "not set". */
    public static final class ElemProp<T> implements IPropertySet.Prop<T>, Serializable
    {
        static final long serialVersionUID = 1L;
        private static final Map<String,ElemProp<?>> s_byName = new HashMap<>();
        private final String d_name;
        private final transient T d_default;

        private ElemProp(String name, T def)
        {
            d_name = name;
            d_default = def;
            s_byName.put(name, this);
        }

        public T getDefault()
        {
            return d_default;
        }

        private Object readResolve() throws ObjectStreamException
        {
            return s_byName.get(d_name);
        }

    }

    public enum Orient { CCW, CW }

    /** Receives runs of consecutive faces that are all polygons or all not: (faces, index of first, allPoly). */
    public interface PolyRun
    {
        void accept(List<IFace> faces, int begin, boolean allPoly);
    }

    public static final IElemSource<Point2d> NO_UV = new ElementUniform<Point2d>(null);
    public static final IElemSource<Boolean> NO_CREASE = new ElementUniform<>(Boolean.FALSE);
    public static final IElemSource<Orient> CCW = new ElementUniform<>(Orient.CCW);
    private static final IElemSource<Boolean> ALL_CREASE = new ElementUniform<>(Boolean.TRUE);
    private static final IElemSource<Vector3d> FACE_NORMAL = new ElementUniform<Vector3d>(null);

    public static final ElemProp<IElemSource<Boolean>> CREASE = new ElemProp<>("crease", ALL_CREASE);
    public static final ElemProp<IElemSource<Orient>> ORIENT = new ElemProp<>("orient", CCW);
    public static final ElemProp<IElemSource<Vector3d>> NORMAL = new ElemProp<>("normal", FACE_NORMAL);
    public static final ElemProp<Map<String,IElemSource<Point2d>>> UV = new ElemProp<>("uv", Collections.emptyMap());
    /** The element kinds other than the uv sets. */
    public static final List<ElemProp<?>> FIXED = List.of(CREASE, ORIENT, NORMAL);

    /** No element data at all. */
    public static final IPropertySet NONE = newElements();

    public static IPropertySet newElements()
    {
        return new PropertySet();
    }

    /** The value of {@code prop} in {@code elems}, its default when unset. */
    @SuppressWarnings("unchecked")
    public static <T> T get(IPropertySet elems, ElemProp<T> prop)
    {
        Object v = elems.get(prop);
        return v != null ? (T)v : prop.getDefault();
    }

    public static IPropertySet finalizeElements(IPropertySet elems)
    {
        for (ElemProp<?> p : FIXED)
            if (get(elems, p) != p.getDefault())
                return elems;
        return get(elems, UV).isEmpty() ? NONE : elems;
    }

    public static IPropertySet transform(IPropertySet elems, TransformInfo ti)
    {
        IPropertySet result = newElements();
        for (ElemProp<?> p : FIXED)
            result.setIfNotDefault(p, get(elems, p));
        result.setIfNotDefault(UV, new LinkedHashMap<>(get(elems, UV)));
        transformEq(result, ti);
        return finalizeElements(result);
    }

    /** Moves the normals of {@code elems} by {@code ti} in place (geometry re-winds itself on a mirror). */
    @SuppressWarnings("unchecked")
    public static void transformEq(IPropertySet elems, TransformInfo ti)
    {
        if (ti.isIdentity())
            return;
        IElemSource<Vector3d> normals = get(elems, NORMAL);
        if (normals instanceof ElementMesh)
        {
            ElementMesh<Vector3d> nm = (ElementMesh<Vector3d>)normals;
            Vector3d[] vals = new Vector3d[nm.d_values.length];
            for (int m = 0; m < vals.length; m++)
            {
                vals[m] = ti.transform(nm.d_values[m]);
                vals[m].normalize();
            }
            elems.set(NORMAL, new ElementMesh<>(nm.d_mapping, vals, nm.d_indices, nm.d_stride));
        }
    }

    /** Splits {@code faces} into runs of polygons and of other faces. */
    public static void processPolys(List<IFace> faces, PolyRun run)
    {
        int n = faces.size();
        for (int m = 0; m < n;)
        {
            boolean poly = faces.get(m) instanceof IPolygon;
            int e = m + 1;
            while (e < n && (faces.get(e) instanceof IPolygon) == poly)
                e++;
            run.accept(faces.subList(m, e), m, poly);
            m = e;
        }
    }

    private static Vector3d triNormal(Mesh mesh, int t, Orient o)
    {
        Point3d a = mesh.vertices[mesh.indices[3*t]];
        Vector3d u = new Vector3d(mesh.vertices[mesh.indices[3*t+1]]);
        Vector3d w = new Vector3d(mesh.vertices[mesh.indices[3*t+2]]);
        u.sub(a);
        w.sub(a);
        Vector3d n = new Vector3d();
        n.cross(u, w);
        if (o == Orient.CW)
            n.negate();
        if (n.lengthSquared() > 0)
            n.normalize();
        return n;
    }

    /** Smooth vertex normals: each triangle vertex averages the normals of the triangles at that vertex
     *  within {@code maxAngle} (radians) of its own. */
    public static ElementMesh<Vector3d> generateNormals(Mesh mesh, IElemSource<Orient> orients, double maxAngle)
    {
        int[] ix = mesh.indices;
        int nt = ix.length / 3;
        Vector3d[] fn = new Vector3d[nt];
        List<List<Integer>> vtris = new ArrayList<>();
        for (int m = 0; m < mesh.vertices.length; m++)
            vtris.add(new ArrayList<>());
        for (int t = 0; t < nt; t++)
        {
            fn[t] = triNormal(mesh, t, orients.getPrimElement(t));
            for (int k = 0; k < 3; k++)
                vtris.get(ix[3*t+k]).add(t);
        }
        double cos = Math.cos(maxAngle) - 1e-9;
        Vector3d[] vals = new Vector3d[ix.length];
        int[] vix = new int[ix.length];
        for (int m = 0; m < ix.length; m++)
        {
            Vector3d own = fn[m/3];
            Vector3d sum = new Vector3d();
            for (int t : vtris.get(ix[m]))
                if (own.dot(fn[t]) >= cos)
                    sum.add(fn[t]);
            if (sum.lengthSquared() > 0)
                sum.normalize();
            vals[m] = sum;
            vix[m] = m;
        }
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, vals, vix, 3);
    }

    /** An edge of a triangle is a crease where it is open, where the display props change across it, or
     *  where the normals at its ends differ between its two triangles. */
    public static IElemSource<Boolean> generateCreasesFromNormals(IGeom geom, IPropsSrc props,
        IElemSource<Vector3d> normals, IElemSource<Orient> orients)
    {
        Mesh mesh = geom instanceof Mesh ? (Mesh)geom : geom.triangulate(0.1);
        int[] ix = mesh.indices;
        long nv = mesh.vertices.length;
        Map<Long,Integer> edges = new HashMap<>();
        for (int m = 0; m < ix.length; m++)
        {
            int a = ix[m], b = ix[m - m%3 + (m+1)%3];
            edges.put(Math.min(a, b)*nv + Math.max(a, b) + (a < b ? 0 : nv*nv), m);
        }
        Boolean[] vals = new Boolean[ix.length];
        int[] vix = new int[ix.length];
        for (int m = 0; m < ix.length; m++)
        {
            int t = m/3, k = m%3, k1 = (k+1)%3;
            int a = ix[m], b = ix[3*t + k1];
            Integer o = edges.get(Math.min(a, b)*nv + Math.max(a, b) + (a < b ? nv*nv : 0));
            boolean crease = o == null;
            if (!crease)
            {
                int t2 = o/3, k2 = o%3, k21 = (k2+1)%3;
                // neighbour edge runs b -> a
                crease = !java.util.Objects.equals(props.get(t), props.get(t2))
                    || !close(normals.get(t, k), normals.get(t2, k21))
                    || !close(normals.get(t, k1), normals.get(t2, k2));
            }
            vals[m] = crease;
            vix[m] = m;
        }
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, vals, vix, 3);
    }

    private static boolean close(Vector3d a, Vector3d b)
    {
        return a == b || (a != null && b != null && a.epsilonEquals(b, 1e-6));
    }
}
