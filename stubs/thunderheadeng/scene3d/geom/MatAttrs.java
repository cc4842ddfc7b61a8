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
    private final double d_opacity;

    public MatAttrs(Color color, Texture texture, double opacity)
    {
        d_color = color;
        d_texture = texture;
        d_opacity = opacity;
    }

    public Color getColor() { return d_color; }

    public Texture getTexture() { return d_texture; }

    public double getOpacity() { return d_opacity; }

    /** These attributes with those of {@code other} selected by {@code which} taken over. */
    public MatAttrs mergeWith(IMatAttrs other, int which)
    {
        return new MatAttrs((which & COLOR) != 0 ? other.getColor() : d_color,
            (which & TEXTURE) != 0 ? other.getTexture() : d_texture,
            (which & OPACITY) != 0 ? other.getOpacity() : d_opacity);
    }
}
