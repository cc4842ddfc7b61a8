// Stand-in replacement for thunderheadeng.gui.LinkStatus (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/** Keeps a component enabled only while a toggle button is selected and enabled. */
public class LinkStatus {
    private LinkStatus() {}

    public static void link(AbstractButton src, Component target) {
        Runnable upd = () -> target.setEnabled(src.isSelected() && src.isEnabled());
        src.addItemListener(e -> upd.run());
        src.addPropertyChangeListener("enabled", e -> upd.run());
        upd.run();
    }
}
