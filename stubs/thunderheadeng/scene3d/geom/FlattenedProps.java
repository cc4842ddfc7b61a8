// Stand-in for thunderheadeng.scene3d.geom.FlattenedProps (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.util.Arrays;

/** One properties entry per primitive. */
public class FlattenedProps implements IPropsSrc
{
    static final long serialVersionUID = 1L;
    private final IPrimProps[] d_props;

    public FlattenedProps(IPrimProps[] props)
    {
        d_props = props;
    }

    public IPrimProps get(int ix) { return d_props[ix]; }

    public int size() { return d_props.length; }

    public IPropsSrc subset(int begin, int count)
    {
        return new FlattenedProps(Arrays.copyOfRange(d_props, begin, begin + count));
    }
}
