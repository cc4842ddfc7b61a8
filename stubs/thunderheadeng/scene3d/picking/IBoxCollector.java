// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): nothing is drawn or hit here.
package thunderheadeng.scene3d.picking;

public interface IBoxCollector {
}
