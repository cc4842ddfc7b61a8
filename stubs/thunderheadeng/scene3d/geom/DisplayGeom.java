// Stand-in for thunderheadeng.scene3d.geom.DisplayGeom (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** Geometry to draw with the display properties of its primitives. */
public class DisplayGeom
{
    public static final DisplayGeom EMPTY =
        new DisplayGeom(GeomNodeUtil.newNode(EmptyGeom.INSTANCE), new FlattenedProps(new IPrimProps[0]));

    public final IGeomNode node;
    public final IPropsSrc props;

    public DisplayGeom(IGeomNode node, IPropsSrc props)
    {
        this.node = node;
        this.props = props;
    }

    protected DisplayGeom(DisplayGeom src)
    {
        this(src.node, src.props);
    }
}
