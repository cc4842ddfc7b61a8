package eltabex.domain.signals;

/** Something driven by a control through its input pin. */
public interface ISignalSink {
    IInPin getInputPin();
}
