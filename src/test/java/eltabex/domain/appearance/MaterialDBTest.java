/*
 * Exercises the appearance database with its directory redirected by a system property to a fresh
 * temporary folder for each test. Importing writes one file per material, updateFile rewrites it
 * after an edit, a newly built model loads every file back, and deleting removes the file of an
 * imported material only. Serialising a material also keeps the path of its texture's source
 * image.
 */
package eltabex.domain.appearance;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.gui.actions.Actions;

import thunderheadeng.scene3d.geom.*;
import thunderheadeng.util.AUndoableTask;

public class MaterialDBTest {
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();

    /**
     * Must run before any model is built, since the models created below load their appearances
     * from the folder this property names.
     */
    @Before public void useTempDB() throws IOException {
        System.setProperty("eltabex.appearances", d_tmp.newFolder("db").getPath());
    }

    /**
     * Cleared so later tests do not read a deleted temporary folder.
     */
    @After public void clear() { System.clearProperty("eltabex.appearances"); }

    private static Material get(MaterialDB db, String name) {
        // Returns the first match and throws IndexOutOfBoundsException when no material has that
        // name.
        return db.flatten(Material.class, m -> m.getName().equals(name)).get(0);
    }

    @Test public void importedAppearanceIsInTheNextModelAndItsFileFollowsEdits() throws Exception {
        File png = d_tmp.newFile("brick.png");
        // A real 4x4 image on disk gives the texture a file name to record and restore.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        MaterialDB db = new EltaBex(new PyroMod()).getMediator().getAppearances();
        Material m = new Material("brick", new MatAttrs(Color.WHITE,
                Texture.repeated(MaterialDB.loadImage(png.getPath()), "uvset"), 1, 2, 0));
        db.add(m);
        db.importToDB(m);
        Material twin = new Material("brick", m.getAttributes());
        db.add(twin);
        db.importToDB(twin); // a second file, not the first overwritten
        // mergeWith takes only color and shininess from the red attributes, so opacity 1 and size
        // 2 stay and the null texture does not clear the brick texture.
        m.setAttributes(((MatAttrs) m.getAttributes()).mergeWith(new MatAttrs(Color.RED, null, 0.5, 3, 0.4),
                IMatAttrs.COLOR | IMatAttrs.SHININESS));
        db.updateFile(m);

        // A new model without the application reads the folder afresh and finds two files, one per
        // import.
        MaterialDB next = new PyroMod().getAppearances();
        assertEquals(2, next.size());
        // Matched by file path, since both entries are named brick.
        IMatAttrs a = next.flatten(Material.class, x -> x.getDBFile().equals(m.getDBFile())).get(0).getAttributes();
        assertEquals(Color.RED, a.getColor());
        assertEquals(png.getPath(), a.getTexture().getImage().getFilename());
        assertEquals(1, a.getOpacity(), 0);
        assertEquals(2, a.getTexSize(), 0);
        assertEquals(0.4, a.getShininess(), 0);

        // a model file brings the texture image back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(m);
        Material back = (Material) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(png.getPath(), back.getAttributes().getTexture().getImage().getFilename());
    }

    @Test public void removingDeletesTheFileOfAPermanentAppearanceOnly() throws Exception {
        PyroMod mod = new EltaBex(new PyroMod()).getMediator();
        MaterialDB db = mod.getAppearances();
        Material local = new Material("local", new MatAttrs(Color.GRAY, null, 1, 1, 0));
        Material perm = new Material("perm", local.getAttributes());
        db.add(local);
        db.add(perm);
        // A material just added lives in the model only; importToDB makes it permanent and no
        // longer local.
        assertTrue(db.isLocal(perm));
        db.importToDB(perm);
        assertTrue(db.isPermanent(perm));
        assertFalse(db.isLocal(perm));
        assertTrue(db.isLocal(local));
        File file = perm.getDBFile();

        // The task is run and undone directly rather than through the task manager.
        AUndoableTask del = (AUndoableTask) Actions.getDeleteTask(mod, Arrays.asList(local, perm));
        del.run();
        assertFalse(db.contains(local) || db.contains(perm));
        // Removing the permanent appearance deletes its file, so a fresh model finds nothing in
        // the folder.
        assertFalse(file.exists());
        assertEquals(0, new PyroMod().getAppearances().size());
        del.undo();
        // Undo puts the local material back into the database.
        assertTrue(db.contains(local));
    }
}
