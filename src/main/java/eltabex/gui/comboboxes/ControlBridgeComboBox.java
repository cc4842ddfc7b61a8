package eltabex.gui.comboboxes;

import eltabex.domain.Composite;
import eltabex.domain.controls.ControlBridge;

/** Chooses a control of the model. */
public class ControlBridgeComboBox extends PyroComboBox<ControlBridge> {
    private static final long serialVersionUID = 1L;

    public ControlBridgeComboBox(Composite<?> controls) {
        super(() -> controls.flatten(ControlBridge.class));
    }
}
