// Stand-in replacement for thunderheadeng.units.UnitDouble (the maker's units library): a value with its unit.
package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

public final class UnitDouble implements Comparable<UnitDouble>, Serializable {
    private static final long serialVersionUID = 1;

    private final double d_value;
    private final Unit<?> d_unit;

    public UnitDouble(double value, Unit<?> unit) {
        d_value = value;
        d_unit = unit;
    }

    public Unit<?> getUnit() { return d_unit; }

    public double getValue(Unit<?> unit) { return d_unit.convert(d_value, unit); }

    public double get(Unit<?> unit) { return getValue(unit); }

    // the number in this value's own unit
    public double getValueNoUnit() { return d_value; }

    // the number in SI base units
    public double getRawValue() { return d_unit.toSI(d_value); }

    public UnitDouble to(Unit<?> unit) { return new UnitDouble(getValue(unit), unit); }

    public UnitDouble add(UnitDouble o) { return new UnitDouble(d_value + o.getValue(d_unit), d_unit); }

    public UnitDouble sub(UnitDouble o) { return new UnitDouble(d_value - o.getValue(d_unit), d_unit); }

    // same number, other unit
    public UnitDouble reinterpret(Unit<?> unit) { return new UnitDouble(d_value, unit); }

    @Override
    public int compareTo(UnitDouble o) { return Double.compare(getRawValue(), o.getRawValue()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnitDouble && d_unit.isCompatible(((UnitDouble) o).d_unit)
            && getRawValue() == ((UnitDouble) o).getRawValue();
    }

    @Override
    public int hashCode() { return Double.hashCode(getRawValue() + 0.0); }

    @Override
    public String toString() {
        String s = d_unit.getSymbol();
        return s.isEmpty() ? Double.toString(d_value) : d_value + " " + s;
    }
}
