package eltabex.domain;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.view.SectionBox;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

/** Finds the drawable objects of a model whose bounds pass a test. */
public class GeomLocator
{
    private final PyroMod d_mod;

    public GeomLocator(PyroMod mod)
    {
        d_mod = mod;
    }

    /** Marks in {@code result} every object whose bounds the test does not put outside; hidden ones only if asked. */
    public void find(ITest<AABox> test, IResult<? super IDisplayableGeomSrc> result, boolean includeHidden)
    {
        List<IDisplayableGeomSrc> srcs = new ArrayList<>(d_mod.getGridManager().flatten(IDisplayableGeomSrc.class));
        srcs.addAll(d_mod.getObstructions().flatten(IDisplayableGeomSrc.class));
        for (IDisplayableGeomSrc src : srcs)
        {
            AABox bounds = getBounds(src);
            if (bounds == null || (!includeHidden && !src.isVisible()))
                continue;
            Containment c = test.test(bounds);
            if (c != Containment.OUTSIDE)
                result.mark(src, c);
        }
    }

    public static AABox getBounds(Object o)
    {
        if (o instanceof FDSObject)
            return ((FDSObject)o).getBounds();
        return o instanceof SectionBox ? ((SectionBox)o).getBounds() : null;
    }
}
