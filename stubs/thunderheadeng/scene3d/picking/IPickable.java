// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): something the picker can hit.
package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;

public interface IPickable {
    default void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Point3d rayEnd,
        Vector3d rayDirN, ITest<AABox> clipper) {}
    default void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull clippedRegion) {}
}
