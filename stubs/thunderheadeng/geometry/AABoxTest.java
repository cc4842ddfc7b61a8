// Stand-in for thunderheadeng.geometry.AABoxTest (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

/** Search test for a box, grown by a tolerance. */
public class AABoxTest implements ITest<AABox>
{
    private final AABox d_box;

    public AABoxTest(AABox box, double tol)
    {
        d_box = box.expand(tol);
    }

    @Override
    public Containment test(AABox bounds)
    {
        return d_box.test(bounds);
    }
}
