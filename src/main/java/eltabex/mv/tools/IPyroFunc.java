package eltabex.mv.tools;

import javax.vecmath.Point3d;

import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.navtools.IToolFunction;

/** A cursor tool function that may give a basis point for angle snaps */

public interface IPyroFunc extends IToolFunction<CursorTool> {
    Point3d getAngledSnapBasis(CursorTool tool);
}
