package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.geom.FDSUtil;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.Pair;

/** Fragments of an obstruction: the grid blocks FDS makes of it. */
public class ObstFragGenerator implements IFragGenerator
{
    private final Obstruction d_obst;
    private final RasterizationOptions d_options;

    public ObstFragGenerator(Obstruction obst, RasterizationOptions options)
    {
        d_obst = obst;
        d_options = options;
    }

    public List<Pair<IGeom,FaceProps[]>> generateFragments()
    {
        // outline: filled by the rasterization issue (voxelizing d_obst's geometry on the grid of d_options)
        return new ArrayList<>();
    }

    public IPrimProps generateDisplayProps(FaceProps props)
    {
        return FDSUtil.newObstFaceProps(props.color, props.surf, 0);
    }
}
