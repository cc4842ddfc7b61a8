// Stand-in for thunderheadeng.geometry.objs.elem.ElementBuilder (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

import java.util.ArrayList;
import java.util.List;

/** Concatenates per-primitive element sources. */
public class ElementBuilder<T>
{
    private final IElemSource<T> d_default;
    private final List<IElemSource<T>> d_prims = new ArrayList<>();

    public ElementBuilder(IElemSource<T> def)
    {
        d_default = def;
    }

    /** Appends the sources of the first {@code count} primitives of {@code src}. */
    public void add(IElemSource<T> src, int count)
    {
        for (int m = 0; m < count; m++)
            d_prims.add(src.getPrimSource(m));
    }

    public void addDefault(int count)
    {
        add(d_default, count);
    }

    public int size()
    {
        return d_prims.size();
    }

    public IElemSource<T> finish()
    {
        boolean uniform = true;
        for (IElemSource<T> p : d_prims)
            uniform = uniform && p == d_default.getPrimSource(0);
        if (uniform)
            return d_default;
        List<IElemSource<T>> prims = new ArrayList<>(d_prims);
        return new IElemSource<T>() {
            static final long serialVersionUID = 1L;
            public T get(int prim, int vert) { return prims.get(prim).get(0, vert); }
            public IElemSource<T> getPrimSource(int prim) { return prims.get(prim); }
        };
    }
}
