/*
 * Offers the ExSpec objects flattened from the species list, re-read on each PyroComboBox refresh.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/** Chooses a species of the model. */
public class ExSpecComboBox extends PyroComboBox<ExSpec> {
    private static final long serialVersionUID = 1L;

    public ExSpecComboBox(ExSpecList species) {
        super(() -> species.flatten(ExSpec.class));
    }
}
