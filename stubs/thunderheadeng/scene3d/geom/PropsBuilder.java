// Stand-in for thunderheadeng.scene3d.geom.PropsBuilder (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.List;

/** Collects primitive properties in order. */
public class PropsBuilder
{
    private final List<IPrimProps> d_props = new ArrayList<>();

    public void add(IPrimProps props)
    {
        d_props.add(props);
    }

    public void add(IPrimProps props, int count)
    {
        for (int m = 0; m < count; m++)
            d_props.add(props);
    }

    public void add(IPropsSrc props, int count)
    {
        for (int m = 0; m < count; m++)
            d_props.add(props.get(m));
    }

    /** Uniform props when every entry is the same, else flattened. */
    public IPropsSrc finalizeProps()
    {
        if (!d_props.isEmpty() && d_props.stream().allMatch(p -> java.util.Objects.equals(p, d_props.get(0))))
            return new UniformProps(d_props.get(0));
        return new FlattenedProps(d_props.toArray(new IPrimProps[0]));
    }
}
