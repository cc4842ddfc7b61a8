// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): snap along the axes through a point.
package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;

public class OrthoSnap implements ISnapConstraint {
    public final Point3d d_basis;

    public OrthoSnap(Point3d basis) { d_basis = basis; }
}
