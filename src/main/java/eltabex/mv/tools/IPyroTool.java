package eltabex.mv.tools;

import javax.vecmath.Point3d;

/** A model view tool that may give a basis point for angle snaps */

public interface IPyroTool {
    Point3d getAngledSnapBasis();
}
