// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): snap at angle steps around a point.
package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PolarSnap implements ISnapConstraint {
    public final Point3d d_basis;
    public final Vector3d d_dir, d_refDir;
    public final double d_step;
    public final double[] d_extraAngles;

    public PolarSnap(Point3d basis, Vector3d dir, Vector3d refDir, double step, double[] extraAngles) {
        d_basis = basis; d_dir = dir; d_refDir = refDir; d_step = step; d_extraAngles = extraAngles;
    }
}
