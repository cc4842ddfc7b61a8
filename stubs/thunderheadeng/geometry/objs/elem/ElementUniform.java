// Stand-in for thunderheadeng.geometry.objs.elem.ElementUniform (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

/** The same value everywhere; its own per-primitive source. */
public class ElementUniform<T> implements IElemSource<T>
{
    static final long serialVersionUID = 1L;
    private final T d_value;

    public ElementUniform(T value)
    {
        d_value = value;
    }

    public T get(int prim, int vert)
    {
        return d_value;
    }

    @Override
    public IElemSource<T> getPrimSource(int prim)
    {
        return this;
    }

    @Override
    public IElemSource<T> subset(int begin, int count)
    {
        return this;
    }
}
