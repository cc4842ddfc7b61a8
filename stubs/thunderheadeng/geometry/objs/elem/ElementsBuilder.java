// Stand-in for thunderheadeng.geometry.objs.elem.ElementsBuilder (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.vecmath.Point2d;

import thunderheadeng.util.IPropertySet;

/** Concatenates the element sets of consecutive geometries: add the sets of one geometry, then next(). */
public class ElementsBuilder
{
    private final Map<Elements.ElemProp<?>,ElementBuilder<Object>> d_elems = new LinkedHashMap<>();
    private final Map<String,ElementBuilder<Point2d>> d_uv = new LinkedHashMap<>();
    private int d_count = 0;

    @SuppressWarnings("unchecked")
    public void add(Elements.ElemProp<?> prop, IElemSource<?> src, int count)
    {
        ElementBuilder<Object> b = d_elems.computeIfAbsent(prop, p -> {
            ElementBuilder<Object> nb = new ElementBuilder<>((IElemSource<Object>)p.getDefault());
            nb.addDefault(d_count);
            return nb;
        });
        b.add((IElemSource<Object>)src, count);
    }

    public void addUV(String uvset, IElemSource<Point2d> src, int count)
    {
        ElementBuilder<Point2d> b = d_uv.computeIfAbsent(uvset, s -> {
            ElementBuilder<Point2d> nb = new ElementBuilder<>(Elements.NO_UV);
            nb.addDefault(d_count);
            return nb;
        });
        b.add(src, count);
    }

    /** Ends the current geometry of {@code count} primitives; sets it did not add get their default. */
    public void next(int count)
    {
        d_count += count;
        for (ElementBuilder<?> b : d_elems.values())
            b.addDefault(d_count - b.size());
        for (ElementBuilder<?> b : d_uv.values())
            b.addDefault(d_count - b.size());
    }

    public IPropertySet finish()
    {
        IPropertySet result = Elements.newElements();
        for (Map.Entry<Elements.ElemProp<?>,ElementBuilder<Object>> e : d_elems.entrySet())
            result.setIfNotDefault(e.getKey(), e.getValue().finish());
        Map<String,IElemSource<Point2d>> uv = new LinkedHashMap<>();
        for (Map.Entry<String,ElementBuilder<Point2d>> e : d_uv.entrySet())
            uv.put(e.getKey(), e.getValue().finish());
        result.setIfNotDefault(Elements.UV, uv);
        return Elements.finalizeElements(result);
    }
}
