package eltabex.domain.geom;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/** A solid of the model with a surface per face. Options: 1 thicken, 4 cut by holes, 32 outline. */
public interface IObstruction extends IPyroObject
{
    IGeomNode getGeom();
    void setGeom(IGeomNode geom);
    /**
     * One surface per face, as the type says.
     */
    Surface[] getSurfaces();
    void setSurfaces(Surface[] surfs);
    Predicate<Surface> getSurfFilter();
    int getNumFaces();
    /**
     * options is one of the values listed in the type comment.
     */
    boolean getOptions(int options);
    void setOptions(int options, boolean set);
    int getSetOptions();
    TexOrigin getTextureOrigin();
    void setTextureOrigin(TexOrigin origin);
    UnitDouble getBulkDensity();
    void setBulkDensity(UnitDouble dens);
    BIMType getBIMType();

    /** This obstruction cut by the near holes: pieces, each with the hole it lies in (null for the remainder). */
    List<Pair<IObstruction, IHole>> intersectHoles(Supplier<Collection<? extends IHole>> getNearHoles);
}
