package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

/** A check run on the model before FDS runs: finds the objects to warn about and builds the prompt shown for them. */
public abstract class ARunFDSValidation {
    protected final EltaBex d_app;
    protected final PyroMod d_pyroMod;

    protected ARunFDSValidation(EltaBex app, PyroMod mod) {
        d_app = app;
        d_pyroMod = mod;
    }

    /** The objects the user should be warned about; empty when the model passes. */
    public abstract Collection<IPyroObject> validateModel();

    /** The prompt for issueSize issues: OK (1) selects the objects and stops the run, Cancel (8) continues. */
    public abstract Prompt getPrompt(Window owner, int issueSize);

    public abstract String getValidationDescription();
}
