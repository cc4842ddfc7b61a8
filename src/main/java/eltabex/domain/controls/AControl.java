package eltabex.domain.controls;

import eltabex.domain.NamedPyroObject;

/** Base of the controls. An unnamed control shows its default name. */
public abstract class AControl extends NamedPyroObject implements IControl {
    static final long serialVersionUID = 1;

    protected AControl() { this(null); }
    protected AControl(String name) { super(name); }

    protected String getDefaultName() { return getClass().getSimpleName(); }

    @Override
    public String getName() {
        String name = super.getName();
        return name != null ? name : getDefaultName();
    }

    /** True if this control is equivalent to the given object (same kind, settings and inputs). */
    public boolean isEquiv(Object obj) { return equals(obj); }

    /** True if this control only passes its input on. */
    public boolean isWire() { return false; }
}
