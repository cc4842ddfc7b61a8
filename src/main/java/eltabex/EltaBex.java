/*
 * Runs the application around one model: it reads, saves and exports that model, and builds a
 * Swing window whose tree mirrors the model's lists and selection. Saving writes a temporary file
 * beside the target and then moves it over the target. Reading peeks at the first bytes to accept
 * either a plain or a zipped model. The tree and the model's selection model follow each other
 * both ways; d_syncing mutes the tree listener while this class changes the tree itself. Opening a
 * file replaces d_model, after which attachModel must rebuild the tree and view for it.
 */
package eltabex;

import java.awt.Color;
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

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.FloorsPanel;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.RunFdsActions;
import eltabex.gui.appearance.MaterialBtn;
import eltabex.gui.appearance.MaterialDlg;
import eltabex.gui.devices.DevcEditorFactory;
import eltabex.gui.devices.IDevcEditor;
import eltabex.gui.reaction.ReactionConfigPanel;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.io.fds.FDSRenderer;
import eltabex.mv.ModelView;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.AUndoableTask;

/** The application: holds the model (its mediator), its file, and the main window when there is one. */
public class EltaBex extends Application {

    /** Extension of model files. */
    public static final String MODEL_EXT = ".ebx";

    /**
     * Static, so getFilenames and getFilenameManager hand out the same instance to every caller.
     */
    private static final FilenameManager s_filenames = new FilenameManager();

    private PyroMod d_model;
    private String d_filename;
    /**
     * Starts true so the first save of a new model asks for a file; setFilename keeps it equal to
     * "no file yet".
     */
    private boolean d_promptOnNextSave = true;
    private JFrame d_mainFrame;
    /**
     * One tree for the application's lifetime: attachModel and refreshTree replace its model, not
     * the component, so the listeners added in the constructor and createMainFrame stay attached.
     */
    final JTree d_tree = new JTree();
    private ModelView d_view;
    private boolean d_showFDS; // View > Show FDS Geometry, kept for the next model's view
    /**
     * True while this class itself changes the tree's model or selection, so those changes are not
     * copied back into the model's selection.
     */
    private boolean d_syncing;

    /** An application holding model, without any window. */
    public EltaBex(PyroMod model) {
        d_model = model;
        // Reads d_model when the event fires, not when the listener is added, so it also follows a
        // model swapped in later by openModel.
        d_tree.addTreeSelectionListener(e -> { if (!d_syncing) d_model.getSelectionModel().setSelected(treeSelection()); });
    }

    public static EltaBex getApp() {
        return (EltaBex)Application.getApp();
    }

    public PyroMod getMediator() { return d_model; }

    @Override public JFrame getMainFrame() { return d_mainFrame; }

    public UnitSystem getUnitSystem() { return UnitSystem.getCurrent(); }

    public static FilenameManager getFilenames() { return s_filenames; }

    public FilenameManager getFilenameManager() { return s_filenames; }

    // FILES
    /** The model's file; null before the model is first saved. */
    public String getFilename() { return d_filename; }

    public void setFilename(String filename) {
        d_filename = filename;
        // For example, setFilename(null) makes the next save prompt, and any real path clears the
        // prompt.
        d_promptOnNextSave = filename == null;
    }

    /** True when the next save must ask for a file (new or imported model). */
    public boolean getPromptOnNextSave() { return d_promptOnNextSave; }

    /** Asks for the file to save the model to; null when cancelled or without a window. */
    public File promptSaveFile() {
        // Without a display no chooser can show, so saveIfModified then returns false.
        if (GraphicsEnvironment.isHeadless())
            return null;
        File f = chooseFile(true, MODEL_EXT.substring(1));
        if (f == null)
            return null;
        // A name with no dot gets the model extension, so "plan" becomes "plan.ebx", while
        // "plan.v2" is kept as typed.
        return f.getName().contains(".") ? f : new File(f.getPath() + MODEL_EXT);
    }

    /** Saves the model to file, which becomes the model's file. False (after telling the user) on failure. */
    public boolean doSave(File file) {
        try {
            // The temporary file sits in the target's directory, e.g. "plan.ebx.tmp"; taking the
            // parent of the absolute file gives a directory even for a bare relative name. The
            // target is replaced only after the whole model has been written.
            File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
            try (ObjectOutputStream oos = new EltaBexObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                writeModel(d_model, oos);
            }
            // REPLACE_EXISTING lets the new save overwrite the previous one in a single move.
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not save the model: ") + e.getLocalizedMessage());
            return false;
        }
        // Only after a successful write: the file becomes the model's file, which clears the
        // prompt flag, and the model is marked unmodified.
        setFilename(file.getAbsolutePath());
        d_model.setModified(false);
        return true;
    }

    /** Saves the model if it changed since the last save (asking for a file if needed). False if cancelled or failed. */
    public boolean saveIfModified() {
        // Nothing to do when unchanged and already tied to a file; a new or imported model still
        // asks even when unmodified.
        if (!d_model.isModified() && !d_promptOnNextSave)
            return true;
        File f = d_promptOnNextSave ? promptSaveFile() : new File(d_filename);
        return f != null && doSave(f);
    }

    public void writeModel(PyroMod model, ObjectOutputStream oos) throws IOException {
        // flush pushes the buffered object data through, so the bytes reach the stream even if the
        // caller keeps it open.
        oos.writeObject(model);
        oos.flush();
    }

    /** Reads a model file (plain, or zipped as the copies beside FDS runs are). */
    public static PyroMod readModel(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // mark(4) lets reset rewind after peeking at up to two bytes. "PK" begins a zip entry
            // header; a first byte other than 'P' stops the check after one read.
            in.mark(4);
            boolean zip = in.read() == 'P' && in.read() == 'K';
            in.reset();
            InputStream src = in;
            if (zip) {
                ZipInputStream zin = new ZipInputStream(in);
                // Only the archive's first entry is read as the model.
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
            // On failure the assignment never happens, so the previous model stays in place. The
            // window is not rebuilt here; doOpen does that.
            d_model = readModel(file);
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not open the model: ") + e.getLocalizedMessage());
            return false;
        }
        // The opened file becomes the model's file, so a later Save writes back to it without
        // asking.
        setFilename(file.getAbsolutePath());
        return true;
    }

    /**
     * Writes the model as the FDS input file through FDSRenderer, CHID from the file name.
     * False when writing failed (the user is told).
     */
    public boolean writeFDSFile(File file, boolean exportOnly, FDSRenderer.RENDER_ORIGIN origin) {
        // The CHID comes from the chosen file name and the default scenario name; the same CHID
        // names the two side files written below.
        String chid = FDSRenderer.generateChid(file.getName(),
                FDSRenderer.getDefaultScenarioNameForChid(d_model.getScenarios()));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            FDSRenderer.render(d_model, chid, w, origin);
            // the obstructions' geometry and the floors beside it (a cloud run uploads them)
            File dir = file.getAbsoluteFile().getParentFile();
            // Written inside the same try as the input file, so a failure on any of the three
            // files is reported once and returns false.
            Files.writeString(new File(dir, chid + ".pyrogeom").toPath(), FDSRenderer.renderGeoms(d_model));
            Files.writeString(new File(dir, chid + ".pyrofloors").toPath(), FDSRenderer.renderFloors(d_model));
        } catch (IOException e) {
            error(Intl.intl("Error"), Intl.intl("Could not write the FDS file: ") + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    // WINDOW
    /** The main window: the File, Edit, View, Model and Analysis menus, the model's tree beside the (blank) model view. */
    protected JFrame createMainFrame() {
        JFrame f = new JFrame("EltaBex");
        // Closing the window ends the process.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JMenuBar bar = new JMenuBar();
        JMenu file = menu(bar, "File");
        item(file, "Open...", this::doOpen);
        // Save asks for a file only when the model has none; otherwise it rewrites the current
        // file whether or not anything changed.
        item(file, "Save", () -> { if (d_promptOnNextSave) doSaveAs(); else doSave(new File(d_filename)); });
        item(file, "Save As...", this::doSaveAs);
        item(file, "Import FDS...", this::doImport);
        item(file, "Exit", () -> System.exit(0));
        JMenu edit = menu(bar, "Edit");
        // Both items are kept so the menu listener below can enable them from the task manager
        // each time the Edit menu opens.
        JMenuItem undo = item(edit, "Undo", () -> d_model.getTaskManager().undo()), redo = item(edit, "Redo", () -> d_model.getTaskManager().redo());
        item(edit, "Delete", this::deleteSelection);
        edit.addMenuListener(new MenuListener() {
            @Override public void menuSelected(MenuEvent e) {
                undo.setEnabled(d_model.getTaskManager().canUndo());
                redo.setEnabled(d_model.getTaskManager().canRedo());
            }
            @Override public void menuDeselected(MenuEvent e) {}
            @Override public void menuCanceled(MenuEvent e) {}
        });
        JCheckBoxMenuItem fds = new JCheckBoxMenuItem(Intl.intl("Show FDS Geometry"));
        // The checkbox state is kept in d_showFDS so attachModel can apply it to the new view
        // created after Open.
        fds.addActionListener(e -> d_view.setShowFDSGeometry(d_showFDS = fds.isSelected()));
        menu(bar, "View").add(fds);
        JMenu model = menu(bar, "Model");
        item(model, "Edit Species...", () -> Actions.editSpecies(null));
        item(model, "Edit Reactions...", this::editReactions);
        item(model, "Edit Appearances...", () -> new MaterialDlg(f, Intl.intl("Edit Appearances"),
            d_model.getAppearances(), null, false).doModal());
        item(model, "Edit Controls...", () -> Actions.editControls(null));
        item(model, "Edit Floors...", () -> FloorsPanel.edit(f, d_model));
        JMenu devices = new JMenu(Intl.intl("New Device"));
        model.add(devices);
        // The TreeMap lists the devices sorted by description; a later put with an equal
        // description replaces the earlier type, and the Thermocouple entry is put after the loop.
        Map<String, Class<? extends IDevice>> types = new TreeMap<>(); // by the name the device dialog shows
        for (Class<? extends IDevice> type : DevcEditorFactory.getAllDevcTypes())
            types.put(DevcEditorFactory.create(d_model, type, IDevcEditor.Mode.CREATE, 0).getDesc(), type);
        types.put(Intl.intl("Thermocouple"), Thermocouple.class);
        types.forEach((desc, type) -> item(devices, desc, () -> editDevice(type, null)));
        JMenu analysis = menu(bar, "Analysis");
        for (Action a : new Action[] { RunFdsActions.RUN_FDS_ACTION, RunFdsActions.RESUME_FDS_ACTION,
                RunFdsActions.RUN_FDS_MPI_ACTION, RunFdsActions.RESUME_FDS_MPI_ACTION, RunFdsActions.RUN_FDS_CLUSTER_ACTION,
                RunFdsActions.RESUME_FDS_CLUSTER_ACTION, RunFdsActions.RUN_FDS_CLOUD_ACTION })
            analysis.add(a);
        f.setJMenuBar(bar);
        // Double-clicking a device opens the device dialog for its own class, and double-clicking
        // a surface opens the surface dialog; a click off any row has a null path and does
        // nothing.
        d_tree.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                TreePath path = d_tree.getPathForLocation(e.getX(), e.getY());
                Object o = path == null ? null : ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
                if (e.getClickCount() == 2 && o instanceof IDevice)
                    editDevice(((IDevice)o).getClass(), (IDevice)o);
                if (e.getClickCount() == 2 && o instanceof Surface)
                    editSurface((Surface)o);
            }
        });
        f.setSize(1000, 700);
        // Builds the tree and view for the model current at the time the window is created.
        f.setContentPane(attachModel());
        return f;
    }

    private static JMenu menu(JMenuBar bar, String name) {
        JMenu m = new JMenu(Intl.intl(name));
        bar.add(m);
        return m;
    }

    private static JMenuItem item(JMenu menu, String name, Runnable r) {
        JMenuItem item = new JMenuItem(Intl.intl(name));
        // Each menu item runs its Runnable on activation; the returned item lets callers keep a
        // handle, as Undo and Redo do.
        item.addActionListener(e -> r.run());
        return menu.add(item);
    }

    /** The current model's tree, refreshed on model events and following its selection, beside a model view. */
    JSplitPane attachModel() {
        // Selection-model events only re-select tree nodes, while any other model event rebuilds
        // the tree; invokeLater moves that work onto the Swing event thread. Each call registers
        // on the current model's events, so a newly opened model gets its own observer.
        d_model.getEvents().addObserver((src, evt) -> SwingUtilities.invokeLater(
            src == d_model.getSelectionModel() ? this::showSelection : this::refreshTree));
        // The tree is filled and synced to the selection before the view is built.
        refreshTree();
        d_view = new ModelView(d_model);
        d_view.setShowFDSGeometry(d_showFDS);
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(d_tree), d_view);
    }

    /** The model objects selected in the tree. */
    private List<Object> treeSelection() {
        List<Object> objs = new ArrayList<>();
        // getSelectionPaths returns null when nothing is selected, so an empty array is walked
        // instead.
        for (TreePath p : d_tree.getSelectionPaths() == null ? new TreePath[0] : d_tree.getSelectionPaths()) {
            Object o = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
            // String user objects belong to the root and list nodes built by refreshTree, which
            // are not model objects.
            if (!(o instanceof String)) // the lists' nodes
                objs.add(o);
        }
        return objs;
    }

    /** Selects and shows the nodes of the model's selection, unless the tree shows it already. */
    private void showSelection() {
        // Both sides are compared as sets, so order does not matter; when they already match, the
        // tree is left alone and no selection events are fired.
        if (new HashSet<>(treeSelection()).equals(d_model.getSelectionModel().getSelected()))
            return;
        // Muted so that clearSelection and addSelectionPath do not push a partial selection back
        // into the model.
        d_syncing = true;
        d_tree.clearSelection();
        // Walks every node in preorder, root and list nodes included, and selects and scrolls to
        // each one the model's selection holds.
        for (Enumeration<?> e = ((DefaultMutableTreeNode)d_tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            if (d_model.getSelectionModel().isSelected(n.getUserObject())) {
                d_tree.addSelectionPath(new TreePath(n.getPath()));
                d_tree.scrollPathToVisible(new TreePath(n.getPath()));
            }
        }
        d_syncing = false;
    }

    /** Edit > Delete: the selected objects, but predefined surfaces, in one undoable task. */
    void deleteSelection() {
        List<IPyroObject> objs = new ArrayList<>();
        // Objects that are not IPyroObject, and predefined surfaces, are skipped; if nothing
        // remains, no task is run.
        for (Object o : d_model.getSelectionModel().getSelected())
            if (o instanceof IPyroObject && !(o instanceof Surface && ((Surface)o).isPredefined()))
                objs.add((IPyroObject)o);
        if (!objs.isEmpty())
            d_model.getTaskManager().exec(Actions.getDeleteTask(d_model, objs), Intl.intl("Delete"));
    }

    private void refreshTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(Intl.intl("Model"));
        // The nine lists each become one child of the root, in this order.
        for (Composite<?> list : Arrays.asList(d_model.getExSpecList(), d_model.getReactions(), d_model.getSurfaceMgr(),
                d_model.getAppearances(), d_model.getGridManager(), d_model.getObstructions(), d_model.getDevices(),
                d_model.getControls(), d_model.getFloors())) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(list.getName());
            // flatten(Object.class) also returns nested composites, so they are dropped here and
            // only their contents appear, as flat leaves under the list node.
            for (Object o : list.flatten(Object.class))
                if (!(o instanceof Composite))
                    node.add(new DefaultMutableTreeNode(o));
            root.add(node);
        }
        // Expanded rows are remembered by path string, e.g. "[Model, Devices]", because the
        // rebuilt nodes are new objects; a path is re-expanded when its string matches.
        List<String> open = new ArrayList<>();
        for (int i = 0; i < d_tree.getRowCount(); i++)
            if (d_tree.isExpanded(i))
                open.add(d_tree.getPathForRow(i).toString());
        // Installing a new tree model clears the tree's selection, which would otherwise empty the
        // model's selection through the listener.
        d_syncing = true;
        d_tree.setModel(new DefaultTreeModel(root));
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            TreePath p = new TreePath(((DefaultMutableTreeNode)e.nextElement()).getPath());
            if (open.contains(p.toString()))
                d_tree.expandPath(p);
        }
        d_syncing = false;
        // Re-applies the model's selection to the rebuilt nodes.
        showSelection();
    }

    private File chooseFile(boolean save, String ext) {
        // The chooser starts in the directory of the current model file; with no file yet, a null
        // directory leaves JFileChooser at its default.
        JFileChooser fc = new JFileChooser(d_filename == null ? null : new File(d_filename).getParentFile());
        fc.setFileFilter(new FileNameExtensionFilter(ext, ext));
        return (save ? fc.showSaveDialog(getActiveFrame()) : fc.showOpenDialog(getActiveFrame()))
            == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    private void doOpen() {
        File f = chooseFile(false, MODEL_EXT.substring(1));
        // openModel reports its own errors, so only a successful open replaces the window's
        // content.
        if (f != null && openModel(f)) {
            d_mainFrame.setContentPane(attachModel());
            d_mainFrame.revalidate();
        }
    }

    private void doSaveAs() {
        File f = promptSaveFile();
        if (f != null)
            doSave(f);
    }

    private void doImport() {
        // The chosen FDS file is handed to the importer together with this application.
        File f = chooseFile(false, "fds");
        if (f != null)
            eltabex.io.fds.v6.FDSImporter.run(f, this);
    }

    /** Model > Edit Reactions: the model's reactions, the chosen one in a ReactionConfigPanel; OK commits it. */
    private void editReactions() {
        ReactionConfigPanel editor = new ReactionConfigPanel();
        JList<Reaction> list = new JList<>(d_model.getReactions().flatten().toArray(new Reaction[0]));
        // The editor is re-initialised on every selection change, and only the reaction selected
        // when OK is pressed gets committed.
        list.addListSelectionListener(e -> editor.init(list.getSelectedValue()));
        // Selecting index 0 fires the listener so the editor starts on the first reaction; JList
        // ignores the index when the list is empty.
        list.setSelectedIndex(0);
        guiDialog dlg = new guiDialog(d_mainFrame, Intl.intl("Edit Reactions")) {
            // OK is allowed only when the editor's data passes its own validation.
            @Override protected boolean validateData() { return editor.validateData(true, false); }
        };
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(new JScrollPane(list), BorderLayout.WEST);
        pnl.add(editor, BorderLayout.CENTER);
        dlg.setContent(pnl);
        // With no reaction selected, OK commits nothing.
        if (dlg.doModal() == guiDialog.OK && list.getSelectedValue() != null)
            editor.commit(list.getSelectedValue());
    }

    /** The surface dialog: its colour and appearance. */
    private void editSurface(Surface s) {
        JButton color = PyroGuiUtil.colorButton(s.getColor());
        MaterialBtn appearance = new MaterialBtn(true);
        appearance.setMaterial(s.getAppearance());
        JPanel pnl = new JPanel();
        new GridBagHelper(pnl, true).addRow(Intl.intl("Color:"), color, Intl.intl("Appearance:"), appearance);
        guiDialog dlg = new guiDialog(d_mainFrame, s.getName());
        dlg.setContent(pnl);
        if (dlg.doModal() == guiDialog.OK)
            setSurface(s, color.getBackground(), appearance.getMaterial());
    }

    /** The surface dialog's OK: sets what changed in one undoable task. */
    void setSurface(Surface s, Color color, Material appearance) {
        Color oldColor = s.getColor();
        Material oldAppearance = s.getAppearance();
        // The appearance is compared by identity and the colour with equals; when neither changed,
        // no task is recorded. The old values are captured before exec so undo restores both of
        // them.
        if (!color.equals(oldColor) || appearance != oldAppearance)
            d_model.getTaskManager().exec(new AUndoableTask() {
                @Override public void run() { s.setColor(color); s.setAppearance(appearance); }
                @Override public void undo() { s.setColor(oldColor); s.setAppearance(oldAppearance); }
            }, Intl.intl("Edit Surface"));
    }

    /** The device dialog: a new device of the type (device null) or the device itself. */
    private void editDevice(Class<? extends IDevice> type, IDevice device) {
        new eltabex.gui.devices.DeviceDlg(d_mainFrame, d_model, type, device).edit();
    }

    /** Creates and shows the main window (on the Swing thread). */
    public void showMainFrame() {
        // d_mainFrame is assigned before the window shows, so getMainFrame returns null until this
        // runs.
        d_mainFrame = createMainFrame();
        d_mainFrame.setVisible(true);
    }

    public static void main(String[] args) {
        EltaBex app = new EltaBex(new PyroMod());
        // The extension test ignores case, so "RUN.FDS" counts as an FDS file. Any other argument
        // is opened as a model before the window exists, so the window is built on it.
        if (args.length > 0 && !args[0].toLowerCase().endsWith(".fds"))
            app.openModel(new File(args[0]));
        if (!GraphicsEnvironment.isHeadless())
            SwingUtilities.invokeLater(app::showMainFrame);
        if (args.length > 0 && args[0].toLowerCase().endsWith(".fds")) // after the window shows, for the report's dialog
            SwingUtilities.invokeLater(() -> eltabex.io.fds.v6.FDSImporter.run(new File(args[0]), app));
    }
}
