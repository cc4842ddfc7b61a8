// Plain stand-in for the native 3D renderer (thunderheadeng.scene3d.nativebuffered): no drawing.
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Vector3d;

public class OrthoCamera extends Camera {
    private final Vector3d d_view, d_right;

    public OrthoCamera(Vector3d view, Vector3d right) { d_view = view; d_right = right; }

    public Vector3d getViewVector() { return new Vector3d(d_view); }
    public Vector3d getRightVector() { return new Vector3d(d_right); }
}
