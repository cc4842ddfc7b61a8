// Stand-in replacement for thunderheadeng.gui.table.guiTableUtil (the maker's Swing library): called members only.
package thunderheadeng.gui.table;

public class guiTableUtil {
    private guiTableUtil() {
    }

    /** A table with the given columns and rows initial empty rows. */
    public static guiTable fixedColumnTable(String[] names, Class<?>[] classes, int rows) {
        guiTable t = new guiTable(new guiTable.RowModel(names, classes));
        t.setRowLimit(rows);
        return t;
    }
}
