// Plain stand-in for the native 3D renderer (thunderheadeng.scene3d.nativebuffered): render option keys and values.
package thunderheadeng.scene3d.nativebuffered;

public interface ISceneRenderOptions {
    String DRAW_WIREFRAME = "DRAW_WIREFRAME";

    Object get(String key);
}
