// Stand-in replacement for org.jscience.physics.units.SI (JScience 3): the SI units the program names.
package org.jscience.physics.units;

public final class SI {
    private SI() {}

    /**
     * Typed Unit<?> in this stub, while JScience types each SI constant by its quantity, such as
     * Length for METER.
     */
    public static final Unit<?> METER = Unit.base("m", 0);
    public static final Unit<?> KILOGRAM = Unit.base("kg", 1);
    public static final Unit<?> SECOND = Unit.base("s", 2);
    public static final Unit<?> KELVIN = Unit.base("K", 3);
    public static final Unit<?> MOLE = Unit.base("mol", 4);
    public static final Unit<?> AMPERE = Unit.base("A", 5);
    public static final Unit<?> CANDELA = Unit.base("cd", 6);
    public static final Unit<?> GRAM = KILOGRAM.divide(1000).label("g");
    public static final Unit<?> CELSIUS = KELVIN.plus(273.15).label("°C");
    public static final Unit<?> JOULE = KILOGRAM.times(METER.times(METER)).divide(SECOND.times(SECOND)).label("J");
    public static final Unit<?> WATT = JOULE.divide(SECOND).label("W");
}
