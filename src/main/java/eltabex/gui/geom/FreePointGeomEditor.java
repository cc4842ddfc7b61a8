/*
 * Edits a point location with three unit-aware fields for X, Y and Z, reading and writing a
 * FreePointLoc's coordinates in metres. The constructor loads a default FreePointLoc, so the
 * fields start from its coordinates.
 */
package eltabex.gui.geom;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.geom.FreePointLoc;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/** Edits a point location (x, y, z). */
public class FreePointGeomEditor extends guiPanel implements IGeomEditor<IGeom> {
    static final long serialVersionUID = 1;

    private final ValueField<UnitDouble>[] d_flds = new ValueField[3];

    public FreePointGeomEditor() {
        GridBagHelper gb = new GridBagHelper(this);
        String[] labels = {"X:", "Y:", "Z:"};
        for (int i = 0; i < 3; i++) {
            d_flds[i] = ValueFields.udFld(UnitSystem.getSource(0));
            gb.addRow(new Object[] { Intl.intl(labels[i]), d_flds[i], 1.0 });
        }
        gb.finalizeRows();
        load(new FreePointLoc());
    }

    @Override public guiPanel getPanel() { return this; }

    @Override
    public void load(Object loc) {
        // The argument must be a FreePointLoc or the cast fails; each coordinate becomes a
        // UnitDouble in metres, which the field shows in its own unit.
        Point3d p = ((FreePointLoc) loc).getLocation();
        double[] v = {p.x, p.y, p.z};
        for (int i = 0; i < 3; i++) {
            d_flds[i].setValue(new UnitDouble(v[i], SI.METER));
        }
    }

    @Override
    public void save(Object loc) {
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            // Values are converted back to metres, whatever unit the field shows.
            v[i] = d_flds[i].getValue().getValue(SI.METER);
        }
        ((FreePointLoc) loc).setLocation(new Point3d(v));
    }
}
