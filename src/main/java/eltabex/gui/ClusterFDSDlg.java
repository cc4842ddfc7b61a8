/*
 * Collects the hosts of an MPI cluster run, as an editable table of name and process count, and
 * the path of the FDS file to write. The table starts with one localhost row. Its buttons add a
 * blank row or remove the selected one, and Browse fills the path field. getHosts turns the table
 * into an ordered name-to-count map. validateData accepts only when that map is non-empty and the
 * path ends in .fds.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/** Asks for the hosts of a cluster run (name and process count each) and the FDS input file to write. */
public class ClusterFDSDlg extends guiDialog {
    private static final long serialVersionUID = 1L;

    private final DefaultTableModel d_hosts = new DefaultTableModel(
            new Object[] { Intl.intl("Host"), Intl.intl("Processes") }, 0) {
        private static final long serialVersionUID = 1L;

        // Declaring Integer for the count column makes the table edit and render it as a number,
        // so edited counts come back as Integer, which getHosts checks with instanceof.
        @Override
        public Class<?> getColumnClass(int col) { return col == 0 ? String.class : Integer.class; }
    };
    private final JTable d_table = new JTable(d_hosts);
    private final guiTextField d_outFile = new guiTextField();
    private final int d_numGrids;

    public ClusterFDSDlg(Window owner, List<Grid> grids, PyroMod mod) {
        super(owner, Intl.intl("Run FDS Cluster"));
        d_numGrids = grids.size();
        // The default localhost count is the number of grids passed in, but at least 1: three
        // grids give localhost,3 and an empty list still gives localhost,1.
        d_hosts.addRow(new Object[] { "localhost", Math.max(1, d_numGrids) });

        JButton add = new JButton(Intl.intl("Add Host"));
        // A new host row starts with a blank name and 1 process; getHosts leaves it out until a
        // name is typed.
        add.addActionListener(e -> d_hosts.addRow(new Object[] { "", 1 }));
        JButton remove = new JButton(Intl.intl("Remove Host"));
        remove.addActionListener(e -> {
            int row = d_table.getSelectedRow();
            // With nothing selected getSelectedRow is -1 and the click does nothing.
            if (row >= 0)
                d_hosts.removeRow(row);
        });
        JButton browse = new JButton(Intl.intl("Browse..."));
        browse.addActionListener(e -> {
            JFileChooser fc = new JFileChooser(getOutFile());
            if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                setFDSFile(fc.getSelectedFile());
        });

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new javax.swing.JLabel(String.format(Intl.intl("Enabled meshes: %d"), d_numGrids)));
        top.add(add);
        top.add(remove);
        JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT));
        file.add(new javax.swing.JLabel(Intl.intl("FDS file:")));
        file.add(d_outFile);
        file.add(browse);
        JScrollPane scroll = new JScrollPane(d_table);
        scroll.setPreferredSize(new Dimension(400, 150));
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(top, BorderLayout.NORTH);
        pnl.add(scroll, BorderLayout.CENTER);
        pnl.add(file, BorderLayout.SOUTH);
        d_outFile.setColumns(30);
        setContent(pnl);
    }

    public void setFDSFile(File f) {
        d_outFile.setText(f == null ? "" : f.getAbsolutePath());
    }

    public File getOutFile() {
        String s = d_outFile.getText().trim();
        // A blank field gives null rather than a File for the empty path; otherwise the path is
        // made absolute.
        return s.isEmpty() ? null : new File(s).getAbsoluteFile();
    }

    /**
     * A null or empty map keeps the current rows, such as the localhost default; otherwise all
     * rows are replaced in the map's iteration order.
     */
    public void setHosts(Map<String, Integer> hosts) {
        if (hosts == null || hosts.isEmpty())
            return;
        d_hosts.setRowCount(0);
        for (Map.Entry<String, Integer> e : hosts.entrySet())
            d_hosts.addRow(new Object[] { e.getKey(), e.getValue() });
    }

    /** Host name to process count, in table order; blank names and counts below one are left out. */
    public Map<String, Integer> getHosts() {
        // Commits a cell that is still being edited, so a value typed but not yet confirmed is
        // counted.
        if (d_table.isEditing())
            d_table.getCellEditor().stopCellEditing();
        Map<String, Integer> hosts = new LinkedHashMap<>();
        for (int r = 0; r < d_hosts.getRowCount(); r++) {
            Object name = d_hosts.getValueAt(r, 0);
            Object n = d_hosts.getValueAt(r, 1);
            // Names are trimmed before merging, so rows "node1" with 2 and "node1 " with 3 become
            // one entry node1=5; counts that are not Integer or are below 1 skip the row.
            if (name != null && !name.toString().trim().isEmpty() && n instanceof Integer && (Integer) n > 0)
                hosts.merge(name.toString().trim(), (Integer) n, Integer::sum);
        }
        return hosts;
    }

    @Override
    protected boolean validateData() {
        if (getHosts().isEmpty()) {
            showInvalidEntryMessage(this, Intl.intl("Please enter at least one host."));
            return false;
        }
        // The extension check ignores case, so "RUN.FDS" passes; each getOutFile call builds a
        // fresh absolute File from the trimmed text.
        if (getOutFile() == null || !getOutFile().getName().toLowerCase().endsWith(".fds")) {
            showInvalidEntryMessage(this, Intl.intl("Please choose an FDS file (.fds)."));
            return false;
        }
        return true;
    }
}
