package eltabex.domain.geom;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;

import eltabex.PyroMod;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.rasterization.IFDSObjProps;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

/** A model object written as FDS records: option flags, colours, custom FDS text. */
public abstract class FDSObject extends NamedPyroObject implements IDisplayableGeomSrc
{
    static final long serialVersionUID = 1L;

    private int d_flags;
    private Color[] d_colors = {null}; //one colour for all faces, or one per face; null uses the surface's
    private String d_customFDS = "";

    protected FDSObject(String name)
    {
        super(name);
    }

    public void setFlags(int flags, boolean set)
    {
        int old = d_flags;
        d_flags = set ? d_flags | flags : d_flags & ~flags;
        if (old != d_flags)
            changedEvt();
    }

    public boolean testFlags(int flags)
    {
        return (d_flags & flags) == flags;
    }

    public int getSetFlags()
    {
        return d_flags;
    }

    public void setOptions(int options, boolean set)
    {
        setFlags(options, set);
    }

    public boolean getOptions(int options)
    {
        return testFlags(options);
    }

    public int getSetOptions()
    {
        return getSetFlags();
    }

    public Color[] getColors()
    {
        return d_colors.clone();
    }

    public void setColors(Color[] colors)
    {
        if (java.util.Arrays.equals(colors, d_colors))
            return;
        d_colors = colors.clone();
        changedEvt();
    }

    /** Record types whose custom FDS text this object may carry. */
    public void getCustomFDSTypes(Collection<String> recTypes)
    {
    }

    /** Extra FDS parameters written into this object's record, as FDS text (e.g. "A=1, B='x'"). */
    public String getCustomFDSProps()
    {
        return d_customFDS;
    }

    public void setCustomFDSProps(String text)
    {
        if (Objects.equals(d_customFDS, text))
            return;
        d_customFDS = text == null ? "" : text;
        changedEvt();
    }

    /** Whether a control can activate or remove this object. */
    public boolean isControllable()
    {
        return false;
    }

    /** How the FDS rasterization sees this object; null when it is not rasterized. */
    public IFDSObjProps getFragGenerator()
    {
        return null;
    }

    public abstract AABox getBounds();

    public DisplayGeom getDisplayGeom(PyroMod domain, IDisplayProps drawProps)
    {
        return null; // no display geometry of its own: the renderer, a stand-in here, draws it
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    @Override
    public Object clone()
    {
        FDSObject clone = (FDSObject)super.clone();
        clone.d_colors = d_colors.clone();
        return clone;
    }
}
