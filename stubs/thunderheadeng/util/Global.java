// Stand-in replacement for thunderheadeng.util.Global (the maker's utility library): called members only.
package thunderheadeng.util;

import java.math.BigDecimal;
import java.math.MathContext;

import thunderheadeng.units.UnitDouble;

public final class Global {
    private Global() {}

    // up to 6 significant digits, no trailing zeros
    public static String format(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return Double.toString(v);
        return new BigDecimal(v).round(new MathContext(6)).stripTrailingZeros().toPlainString();
    }

    public static String format(UnitDouble v) {
        String s = v.getUnit().getSymbol();
        return format(v.getValueNoUnit()) + (s.isEmpty() ? "" : " " + s);
    }
}
