package eltabex.domain.boundcond.surf;

import java.awt.Color;

/** The surfaces FDS defines itself; each model holds one of each. */
public enum PredefSurf
{
    INERT(new Color(204, 204, 51)),
    OPEN(new Color(255, 255, 255)),
    MIRROR(new Color(102, 102, 255)),
    HVAC(new Color(77, 128, 230)),
    PERIODIC(new Color(153, 153, 153));

    private final Color d_color;

    PredefSurf(Color color)
    {
        d_color = color;
    }

    /** The SURF_ID FDS knows it by. */
    public String getFDSName()
    {
        return name();
    }

    public Color getDefaultColor()
    {
        return d_color;
    }

    public Surface create()
    {
        return new Surface(this);
    }
}
