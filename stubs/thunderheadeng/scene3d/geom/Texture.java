// Stand-in for thunderheadeng.scene3d.geom.Texture (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;

import thunderheadeng.image.IImage;
import thunderheadeng.image.ImageManager;

/** An image mapped through a uv set, repeated or clamped. */
public class Texture implements Serializable
{
    static final long serialVersionUID = 1L;
    private transient IImage d_image;
    private final String d_file, d_uvSet; // d_file: the image is read again after deserialization
    private final boolean d_repeat;

    public Texture(IImage image, String uvSet, boolean repeat)
    {
        d_image = image;
        d_file = image == null ? null : image.getFilename();
        d_uvSet = uvSet;
        d_repeat = repeat;
    }

    public static Texture repeated(IImage image, String uvSet)
    {
        return new Texture(image, uvSet, true);
    }

    public IImage getImage()
    {
        try {
            if (d_image == null && d_file != null)
                d_image = ImageManager.getImage(d_file, 3, 0);
        } catch (RuntimeException e) { // unreadable: no image
        }
        return d_image;
    }

    public String getUVSet() { return d_uvSet; }
}
