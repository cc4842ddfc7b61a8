// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): one picking pass.
package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;

public interface IPickSession {
    boolean isVisible(IPickConfig config, Object o);
    IPickConfig[] getPickConfigs();
    void find(IPickConfig config, ITest<AABox> test, IResult<IPickable> result);
    void pickPoints(IPickable obj, IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Point3d rayEnd,
        Vector3d rayDirN, ITest<AABox> clipper);
    void pickBox(IPickable obj, IBoxCollector result, IIsectFilter filter, ConvexHull clippedRegion);
    boolean isWireframe(IPickConfig config, Object o);
    boolean isOcclusionTarget(Object o);
    boolean isOcclusionSource(Object o);
    int compare(Object o1, Object o2);
}
