package eltabex.domain.signals;

public interface ILogicOutPin extends IOutPin {
    /** True if the signal stays on once it turns on. */
    boolean latches();
}
