package eltabex.domain.rasterization;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.util.Pair;

/** The fragments of one rasterized object and the generator that made them. */
public class FDSObjectRasterization
{
    public final Pair<IGeom,FaceProps[]>[] geoms;
    public final IFragGenerator fragGen;

    public FDSObjectRasterization(Pair<IGeom,FaceProps[]>[] geoms, IFragGenerator fragGen)
    {
        this.geoms = geoms;
        this.fragGen = fragGen;
    }
}
