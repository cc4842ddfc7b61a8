/*
 * Shared base of output pins, holding the owning source and the pin's name. clone makes a shallow
 * copy and points it at a new owner, which is why d_owner is not final while the name is shared
 * with the copy.
 */
package eltabex.domain.signals;

/** Base of the output pins: the owning source and a name. */
public abstract class AOutPin implements IOutPin, Cloneable {
    static final long serialVersionUID = 1;

    private ISignalSource d_owner;
    private final String d_name;

    protected AOutPin(ISignalSource owner, String name) {
        d_owner = owner;
        d_name = name;
    }

    @Override public ISignalSource getAttachedSource() { return d_owner; }
    @Override public String getName() { return d_name; }

    @Override
    public IOutPin clone(ISignalSource owner) {
        try {
            AOutPin pin = (AOutPin) super.clone();
            pin.d_owner = owner;
            return pin;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override public String toString() { return d_name; }
}
