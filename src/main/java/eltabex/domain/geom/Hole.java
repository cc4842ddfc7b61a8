package eltabex.domain.geom;

import thunderheadeng.geometry.objs.node.IGeomNode;

/** A hole: its geometry is cut out of the obstructions it overlaps (HOLE records). */
public class Hole extends AFDSObject implements IHole
{
    static final long serialVersionUID = 1L;

    private IGeomNode d_geom;

    public Hole(String name, IGeomNode geom)
    {
        super(name);
        d_geom = geom;
    }

    @Override public IGeomNode getGeom() { return d_geom; }

    @Override public void setGeom(IGeomNode geom) { d_geom = geom; changedEvt(); }
}
