package eltabex.geom;

import java.util.function.Predicate;

import eltabex.domain.geom.IHole;
import eltabex.domain.rasterization.FDSRasterization;

import thunderheadeng.scene3d.geom.IDisplayProps;

/** Display options of the model view: the FDS rasterization to show (null for none) and the holes to cut. */
public interface IPyroDisplayProps extends IDisplayProps
{
    FDSRasterization getRasterizer();

    Predicate<IHole> getHoleFilter();
}
