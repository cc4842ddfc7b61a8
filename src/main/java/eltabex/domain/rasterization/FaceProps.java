package eltabex.domain.rasterization;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

/** The surface and colour (null: the surface's) of one face of a rasterized object. */
public class FaceProps
{
    public final Surface surf;
    public final Color color;

    public FaceProps(Surface surf, Color color)
    {
        this.surf = surf;
        this.color = color;
    }

}
