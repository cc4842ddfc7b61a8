/*
 * Exercises the application end to end: each test builds a model from FDS text or by hand, drives
 * the application as a user would, then checks the model and undoes through the task manager. imp
 * writes the text to a temporary file and imports it into the same model the application mediates,
 * so later calls see the imported objects. The tree test checks that selection flows both ways
 * between the model's selection model and the tree.
 */
package eltabex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.io.fds.v6.FDSImporter;

public class EltaBexTest {
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh application and
     * model.
     */
    private final EltaBex d_app = new EltaBex(new PyroMod());
    private final PyroMod d_mod = d_app.getMediator();

    /**
     * The temporary folder's newFile fails if m.fds already exists, so imp can be called only once
     * per test.
     */
    private void imp(String fds) throws Exception {
        File f = d_tmp.newFile("m.fds");
        Files.writeString(f.toPath(), fds);
        FDSImporter.importFile(f, d_mod);
    }

    @Test public void deleteReplacesASurfaceInUseAndUndoBringsItBack() throws Exception {
        imp("&SURF ID='STEEL', RGB=9,9,9 /\n&GEOM ID='g', XB=0,1,0,1,0,1, SURF_ID='STEEL' /\n");
        Obstruction g = d_mod.getObstructions().find("g", Obstruction.class, true);
        // Takes the first surface of the manager as the inert one; the assertions below check that
        // it is predefined.
        Surface steel = d_mod.getSurfaceMgr().get("STEEL"), inert = d_mod.getSurfaceMgr().flatten().get(0);
        d_mod.getSelectionModel().setSelected(List.of(steel, inert));
        d_app.deleteSelection();
        assertTrue(inert.isPredefined() && d_mod.getSurfaceMgr().contains(inert));
        assertFalse(d_mod.getSurfaceMgr().contains(steel) || Arrays.asList(g.getSurfaces()).contains(steel));
        d_mod.getTaskManager().undo();
        assertTrue(d_mod.getSurfaceMgr().contains(steel) && Arrays.asList(g.getSurfaces()).contains(steel));
    }

    @Test public void aSelectionSetByTheProgramIsShownInTheTree() throws Exception {
        imp("&VENT ID='v', XB=0,1,0,1,0,0, SURF_ID='OPEN' /\n");
        d_app.attachModel();
        Vent v = d_mod.getObstructions().find("v", Vent.class, true);
        d_mod.getSelectionModel().setSelected(List.of(v));
        // Running an empty task on the Swing event thread and waiting for it lets any tree update
        // queued before it finish first.
        SwingUtilities.invokeAndWait(() -> {});
        assertSame(v, ((DefaultMutableTreeNode)d_app.d_tree.getSelectionPath().getLastPathComponent()).getUserObject());
        // Clearing the tree's selection must also clear the model's selection.
        d_app.d_tree.clearSelection();
        assertTrue(d_mod.getSelectionModel().getSelected().isEmpty());
    }

    @Test public void surfaceDialogSetsColourAndAppearanceUndoably() {
        Surface s = new Surface("STEEL", Color.GRAY);
        d_mod.getSurfaceMgr().add(s);
        Material brick = new Material("brick", null);
        d_app.setSurface(s, Color.RED, brick);
        assertTrue(s.getColor().equals(Color.RED) && s.getAppearance() == brick);
        d_mod.getTaskManager().undo();
        assertTrue(s.getColor().equals(Color.GRAY) && s.getAppearance() == null);
    }
}
