package eltabex.domain.rasterization;

import java.io.Serializable;

/** How objects are snapped to the FDS grid: the cell size used where no mesh covers an object. */
public class RasterizationOptions implements Serializable
{
    static final long serialVersionUID = 1L;

    private final double d_cellSize;

    public RasterizationOptions(double cellSize)
    {
        d_cellSize = cellSize;
    }

    public double getCellSize()
    {
        return d_cellSize;
    }
}
