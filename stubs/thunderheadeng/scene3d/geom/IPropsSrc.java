// Stand-in for thunderheadeng.scene3d.geom.IPropsSrc (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;
import java.util.Iterator;

/** The display properties of a geometry's primitives, in primitive order. */
public interface IPropsSrc extends Iterable<IPrimProps>, Serializable
{
    IPrimProps get(int ix);

    /** Number of primitives covered, -1 for any number. */
    int size();

    IPropsSrc subset(int begin, int count);

    default Iterator<IPrimProps> iterator()
    {
        return new Iterator<IPrimProps>() {
            int d_ix = 0;
            public boolean hasNext() { return size() < 0 || d_ix < size(); }
            public IPrimProps next() { return get(d_ix++); }
        };
    }
}
