package eltabex.legacy_2006_2.thunderheadeng.gui;

import java.awt.Component;
import java.awt.Window;

/** The 2006 name of the library dialog, kept for older callers. */
public class guiDialog extends thunderheadeng.gui.guiDialog {
    private static final long serialVersionUID = 1L;

    public guiDialog(Window owner, String title) {
        super(owner, title);
    }

    public guiDialog(Component parent, String title) {
        super(parent, title);
    }
}
