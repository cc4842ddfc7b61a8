package eltabex.gui.devices;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.GaugeHeatFluxGasMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.gui.guiDialog;

public class MsrDeviceEditorUtil {
    /** A quantity must be chosen, and an edited device cannot change to or from the quantities that have
     * their own device class (thermocouple, gauge heat flux gas). */
    public static boolean validateData(Component parent, IDevice loadedObj, IQuantity sel, boolean showWarn,
            boolean allowModify) {
        String err = null;
        if (sel == null) {
            err = Intl.intl("Please choose a quantity.");
        } else if (loadedObj != null && ((loadedObj instanceof Thermocouple) != (sel.get() == Quantity.THERMOCOUPLE)
                || (loadedObj instanceof GaugeHeatFluxGasMeasurer) != (sel.get() == Quantity.GAUGE_HEAT_FLUX_GAS))) {
            err = Intl.intl("The quantity of this device cannot be changed to ") + sel.getDescription() + ".";
        }
        if (err != null && showWarn) {
            guiDialog.showInvalidEntryMessage(parent, err);
        }
        return err == null;
    }
}
