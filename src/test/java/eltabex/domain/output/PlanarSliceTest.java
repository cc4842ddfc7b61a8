/*
 * Checks a planar slice at z = 1.5 across three grids: its geometry holds one rectangle per grid
 * the plane crosses, and its name, built from axis, position, unit and quantity, follows the plane
 * when it is dragged or rotated.
 */
package eltabex.domain.output;

import static org.junit.Assert.*;

import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.quantity.Quantity;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.manip.APlaneHandle;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.units.UnitDouble;

public class PlanarSliceTest {
    @Test public void sliceCrossesTwoGridsAndIsNamedByItsLocation() {
        PyroMod mod = new EltaBex(new PyroMod()).getMediator();
        mod.getGridManager().add(new Grid("A", new AABox(0, 0, 0, 2, 2, 3), new int[] { 2, 2, 3 }));
        mod.getGridManager().add(new Grid("B", new AABox(2, 0, 0, 4, 2, 3), new int[] { 2, 2, 3 }));
        mod.getGridManager().add(new Grid("High", new AABox(0, 0, 3, 4, 2, 5), new int[] { 2, 2, 2 }));
        PlanarSlice s = new PlanarSlice(PlanarSlice.Z, new UnitDouble(1.5, Geometry.LU),
            Quantity.TEMPERATURE.create(), false, false);
        assertEquals("Z = 1.5 m: Temperature", s.getName());
        PlanarSlice.SliceGeom g = (PlanarSlice.SliceGeom)s.getSliceGeom();
        // Grid High starts at z = 3, so the plane crosses only A and B.
        assertEquals(2, g.children.size());
        AARectangle r = (AARectangle)g.children.get(1);
        // The second rectangle lies on B: at 1.5 in its plane, u from 2 to 4 and v from 0 to 2.
        assertEquals(List.of(1.5, 2.0, 0.0, 4.0, 2.0), List.of(r.loc, r.minU, r.minV, r.maxU, r.maxV));

        // Dragging the first handle by 0.5 moves the plane from 1.5 to 2, and the name follows.
        s.setGeom(((APlaneHandle<?>)g.generateManipHandles().iterator().next()).drag(0.5));
        assertEquals("Z = 2 m: Temperature", s.getName());
        // rotated a quarter turn about x, the plane z = 2 becomes y = -2
        s.setGeom(s.getSliceGeom().transform(TransformUtil.rotate(new Vector3d(1, 0, 0), Math.PI / 2, null), 0));
        assertEquals("Y = -2 m: Temperature", s.getName());
    }
}
