package eltabex.domain.controls;

import eltabex.domain.IPyroObject;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/** A control: a model object reading its input pin and driving its output pins. */
public interface IControl extends IPyroObject, ISignalSource, ISignalSink {
    @Override IInPin getInputPin();
    void setName(String name);
}
