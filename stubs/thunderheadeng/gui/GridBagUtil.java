// Stand-in replacement for thunderheadeng.gui.GridBagUtil (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/** One-call GridBagLayout placement. */
public class GridBagUtil {
    private GridBagUtil() {}

    /** Adds comp at (x, y) spanning w x h cells, with insets top/left/bottom/right, fill, weights and anchor. */
    public static void add(Container c, Component comp, int x, int y, int w, int h, int top, int left,
                           int bottom, int right, int fill, double weightx, double weighty, int anchor) {
        layoutOf(c);
        c.add(comp, new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill,
                new Insets(top, left, bottom, right), 0, 0));
    }

    /** Adds a filler below and right of everything, taking the spare room. */
    public static void addGlue(Container c) {
        GridBagLayout gbl = layoutOf(c);
        add(c, Box.createGlue(), nextCol(c, gbl), nextRow(c, gbl), 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 1,
                GridBagConstraints.CENTER);
    }

    /** Adds a filler below everything, taking the spare height. */
    public static void addVerticalGlue(Container c) {
        add(c, Box.createVerticalGlue(), 0, nextRow(c, layoutOf(c)), GridBagConstraints.REMAINDER, 1, 0, 0, 0, 0,
                GridBagConstraints.VERTICAL, 0, 1, GridBagConstraints.CENTER);
    }

    static GridBagLayout layoutOf(Container c) {
        if (!(c.getLayout() instanceof GridBagLayout))
            c.setLayout(new GridBagLayout());
        return (GridBagLayout) c.getLayout();
    }

    static int nextRow(Container c, GridBagLayout gbl) {
        int row = 0;
        for (Component ch : c.getComponents())
            row = Math.max(row, gbl.getConstraints(ch).gridy + Math.max(1, gbl.getConstraints(ch).gridheight));
        return row;
    }

    static int nextCol(Container c, GridBagLayout gbl) {
        int col = 0;
        for (Component ch : c.getComponents())
            col = Math.max(col, gbl.getConstraints(ch).gridx + Math.max(1, gbl.getConstraints(ch).gridwidth));
        return col;
    }
}
