/*
 * Holds a device attached to an HVAC element. Its type is fixed at construction, the element's id
 * is empty until set, and its quantity is stored and can be replaced.
 */
package eltabex.domain.devices.hvac;

import eltabex.domain.devices.ADevice;
import eltabex.domain.quantity.IQuantity;

/** A device on an HVAC duct (type 0) or node (type 1), named by the element's id. */
public class HvacDevice extends ADevice {
    static final long serialVersionUID = 1;

    /**
     * Final with no setter, so a device cannot move between duct and node; no range check is made
     * on the value.
     */
    private final int d_hvacType;
    private IQuantity d_quantity;
    private String d_hvacId = "";

    public HvacDevice(String name, int hvacType, IQuantity quantity) {
        // Passes a null location, so the device has no point of its own.
        super(name, null);
        d_hvacType = hvacType;
        d_quantity = quantity;
    }

    public int getHvacType() { return d_hvacType; }
    public String getHvacId() { return d_hvacId; }
    public void setHvacId(String id) { d_hvacId = id; changedEvt(); }
    @Override public IQuantity getQuantity() { return d_quantity; }
    public void setQuantity(IQuantity q) { d_quantity = q; changedEvt(); }
}
