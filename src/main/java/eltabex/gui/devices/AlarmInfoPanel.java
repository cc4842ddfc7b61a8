/*
 * Edits a measuring device's alarm with a setpoint field, a direction choice and two check boxes,
 * converting to and from AlarmInfo through TripFlags. The setpoint's unit follows the measured
 * quantity passed to setCurrentMsr, and a blank setpoint means the device has no alarm.
 */
package eltabex.gui.devices;

import eltabex.Intl;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.quantity.IQuantity;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/** A measuring device's alarm: setpoint (blank for none), trip direction, initial state, latch. */
public class AlarmInfoPanel extends guiPanel {
    static final long serialVersionUID = 1;

    /**
     * Read by the setpoint field's unit supplier each time the unit is needed, so changing it
     * changes the unit the field shows; 28 is used whenever no quantity is given.
     */
    private int d_unitType = 28;
    private final ValueField<UnitDouble> d_setpoint = ValueFields.udFld(() -> UnitSystem.getCurrent().getUnit(d_unitType));
    private final guiComboBox<String> d_dir = new guiComboBox<>(new String[] { Intl.intl("Rising"), Intl.intl("Falling") });
    private final guiCheckBox d_initOn = new guiCheckBox(Intl.intl("Initially On"));
    private final guiCheckBox d_latch = new guiCheckBox(Intl.intl("Latch"));

    public AlarmInfoPanel(IQuantity msr) {
        // Blank is allowed before load(null) makes the field blank, since blank stands for no
        // alarm.
        d_setpoint.setNullAllowed(true);
        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(new Object[] { Intl.intl("Setpoint:"), d_setpoint, 1.0 });
        gb.addRow(new Object[] { Intl.intl("Trip Direction:"), d_dir });
        gb.addRow(new Object[] { d_initOn, 2 });
        gb.addRow(new Object[] { d_latch, 2 });
        gb.finalizeRows();
        setCurrentMsr(msr);
        load(null);
    }

    /** Shows the setpoint in the unit of the given quantity. */
    public void setCurrentMsr(IQuantity msr) {
        // The entered value is kept and passed through reinterpret with the new quantity's unit; a
        // blank stays blank.
        UnitDouble v = d_setpoint.getValue();
        d_unitType = msr == null ? 28 : msr.get().unitType;
        d_setpoint.setValue(v == null ? null : v.reinterpret(UnitSystem.getCurrent().getUnit(d_unitType)));
    }

    public void load(AlarmInfo info) {
        int f = info == null ? 0 : info.tripFlags;
        d_setpoint.setValue(info == null ? null : info.setpoint);
        // Index 1 is Falling, the downward trip; with no info the flags are 0, which gives Rising,
        // not initially on and no latch.
        d_dir.setSelectedIndex(TripFlags.tripsDown(f) ? 1 : 0);
        d_initOn.setSelected(TripFlags.initiallyOn(f));
        d_latch.setSelected(TripFlags.latches(f));
    }

    /** The alarm shown, null when no setpoint is given. */
    public AlarmInfo getAlarmInfo() {
        UnitDouble sp = d_setpoint.getValue();
        return sp == null ? null
            : new AlarmInfo(sp, TripFlags.of(d_dir.getSelectedIndex() == 1, d_initOn.isSelected(), d_latch.isSelected()));
    }
}
