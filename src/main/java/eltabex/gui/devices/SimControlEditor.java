package eltabex.gui.devices;

import eltabex.Intl;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;

import thunderheadeng.gui.guiComboBox;

/** Edits a simulation control device; its action (stop the run or dump restart files) is chosen on creation. */
public class SimControlEditor extends APropEditor<ASimCtrlDevice> {
    private static final String[] s_actions = { Intl.intl("Stop Simulation"), Intl.intl("Dump Restart Files") };
    private final guiComboBox<String> d_action;

    public SimControlEditor() {
        super("Simulation Control Device", "SIMCTRL", false);
        d_action = combo("Action:", s_actions, o -> s_actions[o instanceof ASimCtrlDevice.Kill ? 0 : 1], (o, a) -> { });
    }

    @Override
    public void load(ASimCtrlDevice obj) {
        super.load(obj);
        d_action.setEnabled(false);
    }

    @Override
    public ASimCtrlDevice create() {
        return d_action.getSelectedIndex() <= 0 ? new ASimCtrlDevice.Kill("") : new ASimCtrlDevice.Restart("");
    }
}
