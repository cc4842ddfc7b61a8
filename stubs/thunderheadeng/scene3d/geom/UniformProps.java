// Stand-in for thunderheadeng.scene3d.geom.UniformProps (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

/** The same properties for every primitive. */
public class UniformProps implements IPropsSrc
{
    static final long serialVersionUID = 1L;
    private final IPrimProps d_props;
    private final int d_count;

    public UniformProps(IPrimProps props)
    {
        this(props, -1);
    }

    public UniformProps(IPrimProps props, int count)
    {
        d_props = props;
        d_count = count;
    }

    public IPrimProps get(int ix) { return d_props; }

    public int size() { return d_count; }

    public IPropsSrc subset(int begin, int count)
    {
        return new UniformProps(d_props, count);
    }
}
