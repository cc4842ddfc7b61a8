// Stand-in replacement for thunderheadeng.gui.table.guiTable (the maker's Swing library): called members only.
package thunderheadeng.gui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** A table over fixed columns whose rows grow as values are set; per-column editability and choices. */
public class guiTable extends JTable {
    private static final long serialVersionUID = 1L;

    /** Rows of cells; setting a value past the last row adds rows. */
    public static class RowModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private final String[] d_names;
        private final Class<?>[] d_classes;
        private final boolean[] d_editable;
        private final List<Object[]> d_rows = new ArrayList<>();

        public RowModel(String[] names, Class<?>[] classes) {
            d_names = names;
            d_classes = classes;
            d_editable = new boolean[names.length];
            Arrays.fill(d_editable, true);
        }

        @Override public int getRowCount() { return d_rows.size(); }
        @Override public int getColumnCount() { return d_names.length; }
        @Override public String getColumnName(int col) { return d_names[col]; }
        @Override public Class<?> getColumnClass(int col) { return d_classes[col]; }
        @Override public boolean isCellEditable(int row, int col) { return d_editable[col]; }
        @Override public Object getValueAt(int row, int col) { return d_rows.get(row)[col]; }

        @Override
        public void setValueAt(Object val, int row, int col) {
            if (row >= d_rows.size())
                setRowCount(row + 1);
            d_rows.get(row)[col] = val;
            fireTableCellUpdated(row, col);
        }

        public void setRowCount(int n) {
            while (d_rows.size() > n)
                d_rows.remove(d_rows.size() - 1);
            while (d_rows.size() < n)
                d_rows.add(new Object[d_names.length]);
            fireTableDataChanged();
        }
    }

    public guiTable(RowModel model) {
        super(model);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public void clearRows() { setRowLimit(0); }

    /** Keeps exactly n rows (adding empty ones or dropping the last ones). */
    public void setRowLimit(int n) {
        if (isEditing())
            getCellEditor().cancelCellEditing();
        ((RowModel) getModel()).setRowCount(n);
    }

    public void setColumnEditable(int col, boolean editable) { ((RowModel) getModel()).d_editable[col] = editable; }

    /** Edits the column by picking one of the options. */
    public void setColumnOptions(int col, Object[] options) {
        getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JComboBox<Object>(options)));
    }
}
