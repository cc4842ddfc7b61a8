/*
 * An input pin of a sink that accepts only output pins of one class. connect checks that kind and,
 * in single mode, replaces any earlier connection. Connections keep their insertion order, and the
 * connected sources are derived from them on each call. Equality and the hash depend only on the
 * connection set, not on the owner or the kind.
 */
package eltabex.domain.signals;

import java.util.LinkedHashSet;
import java.util.Set;

/** An input pin accepting outputs of one kind, either one connection or many. */
public class InPin implements IInPin, Cloneable {
    static final long serialVersionUID = 1;

    private ISignalSink d_owner;
    private final Class<? extends IOutPin> d_kind;
    private final boolean d_multi;
    private LinkedHashSet<IOutPin> d_conns = new LinkedHashSet<>();

    public InPin(ISignalSink owner, Class<? extends IOutPin> kind, boolean multi) {
        d_owner = owner;
        d_kind = kind;
        d_multi = multi;
    }

    @Override public ISignalSink getOwner() { return d_owner; }

    @Override
    public void connect(IOutPin pin) {
        if (!d_kind.isInstance(pin)) {
            // The kind is checked before anything changes, so a rejected pin leaves the existing
            // connections as they were.
            throw new IllegalArgumentException("pin kind " + pin.getClass().getSimpleName());
        }
        if (!d_multi) {
            d_conns.clear();
        }
        d_conns.add(pin);
    }

    @Override public void disconnect(IOutPin pin) { d_conns.remove(pin); }

    /**
     * Returns the live set, so changes made through it alter this pin's connections.
     */
    @Override public Set<IOutPin> getConnections() { return d_conns; }

    @Override
    public Set<ISignalSource> getConnectedSources() {
        Set<ISignalSource> srcs = new LinkedHashSet<>();
        for (IOutPin p : d_conns) {
            srcs.add(p.getAttachedSource());
        }
        return srcs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IInPin clone(ISignalSink owner) {
        try {
            InPin pin = (InPin) super.clone();
            pin.d_owner = owner;
            // The set is copied so the clone's connects and disconnects do not touch this pin; the
            // output pins in it are shared.
            pin.d_conns = (LinkedHashSet<IOutPin>) d_conns.clone();
            return pin;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InPin && ((InPin) obj).d_conns.equals(d_conns);
    }

    @Override public int hashCode() { return d_conns.hashCode(); }
}
