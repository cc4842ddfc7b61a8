// Stand-in for thunderheadeng.geometry.objs.elem.ElementPoly (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

/** The values of a single polygon, one per vertex. */
public class ElementPoly<T> implements IElemSource<T>
{
    static final long serialVersionUID = 1L;
    private final T[] d_values;

    public ElementPoly(T[] values)
    {
        d_values = values;
    }

    public T get(int prim, int vert)
    {
        return d_values[vert % d_values.length];
    }

    @Override
    public IElemSource<T> getPrimSource(int prim)
    {
        return this;
    }
}
