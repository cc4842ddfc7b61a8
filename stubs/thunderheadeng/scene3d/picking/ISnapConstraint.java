// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): a constraint the cursor snaps to.
package thunderheadeng.scene3d.picking;

public interface ISnapConstraint extends IPickable {
}
