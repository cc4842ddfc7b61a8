package eltabex.domain.signals;

import java.io.Serializable;

public interface IOutPin extends Serializable {
    ISignalSource getAttachedSource();
    String getName();
    /** A copy of this pin owned by the given source. */
    IOutPin clone(ISignalSource owner);
}
