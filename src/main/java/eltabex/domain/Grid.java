/*
 * Represents one FDS mesh as a box and a cell count for each axis. It derives each cell size, the
 * grid line positions and a box geometry from these. The bounds and counts are copied when stored
 * and when returned, so callers cannot change them without setBounds, which sends a change event.
 */
package eltabex.domain;

import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitDouble;

/** An FDS mesh: a box split into I x J x K uniform cells. */
public class Grid extends FDSObject
{
    static final long serialVersionUID = 1L;

    private AABox d_bounds;
    private int[] d_ijk;

    public Grid(String name, AABox bounds, int[] ijk)
    {
        super(name);
        d_bounds = GeomUtil.copy(bounds);
        d_ijk = ijk.clone();
    }

    @Override
    public AABox getBounds()
    {
        return GeomUtil.copy(d_bounds);
    }

    public void setBounds(AABox bounds)
    {
        d_bounds = GeomUtil.copy(bounds);
        changedEvt();
    }

    public int[] getIJK()
    {
        return d_ijk.clone();
    }

    public IGeom getGeom()
    {
        return GeomUtil.newBox(d_bounds);
    }

    private UnitDouble divLength(int axis)
    {
        // Cell size is extent divided by cell count. Example: x from 0 to 2 with 4 cells gives
        // 0.5.
        return new UnitDouble((GeomUtil.getMax(d_bounds)[axis] - GeomUtil.getMin(d_bounds)[axis]) / d_ijk[axis], Geometry.LU);
    }

    private UnitDouble[] linePositions(int axis)
    {
        // There are count + 1 lines for count cells. Example: 0 to 2 with 4 cells gives 0, 0.5,
        // 1.0, 1.5, 2.0.
        UnitDouble[] ps = new UnitDouble[d_ijk[axis] + 1];
        double min = GeomUtil.getMin(d_bounds)[axis], d = (GeomUtil.getMax(d_bounds)[axis] - min) / d_ijk[axis];
        // The last line is set to the exact maximum instead of min + m * d, so that rounding
        // cannot move it off the box edge.
        for (int m = 0; m < ps.length; m++)
            ps[m] = new UnitDouble(m == ps.length - 1 ? GeomUtil.getMax(d_bounds)[axis] : min + m * d, Geometry.LU);
        return ps;
    }

    public UnitDouble getXDivisionLength() { return divLength(0); }
    public UnitDouble getYDivisionLength() { return divLength(1); }
    public UnitDouble getZDivisionLength() { return divLength(2); }
    public UnitDouble[] getXLinePositions() { return linePositions(0); }
    public UnitDouble[] getYLinePositions() { return linePositions(1); }
    public UnitDouble[] getZLinePositions() { return linePositions(2); }

    @Override
    public Object clone()
    {
        // The bounds reference is shared with the clone. This class only replaces the box and
        // hands out copies, so it never changes the shared box in place. The IJK array is copied
        // so that the two grids hold separate arrays.
        Grid clone = (Grid)super.clone();
        clone.d_ijk = d_ijk.clone();
        return clone;
    }
}
