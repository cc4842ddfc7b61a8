package eltabex.domain.devices.measurers;

import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

/** Measures a gas-phase quantity at a point. */
public class GasPointMeasurer extends APointDetector {
    static final long serialVersionUID = 1;

    private IQuantity d_quantity;

    public GasPointMeasurer(String name, IQuantity quantity, FreePointLoc loc) {
        super(name, loc);
        d_quantity = quantity;
    }

    /** The output kind (IQuantity.OUT_...) these devices write. */
    public static int getOutputType() { return IQuantity.OUT_DEVC; }
    /** Where (IQuantity.GAS ...) these devices measure. */
    public static int getQuantityType() { return IQuantity.GAS; }

    /** Adds the FDS record types beyond DEVC that a device of the quantity writes. */
    public static void getCustomFDSTypes(IQuantity q, Set<String> types) {
        types.add("DEVC");
        if (q != null && (q.get() == Quantity.THERMOCOUPLE || q.get() == Quantity.GAUGE_HEAT_FLUX_GAS)) {
            types.add("PROP");
        }
    }

    @Override public IQuantity getQuantity() { return d_quantity; }

    /** Changes the quantity; the alarm setpoint keeps its number in the new quantity's unit. */
    public void setQuantity(IQuantity q, Unit<?> unit) {
        d_quantity = q;
        AlarmInfo a = getAlarmInfo();
        if (a != null && a.setpoint != null) {
            a.setpoint = a.setpoint.reinterpret(unit);
        }
        changedEvt();
    }
}
