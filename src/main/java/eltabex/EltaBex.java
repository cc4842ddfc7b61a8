package eltabex;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.io.fds.FDSRenderer;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.io.FilenameManager;

/** The application: holds the model (its mediator), its file, and the main window when there is one. */
public class EltaBex extends Application {

    /** Extension of model files. */
    public static final String MODEL_EXT = ".ebx";

    private static final FilenameManager s_filenames = new FilenameManager();

    private PyroMod d_model;
    private String d_filename;
    private boolean d_promptOnNextSave = true;
    private JFrame d_mainFrame;

    /** An application holding model, without any window. */
    public EltaBex(PyroMod model) {
        d_model = model;
    }

    public static EltaBex getApp() {
        return (EltaBex)Application.getApp();
    }

    public PyroMod getMediator() { return d_model; }

    /** Replaces the model (after opening or importing a file). */
    public void setMediator(PyroMod model) { d_model = model; }

    @Override public JFrame getMainFrame() { return d_mainFrame; }

    public UnitSystem getUnitSystem() { return UnitSystem.getCurrent(); }

    public static FilenameManager getFilenames() { return s_filenames; }

    public FilenameManager getFilenameManager() { return s_filenames; }

    // FILES
    /** The model's file; null before the model is first saved. */
    public String getFilename() { return d_filename; }

    public void setFilename(String filename) {
        d_filename = filename;
        d_promptOnNextSave = filename == null;
    }

    /** True when the next save must ask for a file (new or imported model). */
    public boolean getPromptOnNextSave() { return d_promptOnNextSave; }

    public void setPromptOnNextSave(boolean b) { d_promptOnNextSave = b; }

    /** Asks for the file to save the model to; null when cancelled or without a window. */
    public File promptSaveFile() {
        if (GraphicsEnvironment.isHeadless())
            return null;
        JFileChooser fc = new JFileChooser(d_filename == null ? null : new File(d_filename).getParentFile());
        fc.setDialogTitle(Intl.intl("Save Model"));
        if (fc.showSaveDialog(getActiveFrame()) != JFileChooser.APPROVE_OPTION)
            return null;
        File f = fc.getSelectedFile();
        return f.getName().contains(".") ? f : new File(f.getPath() + MODEL_EXT);
    }

    /** Saves the model to file, which becomes the model's file. False (after telling the user) on failure. */
    public boolean doSave(File file) {
        try {
            File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
            try (ObjectOutputStream oos = new EltaBexObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                writeModel(d_model, oos);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not save the model: ") + e.getLocalizedMessage());
            return false;
        }
        setFilename(file.getAbsolutePath());
        d_model.setModified(false);
        return true;
    }

    /** Saves the model if it changed since the last save (asking for a file if needed). False if cancelled or failed. */
    public boolean saveIfModified() {
        if (!d_model.isModified() && !d_promptOnNextSave)
            return true;
        File f = d_promptOnNextSave ? promptSaveFile() : new File(d_filename);
        return f != null && doSave(f);
    }

    public void writeModel(PyroMod model, ObjectOutputStream oos) throws IOException {
        oos.writeObject(model);
        oos.flush();
    }

    /** Reads a model file (plain, or zipped as the copies beside FDS runs are). */
    public static PyroMod readModel(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            in.mark(4);
            boolean zip = in.read() == 'P' && in.read() == 'K';
            in.reset();
            InputStream src = in;
            if (zip) {
                ZipInputStream zin = new ZipInputStream(in);
                if (zin.getNextEntry() == null)
                    throw new IOException(Intl.intl("Empty model archive"));
                src = zin;
            }
            try (EltaBexObjectInputStream ois = new EltaBexObjectInputStream(src)) {
                return (PyroMod)ois.readObject();
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IOException(Intl.intl("Not a model file: ") + file, e);
            }
        }
    }

    /** Opens a model file as the application's model. False (after telling the user) on failure. */
    public boolean openModel(File file) {
        try {
            d_model = readModel(file);
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not open the model: ") + e.getLocalizedMessage());
            return false;
        }
        setFilename(file.getAbsolutePath());
        return true;
    }

    /**
     * Writes the model as the FDS input file through FDSRenderer, CHID from the file name.
     * False when writing failed (the user is told).
     */
    public boolean writeFDSFile(File file, boolean exportOnly, FDSRenderer.RENDER_ORIGIN origin) {
        String chid = FDSRenderer.generateChid(file.getName(),
                FDSRenderer.getDefaultScenarioNameForChid(d_model.getScenarios()));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            FDSRenderer.render(d_model, chid, w, origin);
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not write the FDS file: ") + e.getLocalizedMessage());
            return false;
        }
        // outline: filled by the FDS writer issue (CHID.pyrogeom and CHID.pyrofloors beside the input file)
        return true;
    }

    // WINDOW
    /**
     * Outline: the main window (menus, model tree and ModelView) is added by the lead later.
     */
    protected JFrame createMainFrame() {
        JFrame f = new JFrame("EltaBex");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(1000, 700);
        return f;
    }

    /** Creates and shows the main window (on the Swing thread). */
    public void showMainFrame() {
        d_mainFrame = createMainFrame();
        d_mainFrame.setVisible(true);
    }

    public static void main(String[] args) {
        EltaBex app = new EltaBex(new PyroMod());
        if (args.length > 0 && !args[0].toLowerCase().endsWith(".fds"))
            app.openModel(new File(args[0]));
        // outline: importing an .fds file named on the command line is added with the main window
        if (!GraphicsEnvironment.isHeadless())
            SwingUtilities.invokeLater(app::showMainFrame);
    }
}
