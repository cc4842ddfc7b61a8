// Stand-in for thunderheadeng.scene3d.geom.Texture (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;

import thunderheadeng.image.IImage;

/** An image mapped through a uv set, repeated or clamped. */
public class Texture implements Serializable
{
    static final long serialVersionUID = 1L;
    private final transient IImage d_image;
    private final String d_uvSet;
    private final boolean d_repeat;

    public Texture(IImage image, String uvSet, boolean repeat)
    {
        d_image = image;
        d_uvSet = uvSet;
        d_repeat = repeat;
    }

    public static Texture repeated(IImage image, String uvSet)
    {
        return new Texture(image, uvSet, true);
    }

    public IImage getImage() { return d_image; }

    public String getUVSet() { return d_uvSet; }
}
