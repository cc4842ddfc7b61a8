package eltabex.domain.hvac;

import javax.vecmath.Point3d;

import eltabex.domain.geom.FDSObject;

import thunderheadeng.geometry.AABox;

/** A node of an HVAC network (FDS HVAC record of type NODE) at a point, in metres. */
public class HvacNode extends FDSObject
{
    static final long serialVersionUID = 1L;

    private Point3d d_loc;

    public HvacNode(String name, Point3d loc)
    {
        super(name);
        d_loc = new Point3d(loc);
    }

    public Point3d getLocation() { return new Point3d(d_loc); }

    public void setLocation(Point3d loc)
    {
        d_loc = new Point3d(loc);
        changedEvt();
    }

    @Override
    public AABox getBounds()
    {
        return new AABox(d_loc.x, d_loc.y, d_loc.z, d_loc.x, d_loc.y, d_loc.z);
    }
}
