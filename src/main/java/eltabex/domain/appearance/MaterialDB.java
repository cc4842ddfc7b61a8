package eltabex.domain.appearance;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import eltabex.Intl;
import eltabex.domain.Composite;

import thunderheadeng.image.IImage;
import thunderheadeng.image.ImageManager;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.Texture;

/**
 * The model's appearances: its local ones plus those of the global database, a folder of appearance
 * files under the user's home (the system property {@code eltabex.appearances} names another folder).
 */
public class MaterialDB extends Composite<Material> {
    static final long serialVersionUID = 1L;

    public static final String EXT = "appearance";

    private transient boolean d_dbLoaded;

    public MaterialDB() {
        super(Intl.intl("Appearances"), Material.class);
        loadDB();
    }

    public static File getDBFolder() {
        String dir = System.getProperty("eltabex.appearances");
        return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".eltabex/appearances");
    }

    /** The global appearances are added on first use (also after a model file was read). */
    @Override
    public <U> List<U> flatten(Class<U> type, Predicate<? super U> filter) {
        if (!d_dbLoaded)
            loadDB();
        return super.flatten(type, filter);
    }

    /** Adds the database's appearances whose files the model does not hold yet. */
    public void loadDB() {
        d_dbLoaded = true;
        File[] files = getDBFolder().listFiles((d, n) -> n.endsWith("." + EXT));
        if (files == null)
            return;
        Set<File> held = new HashSet<>();
        for (Material m : flatten())
            held.add(m.getDBFile());
        pauseUpdates();
        try {
            for (File f : files) {
                try {
                    if (held.add(f))
                        add(read(f));
                } catch (IOException | RuntimeException e) {
                    // an unreadable file is left out
                }
            }
        } finally {
            resumeUpdates();
        }
    }

    /** Stores the appearance in the global database. */
    public void importToDB(Material m) throws IOException {
        File dir = getDBFolder();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException(Intl.intl("Cannot create folder ") + dir);
        String base = m.getName().replaceAll("[^A-Za-z0-9_.-]", "_");
        File f = new File(dir, base + "." + EXT);
        for (int i = 1; f.exists() && !f.equals(m.getDBFile()); i++)
            f = new File(dir, base + "_" + i + "." + EXT);
        write(m, f);
        m.setDBFile(f);
    }

    /** Rewrites the database file of a permanent appearance. */
    public void updateFile(Material m) throws IOException {
        if (isPermanent(m))
            write(m, m.getDBFile());
    }

    /** Whether the appearance is stored in the global database. */
    public boolean isPermanent(Material m) { return m.getDBFile() != null && m.getDBFile().isFile(); }

    /** Whether the appearance is only in the model. */
    public boolean isLocal(Material m) { return !isPermanent(m); }

    /** Removing a permanent appearance deletes its database file. */
    @Override
    public boolean remove(Object obj) {
        boolean done = super.remove(obj);
        if (done && obj instanceof Material && isPermanent((Material) obj)) {
            Material m = (Material) obj;
            m.getDBFile().delete();
            m.setDBFile(null);
        }
        return done;
    }

    /** Filters of the image files textures are read from. */
    public FileFilter[] getFileFilters() {
        return new FileFilter[] { new FileNameExtensionFilter(Intl.intl("Image Files"),
                "png", "jpg", "jpeg", "gif", "bmp") };
    }

    /** The image of the file, null when it cannot be read. */
    public static IImage loadImage(String path) {
        try {
            return ImageManager.getImage(path, 3, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void write(Material m, File f) throws IOException {
        Properties p = new Properties();
        p.setProperty("name", m.getName());
        IMatAttrs a = m.getAttributes();
        if (a != null) {
            if (a.getColor() != null)
                p.setProperty("color", Integer.toHexString(a.getColor().getRGB()));
            p.setProperty("opacity", Double.toString(a.getOpacity()));
            p.setProperty("texsize", Double.toString(a.getTexSize()));
            p.setProperty("shininess", Double.toString(a.getShininess()));
            Texture t = a.getTexture();
            if (t != null && t.getImage() != null) {
                p.setProperty("texture", t.getImage().getFilename());
                p.setProperty("uvset", t.getUVSet());
            }
        }
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, "EltaBex appearance");
        }
    }

    private static Material read(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        String col = p.getProperty("color");
        Color c = col == null ? null : new Color(Integer.parseUnsignedInt(col, 16), true);
        String tex = p.getProperty("texture");
        IImage img = tex == null ? null : loadImage(tex);
        Texture t = img == null ? null : Texture.repeated(img, p.getProperty("uvset", "uvset"));
        Material m = new Material(p.getProperty("name", f.getName()), new MatAttrs(c, t, num(p, "opacity", 1),
                num(p, "texsize", 1), num(p, "shininess", 0)));
        m.setDBFile(f);
        return m;
    }

    private static double num(Properties p, String key, double def) {
        return Double.parseDouble(p.getProperty(key, Double.toString(def)));
    }
}
