package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSink;

/** A sink whose controls freeze and unfreeze it rather than activate it. */
public interface IFreezable extends ISignalSink {
}
