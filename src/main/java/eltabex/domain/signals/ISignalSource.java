package eltabex.domain.signals;

import java.util.List;

/** Something with output pins that controls can read. */
public interface ISignalSource {
    List<? extends IOutPin> getOutputPins();
}
