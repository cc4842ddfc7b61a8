// Stand-in replacement for thunderheadeng.image.ImageManager (the maker's image library): called members only.
package thunderheadeng.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Loads images from files and shares them by path. */
public class ImageManager {
    private static final Map<String, IImage> s_cache = new HashMap<>();

    private ImageManager() {}

    /** The image of the file (read once); channels and flags are the renderer's. Throws when unreadable. */
    public static synchronized IImage getImage(String path, int channels, int flags) {
        IImage img = s_cache.get(path);
        if (img != null)
            return img;
        BufferedImage pix;
        try {
            pix = ImageIO.read(new File(path));
        } catch (IOException e) {
            pix = null;
        }
        if (pix == null)
            throw new IllegalArgumentException("Cannot read image " + path);
        final BufferedImage p = pix;
        img = new IImage() {
            public String getFilename() { return path; }
            public BufferedImage getImage() { return p; }
            public int getWidth() { return p.getWidth(); }
            public int getHeight() { return p.getHeight(); }
        };
        s_cache.put(path, img);
        return img;
    }
}
