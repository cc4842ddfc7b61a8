/*
 * Maps unit type ids to SI units, mostly in the scaled forms FDS reads. Types missing from the
 * table are unitless. The static helpers route through the single INSTANCE.
 */
package eltabex.unitsystem;

import java.util.HashMap;
import java.util.Map;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/**
 * The SI unit system, in the units FDS reads (°C, kJ/kg, ...).
 */
public class SIUS extends UnitSystem {
    /**
     * Created before s_units is filled, because static fields initialise in order, so units are
     * read only at call time.
     */
    public static final SIUS INSTANCE = new SIUS();

    /**
     * Keyed by the UnitSystem type ids. Numbers without named constants are the types listed in
     * the comment below.
     */
    private static final Map<Integer, Unit<?>> s_units = new HashMap<>();
    static {
        Unit<?> kJ = SI.JOULE.times(1000);
        Unit<?> m2 = SI.METER.times(SI.METER);
        s_units.put(LENGTH, SI.METER);
        Unit<?> s = SI.SECOND, kW = SI.WATT.times(1000);  // time, velocity, heat flux, power, volume and mass flow, pressure
        s_units.put(2, s);
        s_units.put(3, SI.METER.divide(s).label("m/s"));
        s_units.put(5, kW.divide(m2).label("kW/m²"));
        s_units.put(6, kW.label("kW"));
        s_units.put(7, m2.times(SI.METER).divide(s).label("m³/s"));
        s_units.put(8, SI.KILOGRAM.divide(s).label("kg/s"));
        // Pascal is built as kg/(m·s²), which equals N/m².
        s_units.put(10, SI.KILOGRAM.divide(SI.METER.times(s).times(s)).label("Pa"));
        s_units.put(TEMPERATURE, SI.CELSIUS);
        s_units.put(DENSITY, SI.KILOGRAM.divide(m2.times(SI.METER)).label("kg/m³"));
        s_units.put(SMALL_LENGTH, SI.METER.divide(1000).label("mm"));
        s_units.put(SPECIFIC_HEAT, kJ.divide(SI.KILOGRAM.times(SI.KELVIN)).label("kJ/(kg·K)"));
        s_units.put(UNITLESS, Unit.ONE);
        s_units.put(ENERGY_PER_MASS, kJ.divide(SI.KILOGRAM).label("kJ/kg"));
        s_units.put(HEAT_TRANSFER_COEFF, SI.WATT.divide(m2.times(SI.KELVIN)).label("W/(m²·K)"));
        // One percent is a hundredth of unity, so 50 % converts to 0.5.
        s_units.put(PERCENTAGE, Unit.ONE.divide(100).label("%"));
    }

    /**
     * Unknown ids give Unit.ONE rather than null.
     */
    @Override
    public Unit<?> getUnit(int type) { return s_units.getOrDefault(type, Unit.ONE); }

    public static Unit<?> unit(int type) { return INSTANCE.getUnit(type); }

    /**
     * For example, newud(20, TEMPERATURE) is 20 °C.
     */
    public static UnitDouble newud(double value, int type) { return new UnitDouble(value, unit(type)); }
}
