// Stand-in for thunderheadeng.geometry.search.CollResult (the maker's geometry library): called members only.
package thunderheadeng.geometry.search;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Predicate;

/** Collects the found objects of class B that pass the filter. */
public class CollResult<A,B> implements IResult<A>
{
    public final Collection<B> coll = new LinkedHashSet<>();
    private final Class<B> d_cls;
    private final Predicate<? super B> d_filter;

    public CollResult(Class<B> cls, Predicate<? super B> filter)
    {
        d_cls = cls;
        d_filter = filter;
    }

    @Override
    public void mark(A obj, Containment ctmt)
    {
        if (ctmt != Containment.OUTSIDE && d_cls.isInstance(obj) && (d_filter == null || d_filter.test(d_cls.cast(obj))))
            coll.add(d_cls.cast(obj));
    }
}
