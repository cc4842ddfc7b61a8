/*
 * Shows the dialog for creating or editing one device. The constructor picks an editor for the
 * device type, stacks the name field with whichever data, location and alarm panels that editor
 * gives, and loads an existing device into them. edit() runs the modal dialog and, on OK, writes
 * the values into a clone. It then hands the change to the model's task manager as an undoable
 * task, so the device itself changes only when that task runs.
 */
package eltabex.gui.devices;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.gui.devices.IDevcEditor.Mode;
import eltabex.gui.geom.IGeomEditor;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.util.AUndoableTask;

/** The device dialog: name, the editor's data panel, its location and alarm panels where it has them. OK
 * validates, then creates or saves the device through the task manager (undoable). */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DeviceDlg extends guiDialog {
    private static final long serialVersionUID = 1L;

    private final PyroMod d_mod;
    private final IDevice d_dev;
    private final IDevcEditor d_ed;
    private final guiTextField d_name = new guiTextField();
    private final IGeomEditor<?> d_geom;
    private final AlarmInfoPanel d_alarm;

    /** A new device of the type (device null) or the device itself. */
    public DeviceDlg(Component parent, PyroMod mod, Class<? extends IDevice> type, IDevice device) {
        super(parent, "");
        d_mod = mod;
        d_dev = device;
        // The HVAC type matters only for an HvacDevice; every other device passes 0.
        d_ed = DevcEditorFactory.create(mod, type, device == null ? Mode.CREATE : Mode.EDIT,
            device instanceof HvacDevice ? ((HvacDevice) device).getHvacType() : 0);
        setTitle(Intl.intl(device == null ? "New Device" : "Edit Device") + ": " + d_ed.getDesc());
        d_geom = d_ed.createGeomEditor();
        d_alarm = d_ed.createAlarmPanel();
        guiPanel pnl = new guiPanel();
        GridBagHelper gb = new GridBagHelper(pnl);
        gb.addRow(Intl.intl("Name:"), d_name, 1.0);
        // Asking for the data panel here fills it from a fresh create() device, so a new device
        // shows defaults and an edited one is loaded over them below.
        add(gb, d_ed.getDataPanel(), "Properties");
        add(gb, d_geom == null ? null : d_geom.getPanel(), "Location");
        add(gb, d_alarm, "Alarm");
        gb.finalizeRows();
        d_name.setText(device == null ? d_ed.getDefName() : device.getName());
        if (device != null) {
            d_ed.load(device);
            if (d_geom != null)
                d_geom.load(device.getLocation());
            if (d_alarm != null)
                d_alarm.load(device.getAlarmInfo());
        }
        setContent(pnl);
    }

    private static void add(GridBagHelper gb, JComponent c, String title) {
        // Editors without a location or alarm panel return null, and that row is left out.
        if (c == null)
            return;
        c.setBorder(BorderFactory.createTitledBorder(Intl.intl(title)));
        gb.addRow(new Object[] { c, 0, 1.0 });
    }

    @Override protected boolean validateData() {
        if (d_name.getText().trim().isEmpty()) {
            showInvalidEntryMessage(this, Intl.intl("Please enter a name."));
            d_name.requestFocusInWindow();
            return false;
        }
        // Checks run in order and stop at the first failure: data panel, location, alarm, then the
        // editor's own rules.
        return d_ed.getDataPanel().validateData(true, true) && (d_geom == null || d_geom.validateData(true, true))
            && (d_alarm == null || d_alarm.validateData(true, true)) && d_ed.validateData(this, d_dev, true, true);
    }

    /** Shows the dialog; OK adds the new device to the model, or saves the edited one. */
    public void edit() {
        if (doModal() != OK)
            return;
        ADevice dev = (ADevice) (d_dev == null ? d_ed.create() : d_dev);
        // old keeps the state before the change, for undo; now receives the dialog's values, so
        // dev stays untouched until the task runs.
        ADevice old = (ADevice) dev.clone(), now = (ADevice) dev.clone();
        d_ed.save(now);
        now.setName(d_name.getText().trim());
        // Without a location editor, now keeps the clone's location.
        if (d_geom != null) {
            FreePointLoc loc = new FreePointLoc();
            d_geom.save(loc);
            now.setLocation(loc);
        }
        if (d_alarm != null)
            now.setAlarmInfo(d_alarm.getAlarmInfo());
        d_mod.getTaskManager().exec(new AUndoableTask() {
            @Override public void run() {
                // For a new device, dev is the create() result, which enters the model only here;
                // undo removes that same instance.
                copy(now, dev);
                if (d_dev == null)
                    d_mod.getDevices().add(dev);
            }

            @Override public void undo() {
                if (d_dev == null)
                    d_mod.getDevices().remove(dev);
                else
                    copy(old, dev);
            }
        }, getTitle());
    }

    // the editor carries the type's properties from one device to the other
    private void copy(ADevice src, ADevice dev) {
        d_ed.load(src);
        d_ed.save(dev);
        dev.setName(src.getName());
        dev.setLocation(src.getLocation());
        AlarmInfo a = src.getAlarmInfo();
        // The alarm is rebuilt so that dev does not share an AlarmInfo instance with src.
        dev.setAlarmInfo(a == null ? null : new AlarmInfo(a.setpoint, a.tripFlags));
    }
}
