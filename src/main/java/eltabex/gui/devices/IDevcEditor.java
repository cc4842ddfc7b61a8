package eltabex.gui.devices;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.devices.IDevice;
import eltabex.gui.geom.IGeomEditor;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.guiPanel;

/** Edits one type of device. create() makes a device with default settings; save(obj) then writes the
 * panels' values into it. */
public interface IDevcEditor<T extends IDevice> {
    enum Mode { CREATE, EDIT }

    String getDesc();
    String getDefName();
    void load(T obj);
    T create();
    void save(T obj);
    guiPanel getDataPanel();
    /** The location editor, null for devices without a point location. */
    IGeomEditor<? extends IGeom> createGeomEditor();
    /** The alarm settings panel, null for devices without one. */
    AlarmInfoPanel createAlarmPanel();
    boolean validateData(Component parent, T loadedObj, boolean showWarn, boolean allowModify);
    /** The FDS record types of the custom FDS text of these devices. */
    Collection<String> getCustomTypes();
    /** The FDS record types a preview of the device shows. */
    Set<String> getFDSPreviewTypes();
}
