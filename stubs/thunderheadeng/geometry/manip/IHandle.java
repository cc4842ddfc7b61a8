// Stand-in for thunderheadeng.geometry.manip.IHandle (the maker's geometry library): called members only.
package thunderheadeng.geometry.manip;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** A manipulation handle shown on a geometry being edited. */
public interface IHandle
{
    /** The geometry the handle edits. */
    IGeom getManipGeom();

    /** The handle's own display geometry. */
    IGeomNode getGeom();
}
