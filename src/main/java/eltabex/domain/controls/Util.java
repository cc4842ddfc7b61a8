package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;

public class Util {
    /** True if the pin has connections and every one is a latching logic output. */
    public static boolean inputLatches(IInPin in) {
        if (in.getConnections().isEmpty()) {
            return false;
        }
        for (IOutPin p : in.getConnections()) {
            if (!(p instanceof ILogicOutPin) || !((ILogicOutPin) p).latches()) {
                return false;
            }
        }
        return true;
    }
}
