// Stand-in replacement for thunderheadeng.gui.guiCheckBox (the maker's Swing library): called members only.
package thunderheadeng.gui;

public class guiCheckBox extends javax.swing.JCheckBox {
    private static final long serialVersionUID = 1L;

    public guiCheckBox() {}

    public guiCheckBox(String text) { super(text); }
}
