/*
 * Holds a device location as a private Point3d that never leaves the object: the constructor,
 * getter and setter each copy the point, so callers cannot change it through a shared reference.
 * Equality and hashing follow the point's coordinates.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;

/** A device location: a free point in the model, in metres. */
public class FreePointLoc implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private Point3d d_loc;

    public FreePointLoc()
    {
        this(new Point3d());
    }

    public FreePointLoc(Point3d loc)
    {
        d_loc = new Point3d(loc);
    }

    public Point3d getLocation() { return new Point3d(d_loc); }
    public void setLocation(Point3d loc) { d_loc = new Point3d(loc); }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof FreePointLoc && ((FreePointLoc)o).d_loc.equals(d_loc);
    }

    @Override
    public int hashCode()
    {
        return d_loc.hashCode();
    }

    @Override
    public FreePointLoc clone()
    {
        // Copies through the constructor rather than Object.clone, so the copy gets its own
        // Point3d.
        return new FreePointLoc(d_loc);
    }
}
