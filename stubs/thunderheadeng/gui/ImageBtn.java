// Stand-in replacement for thunderheadeng.gui.ImageBtn (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.gui.materialdlg.IImageBtnListener;

/** A button showing a thumbnail of an image; clicking asks the listener for a new one. */
public class ImageBtn extends JButton implements Modifiable {
    private static final long serialVersionUID = 1L;
    private static final int THUMB = 48;

    private IImage d_image;
    private boolean d_modified;

    public ImageBtn(final String name, final IImageBtnListener listener) {
        setPreferredSize(new Dimension(THUMB + 12, THUMB + 12));
        setToolTipText(name);
        addActionListener(e -> listener.chooseNewImage(this, name));
    }

    public IImage getImage() {
        return d_image;
    }

    public void setImage(IImage img) {
        d_image = img;
        Image pix = img == null ? null : img.getImage();
        setIcon(pix == null ? null : new ImageIcon(pix.getScaledInstance(THUMB, THUMB, Image.SCALE_SMOOTH)));
        setText(img == null ? "None" : pix == null ? "?" : "");
    }

    @Override
    public boolean isModified() {
        return d_modified;
    }

    @Override
    public void setModified(boolean modified) {
        d_modified = modified;
    }
}
