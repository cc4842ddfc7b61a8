// Stand-in for thunderheadeng.scene3d.geom.MatAttrs (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;

/** Immutable material attributes. */
public class MatAttrs implements IMatAttrs, Serializable
{
    static final long serialVersionUID = 1L;
    private final Color d_color;
    private final Texture d_texture;
    private final double d_opacity, d_texSize, d_shininess;

    public MatAttrs(Color color, Texture texture, double opacity, double texSize, double shininess)
    {
        d_color = color;
        d_texture = texture;
        d_opacity = opacity;
        d_texSize = texSize;
        d_shininess = shininess;
    }

    public Color getColor() { return d_color; }

    public Texture getTexture() { return d_texture; }

    public double getOpacity() { return d_opacity; }

    public double getTexSize() { return d_texSize; }

    public double getShininess() { return d_shininess; }

    /** These attributes with those of {@code other} selected by {@code which} taken over. */
    public MatAttrs mergeWith(IMatAttrs other, int which)
    {
        boolean tex = (which & TEXTURE) != 0;
        return new MatAttrs((which & COLOR) != 0 ? other.getColor() : d_color, tex ? other.getTexture() : d_texture,
            (which & OPACITY) != 0 ? other.getOpacity() : d_opacity, tex ? other.getTexSize() : d_texSize,
            (which & SHININESS) != 0 ? other.getShininess() : d_shininess);
    }
}
