/*
 * A named model object holding an axis-aligned box. The box is copied on construction, on get and
 * on set, so no caller shares the stored instance, and setBounds fires a change event.
 */
package eltabex.domain.view;

import eltabex.domain.GeomUtil;
import eltabex.domain.NamedPyroObject;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

/** A box limiting what the model view shows; drawn as an outline. */
public class SectionBox extends NamedPyroObject implements IDisplayableGeomSrc
{
    static final long serialVersionUID = 1L;

    private AABox d_bounds;

    public SectionBox(String name, AABox bounds)
    {
        super(name);
        d_bounds = GeomUtil.copy(bounds);
    }

    public AABox getBounds() { return GeomUtil.copy(d_bounds); }

    public void setBounds(AABox bounds)
    {
        d_bounds = GeomUtil.copy(bounds);
        changedEvt();
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }
}
