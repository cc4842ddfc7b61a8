/*
 * Decides whether an object is rasterized and builds its rasterization: both methods ask the
 * object for its IFDSObjProps, and rasterize passes the stored options to it to get a fragment
 * generator, whose fragments are wrapped together with that generator in an
 * FDSObjectRasterization.
 */
package eltabex.domain.rasterization;

import java.util.List;

import eltabex.domain.geom.FDSObject;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.util.Pair;

/** Shows objects as FDS will see them, snapped to the grid. */
public class FDSRasterization
{
    private final RasterizationOptions d_options;

    public FDSRasterization(RasterizationOptions options)
    {
        d_options = options;
    }

    public boolean shouldRasterize(FDSObject obj)
    {
        return obj.getFragGenerator() != null;
    }

    /** The object's fragments; null when it yields none. */
    @SuppressWarnings("unchecked")
    public FDSObjectRasterization rasterize(FDSObject obj)
    {
        IFDSObjProps props = obj.getFragGenerator();
        if (props == null)
            return null;
        IFragGenerator gen = props.getFragGenerator(d_options);
        List<Pair<IGeom,FaceProps[]>> frags = gen.generateFragments();
        // An object with no fragments gives null rather than an empty rasterization, so callers
        // need only test for null.
        if (frags.isEmpty())
            return null;
        return new FDSObjectRasterization(frags.toArray(new Pair[0]), gen);
    }
}
