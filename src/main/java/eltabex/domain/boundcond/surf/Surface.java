package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.Objects;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.appearance.Material;

/** An FDS boundary condition (SURF): its colour and the appearance drawn on faces using it. */
public class Surface extends NamedPyroObject
{
    static final long serialVersionUID = 1L;

    public static final String EVT_COLOR = "surf.color";
    public static final String EVT_APPEARANCE = "surf.appearance";

    private final PredefSurf d_predef; //null for user surfaces
    private Color d_color;
    private Material d_appearance;
    private String d_customFDS = "";

    public Surface(String name, Color color)
    {
        super(name);
        d_predef = null;
        d_color = color;
    }

    public Surface(PredefSurf predef)
    {
        super(predef.getFDSName());
        d_predef = predef;
        d_color = predef.getDefaultColor();
    }

    public boolean isPredefined()
    {
        return d_predef != null;
    }

    public boolean isPredefined(PredefSurf p)
    {
        return d_predef == p;
    }

    public Color getColor()
    {
        return d_color;
    }

    public void setColor(Color color)
    {
        if (Objects.equals(color, d_color))
            return;
        d_color = color;
        fireEvt(EVT_COLOR);
    }

    /** The appearance (texture/material) drawn, or null to draw the plain colour. */
    public Material getAppearance()
    {
        return d_appearance;
    }

    public void setAppearance(Material appearance)
    {
        if (d_appearance == appearance)
            return;
        d_appearance = appearance;
        fireEvt(EVT_APPEARANCE);
    }

    /** Extra FDS parameters written into the SURF record, as FDS text. */
    public String getCustomFDSProps()
    {
        return d_customFDS;
    }

    public void setCustomFDSProps(String text)
    {
        d_customFDS = text;
        changedEvt();
    }

    @Override
    public void setName(String name)
    {
        if (d_predef == null)
            super.setName(name);
    }
}
