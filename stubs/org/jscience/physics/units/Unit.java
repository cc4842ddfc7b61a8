// Stand-in replacement for org.jscience.physics.units.Unit (JScience 3): a unit as scale and offset to its SI base units.
package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Concrete here with Q unbounded, while JScience's Unit is abstract and bounds Q by Quantity.
 */
public class Unit<Q> implements Serializable {
    private static final long serialVersionUID = 1;

    public static final Unit<?> ONE = new Unit<>("", new int[7], 1, 0);

    // exponents of m, kg, s, K, mol, A, cd
    private final int[] d_dims;
    private final double d_scale;
    private final double d_offset;
    private final String d_symbol;

    Unit(String symbol, int[] dims, double scale, double offset) {
        d_symbol = symbol;
        d_dims = dims;
        d_scale = scale;
        d_offset = offset;
    }

    static Unit<?> base(String symbol, int dim) {
        int[] dims = new int[7];
        dims[dim] = 1;
        return new Unit<>(symbol, dims, 1, 0);
    }

    public String getSymbol() { return d_symbol; }

    public boolean isCompatible(Unit<?> u) { return Arrays.equals(d_dims, u.d_dims); }

    public double toSI(double v) { return v * d_scale + d_offset; }

    public double fromSI(double v) { return (v - d_offset) / d_scale; }

    public double convert(double v, Unit<?> to) {
        if (!isCompatible(to))
            throw new IllegalArgumentException(this + " is not compatible with " + to);
        return to == this ? v : to.fromSI(toSI(v));
    }

    private Unit<?> combine(Unit<?> u, int sign, String op) {
        int[] dims = new int[7];
        for (int i = 0; i < 7; i++)
            dims[i] = d_dims[i] + sign * u.d_dims[i];
        double scale = sign > 0 ? d_scale * u.d_scale : d_scale / u.d_scale;
        return new Unit<>(d_symbol + op + u.d_symbol, dims, scale, 0);
    }

    public Unit<?> times(Unit<?> u) { return combine(u, 1, "*"); }

    public Unit<?> divide(Unit<?> u) { return combine(u, -1, "/"); }

    // x in the new unit is x*factor in this one
    public Unit<Q> times(double factor) { return new Unit<>(d_symbol + "*" + factor, d_dims, d_scale * factor, d_offset); }

    public Unit<Q> divide(double factor) { return times(1 / factor); }

    // x in the new unit is x+offset in this one (KELVIN.plus(273.15) is Celsius)
    public Unit<Q> plus(double offset) { return new Unit<>(d_symbol + "+" + offset, d_dims, d_scale, d_offset + d_scale * offset); }

    public Unit<Q> label(String symbol) { return new Unit<>(symbol, d_dims, d_scale, d_offset); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Unit))
            return false;
        Unit<?> u = (Unit<?>) o;
        return isCompatible(u) && d_scale == u.d_scale && d_offset == u.d_offset;
    }

    @Override
    public int hashCode() { return Arrays.hashCode(d_dims) * 31 + Double.hashCode(d_scale) + 7 * Double.hashCode(d_offset); }

    @Override
    public String toString() { return d_symbol; }
}
