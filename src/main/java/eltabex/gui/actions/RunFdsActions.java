package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.FDSClusterOptions;
import eltabex.domain.FDSRun;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.SimParams;
import eltabex.gui.CancelledException;
import eltabex.gui.CloudFDSDlg;
import eltabex.gui.ClusterFDSDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PyroGuiUtil;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.io.fds.FDSRenderer;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiAction;
import thunderheadeng.io.CopyFile;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.theTimer;

/**
 *
 * Actions that write the FDS input file and run FDS locally, in parallel,
 * on a cluster or in the cloud.
 *
 */
public class RunFdsActions {
    private static final Logger LOGGER = Logger.getLogger(RunFdsActions.class.getName());

    /**
     * Each action is a single shared instance, so d_outFile and the cluster hosts hold the values
     * from the most recent invocation of that action.
     */
    public static final RunFDSAction RUN_FDS_ACTION = new RunFDSAction();
    public static final ResumeFDSAction RESUME_FDS_ACTION = new ResumeFDSAction();

    public static final RunFDSmpiAction RUN_FDS_MPI_ACTION = new RunFDSmpiAction();
    public static final ResumeFDSmpiAction RESUME_FDS_MPI_ACTION = new ResumeFDSmpiAction();

    public static final RunFDSClusterAction RUN_FDS_CLUSTER_ACTION = new RunFDSClusterAction();
    public static final ResumeFDSClusterAction RESUME_FDS_CLUSTER_ACTION = new ResumeFDSClusterAction();

    public static final RunFDSCloudAction RUN_FDS_CLOUD_ACTION = new RunFDSCloudAction();


    /**
     * Abstract superclass of all FDS-running actions
     *
     */
    public static abstract class ARunFDSAction extends guiAction implements Runnable {
        private static final long serialVersionUID = -6295012538846486394L;

        /** Mode of operation for this action */
        private final FDSRun.Mode d_mode;

        /**
         * The last output file identified by this action
         */
        protected File d_outFile;

        /**
         * @param name name of the action shown in the user interface
         * @param icon icon of the action
         * @param mode mode of the FDS run
         */
        public ARunFDSAction(String name, Icon icon, FDSRun.Mode mode) {
            super(name, icon);
            // The tooltip is set to the action's display name.
            putValue(SHORT_DESCRIPTION, this.getName());
            d_mode = mode;
        }

        public File getFdsInputFile(File pyroFile, PyroMod pyMod) {
            return FdsIoUtil.getDefaultFDSInputFile(pyMod, pyroFile);
        }

        /**
         * Returns the FDS files that will be written; the first one is the FDS input file
         * @param pyroFile the file associated with the model
         * @return a list of files associated with the model
         * @throws CancelledException if the user cancels
         */
        protected File[] getFilesToWrite(File pyroFile) throws CancelledException {
            return FdsIoUtil.getFDSFiles(getFdsInputFile(pyroFile, EltaBex.getApp().getMediator()));
        }

        /**
         * Allows subclasses to modify the model once a file has been identified
         * @param model the model to be modified
         * @throws CancelledException if the action should not be performed
         */
        protected void makeModelChanges(PyroMod model) throws CancelledException {
            // do nothing by default
        }

        /**
         * Allows subclasses to choose to omit the overwrite warning
         * @return whether to show the file overwrite warning
         */
        protected boolean showOverwriteWarn() {
            return true;
        }

        /**
         * Asks the user whether existing output may be overwritten.
         * @throws CancelledException if the action is cancelled
         */
        private void getOverwriteWarning(File pyroFile, File[] files, EltaBex app) throws CancelledException {
            List<File> existingFiles = new ArrayList<File>();
            // Only the text before the first dot counts toward the 50-character check. For
            // "building.v2.pyro", 8 characters are checked.
            String fileName = pyroFile.getName().split("\\.")[0];
            String message = "";
            if (fileName.length() > 50) {
                message = Intl.intl(String.format(
                    "Warning: Your filename is longer than %1$d characters.\n" +
                    "Differences in filename past the %1$dth character will be dropped in the CHID parameter.\n" +
                    "This may result in overwriting of existing data if the first %1$d characters are the same " +
                    "as existing output data filenames.\n\n", 50));
            }
            for (File file : files) {
                if (file.exists()) {
                    existingFiles.add(file);
                }
            }

            // The long-name warning is only shown as part of this dialog, so it appears only when
            // output already exists and the subclass allows the warning.
            if (!existingFiles.isEmpty() && showOverwriteWarn()) {
                message = message.concat(String.format(Intl.intl
                    ("Output already exists in %s.%nWould you like to overwrite and continue?"),
                    files[0].getParent()));
                int option = JOptionPane.showConfirmDialog(app.getActiveFrame(), message,
                    Intl.intl("Overwrite Output?"), JOptionPane.YES_NO_OPTION);
                // Closing the dialog counts as a refusal, just like "No".
                if (option != JOptionPane.YES_OPTION) {
                    throw new CancelledException();
                }
            }
        }

        /**
         * This action is performed in two pieces: "prepare" and "run".
         * Preparing determines the output files, records the run in the model and
         * writes a zipped copy of the EltaBex model into the FDS output directory,
         * so the settings used for the simulation are kept with its output.
         *
         * After that, the run is started on a second thread.
         *
         * If EltaBex should prompt for a file on the next save ({@link EltaBex#getPromptOnNextSave()}),
         * the project file will be saved to the chosen name.
         */
        private void prepare() throws IOException, CancelledException {

            EltaBex app = EltaBex.getApp();

            File pyroFile = null;
            // Prompt and save file if requested:
            if (app.getPromptOnNextSave()) {
                pyroFile = app.promptSaveFile();
                if (pyroFile == null) {
                    throw new CancelledException();
                }
            }
            else {
                pyroFile = new File(app.getFilename());
            }

            File[] files = getFilesToWrite(pyroFile);
            getOverwriteWarning(pyroFile, files, app);
            // getFilesToWrite puts the FDS input file first, and every run() writes to it.
            d_outFile = files[0];

            // try to create the parent directory, if it does not exist.
            File parentDir = d_outFile.getParentFile();
            // The directory is checked first, because mkdirs returns false for a directory that
            // already exists. mkdirs also creates any missing intermediate directories.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                JOptionPane.showMessageDialog(app.getActiveFrame(),
                        String.format(Intl.intl("Could not create directory, \"%s\"."), parentDir.getAbsolutePath()),
                        Intl.intl("Error"), JOptionPane.ERROR_MESSAGE);
                throw new CancelledException();
            }

            // The run is only named when the output file differs from the default FDS input
            // location. Writing to the default location records a run with a null filename.
            String runFilename = FilenameManager.equal(d_outFile, FdsIoUtil.getDefaultFDSInputFile(app.getMediator(), pyroFile)) ?
                    null /* do not create named run */ :
                    d_outFile.getAbsolutePath();

            FDSRun run = new FDSRun(d_mode, runFilename);
            // The run record and any subclass changes are applied while model updates are paused.
            // Observers see them only after resumeUpdates.
            app.getMediator().pauseUpdates();
            app.getMediator().setLastFDSRun(run);

            makeModelChanges(app.getMediator());

            app.getMediator().resumeUpdates();

            // if the user should be prompted on save, do it.
            if (app.getPromptOnNextSave()) {
                if (!app.doSave(pyroFile)) {
                    // the user cancelled, so we're done here.
                    throw new CancelledException();
                }
            }
            theTimer timer = new theTimer();

            // create a eltabex model and copy it to disk so that there's a record
            // of the settings used to run the FDS simulation in the directory.
            File outputPyroFile = new File(d_outFile.getParentFile(), pyroFile.getName());

            // determine whether we should save before running FDS
            final int zipLevel = 0;
            boolean autosave = PyroPrefs.getBoolean(PyroPrefs.AUTOSAVE_ON_RUN_FDS);
            // With autosave, the project file is saved and then copied into the output directory.
            // Without it, the in-memory model is serialized straight into the zip and the project
            // file on disk is left unchanged.
            if (autosave) {
                // autosave before running FDS
                if (!app.saveIfModified()) {
                    throw new CancelledException();
                }
                try {
                    CopyFile.copyAndZipFileStream(pyroFile,
                            new File(outputPyroFile.getAbsolutePath() + ".zip"),
                            zipLevel);
                }
                catch (IOException e) {
                    Actions.showIOException(e, Intl.intl("Could not copy EltaBex file to FDS output directory."));
                    throw new CancelledException();
                }
            }
            else {
                // we don't autosave to the main model, but we should write a copy of the model out
                // to the fds output directory before running the simulation.
                try(FileOutputStream fos = new FileOutputStream(outputPyroFile + ".zip")) {
                    try(ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                        zos.setLevel(zipLevel);
                        // The single entry inside the zip carries the plain project file name, and
                        // the archive is named with ".zip" appended.
                        zos.putNextEntry(new ZipEntry(outputPyroFile.getName()));
                        try(ObjectOutputStream oos = new EltaBexObjectOutputStream(zos)) {
                            EltaBex.getApp().writeModel(EltaBex.getApp().getMediator(), oos);
                        }
                    }
                }
                catch (IOException e) {
                    Actions.showIOException(e, Intl.intl("Could not write EltaBex file to FDS output directory."));
                    throw new CancelledException();
                }
            }
            // timer.curr() is formatted as seconds. The time covers copying or writing the model
            // into the output directory, and includes the autosave when that is enabled.
            LOGGER.log(Level.INFO, String.format("Saved file in %g s", timer.curr()));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                this.prepare();
            }
            catch (CancelledException e) {
                // operation cancelled, do nothing
                return;
            }
            catch (Exception e) {
                // Any other failure is reported once and the run thread is never started.
                e.printStackTrace();
                EltaBex.getApp().error(Intl.intl("Unknown Error"),
                        String.format("%s: %s", Intl.intl("Message:"), e.getLocalizedMessage()));
                return;
            }
            // start the run on a new thread if everything succeeded
            new Thread(this).start();
        }
    }


    /**
     * Runs FDS as a single process.
     */
    private static class RunFDSAction extends ARunFDSAction {
        private static final long serialVersionUID = 6124293910171361477L;

        public RunFDSAction() {
            super(Intl.intl("Run FDS")+"...", PyroGuiUtil.loadEltaBexIcon("run16.png"), FDSRun.Mode.SINGLE);
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            if (!FdsIoUtil.validateModel(app, pyMod, FDSRenderer.RENDER_ORIGIN.RUN_FDS)) { return; }

            File inputFile = d_outFile; // file will be overwritten
            // d_outFile is null until a prepare step on this shared instance has completed. A
            // false result from writeFDSFile means the write was cancelled.
            if (inputFile == null || !app.writeFDSFile(inputFile, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS)) { return; }  // cancelled

            FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("FDS Simulation") + " - " + inputFile.getName(),
                    inputFile.getAbsolutePath());
            SimParams.OpenMp ompInput = pyMod.getSimParams().getOpenMp();

            // A single FDS process is started, using the non-MPI OpenMP thread settings.
            runner.startFDSmpi(1, GridProcessUtil.PROC_COUNT.ONE_PROC,
                    new FDSRunMonitor.OpenMpOptions(ompInput.getOmpNumThreadsFlag(),
                            ompInput.getOmpNumThreads(), ompInput.getOmpStacksizeFlag(),
                            ompInput.getOmpStacksize()));
        }
    }


    private static class RunFDSmpiAction extends ARunFDSAction {
        private static final long serialVersionUID = -7891598376681965087L;

        public RunFDSmpiAction() {
            super(Intl.intl("Run FDS Parallel") + "...", PyroGuiUtil.loadEltaBexIcon("runparallel16.png"),
                    FDSRun.Mode.PARALLEL);
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            if (!FdsIoUtil.validateModel(app, pyMod, FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI)) { return; }

            GridProcessUtil.PROC_COUNT processRule = GridProcessUtil.getProcCountForString(PyroPrefs.getString(PyroPrefs.PREF_MPI_PROC_COUNT));

            GridList meshMgr = pyMod.getGridManager();
            // Only enabled grids are counted. This count is the process count passed to the MPI
            // runner together with the process-count rule from preferences.
            int enabledGrids = (int) meshMgr.flatten().stream().filter(g -> g.isEnabled()).count();

            File inputFile = d_outFile; // output will be overwritten
            if (inputFile == null || !EltaBex.getApp().writeFDSFile(inputFile, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI)) { return; }  // cancelled

            FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("FDS Parallel") + " - " + inputFile.getName(),
                    inputFile.getAbsolutePath());
            SimParams.OpenMp ompInput = pyMod.getSimParams().getOpenMp();
            // The parallel run uses the MPI-specific OpenMP thread count, not the single-process
            // one.
            runner.startFDSmpi(enabledGrids, processRule, new FDSRunMonitor.OpenMpOptions(
                    ompInput.getOmpNumThreadsMPIFlag(), ompInput.getOmpNumThreadsMPI(),
                    ompInput.getOmpStacksizeFlag(), ompInput.getOmpStacksize()
            ));
        }
    }


    /**
     * Runs FDS on a cluster of hosts chosen by the user.
     */
    private static class RunFDSClusterAction extends ARunFDSAction {
        private static final long serialVersionUID = -5511615526467851768L;

        private Map<String, Integer> d_hosts;

        public RunFDSClusterAction() {
            super(Intl.intl("Run FDS Cluster..."), PyroGuiUtil.loadEltaBexIcon("runcluster.png"), FDSRun.Mode.CLUSTER);
        }

        /**
         * Acquire the list of enabled grids
         *
         * @param model from which to retrieve grids
         * @return an enabled list of grids
         */
        private List<Grid> getActiveGrids(PyroMod model) {
            Collection<Grid> grids = model.getGridManager().flatten(new Predicate<Grid>() {
                @Override
                public boolean test(Grid o) {
                    return o.isEnabled();
                }
            });

            return new ArrayList<>(grids);
        }

        @Override
        public File getFdsInputFile(File pyroFile, PyroMod pyMod) {
            FDSClusterOptions options = pyMod.getClusterOptions();
            if (options != null) {
                return new File(options.lastFDSLocation);
            }
            else {
                return pyMod.getLastFDSRun().fdsFilepath != null ? new File(pyMod.getLastFDSRun().fdsFilepath) :
                    FdsIoUtil.getDefaultFDSInputFile(pyMod, pyroFile);
            }
        }


        @Override
        protected File[] getFilesToWrite(File pyroFile) throws CancelledException {
            EltaBex app = EltaBex.getApp();
            PyroMod pyMod = app.getMediator();

            List<Grid> gridsList = getActiveGrids(pyMod);

            // The dialog is given the enabled grids, the proposed input file and any previously
            // stored hosts as starting values.
            ClusterFDSDlg dlg = new ClusterFDSDlg(app.getMainFrame(), gridsList, pyMod);
            File fdsFile = getFdsInputFile(pyroFile, pyMod);
            dlg.setFDSFile(fdsFile);

            FDSClusterOptions options = pyMod.getClusterOptions();
            if (options != null) {
                dlg.setHosts(options.hosts);
            }

            if (dlg.doModal() != ClusterFDSDlg.OK) { throw new CancelledException(); }

            // The chosen hosts are kept on this instance so that makeModelChanges and run() can
            // use them after the dialog closes.
            d_hosts = dlg.getHosts();
            // The dialog's output file may differ from the proposed one and becomes the FDS input
            // file.
            return FdsIoUtil.getFDSFiles(dlg.getOutFile());
        }

        /**
         * Store cluster configuration to model
         *
         * @param model Model to which changes should be made
         * @throws CancelledException if changes should not be made
         */
        @Override
        protected void makeModelChanges(PyroMod model) throws CancelledException {
            // The old options object is removed as an observer before it is replaced, so only the
            // current options receive model events.
            if (model.getClusterOptions() != null) {
                model.getEvents().removeObserver(model.getClusterOptions());
            }
            // d_outFile is already set by prepare when this is called, so the stored location is
            // the file actually being written.
            FDSClusterOptions opt = new FDSClusterOptions(d_outFile.getAbsolutePath(), d_hosts);
            model.getEvents().addObserver(opt);
            model.setClusterOptions(opt);
        }

        /**
         * Returns a new set of hosts with the number of processors
         * limited such that at most one process is spawned per grid
         *
         * @param hosts hosts before being limited
         * @return a new host configuration
         */
        private Map<String, Integer> limitHosts(Map<String, Integer> hosts) {
            EltaBex app = EltaBex.getApp();
            List<Grid> grids = getActiveGrids(app.getMediator());

            // Grids are handed out to hosts in the map's iteration order, and the LinkedHashMap
            // keeps that order in the result. For example, with 5 enabled grids and hosts {a=4,
            // b=4, c=2}, the result is {a=4, b=1} and c is left out. Hosts whose count comes out
            // as 0 are skipped, so with no enabled grids the result is empty.
            Map<String, Integer> result = new LinkedHashMap<>(hosts.size());

            int remaining = grids.size();
            for (Map.Entry<String, Integer> entry : hosts.entrySet()) {
                // A host never gets more processes than there are grids left to assign.
                int count = Math.min(remaining, entry.getValue());
                if (count == 0) { continue; }
                result.put(entry.getKey(), count);
                remaining -= count;
                // Stop once every grid has a process, so later hosts are never added.
                if (remaining == 0) { break; }
            }

            return result;
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            // In the cluster and cloud runs, the FDS file is written before the model is
            // validated, whereas the local runs validate first.
            if (!EltaBex.getApp().writeFDSFile(d_outFile, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS_CLUSTER)) {
                JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("Unable to write FDS file."));
                return;
            }

            File simulatorExe = new File(PyroPrefs.getFDSLocation());
            PyroMod pyMod = app.getMediator();
            // At least 1 is passed to the cluster runner even when no grid is enabled. limitHosts
            // still uses the real count.
            int numGrids = Math.max(1, getActiveGrids(pyMod).size());

            if (!FdsIoUtil.validateModel(app, pyMod, FDSRenderer.RENDER_ORIGIN.RUN_FDS_CLUSTER)) { return; }

            FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("FDS Cluster") + " - " + d_outFile.getName(),
                    d_outFile.getAbsolutePath());
            SimParams.OpenMp ompInput = pyMod.getSimParams().getOpenMp();
            FDSRunMonitor.OpenMpOptions omp = new FDSRunMonitor.OpenMpOptions(ompInput.getOmpNumThreadsMPIFlag(),
                    ompInput.getOmpNumThreadsMPI(), ompInput.getOmpStacksizeFlag(),
                    ompInput.getOmpStacksize()
            );
            // The hosts are trimmed just before launch. The full host map chosen in the dialog
            // stays in the stored cluster options.
            runner.startClusterFDS(limitHosts(d_hosts), numGrids, simulatorExe, omp);
        }
    }


    /**
     * Action subclass to resume an FDS simulation
     *
     * <p>
     * Sets the resume flag of the model and then runs FDS.
     */
    private static class ResumeFDSAction extends RunFDSAction {
        private static final long serialVersionUID = -6901847619976469970L;

        // The icon is not set, so no image is shown
        private final static ImageIcon ICON = null;

        public ResumeFDSAction() {
            // NAME and SMALL_ICON replace the values set by the superclass constructor. Setting
            // the icon to null removes the run icon from this action.
            putValue(NAME, Intl.intl("Resume FDS..."));
            putValue(SMALL_ICON, ICON);
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            SimParams simParams = pyMod.getSimParams();
            SimParams.Misc misc = simParams.getMisc();
            // The resume flag is set on the shared simulation parameters so that the FDS file
            // written by super.run() requests a resume.
            misc.setResume(true);

            // The flag is always cleared, even if the run throws, so later normal runs do not
            // write a resume request.
            try { super.run(); } finally { misc.setResume(false); }
        }

        @Override
        // resuming continues existing output, so no overwrite warning is shown
        protected boolean showOverwriteWarn(){
            return false;
        }
    }

    /**
     * Action subclass to resume an FDS simulation with MPI enabled.
     *
     */
    private static class ResumeFDSmpiAction extends RunFDSmpiAction {
        private static final long serialVersionUID = 9184979190758384730L;

        private final static ImageIcon ICON = null;

        public ResumeFDSmpiAction() {
            putValue(NAME, Intl.intl("Resume FDS Parallel..."));
            putValue(SMALL_ICON, ICON);
        }

        /**
         * Sets the resume flag of the model and runs FDS in parallel
         */
        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            SimParams simParams = pyMod.getSimParams();
            SimParams.Misc misc = simParams.getMisc();
            // The flag is set only for the duration of super.run() and is reset in the finally
            // block, even after a failure.
            misc.setResume(true);

            try { super.run(); } finally { misc.setResume(false); }
        }

        @Override
        // resuming continues existing output, so no overwrite warning is shown
        protected boolean showOverwriteWarn(){
            return false;
        }
    }

    /**
     * Action subclass to resume an FDS simulation on a cluster
     */
    private static class ResumeFDSClusterAction extends RunFDSClusterAction {
        private static final long serialVersionUID = 1834321905800219436L;

        private final static ImageIcon ICON = null;

        public ResumeFDSClusterAction() {
            putValue(NAME, Intl.intl("Resume FDS Cluster..."));
            putValue(SMALL_ICON, ICON);
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            SimParams simParams = pyMod.getSimParams();
            SimParams.Misc misc = simParams.getMisc();
            // Cluster resume writes its FDS file inside super.run(), so the flag is in place for
            // that write and is cleared afterwards.
            misc.setResume(true);

            try { super.run(); } finally { misc.setResume(false); }
        }

        @Override
        // resuming continues existing output, so no overwrite warning is shown
        protected boolean showOverwriteWarn(){
            return false;
        }
    }


    /**
     *
     * Expected behavior:
     *   - Handle selection of run parameters
     *   - upload input FDS and EltaBex files to compute cluster associated with run parameters
     *   - Display error messages if tasks fail
     *
     */
    private static class RunFDSCloudAction extends ARunFDSAction {
        private static final long serialVersionUID = 1L;

        public RunFDSCloudAction() {
            super(Intl.intl("Run FDS Cloud")+"...", PyroGuiUtil.loadEltaBexIcon("run16.png"), FDSRun.Mode.CLOUD);
        }

        /**
         * Return the File object for the .pyrogeom file
         * @param outfile the fds input file object
         * @param pyMod the PyroMod
         * @return pyrogeom file
         */
        private File getPyroGeomFile(File outfile, PyroMod pyMod) {
            // The geometry and floors files are named after the CHID generated from the input file
            // name and the default scenario, and are placed next to the input file.
            String chid = FDSRenderer.generateChid(
                  outfile.getName(), FDSRenderer.getDefaultScenarioNameForChid(pyMod.getScenarios()));
            File fdsDir = outfile.getParentFile();

            return new File(fdsDir, chid + ".pyrogeom");
        }

        /**
         * Return the File object for the .pyrofloors file
         * @param outfile the fds input file object
         * @param pyMod the PyroMod
         * @return pyrofloors file
         */
        private File getPyroFloorsFile(File outfile, PyroMod pyMod) {
            String chid = FDSRenderer.generateChid(
                    outfile.getName(), FDSRenderer.getDefaultScenarioNameForChid(pyMod.getScenarios()));
            File fdsDir = outfile.getParentFile();

            return new File(fdsDir, chid + ".pyrofloors");
        }

        @Override
        public void run() {
            EltaBex app = (EltaBex) Application.getApp();
            PyroMod pyMod = app.getMediator();

            CloudFDSDlg dlg = new CloudFDSDlg(app.getMainFrame(), d_outFile);
            // Only an explicit cancel stops the run here. Any other dialog result continues.
            if (dlg.doModal() == CloudFDSDlg.CANCEL) {
                return; // cancelled by user
            }

            if (!EltaBex.getApp().writeFDSFile(d_outFile, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS_CLOUD)) {
                JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("Unable to write FDS file."));
                return;
            }

            if (!FdsIoUtil.validateModel(app, pyMod, FDSRenderer.RENDER_ORIGIN.RUN_FDS_CLOUD)) { return; }

            FDSRunMonitor runner = new FDSRunMonitor(Intl.intl("FDS Simulation") + " - " + d_outFile.getName(),
                    d_outFile.getAbsolutePath());
            runner.configureCloudFDSStatus();
            runner.setVisible(true);

            // Each failing step adds its rows to this panel, and the panel is shown in a message
            // dialog before returning.
            JPanel simStatus = new JPanel();
            GridBagHelper gbh = new GridBagHelper(simStatus);

            runner.println(Intl.intl("Setting run parameters"));
            // Cloud specific parameters
            CloudFDSDlg.CFD_FEA_Params params = dlg.getParams();
            // Name of the folder on the server
            String cfdFEAFolderName = CloudFDSUtil.getFolderName(d_outFile);

            // Uploads happen in order: input file, floors, geometry. The first failure stops the
            // run and the service is never started.
            runner.println(Intl.intl("Uploading FDS input file"));
            try {
                String uploadFolder = CloudFDSUtil.getUploadLocation(d_outFile, cfdFEAFolderName, params);
                CloudFDSUtil.uploadFile(uploadFolder, d_outFile);
            } catch (Exception e) {
                runner.println(Intl.intl("FDS input file failed to upload"));
                gbh.addRow(new Object[]{Intl.intl("FDS input file failed to upload")});
                gbh.addRow(new Object[]{e.getMessage()});
                JOptionPane.showMessageDialog(app.getMainFrame(), simStatus);
                return;
            }

            runner.println(Intl.intl("Uploading EltaBex files"));
            // EltaBex Floors
            try {
                File pyroFloors = getPyroFloorsFile(d_outFile, pyMod);
                String uploadFolder = CloudFDSUtil.getUploadLocation(pyroFloors, cfdFEAFolderName, params);
                CloudFDSUtil.uploadFile(uploadFolder, pyroFloors);
            } catch (Exception e) {
                runner.println(Intl.intl("EltaBex Floors failed to upload"));
                gbh.addRow(new Object[]{Intl.intl("EltaBex Floors failed to upload")});
                gbh.addRow(new Object[]{e.getMessage()});
                JOptionPane.showMessageDialog(app.getMainFrame(), simStatus);
                return;
            }

            // EltaBex geometry
            try {
                File pyroGeom = getPyroGeomFile(d_outFile, pyMod);
                String uploadFolder = CloudFDSUtil.getUploadLocation(pyroGeom, cfdFEAFolderName, params);
                CloudFDSUtil.uploadFile(uploadFolder, pyroGeom);
            } catch (Exception e) {
                runner.println(Intl.intl("EltaBex Geometry failed to upload"));
                gbh.addRow(new Object[]{Intl.intl("EltaBex Geometry failed to upload")});
                gbh.addRow(new Object[]{e.getMessage()});
                JOptionPane.showMessageDialog(app.getMainFrame(), simStatus);
                return;
            }

            runner.println(Intl.intl("Starting service"));
            try {
                HttpResponse simResponse = CloudFDSUtil.startSim(cfdFEAFolderName, params);
                int statusCode = simResponse.getStatusLine().getStatusCode();

                // Any status other than 200 is treated as a failure to start, and the status line
                // is shown to the user.
                if (statusCode != HttpStatus.SC_OK) {
                    runner.println(Intl.intl("Simulation failed to start"));
                    gbh.addRow(new Object[]{Intl.intl("Simulation failed to start")});
                    gbh.addRow(new Object[]{simResponse.getStatusLine().toString()});
                    JOptionPane.showMessageDialog(app.getMainFrame(), simStatus);
                    return;
                }

                // A successful response body is read as the numeric simulation id. Integer.decode
                // also accepts hex with a 0x or # prefix and octal with a leading 0.
                int id = Integer.decode(EntityUtils.toString(simResponse.getEntity()));
                String simulationLink = String.format("https://cloud.cfdfeaservice.it/en/simulation/view/%1$d", id);

                runner.println(String.format(Intl.intl(
                        "Simulation %1$d started, for simulation status visit:\n" + simulationLink + "\n"
                        + "Simulation will continue after closing this window or EltaBex."), id));
                runner.setCloudFDSStatus(String.format("<a href=%1$s>%1$s</a>", simulationLink));
                // Both stop actions use the same parameters and id and differ only in the boolean
                // passed to stopSim.
                runner.configureCloudFDSActions(evt -> CloudFDSUtil.stopSim(params, id, true), evt -> CloudFDSUtil.stopSim(params, id, false));
            } catch (IOException e) {
                // Only IOException is handled here, and in that case no status line is shown.
                runner.println(Intl.intl("Simulation failed to start"));
                gbh.addRow(new Object[]{Intl.intl("Simulation failed to start")});
                JOptionPane.showMessageDialog(app.getMainFrame(), simStatus);
            }
        }
    }
}
