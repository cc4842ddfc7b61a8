// Stand-in for thunderheadeng.scene3d.geom.IMatAttrs (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

/** Appearance attributes of a material; the constants select attributes (bits; TEXTURE with its size). */
public interface IMatAttrs
{
    int COLOR = 1, TEXTURE = 2, OPACITY = 4, SHININESS = 8, ALL = 15;

    Color getColor();

    Texture getTexture();

    double getOpacity();

    /** The length one repeat of the texture covers (m). */
    double getTexSize();

    double getShininess();
}
