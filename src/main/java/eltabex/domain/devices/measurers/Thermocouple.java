/*
 * Holds a thermocouple's bead properties for a GasPointMeasurer fixed to THERMOCOUPLE. The
 * defaults are a diameter of 1 mm, emissivity 0.85, density 8908 kg/m³ and specific heat 0.44
 * kJ/(kg K). Because of that quantity, GasPointMeasurer.getCustomFDSTypes adds PROP alongside DEVC
 * for these devices.
 */
package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** A thermocouple: the temperature of a bead, from its diameter, emissivity, density and specific heat. */
public class Thermocouple extends GasPointMeasurer {
    static final long serialVersionUID = 1;

    /**
     * A millimetre unit built as the metre divided by 1000 and labelled mm; it is static, so all
     * instances share it.
     */
    private static final Unit<?> MM = SI.METER.divide(1000).label("mm");

    private UnitDouble d_diam = new UnitDouble(1, MM);
    private double d_emissivity = 0.85;
    /**
     * kg/m³, built as the kilogram over the metre cubed.
     */
    private UnitDouble d_density = new UnitDouble(8908, SI.KILOGRAM.divide(SI.METER.times(SI.METER).times(SI.METER)));
    /**
     * kJ/(kg K): the joule scaled by 1000 over kilogram-kelvin, so the default 0.44 stands for 440
     * J/(kg K).
     */
    private UnitDouble d_specHeat = new UnitDouble(0.44, SI.JOULE.times(1000).divide(SI.KILOGRAM.times(SI.KELVIN)));

    public Thermocouple(String name, FreePointLoc loc) { super(name, Quantity.THERMOCOUPLE.create(), loc); }

    public UnitDouble getBeadDiameter() { return d_diam; }
    public void setBeadDiameter(UnitDouble v) { d_diam = v; changedEvt(); }
    public double getEmissivity() { return d_emissivity; }
    public void setEmissivity(double v) { d_emissivity = v; changedEvt(); }
    public UnitDouble getBeadDensity() { return d_density; }
    public void setBeadDensity(UnitDouble v) { d_density = v; changedEvt(); }
    public UnitDouble getBeadSpecHeat() { return d_specHeat; }
    public void setBeadSpecHeat(UnitDouble v) { d_specHeat = v; changedEvt(); }
}
