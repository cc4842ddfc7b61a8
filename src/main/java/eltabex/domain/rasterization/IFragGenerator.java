package eltabex.domain.rasterization;

import java.util.List;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.Pair;

/** Turns one object into grid-aligned fragments and gives their display properties. */
public interface IFragGenerator
{
    /** The fragments: geometry with one FaceProps for all its faces, or one per face. */
    List<Pair<IGeom,FaceProps[]>> generateFragments();

    IPrimProps generateDisplayProps(FaceProps props);
}
