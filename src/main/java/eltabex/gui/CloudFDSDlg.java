/*
 * Dialog that collects the user name, API key and process count for a cloud FDS run. When a file
 * is given, its name is added to the title. validateData only checks that the user name is not
 * blank. getParams then reads the three fields into a new parameter object.
 */
package eltabex.gui;

import java.awt.Window;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import eltabex.Intl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/** Asks for the account and the size of a cloud FDS run. */
public class CloudFDSDlg extends guiDialog {
    private static final long serialVersionUID = 1L;

    /** What the cloud service needs to run a simulation. */
    public static class CFD_FEA_Params {
        public String user;
        public String apiKey;
        public int processes;

        public CFD_FEA_Params(String user, String apiKey, int processes) {
            this.user = user;
            this.apiKey = apiKey;
            this.processes = processes;
        }
    }

    private final guiTextField d_user = new guiTextField();
    private final JPasswordField d_key = new JPasswordField(20);
    /**
     * The process count starts at 1 and is held between 1 and 4096 in steps of 1, so the Integer
     * cast in getParams always sees a whole number in that range.
     */
    private final JSpinner d_procs = new JSpinner(new SpinnerNumberModel(1, 1, 4096, 1));

    public CloudFDSDlg(Window owner, File fdsFile) {
        // With a null file the title is only the translated "Run FDS Cloud"; otherwise " - " and
        // the bare file name follow, e.g. "Run FDS Cloud - fire.fds".
        super(owner, Intl.intl("Run FDS Cloud") + (fdsFile == null ? "" : " - " + fdsFile.getName()));
        JPanel pnl = new JPanel();
        GridBagHelper gbh = new GridBagHelper(pnl);
        gbh.addRow(Intl.intl("User:"), d_user, 1.0);
        gbh.addRow(Intl.intl("API key:"), d_key, 1.0);
        gbh.addRow(Intl.intl("Processes:"), d_procs, 1.0);
        gbh.finalizeRows();
        setContent(pnl);
    }

    @Override
    protected boolean validateData() {
        if (d_user.getText().trim().isEmpty()) {
            showInvalidEntryMessage(this, Intl.intl("Please enter a user."));
            return false;
        }
        return true;
    }

    public CFD_FEA_Params getParams() {
        // The user name is trimmed but the key is not; the key becomes a new String built from the
        // password field's char array.
        return new CFD_FEA_Params(d_user.getText().trim(), new String(d_key.getPassword()), (Integer) d_procs.getValue());
    }
}
