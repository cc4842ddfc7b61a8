// Plain stand-in for the 3D picking engine (thunderheadeng.scene3d.picking): the root a view hands to the picker.
package thunderheadeng.scene3d.picking;

public interface IPickRoot {
    IPickSession beginPicking();
}
