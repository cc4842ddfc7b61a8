// Stand-in replacement for thunderheadeng.gui.Utils (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Window;

public class Utils {
    private Utils() {}

    /** The window holding the component (the component itself when it is one), or null. */
    public static Window findParentWindow(Component c) {
        return c == null || c instanceof Window ? (Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
    }
}
