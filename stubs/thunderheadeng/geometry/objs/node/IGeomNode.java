// Stand-in for thunderheadeng.geometry.objs.node.IGeomNode (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs.node;

import java.io.Serializable;
import java.util.List;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.util.CachedSupplier;
import thunderheadeng.util.IPropertySet;

/**
 * Immutable tree of geometry: a local transform applied to the local geometry (with its per-primitive
 * elements) and to the children. Primitives count local geometry first, then the children in order.
 */
public interface IGeomNode extends Serializable
{
    ITransform getLocalTransform();

    IGeom getLocalGeom();

    IPropertySet getLocalElements();

    List<IGeomNode> getChildren();

    int getNumPrims(int flags);

    /** This node with {@code ti} applied after its local transform. */
    IGeomNode quickTransform(TransformInfo ti);

    /** This node without children holding no primitives. */
    IGeomNode prune();

    AABox getBoundingBox(AABox result);

    /** This tree with the uv set {@code uvset} replaced, primitive by primitive (tree-wide index), by {@code f}. */
    IGeomNode applyUVElements(String uvset, PrimUVFunc f);

    /** This tree with every uv set of every node replaced by {@code f}. */
    IGeomNode applyUVElements(UVFunc f);

    /** This tree with the default uv set added, from {@code defMapper}, to the nodes that lack it. */
    IGeomNode applyDefaultUVElements(CachedSupplier<IElemSource<Point2d>> defMapper);

    /** This node with its default uv set set to {@code uv}. */
    IGeomNode initUVElements(IElemSource<Point2d> uv);

    @FunctionalInterface
    interface PrimUVFunc
    {
        IElemSource<Point2d> apply(int primIx, IElemSource<Point2d> oldPrimUV);
    }

    @FunctionalInterface
    interface UVFunc
    {
        IElemSource<Point2d> apply(String uvset, int primOffset, IElemSource<Point2d> oldUV);
    }
}
