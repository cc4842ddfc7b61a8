/*
 * Base for FDS objects shaped by a geometry node. Subclasses supply getGeom and setGeom, and the
 * bounds are taken from that node.
 */
package eltabex.domain.geom;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** An FDS object whose shape is a geometry node. */
public abstract class AFDSObject extends FDSObject
{
    static final long serialVersionUID = 1L;

    protected AFDSObject(String name)
    {
        super(name);
    }

    public abstract IGeomNode getGeom();

    public abstract void setGeom(IGeomNode geom);

    @Override
    public AABox getBounds()
    {
        // Passes a fresh AABox for the node to fill; getGeom must not return null when bounds are
        // requested.
        return getGeom().getBoundingBox(new AABox());
    }
}
