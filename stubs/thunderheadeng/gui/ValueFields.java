// Stand-in replacement for thunderheadeng.gui.ValueFields (the maker's Swing library): called members only.
package thunderheadeng.gui;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

/** Factories of value fields. */
public class ValueFields {
    private ValueFields() {}

    public static ValueField<Double> doubleFld() { return doubleFld(null); }

    /** A number field; the range (may be null) limits the accepted values. */
    public static ValueField<Double> doubleFld(DoubleVR range) {
        return new ValueField<Double>(new ValueField.Format<Double>() {
            private static final long serialVersionUID = 1L;
            @Override protected String format(Double v) { return v.toString(); }
            @Override protected Double parse(String text) { return Double.valueOf(text); }
            @Override public String check(Double v) {
                return range == null || range.contains(v) ? null : "The value must be " + range + ".";
            }
        });
    }

    /** A quantity field shown and entered in the unit the source gives (an entry's unit symbol may follow). */
    public static ValueField<UnitDouble> udFld(IUnitSrc src) {
        return new ValueField<UnitDouble>(new ValueField.Format<UnitDouble>() {
            private static final long serialVersionUID = 1L;
            @Override protected String format(UnitDouble v) {
                Unit<?> u = src.getUnit().isCompatible(v.getUnit()) ? src.getUnit() : v.getUnit();
                return (v.getValue(u) + " " + u.getSymbol()).trim();
            }
            @Override protected UnitDouble parse(String text) {
                String sym = src.getUnit().getSymbol();
                if (!sym.isEmpty() && text.endsWith(sym))
                    text = text.substring(0, text.length() - sym.length());
                return new UnitDouble(Double.parseDouble(text.trim()), src.getUnit());
            }
        });
    }

    public static <T> ValueField.Format<T> getFormat(ValueField<T> fld) { return fld.getFormat(); }
}
