// Stand-in replacement for thunderheadeng.scene3d.gui.materialdlg.IImageBtnListener (the maker's 3D library): called members only.
package thunderheadeng.scene3d.gui.materialdlg;

import thunderheadeng.gui.ImageBtn;

/** Lets the user pick a new image for an image button. */
public interface IImageBtnListener {
    /** Asks for an image named name (e.g. "Texture"); true when the button's image was changed. */
    boolean chooseNewImage(ImageBtn btn, String name);
}
