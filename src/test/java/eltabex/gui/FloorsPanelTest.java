/*
 * Drives the floors panel as a user would: adding floors, editing elevation and wall height,
 * committing as one undoable task, and refusing a new floor that intersects committed ones.
 */
package eltabex.gui;

import static org.junit.Assert.*;

import org.junit.Test;

import eltabex.PyroMod;

public class FloorsPanelTest {
    @Test public void commitSortsRefusesIntersectionAndUndoes() {
        PyroMod mod = new PyroMod();
        FloorsPanel p = new FloorsPanel(mod);
        p.newFloor();
        p.d_elev.setText("3.2");
        p.newFloor();
        assertEquals(6.15, p.d_elev.getValue().getValueNoUnit(), 1e-9);
        p.d_elev.setText("0");
        p.d_wall.setText("3");
        assertTrue(p.validateData());
        p.commit();
        // Committed floors are listed sorted by elevation rather than in the order they were
        // added.
        assertEquals("[Floor_1, Floor]", mod.getFloors().getNames().toString());
        p = new FloorsPanel(mod);
        p.newFloor();
        p.d_elev.setText("1");
        // A floor at 1 lies inside the committed floor at 0 with 3-unit walls, so validation
        // refuses it.
        assertFalse(p.validateData());
        // One undo removes both floors of the commit.
        mod.getTaskManager().undo();
        assertTrue(mod.getFloors().isEmpty());
    }
}
