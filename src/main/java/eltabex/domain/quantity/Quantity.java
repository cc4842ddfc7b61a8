/*
 * Lists the quantities that can be measured. Each has an FDS name, a description localized when
 * read, a unit type id and two bit masks: the output kinds (IQuantity.OUT_...) and where it is
 * measured (IQuantity.GAS, SOLID, OTHER). Devices and slices call create to get an IQuantity
 * carrying optional parameters. matches filters quantities by output kind and place. Instances
 * compare by enum constant and by the contents of their parameter arrays.
 */
package eltabex.domain.quantity;

import java.util.Arrays;
import java.util.Objects;

import eltabex.Intl;

/** The quantities FDS measures: FDS name, description, unit type, output kinds and where measured. */
public enum Quantity {
    /**
     * Outputs 1 means DEVC only; where 4 means OTHER, neither gas nor solid.
     */
    TIME("TIME", "Time", Quantity.U_TIME, 1, 4),
    /**
     * Outputs 3 is DEVC|SLCF, so temperature can be written as a device or a slice; where 1 is
     * GAS.
     */
    TEMPERATURE("TEMPERATURE", "Temperature", 1, 3, 1),
    THERMOCOUPLE("THERMOCOUPLE", "Thermocouple", 1, 1, 1),
    GAUGE_HEAT_FLUX_GAS("GAUGE HEAT FLUX GAS", "Gauge Heat Flux Gas", Quantity.U_HEAT_FLUX, 1, 1),
    VELOCITY("VELOCITY", "Velocity", Quantity.U_VELOCITY, 3, 1),
    DENSITY("DENSITY", "Density", 4, 3, 1),
    /**
     * Unit type 28 is unitless; outputs 2 means SLCF only, so matches(OUT_DEVC, GAS) is false for
     * this quantity.
     */
    VOLUME_FRACTION("VOLUME FRACTION", "Volume Fraction", 28, 2, 1),
    PRESSURE("PRESSURE", "Pressure", Quantity.U_PRESSURE, 3, 1),
    VISIBILITY("VISIBILITY", "Visibility", 0, 3, 1),
    HRR("HRR", "Heat Release Rate", Quantity.U_POWER, 1, 4),
    LAYER_HEIGHT("LAYER HEIGHT", "Layer Height", 0, 1, 4),
    UPPER_TEMPERATURE("UPPER TEMPERATURE", "Upper Layer Temperature", 1, 1, 4),
    LOWER_TEMPERATURE("LOWER TEMPERATURE", "Lower Layer Temperature", 1, 1, 4),
    PATH_OBSCURATION("PATH OBSCURATION", "Path Obscuration", 84, 1, 4),
    CHAMBER_OBSCURATION("CHAMBER OBSCURATION", "Chamber Obscuration", 84, 1, 4),
    ASPIRATION("ASPIRATION", "Aspiration", 84, 1, 4),
    LINK_TEMPERATURE("LINK TEMPERATURE", "Link Temperature", 1, 1, 4),
    SPRINKLER_LINK_TEMPERATURE("SPRINKLER LINK TEMPERATURE", "Sprinkler Link Temperature", 1, 1, 4),
    VOLUME_FLOW("VOLUME FLOW", "Volume Flow", Quantity.U_VOLUME_FLOW, 1, 4),
    MASS_FLOW("MASS FLOW", "Mass Flow", Quantity.U_MASS_FLOW, 1, 4),
    DUCT_VOLUME_FLOW("DUCT VOLUME FLOW", "Duct Volume Flow", Quantity.U_VOLUME_FLOW, 1, 4),
    /**
     * Outputs 5 is DEVC|BNDF and where 2 is SOLID, so wall quantities match boundary output but
     * not slices.
     */
    WALL_TEMPERATURE("WALL TEMPERATURE", "Wall Temperature", 1, 5, 2),
    GAUGE_HEAT_FLUX("GAUGE HEAT FLUX", "Gauge Heat Flux", Quantity.U_HEAT_FLUX, 5, 2),
    CONTROL_VALUE("CONTROL VALUE", "Control Value", 28, 1, 4);

    /** Unit type ids used here beyond the common ones (0 length, 1 temperature, 4 density, 28 unitless, 84 percentage). */
    public static final int U_TIME = 2, U_VELOCITY = 3, U_HEAT_FLUX = 5, U_POWER = 6, U_VOLUME_FLOW = 7,
        U_MASS_FLOW = 8, U_PRESSURE = 10;

    /**
     * Kept apart from the description, which is localized, while fdsName stays fixed.
     */
    public final String fdsName;
    public final int unitType;
    private final String d_desc;
    private final int d_outputs;
    private final int d_where;

    Quantity(String fdsName, String desc, int unitType, int outputs, int where) {
        this.fdsName = fdsName;
        this.unitType = unitType;
        d_desc = desc;
        d_outputs = outputs;
        d_where = where;
    }

    /**
     * Passes the stored English text through Intl on every call instead of caching the result.
     */
    public String getDescription() { return Intl.intl(d_desc); }

    /** True if this quantity can be written as the given output kind (IQuantity.OUT_...) and is measured
     * in the given place (IQuantity.GAS, SOLID, OTHER). */
    public boolean matches(int outputType, int where) { return (d_outputs & outputType) != 0 && (d_where & where) != 0; }

    /** This quantity with the given parameters. */
    public IQuantity create(Object... params) { return new Instance(this, params); }

    /**
     * Returns the localized description, not the constant's name; use name() or fdsName where a
     * stable key is needed.
     */
    @Override public String toString() { return getDescription(); }

    /**
     * The only IQuantity implementation here; create builds a new one on every call.
     */
    private static class Instance implements IQuantity {
        static final long serialVersionUID = 1;

        private final Quantity d_q;
        private final Object[] d_params;

        Instance(Quantity q, Object[] params) {
            d_q = q;
            // Keeps the caller's array without copying it: varargs calls to create get a fresh
            // array, but an explicit array passed in stays shared.
            d_params = params;
        }

        @Override public Quantity get() { return d_q; }
        @Override public Object[] getParams() { return d_params; }

        @Override
        public String getDescription() {
            String s = d_q.getDescription();
            // Appends each parameter in parentheses, using getName for INamed ones; for example, a
            // species named CO2 gives "Volume Fraction (CO2)". With no parameters, the result is
            // just the quantity's description.
            for (Object p : d_params) {
                s += " (" + (p instanceof eltabex.domain.INamed ? ((eltabex.domain.INamed) p).getName() : p) + ")";
            }
            return s;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when the constant is the same and the parameters are equal element by element,
            // so two separate create calls with equal arguments produce equal instances.
            return o instanceof Instance && ((Instance) o).d_q == d_q && Arrays.equals(((Instance) o).d_params, d_params);
        }

        /**
         * Combines the constant with the parameters' content hash, consistent with equals.
         */
        @Override public int hashCode() { return Objects.hash(d_q, Arrays.hashCode(d_params)); }
        @Override public String toString() { return getDescription(); }
    }
}
