/*
 * Edits a solid-phase device at a point: wall temperature or gauge heat flux as its quantity, and
 * its surface orientation as an IOR code of ±1, ±2 or ±3.
 */
package eltabex.gui.devices;

import eltabex.PyroMod;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

public class SolidPointDeviceEditor extends APropEditor<SolidPointMeasurer> {
    public SolidPointDeviceEditor(PyroMod pyMod, Mode mode) {
        super("Solid-phase Device", "SOLID", true);
        quantity(new Quantity[] { Quantity.WALL_TEMPERATURE, Quantity.GAUGE_HEAT_FLUX }, SolidPointMeasurer::getQuantity,
            SolidPointMeasurer::setQuantity);
        combo("Orientation (IOR):", new Integer[] { 1, -1, 2, -2, 3, -3 }, SolidPointMeasurer::getOrientation,
            SolidPointMeasurer::setOrientation);
    }

    /**
     * New ones start by measuring wall temperature.
     */
    @Override public SolidPointMeasurer create() { return new SolidPointMeasurer("", Quantity.WALL_TEMPERATURE.create(), new FreePointLoc()); }
}
