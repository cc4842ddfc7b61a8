/*
 * Base for SLCF output slices. It stores a quantity, a flow-vector flag and a cell-centred flag,
 * and leaves the geometry to subclasses. Only the quantity can change after construction. Two
 * slices are equal when they are the same class with equal quantity and flags, whatever their
 * names or geometry.
 */
package eltabex.domain.output;

import java.util.Objects;

import eltabex.domain.geom.FDSObject;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.objs.IGeom;

/** An FDS output slice (SLCF) of a quantity. */
public abstract class Slice extends FDSObject
{
    static final long serialVersionUID = 1L;

    private IQuantity d_quantity;
    private boolean d_vector;
    private boolean d_cellCentered;

    protected Slice(IQuantity quantity, boolean includeFlowVector, boolean cellCentered)
    {
        // Passes a null name to FDSObject.
        super(null);
        d_quantity = quantity;
        d_vector = includeFlowVector;
        d_cellCentered = cellCentered;
    }

    public IQuantity getQuantity() { return d_quantity; }
    public boolean isIncludeFlowVector() { return d_vector; }
    public boolean isCellCentered() { return d_cellCentered; }

    public void setQuantity(IQuantity quantity)
    {
        d_quantity = quantity;
        changedEvt();
    }

    /** Whether the user may rename the slice (false where the name is derived). */
    public boolean isSetNameSupported()
    {
        return true;
    }

    public abstract IGeom getSliceGeom();

    public abstract void setGeom(IGeom geom);

    @Override
    public boolean equals(Object obj)
    {
        // Requires an exact class match, so slices of different subclasses never compare equal
        // even with the same settings.
        if (!(obj instanceof Slice) || obj.getClass() != getClass())
            return false;
        Slice s = (Slice)obj;
        return Objects.equals(s.d_quantity, d_quantity) && s.d_vector == d_vector && s.d_cellCentered == d_cellCentered;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal slices get equal hashes.
        return Objects.hash(d_quantity, d_vector, d_cellCentered);
    }
}
