// Stand-in for thunderheadeng.geometry.objs.elem.ElementMesh (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

import java.util.Iterator;

/** Indexed values over triangle-like primitives of {@code stride} vertices. */
public class ElementMesh<T> implements IElemSource<T>, Iterable<T>
{
    static final long serialVersionUID = 1L;

    public enum Mapping { PER_PRIM, PER_PRIM_VERTEX }

    final Mapping d_mapping;
    final T[] d_values;
    final int[] d_indices;
    final int d_stride;

    public ElementMesh(Mapping mapping, T[] values, int[] indices, int stride)
    {
        d_mapping = mapping;
        d_values = values;
        d_indices = indices;
        d_stride = stride;
    }

    public T get(int prim, int vert)
    {
        if (d_mapping == Mapping.PER_PRIM)
            return d_values[d_indices[prim]];
        return d_values[d_indices[prim*d_stride + vert]];
    }

    /** Values in index order (per primitive vertex). */
    public Iterator<T> iterator()
    {
        return new Iterator<T>() {
            int d_ix = 0;
            public boolean hasNext() { return d_ix < d_indices.length; }
            public T next() { return d_values[d_indices[d_ix++]]; }
        };
    }
}
