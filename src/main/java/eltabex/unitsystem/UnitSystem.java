package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;

/**
 * The units the program shows for each kind of quantity (unit type ids below).
 */
public abstract class UnitSystem {
    public static final int LENGTH = 0, TEMPERATURE = 1, DENSITY = 4, SMALL_LENGTH = 9, SPECIFIC_HEAT = 11,
        UNITLESS = 28, ENERGY_PER_MASS = 48, HEAT_TRANSFER_COEFF = 81, PERCENTAGE = 84;

    private static UnitSystem s_current;

    public static UnitSystem getCurrent() { return s_current != null ? s_current : SIUS.INSTANCE; }

    // the unit of the given type; unknown types are unitless
    public abstract Unit<?> getUnit(int type);

    public Unit<?> getHeatOfCombustion() { return getUnit(ENERGY_PER_MASS); }

    // follows the current unit system
    public static IUnitSrc getSource(int type) { return () -> getCurrent().getUnit(type); }
}
