// Stand-in for thunderheadeng.scene3d.geom.IMatAttrs (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

/** Appearance attributes of a material; the constants select attributes (bits). */
public interface IMatAttrs
{
    int COLOR = 1, TEXTURE = 2, OPACITY = 4, ALL = 7;

    Color getColor();

    Texture getTexture();

    double getOpacity();
}
