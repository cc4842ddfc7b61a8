// Stand-in replacement for thunderheadeng.gui.GridBagHelper (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import static java.awt.GridBagConstraints.*;

/**
 * Lays out a container row by row in a GridBagLayout. Strings become labels; an int after a
 * component is its column span (0 = {@link #REMAINING}); a double after it is its horizontal weight.
 */
public class GridBagHelper {
    public static final int REMAINING = REMAINDER;

    private final Container d_c;
    private int d_row, d_col;
    private boolean d_weightX, d_weightY;

    public GridBagHelper(Container c) { this(c, false); }

    /** @param margins whether to put a 12-pixel empty border around the container */
    public GridBagHelper(Container c, boolean margins) {
        d_c = c;
        if (margins && c instanceof JComponent)
            ((JComponent) c).setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        d_row = GridBagUtil.nextRow(c, GridBagUtil.layoutOf(c));
    }

    private static final class Cell {
        Component c;
        int span = 1, fill;
        double wx, wy;

        Cell(Object o, int span, double wx) {
            c = o instanceof Component ? (Component) o : new JLabel(String.valueOf(o));
            fill = o instanceof String ? NONE : HORIZONTAL;
            this.span = span;
            this.wx = wx;
        }
    }

    private void place(Cell cl, int left, int top) {
        int span = cl.span == 0 ? REMAINING : cl.span;
        GridBagUtil.add(d_c, cl.c, d_col, d_row, span, 1, top, left, 6, 6, cl.fill, cl.wx, cl.wy, WEST);
        d_weightX |= cl.wx > 0;
        d_weightY |= cl.wy > 0;
        d_col = span == REMAINING ? 1000 : d_col + span;
    }

    private void closeRow() {
        if (d_col > 0) {
            d_row++;
            d_col = 0;
        }
    }

    private void row(int indent, Cell... cells) {
        closeRow();
        for (Cell cl : cells) {
            place(cl, indent, 0);
            indent = 0;
        }
        closeRow();
    }

    /** A row of labels (strings) and components; see the class comment for ints and doubles. */
    public void addRow(Object... items) {
        List<Cell> cells = new ArrayList<>();
        for (Object o : items) {
            Cell last = cells.isEmpty() ? null : cells.get(cells.size() - 1);
            if (o instanceof Integer && last != null)
                last.span = (Integer) o;
            else if (o instanceof Double && last != null)
                last.wx = (Double) o;
            else
                cells.add(new Cell(o, 1, 0));
        }
        row(0, cells.toArray(new Cell[0]));
    }

    public void addRow(String label, Component comp, double weightx) {
        row(0, new Cell(label, 1, 0), new Cell(comp, 0, weightx));
    }

    public void addRow(Component label, Component comp, double weightx) {
        row(0, new Cell(label, 1, 0), new Cell(comp, 0, weightx));
    }

    /** One component filling its cells, weights {x, y}, spanning the given columns. */
    public void addRow(Component comp, double[] weights, int span) {
        Cell cl = new Cell(comp, span, weights[0]);
        cl.wy = weights.length > 1 ? weights[1] : 0;
        cl.fill = BOTH;
        row(0, cl);
    }

    /** As above, spans {columns, rows}; only the column span is used. */
    public void addRow(Component comp, double[] weights, int[] span) { addRow(comp, weights, span[0]); }

    /** Adds a component in the next column of the current row, leaving the row open. */
    public void addCol(Component comp, int span) { place(new Cell(comp, span, 0), 0, 0); }

    public void addIdentRow(Component label, Component comp) { addIdentRow(label, comp, 1); }

    public void addIdentRow(Component label, Component comp, int span) {
        row(20, new Cell(label, 1, 0), new Cell(comp, span, 0));
    }

    public void addIdentRow(Component comp, int span) { row(20, new Cell(comp, span, 0)); }

    public void addSeparator() {
        closeRow();
        place(new Cell(new JSeparator(), 0, 1), 0, 6);
        closeRow();
    }

    /** A component taking the whole width and the spare height. */
    public void addFilledRow(Component comp) { addRow(comp, new double[] { 1, 1 }, REMAINING); }

    /** Adds glue so that the rows stay packed at the top left. */
    public void finalizeRows() {
        closeRow();
        if (!d_weightY)
            GridBagUtil.add(d_c, Box.createVerticalGlue(), 0, d_row++, REMAINING, 1, 0, 0, 0, 0, VERTICAL, 0, 1, CENTER);
        if (!d_weightX)
            GridBagUtil.add(d_c, Box.createHorizontalGlue(), GridBagUtil.nextCol(d_c, GridBagUtil.layoutOf(d_c)), 0,
                    1, 1, 0, 0, 0, 0, HORIZONTAL, 1, 0, CENTER);
        d_weightX = d_weightY = true;
    }
}
