package eltabex.domain;

import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;

/** Display geometry of a model object plus the properties of its cut (inner) faces; option 1: outline. */
public class PyroDisplayGeom extends DisplayGeom
{
    public final IPrimProps innerProps;
    public final int options;

    public PyroDisplayGeom(DisplayGeom src, IPrimProps innerProps, int options)
    {
        super(src);
        this.innerProps = innerProps;
        this.options = options;
    }
}
