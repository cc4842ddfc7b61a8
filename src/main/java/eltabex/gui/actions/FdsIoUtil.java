package eltabex.gui.actions;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.gui.CancelledException;
import eltabex.io.fds.FDSRenderer;

/** Files of an FDS run and the checks made before it. */
public final class FdsIoUtil {
    private static final Logger LOGGER = Logger.getLogger(FdsIoUtil.class.getName());

    /** Endings of the files an FDS run writes beside its input, after the CHID. */
    public static final String[] OUTPUT_SUFFIXES = { ".out", ".smv", ".end", "_hrr.csv", "_devc.csv", "_ctrl.csv" };

    private FdsIoUtil() {
    }

    /** The .fds file beside the model file, with the model file's base name. */
    public static File getDefaultFDSInputFile(PyroMod mod, File pyroFile) {
        // A name starting with its only dot (".pyro") keeps the whole name, because only dot > 0
        // counts as an extension: "room.pyro" gives "room.fds", ".pyro" gives ".pyro.fds".
        File f = pyroFile.getAbsoluteFile();
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return new File(f.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".fds");
    }

    /** The input file first, then the output files a run of it overwrites. */
    public static File[] getFDSFiles(File fdsFile) throws CancelledException {
        // A null file is reported as a cancellation, so callers handle "no file chosen" on their
        // cancel path.
        if (fdsFile == null)
            throw new CancelledException();
        File in = fdsFile.getAbsoluteFile();
        EltaBex app = EltaBex.getApp();
        // With no app or no model, a null scenario is passed to generateChid.
        String scenario = app == null || app.getMediator() == null ? null
                : FDSRenderer.getDefaultScenarioNameForChid(app.getMediator().getScenarios());
        String chid = FDSRenderer.generateChid(in.getName(), scenario);
        List<File> files = new ArrayList<>();
        // Index 0 is always the input file; the output files follow in OUTPUT_SUFFIXES order, all
        // in the input's folder.
        files.add(in);
        for (String s : OUTPUT_SUFFIXES)
            files.add(new File(in.getParentFile(), chid + s));
        return files.toArray(new File[0]);
    }

    /** The checks run before FDS runs. */
    public static List<ARunFDSValidation> getValidations(EltaBex app, PyroMod mod) {
        return Arrays.asList(new VentCollapseValidation(app, mod));
    }

    /**
     * Runs the validations. For each one that finds issues the user is prompted: OK selects the objects
     * and stops the run (false), Cancel ignores them. Without a window issues are only logged.
     */
    public static boolean validateModel(EltaBex app, PyroMod mod, FDSRenderer.RENDER_ORIGIN origin) {
        for (ARunFDSValidation v : getValidations(app, mod)) {
            Collection<IPyroObject> issues = v.validateModel();
            if (issues == null || issues.isEmpty())
                continue;
            // With no window to prompt in, issues are only logged and never stop the run.
            if (GraphicsEnvironment.isHeadless() || app == null || app.getMainFrame() == null) {
                LOGGER.warning(v.getValidationDescription() + ": " + issues.size() + " " + issues);
                continue;
            }
            // A holder the prompt lambda can write on the event thread. It starts as CANCEL.
            AtomicInteger answer = new AtomicInteger(Prompt.CANCEL);
            Runnable ask = () -> answer.set(v.getPrompt(app.getActiveFrame(), issues.size()).doModal());
            try {
                // invokeAndWait throws when called on the event dispatch thread, so there the
                // prompt runs directly.
                if (SwingUtilities.isEventDispatchThread())
                    ask.run();
                else
                    SwingUtilities.invokeAndWait(ask);
            }
            catch (Exception e) {
                // If the prompt cannot be shown or the wait is interrupted, the run stops.
                LOGGER.warning(e.toString());
                return false;
            }
            // OK stops at the first validation with issues. Cancel goes on to the next validation.
            if (answer.get() == Prompt.OK) {
                mod.getSelectionModel().setSelected(issues);
                return false;
            }
        }
        return true;
    }
}
