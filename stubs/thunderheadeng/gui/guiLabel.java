// Stand-in replacement for thunderheadeng.gui.guiLabel (the maker's Swing library): called members only.
package thunderheadeng.gui;

public class guiLabel extends javax.swing.JLabel {
    private static final long serialVersionUID = 1L;

    public guiLabel() {}

    public guiLabel(String text) { super(text); }
}
