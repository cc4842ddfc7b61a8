package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.Composite;
import eltabex.domain.controls.ControlBridge;

/** Chooses a control of the model. */
public class ControlBridgeComboBox extends PyroComboBox<ControlBridge> {
    private static final long serialVersionUID = 1L;

    public ControlBridgeComboBox(Composite<?> controls) { this(controls, false); }

    /** With none, an empty first choice stands for no control. */
    public ControlBridgeComboBox(Composite<?> controls, boolean none) {
        super(() -> {
            List<ControlBridge> l = new ArrayList<>(controls.flatten(ControlBridge.class));
            if (none)
                l.add(0, null);
            return l;
        });
    }
}
