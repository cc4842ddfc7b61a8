/*
 * Exercises how FDS runs are launched. Resuming writes a restart input and a zip copy of the
 * model, then runs the executable named by a system property; a cluster run counts only enabled
 * grids; vents that collapse on the grid are reported; the process-count setting picks a plain or
 * mpiexec command; and input and output file names derive from the model file.
 */
package eltabex.gui.actions;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point2d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.Grid;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.geom.Vent;
import eltabex.gui.FDSRunMonitor;

import thunderheadeng.geometry.AABox;

public class RunFdsActionsTest {
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();

    private static Vent vent(PyroMod m, String name, double maxX) {
        Vent v = new Vent(name, new Vent.VentGeom(2, 0, new Point2d(0.2, 0.2), new Point2d(maxX, 0.6)),
            m.getSurfaceMgr().get(PredefSurf.OPEN));
        m.getObstructions().add(v);
        return v;
    }

    @Test public void resumeFdsWritesRestartInputAndModelCopyThenRunsFds() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        app.getMediator().getGridManager().add(new Grid("M", new AABox(0, 0, 0, 1, 1, 1), new int[] { 2, 2, 2 }));
        File dir = d_tmp.getRoot(), model = new File(dir, "room.ebx"), out = new File(dir, "room.out");
        // Saving first gives the run a model path, from which room.fds, room.out and the other
        // room files are named.
        assertTrue(app.doSave(model));
        // The run uses the executable under stubs/fds; the property is cleared in finally even if
        // the action throws.
        System.setProperty(PyroPrefs.FDS_LOCATION, new File("stubs/fds/fds").getAbsolutePath());
        try {
            ((RunFdsActions.ARunFDSAction)RunFdsActions.RESUME_FDS_ACTION).actionPerformed(null);
            // Waits up to ten seconds (100 polls of 100 ms) for the output file to contain STOP.
            for (int n = 0; n < 100 && !(out.exists() && Files.readString(out.toPath()).contains("STOP")); n++)
                Thread.sleep(100);
        } finally {
            System.clearProperty(PyroPrefs.FDS_LOCATION);
        }
        // Resuming adds RESTART=.TRUE. to the written input.
        assertTrue(Files.readString(new File(dir, "room.fds").toPath()).contains("&MISC RESTART=.TRUE. /"));
        // The resume flag is cleared only after the run, so this polls up to five seconds for it.
        for (int n = 0; n < 50 && app.getMediator().getSimParams().getMisc().isResume(); n++)
            Thread.sleep(100);
        assertFalse("the resume flag is one run's", app.getMediator().getSimParams().getMisc().isResume());
        assertTrue(new File(dir, "room.ebx.zip").isFile());
        assertTrue(new File(dir, "room.pyrogeom").isFile() && new File(dir, "room.pyrofloors").isFile());
        assertTrue(Files.readString(out.toPath()).contains("CHID: room"));
        assertNull(app.getMediator().getLastFDSRun().fdsFilepath);
    }

    @Test public void clusterRunCountsOnlyEnabledGrids() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        for (String n : new String[] { "A", "B" }) {
            Grid g = new Grid(n, new AABox(0, 0, 0, 1, 1, 1), new int[] { 2, 2, 2 });
            // Both grids are disabled, so none counts toward the process total.
            g.setEnabled(false);
            app.getMediator().getGridManager().add(g);
        }
        RunFdsActions.ARunFDSAction a = RunFdsActions.RUN_FDS_CLUSTER_ACTION;
        a.d_outFile = new File(d_tmp.getRoot(), "c.fds");
        // The host map is private and set by reflection, so run() sees localhost with 2 slots.
        Field hosts = a.getClass().getDeclaredField("d_hosts");
        hosts.setAccessible(true);
        hosts.set(a, Map.of("localhost", 2));
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // System.out is swapped to capture the command line the action prints, and restored in
        // finally.
        System.setOut(new PrintStream(b, true));
        try {
            a.run();
        } finally {
            System.setOut(out);
        }
        // With no enabled grid the command still asks for 1 process.
        assertTrue(b.toString(), b.toString().startsWith(PyroPrefs.getMpiexecLocation() + " -n 1 "));
    }

    @Test public void ventsCollapsingOnTheGridAreFound() {
        EltaBex app = new EltaBex(new PyroMod());
        PyroMod m = app.getMediator();
        m.getGridManager().add(new Grid("M", new AABox(0, 0, 0, 1, 1, 1), new int[] { 10, 10, 10 }));
        Vent line = vent(m, "Line", 0.24);
        vent(m, "Wide", 0.6);
        assertEquals(Set.of(line), Set.copyOf(new VentCollapseValidation(app, m).validateModel()));
    }

    @Test public void processCountRuleChoosesFdsAloneOrMpiexec() {
        List<List<String>> cmds = new ArrayList<>();
        // Overriding start records each command instead of launching a process.
        FDSRunMonitor mon = new FDSRunMonitor("t", "/d/a.fds") {
            @Override protected void start(List<String> cmd, OpenMpOptions omp) { cmds.add(cmd); }
        };
        String mpi = PyroPrefs.getMpiexecLocation(), fds = PyroPrefs.getFDSLocation();
        // An empty string maps to ONE_PER_GRID, and that rule still gives 1 process for zero
        // grids.
        assertEquals(GridProcessUtil.PROC_COUNT.ONE_PER_GRID, GridProcessUtil.getProcCountForString(""));
        assertEquals(1, GridProcessUtil.getProcCount(GridProcessUtil.PROC_COUNT.ONE_PER_GRID, 0));
        mon.startFDSmpi(2, GridProcessUtil.getProcCountForString("per-grid"), null);
        mon.startFDSmpi(2, GridProcessUtil.getProcCountForString("one"), null);
        // Worked results: per-grid with 2 grids gives mpiexec -n 2; one runs fds alone; the
        // cluster run for 3 grids on localhost:2 gives -n 2 with the given fds path.
        mon.startClusterFDS(Map.of("localhost", 2), 3, new File("/x/fds"), null);
        assertEquals(Arrays.asList(Arrays.asList(mpi, "-n", "2", fds, "/d/a.fds"), Arrays.asList(fds, "/d/a.fds"),
            Arrays.asList(mpi, "-hosts", "localhost:2", "-n", "2", "/x/fds", "/d/a.fds")), cmds);
    }

    @Test public void inputFileBesideTheModelThenTheOutputsItsRunOverwrites() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        File dir = d_tmp.getRoot();
        // The input file sits beside the model with the same base name, space kept.
        File in = FdsIoUtil.getDefaultFDSInputFile(m, new File(dir, "my room.ebx"));
        assertEquals(new File(dir, "my room.fds"), in);
        File[] files = FdsIoUtil.getFDSFiles(in);
        assertEquals(in, files[0]);
        // Outputs replace the space with an underscore; the array holds the input, then one file
        // per OUTPUT_SUFFIXES entry.
        assertEquals(new File(dir, "my_room.out"), files[1]);
        assertEquals(1 + FdsIoUtil.OUTPUT_SUFFIXES.length, files.length);
    }
}
