package eltabex.mv.displays;

import java.util.Optional;
import java.util.function.Predicate;

import thunderheadeng.geometry.RTreef;
import thunderheadeng.scene3d.picking.IPickable;

/** A display manager of the model view: shows a class of objects and answers for their picking */

public interface IPyroDisplayMgr<T> {
    /** Filter of the objects a display manager shows */
    interface IObjFilter {
        Predicate<Object> toArbitraryPredicate();
    }

    IPickable getPicker(T obj);
    Optional<RTreef<?>> getSearchTree();
    IObjFilter getObjFilter();
}
