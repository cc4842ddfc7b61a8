package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.domain.GridProcessUtil;

/**
 * Runs FDS (alone, with mpiexec or on a cluster) on an input file and shows its output line by line.
 * Without a display nothing is shown: the lines go to standard output.
 */
public class FDSRunMonitor {

    /** OpenMP settings passed to FDS through the environment. */
    public static class OpenMpOptions {
        public final boolean numThreadsFlag;
        public final int numThreads;
        public final boolean stacksizeFlag;
        public final String stacksize;

        public OpenMpOptions(boolean numThreadsFlag, int numThreads, boolean stacksizeFlag, String stacksize) {
            this.numThreadsFlag = numThreadsFlag;
            this.numThreads = numThreads;
            this.stacksizeFlag = stacksizeFlag;
            this.stacksize = stacksize;
        }

        /** Sets OMP_NUM_THREADS and OMP_STACKSIZE where their flags are on. */
        public void apply(Map<String, String> env) {
            if (numThreadsFlag)
                env.put("OMP_NUM_THREADS", Integer.toString(numThreads));
            if (stacksizeFlag && stacksize != null && !stacksize.isEmpty())
                env.put("OMP_STACKSIZE", stacksize);
        }
    }

    private final String d_inputPath;
    private final StringBuilder d_text = new StringBuilder();
    private JFrame d_frame;
    private JTextArea d_area;
    private JEditorPane d_status;
    private JButton d_stopBtn;
    private JPanel d_btnPanel;
    private volatile Process d_process;
    private Thread d_reader;

    public FDSRunMonitor(String title, String inputPath) {
        d_inputPath = inputPath;
        if (GraphicsEnvironment.isHeadless())
            return;
        d_frame = new JFrame(title);
        d_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        d_area = new JTextArea();
        d_area.setEditable(false);
        d_status = new JEditorPane("text/html", "");
        d_status.setEditable(false);
        d_status.setVisible(false);
        d_status.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(e.getURL().toURI());
                }
                catch (Exception ex) {
                    println(ex.getLocalizedMessage());
                }
            }
        });
        d_stopBtn = new JButton(Intl.intl("Stop"));
        d_stopBtn.setEnabled(false);
        d_stopBtn.addActionListener(e -> stop());
        d_btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        d_btnPanel.add(d_stopBtn);
        JScrollPane scroll = new JScrollPane(d_area);
        scroll.setPreferredSize(new Dimension(700, 450));
        d_frame.add(d_status, BorderLayout.NORTH);
        d_frame.add(scroll, BorderLayout.CENTER);
        d_frame.add(d_btnPanel, BorderLayout.SOUTH);
        d_frame.pack();
    }

    public void setVisible(boolean visible) {
        if (d_frame != null)
            SwingUtilities.invokeLater(() -> d_frame.setVisible(visible));
    }

    /** Appends a line to the output. */
    public void println(String line) {
        synchronized (d_text) {
            d_text.append(line).append('\n');
        }
        if (d_area == null)
            System.out.println(line);
        else
            SwingUtilities.invokeLater(() -> d_area.append(line + "\n"));
    }

    /** All output so far. */
    public String getText() {
        synchronized (d_text) {
            return d_text.toString();
        }
    }

    /** Runs FDS alone for one process, else through mpiexec with one process per grid or one in all (rule). */
    public void startFDSmpi(int numGrids, GridProcessUtil.PROC_COUNT rule, OpenMpOptions omp) {
        int n = GridProcessUtil.getProcCount(rule, numGrids);
        List<String> cmd = new ArrayList<>();
        if (n > 1)
            cmd.addAll(List.of(PyroPrefs.getMpiexecLocation(), "-n", Integer.toString(n)));
        cmd.add(exe(PyroPrefs.getFDSLocation()));
        cmd.add(d_inputPath);
        start(cmd, omp);
    }

    /** Runs mpiexec over the hosts (name to process count); without hosts numGrids processes run here. */
    public void startClusterFDS(Map<String, Integer> hosts, int numGrids, File exe, OpenMpOptions omp) {
        List<String> cmd = new ArrayList<>(List.of(PyroPrefs.getMpiexecLocation()));
        int total = 0;
        StringBuilder hs = new StringBuilder();
        for (Map.Entry<String, Integer> e : hosts.entrySet()) {
            hs.append(hs.length() > 0 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
            total += e.getValue();
        }
        if (total > 0)
            cmd.addAll(List.of("-hosts", hs.toString()));
        cmd.addAll(List.of("-n", Integer.toString(total > 0 ? total : Math.max(1, numGrids)), exe(exe.getPath()), d_inputPath));
        start(cmd, omp);
    }

    /** An existing file named by a relative path, made absolute: the process starts in another folder. */
    private static String exe(String path) {
        File f = new File(path);
        return f.exists() ? f.getAbsolutePath() : path;
    }

    /** Starts the command in the input file's folder and shows its output until it ends. */
    protected void start(List<String> cmd, OpenMpOptions omp) {
        setVisible(true);
        println(String.join(" ", cmd));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.directory(new File(d_inputPath).getAbsoluteFile().getParentFile());
        if (omp != null)
            omp.apply(pb.environment());
        try {
            d_process = pb.start();
        }
        catch (IOException e) {
            println(Intl.intl("Could not start FDS: ") + e.getLocalizedMessage());
            return;
        }
        setStopEnabled(true);
        Process p = d_process;
        d_reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null;)
                    println(l);
                println(String.format(Intl.intl("Process ended (exit code %d)."), p.waitFor()));
            }
            catch (IOException | InterruptedException e) {
                println(e.toString());
            }
            setStopEnabled(false);
        }, "FDS output");
        d_reader.setDaemon(true);
        d_reader.start();
    }

    private void setStopEnabled(boolean b) {
        if (d_stopBtn != null)
            SwingUtilities.invokeLater(() -> d_stopBtn.setEnabled(b));
    }

    /** Ends the running process and its children. */
    public void stop() {
        Process p = d_process;
        if (p != null && p.isAlive()) {
            p.descendants().forEach(ProcessHandle::destroy);
            p.destroy();
            println(Intl.intl("Stopped by user."));
        }
    }

    /** Waits for the process and its output; the exit code, or -1 when none was started. */
    public int waitFor() throws InterruptedException {
        if (d_process == null)
            return -1;
        int rc = d_process.waitFor();
        if (d_reader != null)
            d_reader.join();
        return rc;
    }

    /** Cloud runs: no local process; a status line (HTML) is shown instead of the Stop button. */
    public void configureCloudFDSStatus() {
        if (d_frame != null)
            SwingUtilities.invokeLater(() -> {
                d_stopBtn.setVisible(false);
                d_status.setVisible(true);
                d_frame.validate();
            });
    }

    public void setCloudFDSStatus(String html) {
        if (d_status == null)
            println(html);
        else
            SwingUtilities.invokeLater(() -> d_status.setText("<html>" + html + "</html>"));
    }

    /** Adds buttons that stop (FDS ends cleanly) or kill the cloud simulation. */
    public void configureCloudFDSActions(ActionListener stop, ActionListener kill) {
        if (d_frame == null)
            return;
        SwingUtilities.invokeLater(() -> {
            JButton s = new JButton(Intl.intl("Stop Simulation"));
            JButton k = new JButton(Intl.intl("Kill Simulation"));
            s.addActionListener(stop);
            k.addActionListener(kill);
            d_btnPanel.add(s);
            d_btnPanel.add(k);
            d_frame.validate();
        });
    }
}
