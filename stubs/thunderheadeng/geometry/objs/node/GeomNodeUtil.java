// Stand-in for thunderheadeng.geometry.objs.node.GeomNodeUtil (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.ElementsBuilder;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.util.CachedSupplier;
import thunderheadeng.util.IPropertySet;

/** Creating geometry nodes. */
public final class GeomNodeUtil
{
    /** Name of the default uv set (the one texture mapping older models had). */
    public static final String DEFAULT_UVSET = "uvset";

    public static IGeomNode newNode(IGeom geom)
    {
        return newNode(geom, Elements.NONE);
    }

    public static IGeomNode newNode(IGeom geom, IPropertySet elems)
    {
        return newNode(TransformUtil.IDENTITY, geom, elems);
    }

    public static IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet elems)
    {
        return newNode(xform, geom, elems, List.of());
    }

    public static IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet elems, List<IGeomNode> children)
    {
        return new Node(xform, geom, elems, children);
    }

    @SuppressWarnings("unchecked")
    private static Map<String,IElemSource<Point2d>> uvMap(IPropertySet elems)
    {
        Object uv = elems.get(Elements.UV);
        return uv == null ? new LinkedHashMap<>() : new LinkedHashMap<>((Map<String,IElemSource<Point2d>>)uv);
    }

    /** A copy of {@code elems} with the uv sets {@code uv}. */
    private static IPropertySet withUV(IPropertySet elems, Map<String,IElemSource<Point2d>> uv)
    {
        IPropertySet e = Elements.newElements();
        for (Elements.ElemProp<?> p : Elements.FIXED)
            e.setIfNotDefault(p, elems.get(p));
        e.setIfNotDefault(Elements.UV, uv);
        return Elements.finalizeElements(e);
    }

    private static final class Node implements IGeomNode
    {
        private static final long serialVersionUID = 1L;

        private final ITransform d_xform;
        private final IGeom d_geom;
        private final IPropertySet d_elems;
        private final List<IGeomNode> d_children;

        Node(ITransform xform, IGeom geom, IPropertySet elems, List<IGeomNode> children)
        {
            d_xform = xform;
            d_geom = geom;
            d_elems = elems;
            d_children = List.copyOf(children);
        }

        @Override public ITransform getLocalTransform() { return d_xform; }
        @Override public IGeom getLocalGeom() { return d_geom; }
        @Override public IPropertySet getLocalElements() { return d_elems; }
        @Override public List<IGeomNode> getChildren() { return d_children; }

        @Override
        public int getNumPrims(int flags)
        {
            return d_geom.getNumPrims(flags) + d_children.stream().mapToInt(c -> c.getNumPrims(flags)).sum();
        }

        @Override
        public IGeomNode quickTransform(TransformInfo ti)
        {
            return new Node(TransformUtil.compose(d_xform, ti), d_geom, d_elems, d_children);
        }

        @Override
        public IGeomNode prune()
        {
            List<IGeomNode> kept = new ArrayList<>();
            boolean changed = false;
            for (IGeomNode c : d_children)
            {
                IGeomNode p = c.getNumPrims(IGeom.ALL) == 0 ? null : c.prune();
                changed |= p != c;
                if (p != null)
                    kept.add(p);
            }
            return changed ? new Node(d_xform, d_geom, d_elems, kept) : this;
        }

        @Override
        public AABox getBoundingBox(AABox result)
        {
            TransformInfo ti = d_xform.getInfo();
            ti.getBounds(d_geom, result);
            for (IGeomNode c : d_children)
                result.union(c.quickTransform(ti).getBoundingBox(new AABox()));
            return result;
        }

        /** Applies {@code f(node, primOffset)} (new local elements) to every node of the tree. */
        private IGeomNode map(BiFunction<Node,Integer,IPropertySet> f, int offset)
        {
            IPropertySet elems = f.apply(this, offset);
            offset += d_geom.getNumPrims(IGeom.ALL);
            List<IGeomNode> children = new ArrayList<>();
            for (IGeomNode c : d_children)
            {
                children.add(c instanceof Node n ? n.map(f, offset) : c);
                offset += c.getNumPrims(IGeom.ALL);
            }
            return new Node(d_xform, d_geom, elems, children);
        }

        @Override
        public IGeomNode applyUVElements(String uvset, PrimUVFunc f)
        {
            return map((n, offset) -> {
                Map<String,IElemSource<Point2d>> uv = uvMap(n.d_elems);
                IElemSource<Point2d> old = uv.get(uvset);
                int count = n.d_geom.getNumPrims(IGeom.ALL);
                ElementsBuilder builder = new ElementsBuilder();
                for (int m = 0; m < count; m++)
                {
                    builder.addUV(uvset, f.apply(offset + m, old == null ? Elements.NO_UV : old.getPrimSource(m)), 1);
                    builder.next(1);
                }
                uv.put(uvset, uvMap(builder.finish()).get(uvset));
                return withUV(n.d_elems, uv);
            }, 0);
        }

        @Override
        public IGeomNode applyUVElements(UVFunc f)
        {
            return map((n, offset) -> {
                Map<String,IElemSource<Point2d>> uv = uvMap(n.d_elems);
                uv.replaceAll((set, old) -> f.apply(set, offset, old));
                return withUV(n.d_elems, uv);
            }, 0);
        }

        @Override
        public IGeomNode applyDefaultUVElements(CachedSupplier<IElemSource<Point2d>> defMapper)
        {
            return map((n, offset) -> {
                Map<String,IElemSource<Point2d>> uv = uvMap(n.d_elems);
                if (uv.containsKey(DEFAULT_UVSET))
                    return n.d_elems;
                uv.put(DEFAULT_UVSET, defMapper.get());
                return withUV(n.d_elems, uv);
            }, 0);
        }

        @Override
        public IGeomNode initUVElements(IElemSource<Point2d> src)
        {
            Map<String,IElemSource<Point2d>> uv = uvMap(d_elems);
            uv.put(DEFAULT_UVSET, src);
            return new Node(d_xform, d_geom, withUV(d_elems, uv), d_children);
        }
    }
}
