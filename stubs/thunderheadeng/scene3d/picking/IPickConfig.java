// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): a pick configuration.
package thunderheadeng.scene3d.picking;

import thunderheadeng.geometry.ConvexHull;

public interface IPickConfig {
    ConvexHull getClippingRegion();
}
