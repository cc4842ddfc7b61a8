// Plain stand-in for the native 3D renderer (thunderheadeng.scene3d.nativebuffered): no drawing.
package thunderheadeng.scene3d.nativebuffered;

public class PerspectiveCamera extends Camera {
}
