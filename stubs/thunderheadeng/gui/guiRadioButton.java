// Stand-in replacement for thunderheadeng.gui.guiRadioButton (the maker's Swing library): called members only.
package thunderheadeng.gui;

public class guiRadioButton extends javax.swing.JRadioButton {
    private static final long serialVersionUID = 1L;

    public guiRadioButton() {}

    public guiRadioButton(String text) { super(text); }
}
