// Stand-in replacement for thunderheadeng.gui.guiDialog (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** A modal dialog; {@link #doModal()} answers {@link #OK} or {@link #CANCEL} (also when closed). */
public class guiDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public static final int OK = 1, CANCEL = 8;

    private int d_result = CANCEL;

    public guiDialog(Window owner, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public guiDialog(Component parent, String title) { this(Utils.findParentWindow(parent), title); }

    public int doModal() {
        d_result = CANCEL;
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return d_result;
    }

    /** Places the content above an OK / Cancel bar. */
    public void setContent(Component content) {
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        pnl.add(content, BorderLayout.CENTER);
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        ok.addActionListener(e -> okPressed());
        cancel.addActionListener(e -> cancelPressed());
        bar.add(ok);
        bar.add(cancel);
        getRootPane().setDefaultButton(ok);
        pnl.add(bar, BorderLayout.SOUTH);
        setContentPane(pnl);
    }

    /** Checked before closing with OK; false keeps the dialog open. */
    protected boolean validateData() { return true; }

    public void okPressed() {
        if (validateData()) {
            d_result = OK;
            dispose();
        }
    }

    public void cancelPressed() {
        d_result = CANCEL;
        dispose();
    }

    public static void showInvalidEntryMessage(Component parent, String msg) {
        JOptionPane.showMessageDialog(parent, msg, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
    }
}
