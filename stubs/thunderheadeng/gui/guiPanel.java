// Stand-in replacement for thunderheadeng.gui.guiPanel (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel with a modified flag and a validation hook over its value fields and sub-panels. */
public class guiPanel extends JPanel implements Modifiable {
    private static final long serialVersionUID = 1L;

    private boolean d_modified;

    public guiPanel() {}

    public guiPanel(LayoutManager layout) { super(layout); }

    /** Its own flag or that of a contained editor. */
    @Override
    public boolean isModified() { return d_modified || walk(this, null); }

    /** Clearing the flag also clears the contained editors' flags. */
    @Override
    public void setModified(boolean modified) {
        d_modified = modified;
        if (!modified)
            walk(this, Boolean.FALSE);
    }

    // set == null: whether a contained editor is modified; else sets their flags
    private static boolean walk(Container c, Boolean set) {
        for (Component ch : c.getComponents()) {
            if (ch instanceof Modifiable) {
                if (set != null)
                    ((Modifiable) ch).setModified(set);
                else if (((Modifiable) ch).isModified())
                    return true;
            } else if (ch instanceof Container && walk((Container) ch, set)) {
                return true;
            }
        }
        return false;
    }

    /** True when every contained value field and sub-panel holds valid data; override to add rules. */
    public boolean validateData(boolean showWarn, boolean allowModify) { return check(this, showWarn, allowModify); }

    private static boolean check(Container c, boolean showWarn, boolean allowModify) {
        for (Component ch : c.getComponents()) {
            boolean ok = ch instanceof guiPanel ? ((guiPanel) ch).validateData(showWarn, allowModify)
                    : ch instanceof ValueField ? ((ValueField<?>) ch).validateData(showWarn, allowModify)
                    : !(ch instanceof Container) || check((Container) ch, showWarn, allowModify);
            if (!ok)
                return false;
        }
        return true;
    }
}
