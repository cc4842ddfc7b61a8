// Stand-in replacement for thunderheadeng.gui.guiTextField (the maker's Swing library): called members only.
package thunderheadeng.gui;

public class guiTextField extends javax.swing.JTextField {
    private static final long serialVersionUID = 1L;

    public guiTextField() {}

    public guiTextField(String text) { super(text); }
}
