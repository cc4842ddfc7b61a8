/*
 * Edits a simulation control device. Its class comes from the action choice: create() builds a
 * Kill for Stop Simulation and a Restart otherwise.
 */
package eltabex.gui.devices;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.gui.comboboxes.ControlBridgeComboBox;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;

/** Edits a simulation control device; its action (stop the run or dump restart files) is chosen on creation. */
public class SimControlEditor extends APropEditor<ASimCtrlDevice> {
    private static final String[] s_actions = { Intl.intl("Stop Simulation"), Intl.intl("Dump Restart Files") };
    private final guiComboBox<String> d_action;
    private final ControlBridgeComboBox d_control;

    public SimControlEditor() {
        super("Simulation Control Device", "SIMCTRL", false);
        // The saver does nothing because the action is fixed by the class create() built; loading
        // shows Stop Simulation for a Kill and Dump Restart Files for anything else.
        d_action = combo("Action:", s_actions, o -> s_actions[o instanceof ASimCtrlDevice.Kill ? 0 : 1], (o, a) -> { });
        d_control = control(false);
    }

    /** A Kill or Restart needs the control that activates it. */
    @Override
    public boolean validateData(Component parent, ASimCtrlDevice loadedObj, boolean showWarn, boolean allowModify) {
        // The warning shows only when asked, but a missing control fails validation either way.
        if (d_control.getSelectedItem() == null && showWarn)
            guiDialog.showInvalidEntryMessage(parent, Intl.intl("Please choose a Control."));
        return d_control.getSelectedItem() != null && super.validateData(parent, loadedObj, showWarn, allowModify);
    }

    @Override
    public void load(ASimCtrlDevice obj) {
        super.load(obj);
        // Disabled once a device is loaded, so an existing device's action cannot be switched.
        d_action.setEnabled(false);
    }

    @Override
    public ASimCtrlDevice create() {
        // An index of 0, or -1 when nothing is selected, gives a Kill.
        return d_action.getSelectedIndex() <= 0 ? new ASimCtrlDevice.Kill("") : new ASimCtrlDevice.Restart("");
    }
}
