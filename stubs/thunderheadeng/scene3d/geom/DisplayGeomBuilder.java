// Stand-in for thunderheadeng.scene3d.geom.DisplayGeomBuilder (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.ElementsBuilder;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.util.IPropertySet;

/** Collects geometries with their props and elements into one display geometry. */
public class DisplayGeomBuilder
{
    private final List<IGeom> d_geoms = new ArrayList<>();
    private final PropsBuilder d_props = new PropsBuilder();
    private final ElementsBuilder d_elems = new ElementsBuilder();

    @SuppressWarnings("unchecked")
    public void add(IGeom geom, IPropsSrc props, IPropertySet elems)
    {
        int n = geom.getNumPrims(IGeom.ALL);
        d_geoms.add(geom);
        d_props.add(props, n);
        for (Elements.ElemProp<?> p : Elements.FIXED)
            d_elems.add(p, (IElemSource<?>)Elements.get(elems, p), n);
        for (Map.Entry<String,IElemSource<Point2d>> e : Elements.get(elems, Elements.UV).entrySet())
            d_elems.addUV(e.getKey(), e.getValue(), n);
        d_elems.next(n);
    }

    public DisplayGeomBuilder finish()
    {
        return this;
    }

    public DisplayGeom toDisplay()
    {
        IGeom g = d_geoms.size() == 1 ? d_geoms.get(0) : new GeomGroup(d_geoms);
        return new DisplayGeom(GeomNodeUtil.newNode(g, d_elems.finish()), d_props.finalizeProps());
    }
}
