// Stand-in replacement for thunderheadeng.gui.TitleSeparator (the maker's Swing library): called members only.
package thunderheadeng.gui;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** A bold title followed by a horizontal line. */
public class TitleSeparator extends JPanel {
    private static final long serialVersionUID = 1L;

    public TitleSeparator(String title) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JLabel lab = new JLabel(title + " ");
        lab.setFont(lab.getFont().deriveFont(java.awt.Font.BOLD));
        add(lab);
        JSeparator sep = new JSeparator();
        sep.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, sep.getPreferredSize().height));
        add(sep);
    }
}
