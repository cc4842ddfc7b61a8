/*
 * Lets the user choose an image file for an image button, load it and put it on the button. It
 * also remembers the last chosen file as the starting point for the next choice. Callers share the
 * INSTANCE listener, so they also share that remembered file.
 */
package eltabex.gui.appearance;

import java.io.File;

import javax.swing.SwingUtilities;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.appearance.MaterialDB;

import thunderheadeng.gui.ImageBtn;
import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.gui.materialdlg.IImageBtnListener;

public class ImageBtnListener implements IImageBtnListener {
    public static final ImageBtnListener INSTANCE = new ImageBtnListener();

    private File d_defaultFile;

    public void setDefaultFile(File file) {
        d_defaultFile = file;
    }

    @Override
    public boolean chooseNewImage(final ImageBtn btn, String name) {
        IImage currImg = btn.getImage();
        // Starts the chooser at the button's current image file if that file still exists on disk,
        // and otherwise at the remembered default, which may be null.
        File defFile =
                ((currImg != null) && new File(currImg.getFilename()).exists()) ?
                        new File(currImg.getFilename()) : d_defaultFile;
        File f = EltaBex.getFilenames().getOpenFile(
                SwingUtilities.getWindowAncestor(btn),
                String.format(Intl.intl("Choose %s Image"), name), defFile,
                EltaBex.getApp().getMediator().
                getAppearances().getFileFilters());

        // Cancelling leaves the button and the remembered default unchanged and reports false.
        if (f == null)
            return false;

        // Update default file
        d_defaultFile = f;

        // Load the image data.
        IImage img = MaterialDB.loadImage(f.getAbsolutePath());
        if (img == null)
            return false;

        // Update display.
        if (img != btn.getImage()) {
            // Only a different image object, compared by reference, replaces the button's image
            // and marks it modified.
            btn.setImage(img);
            btn.setModified(true);
        }

        return true;
    }
}
