package eltabex.domain.signals;

/** A source whose logic outputs may stay on once they turn on. */
public interface ILatchable {
    boolean latches(ILogicOutPin pin);
}
