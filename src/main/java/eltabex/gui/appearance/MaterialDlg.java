/*
 * Material picker dialog that supplies the generic material dialog with this application's
 * actions: creating, importing, removing and editing materials in the given database. Each change
 * runs as a task on the mediator's task manager under a localized label. Create and import collect
 * exceptions inside the task into a list, and the first collected one is shown after the exec
 * call. Image picking goes through the shared ImageBtnListener, and length, percentage and
 * unitless unit sources come from the unit system.
 */
package eltabex.gui.appearance;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.appearance.Material;
import eltabex.domain.appearance.MaterialDB;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.Actions;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.image.IImage;
import thunderheadeng.image.ImageManager;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.scene3d.geom.IAdvancedMaterial;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.scene3d.gui.materialdlg.AMaterialDialog;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.util.AOneTimeTask;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Task;

public class MaterialDlg extends AMaterialDialog<Material, MaterialDB> {
    private static final long serialVersionUID = 1L;

    public MaterialDlg(JFrame parent, String title,
                       MaterialDB texDB,
                       Material init, boolean includeNull) {
        super(parent, title,
              EltaBex.getApp().getMediator().getEvents(),
              Material.class,
              texDB,
              init,
              includeNull);
    }

    @Override
    protected void actionNew(ActionEvent e) {
        // A false from preSave aborts the action before any prompt.
        if (!preSave())
            return;
        final List<Exception> exceptions = new ArrayList<Exception>();
        final PyroMod mod = EltaBex.getApp().getMediator();
        Task op = new AOneTimeTask() {
            @Override
            public void run() {
                // The name prompt runs inside the task. Cancel returns null and ends the task with
                // no change, and an empty name becomes the localized "untitled".
                String name = JOptionPane.showInputDialog(
                        MaterialDlg.this,
                        Intl.intl("Enter material name:"));
                if (name == null)
                    return; // cancel
                try {
                    if (name.equals(""))
                        name = Intl.intl("untitled");

                    Material newMat = new Material(name, MaterialDlg.newAttrs(null));
                    // The order is: add to the database, import into it, then make it the dialog's
                    // choice. An exception at any step is collected and skips the remaining steps.
                    d_texDB.add(newMat);
                    d_texDB.importToDB(newMat);
                    setChoice(newMat);
                } catch (Exception exp) {
                    exceptions.add(exp);
                }
            }
        };
        mod.getTaskManager().exec(op, Intl.intl("Create New Materials"), 1);
        if (!exceptions.isEmpty()) {
            showException(exceptions.get(0),
                          Intl.intl("Error creating material."));
        }
    }

    @Override
    protected void actionImport(ActionEvent e) {
        if (!preSave())
            return;

        // The chooser uses the database's file filters and allows several files at once; anything
        // but approval ends the action.
        final guiFileChooser chooser =
                EltaBex.getApp().getFilenameManager().getFileChooser(
                        d_texDB.getFileFilters());

        chooser.setMultiSelectionEnabled(true);

        if (chooser.showOpenDialog(this) != guiFileChooser.APPROVE_OPTION)
            return;

        final File[] texfiles = chooser.getSelectedFiles();
        final List<Material> newMaterials = new ArrayList<Material>(texfiles.length);
        final List<Exception> exceptions = new ArrayList<Exception>();
        final PyroMod mod = EltaBex.getApp().getMediator();
        Task op = new AOneTimeTask() {
            @Override
            public void run() {
                try {
                    boolean selected = false;
                    // Each file becomes one material whose name is the first element of
                    // splitFilename on the file name, with its image as a repeated texture. An
                    // exception ends the loop, so files after a failing one are not imported,
                    // while earlier ones stay added.
                    for ( File texFile : texfiles ) {
                        // Create the image
                        IImage img = ImageManager.getImage(
                                texFile.getAbsolutePath(),
                                3,
                                0);

                        // Create the appearance information
                        String name =
                                FilenameManager.splitFilename(
                                        texFile.getName())[0];
                        Texture diffTex =
                                Texture.repeated(img, "uvset");

                        Material newMat = new Material(name, MaterialDlg.newAttrs(diffTex));
                        d_texDB.add(newMat);
                        d_texDB.importToDB(newMat);
                        newMaterials.add(newMat);

                        // Only the first imported material becomes the choice. Its file becomes
                        // the image listener's default, set later on the Swing event thread.
                        if (!selected) {
                            setChoice(newMat);
                            selected = true;
                            SwingUtilities.invokeLater(() ->
                                getImageBtnListener().setDefaultFile(texFile));
                        }
                    }
                } catch (Exception exp) {
                    exceptions.add(exp);
                }
            }
        };
        mod.getTaskManager().exec(op, Intl.intl("Import Appearances"), 1);
        if (!exceptions.isEmpty()) {
            showException(exceptions.get(0),
                          Intl.intl("Error importing material."));
        }
    }

    @Override
    protected void actionRemoveUnused(ActionEvent e) {
        // Determine what materials are unused:
        final PyroMod mod = EltaBex.getApp().getMediator();

        // Finding unused materials runs as an outer task, which execs the actual deletion as its
        // own nested task.
        Task op = new AOneTimeTask() {
            @Override
            public void run() {
                List<Material> unused = new ArrayList<Material>();

                Set<Material> inuse = mod.getInUseAppearances();

                // A material counts as unused only when it is not in the in-use set and the
                // appearance database reports it as local, so global entries are never offered for
                // deletion.
                Predicate<Material> filter =
                        Filters.reject(inuse).and(mat ->
                            mod.getAppearances().isLocal(mat));

                unused =
                        new ArrayList<Material>(mod.getAppearances().
                                flatten(Material.class, filter));

                // With nothing local and unused, only the warning is shown and nothing is deleted.
                if ( unused.isEmpty() ) {
                    JOptionPane.showMessageDialog(
                            MaterialDlg.this,
                            Intl.intl(
                                "All unused appearances are stored in " +
                                "the global database and will not be " +
                                "deleted."),
                            Intl.intl("Delete Warning"),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                // Remove all selected Materials.
                Task delTask = Actions.getDeleteTask(d_texDB.getDomain(),
                                                     unused);

                // Nothing is executed when getDeleteTask returns null.
                if (delTask == null)
                    return;

                mod.getTaskManager().exec(
                        delTask, Intl.intl("Remove Appearance"), 1);
            }
        };
        mod.getTaskManager().exec(op,
                                  Intl.intl("Remove unused appearances"),
                                  1);
    }

    @Override
    protected void actionRemove(ActionEvent e) {
        // With no current choice there is nothing to remove.
        if (d_choice == null)
            return;

        String id = d_choice.getName();

        // Permanent database entries need an explicit Yes in an HTML-formatted confirmation before
        // removal; any other answer stops here.
        if (d_texDB.isPermanent(d_choice)) {
            String msg =
                    String.format(
                        Intl.intl("Permanently remove database " +
                                  "appearance: %s?<br>" +
                                  "<b>NOTE:</b> This operation cannot " +
                                  "be undone."), id);
            msg = "<html>" + msg + "</html>";
            String title = Intl.intl("Remove Appearance?");
            int choice =
                    JOptionPane.showConfirmDialog(this,
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE);
            if (choice != JOptionPane.YES_OPTION)
                return;
        }

        Task delTask = Actions.getDeleteTask(d_texDB.getDomain(),
                                             Arrays.asList(d_choice));

        if (delTask == null)
            return;

        // For permanent entries, the delete task is wrapped in an AOneTimeTask that only calls its
        // run. This fits the confirmation's warning that the removal cannot be undone.
        if (d_texDB.isPermanent(d_choice)) {
            final Task undoableTsk = delTask;
            delTask = new AOneTimeTask() {
                @Override
                public void run() {
                    undoableTsk.run();
                }
            };
        }

        final PyroMod mod = EltaBex.getApp().getMediator();
        mod.getTaskManager().exec(
                delTask, Intl.intl("Remove Appearance"), 1);
    }

    @Override
    protected void commitMaterial(
            final IAdvancedMaterial entry, final IMatAttrs previewAttrs,
            final Component source) {
        final PyroMod mod = EltaBex.getApp().getMediator();
        Task op = new AOneTimeTask() {
            @Override
            public void run() {
                try {
                    // The preview attributes are merged over the stored ones for all attribute
                    // groups, set back on the entry and written to the material's file.
                    MatAttrs attrs = (MatAttrs)entry.getAttributes();
                    attrs = attrs.mergeWith(previewAttrs, IMatAttrs.ALL);
                    entry.setAttributes(attrs);
                    mod.getAppearances().updateFile((Material)entry);
                } catch (final IOException exp) {
                    // A failed file write is reported on the Swing event thread, attached to the
                    // component that requested the commit.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            PyroGuiUtil.showError(
                                    source, Intl.intl("Error"),
                                    Intl.intl("Error saving appearance to file."),
                                    exp);
                        }
                    });
                }
            }
        };
        mod.getTaskManager().exec(
                op, Intl.intl("Edit Appearance"), 1);
    }

    @Override
    protected ImageBtnListener getImageBtnListener() {
        // Returns the shared listener, so the remembered default image file carries over between
        // dialogs.
        return ImageBtnListener.INSTANCE;
    }

    @Override
    protected IUnitSrc getLengthUnit() {
        return UnitSystem.getSource(0);
    }

    @Override
    protected IUnitSrc getPercentageUnit() {
        return UnitSystem.getSource(84);
    }

    @Override
    protected IUnitSrc getUnitlessUnit() {
        return UnitSystem.getSource(28);
    }
}
