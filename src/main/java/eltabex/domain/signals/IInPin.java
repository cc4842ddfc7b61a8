package eltabex.domain.signals;

import java.io.Serializable;
import java.util.Set;

public interface IInPin extends Serializable {
    ISignalSink getOwner();
    /** Connects an output; a single-input pin drops its previous connection. */
    void connect(IOutPin pin);
    void disconnect(IOutPin pin);
    Set<IOutPin> getConnections();
    Set<ISignalSource> getConnectedSources();
    /** A copy of this pin, with the same connections, owned by the given sink. */
    IInPin clone(ISignalSink owner);
}
