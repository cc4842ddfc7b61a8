/*
 * Modal message dialog: the constructor stores the message and localized OK and Cancel labels, and
 * overrideButtonDesc may relabel them before doModal runs. doModal then builds the text area and
 * button bar from those labels on every call and hands control to guiDialog's modal loop for the
 * answer.
 */
package eltabex.gui.actions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import eltabex.Intl;

import thunderheadeng.gui.guiDialog;

/** A message with OK (answers 1) and Cancel (answers 8) buttons whose labels can be changed. */
public class Prompt extends guiDialog {
    private static final long serialVersionUID = 1L;

    private final String d_message;
    /**
     * Labels keyed by answer code; the TreeMap orders buttons by key, so OK (1) sits left of
     * Cancel (8) in the right-aligned bar.
     */
    private final Map<Integer, String> d_buttons = new TreeMap<>();

    public Prompt(Window owner, String message) {
        super(owner, Intl.intl("Warning"));
        d_message = message;
        d_buttons.put(OK, Intl.intl("OK"));
        d_buttons.put(CANCEL, Intl.intl("Cancel"));
    }

    public String getMessage() { return d_message; }

    /** Changes the label of button 1 (OK) or 8 (Cancel). */
    public void overrideButtonDesc(int button, String desc) {
        d_buttons.put(button, desc);
    }

    /** Shows the message with the buttons; 1 for OK, 8 for Cancel or closing. */
    @Override
    public int doModal() {
        JTextArea text = new JTextArea(d_message);
        text.setEditable(false);
        // Not opaque, so the read-only text shows the dialog's background and reads as plain text.
        text.setOpaque(false);
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Map.Entry<Integer, String> e : d_buttons.entrySet()) {
            JButton b = new JButton(e.getValue());
            // Any key other than OK gets the cancel action, so a label put under a new key adds a
            // button that answers like Cancel.
            b.addActionListener(e.getKey() == OK ? a -> okPressed() : a -> cancelPressed());
            bar.add(b);
            // Making OK the root pane's default button lets Enter press it.
            if (e.getKey() == OK)
                getRootPane().setDefaultButton(b);
        }
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        pnl.add(text, BorderLayout.CENTER);
        pnl.add(bar, BorderLayout.SOUTH);
        setContentPane(pnl);
        return super.doModal();
    }
}
