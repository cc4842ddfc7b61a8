package eltabex.gui.geom;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.guiPanel;

/** Edits the geometry of an object: T is the geometry kind; load and save take the object's location
 * holder (for point devices a FreePointLoc). */
public interface IGeomEditor<T extends IGeom> {
    guiPanel getPanel();
    void load(Object loc);
    void save(Object loc);
    boolean validateData(boolean showWarn, boolean allowModify);
}
