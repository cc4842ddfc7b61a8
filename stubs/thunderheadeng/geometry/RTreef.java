// Stand-in replacement for thunderheadeng.geometry.RTreef (the maker's geometry library): a plain list, no tree.
package thunderheadeng.geometry;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;

/** Objects by float bounds; find marks every object whose bounds the test does not reject. */
public class RTreef<T>
{
    private final List<AABoxf> d_bounds = new ArrayList<>();
    private final List<T> d_objs = new ArrayList<>();

    public void add(AABoxf bounds, T obj)
    {
        d_bounds.add(bounds);
        d_objs.add(obj);
    }

    public void find(ITest<AABoxf> test, IResult<? super T> result)
    {
        for (int m = 0; m < d_objs.size(); m++)
        {
            Containment c = test.test(d_bounds.get(m));
            if (c != Containment.OUTSIDE)
                result.mark(d_objs.get(m), c);
        }
    }
}
