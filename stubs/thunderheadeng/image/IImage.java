// Stand-in replacement for thunderheadeng.image.IImage (the maker's image library): called members only.
package thunderheadeng.image;

import java.awt.image.BufferedImage;

/** An image loaded from a file. */
public interface IImage {
    /** The file the image came from. */
    String getFilename();

    /** The pixels. */
    BufferedImage getImage();

    int getWidth();

    int getHeight();
}
