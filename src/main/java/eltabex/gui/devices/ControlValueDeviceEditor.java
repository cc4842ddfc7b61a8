/*
 * Edits a device linked to a single control. The nested data panel owns a combo box of the model's
 * controls. Load, create and save only move the chosen ControlBridge between that combo and the
 * ControlValueDevice. The editor's own validateData accepts everything, while the panel's
 * validateData rejects an empty choice.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JButton;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.ControlValueDevice;
import eltabex.gui.actions.Actions;
import eltabex.gui.comboboxes.ControlBridgeComboBox;
import eltabex.gui.geom.FreePointGeomEditor;
import eltabex.gui.geom.IGeomEditor;
import eltabex.legacy_2006_2.thunderheadeng.gui.guiDialog;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiPanel;

public class ControlValueDeviceEditor extends ADevcEditor<ControlValueDevice>
{
    private final ControlValueDeviceDataPanel d_dataPanel;
    
    public ControlValueDeviceEditor(PyroMod pyMod) { d_dataPanel = new ControlValueDeviceDataPanel(pyMod); }
    
    @Override public String getDesc() { return Intl.intl("Control Value Device"); }
    @Override public String getDefName() { return Intl.intl("ControlDevice"); }
    
    @Override public void load(ControlValueDevice obj) { d_dataPanel.setLinkedControl(obj.getLinkedControl()); }
    /**
     * A new device gets an empty name and whatever control is selected, which may be null because
     * nothing here checks it.
     */
    @Override public ControlValueDevice create() { return new ControlValueDevice("", d_dataPanel.getLinkedControl()); }
    @Override public void save(ControlValueDevice obj) { obj.setLinkedControl(d_dataPanel.getLinkedControl()); }
    
    @Override public guiPanel getDataPanel() { return d_dataPanel; }
    @Override public IGeomEditor<? extends IGeom> createGeomEditor() { return new FreePointGeomEditor(); }
    /**
     * Always passes, since the check for a missing control is made by
     * ControlValueDeviceDataPanel.validateData instead.
     */
    @Override public boolean validateData(Component parent, ControlValueDevice loadedObj, boolean showWarn, boolean allowModify) { return true; }
    
    
    public static class ControlValueDeviceDataPanel extends guiPanel
    {
        static final long serialVersionUID = 1L;
        
        private final guiComboBox<ControlBridge> d_controlCombo;
        
        public ControlValueDeviceDataPanel(PyroMod pyMod)
        {
            setLayout(new GridBagLayout());
            GridBagHelper gbh;
            
            // Construct components
            d_controlCombo = new ControlBridgeComboBox(pyMod.getControls());
            // Pinning the minimum size to the preferred size keeps GridBagLayout from shrinking
            // the combo when space is tight.
            d_controlCombo.setMinimumSize(d_controlCombo.getPreferredSize());
            JButton editControlsBtn = new JButton(Intl.intl("Edit..."));
            // Opens the control editor on the current choice. If the combo afterwards has no
            // selection but does have items, the first item is picked so the device is not left
            // without a control.
            editControlsBtn.addActionListener(e -> {
                Actions.editControls(d_controlCombo.getSelectedItem());
                if(d_controlCombo.getSelectedItem() == null && d_controlCombo.getItemCount() > 0)
                    d_controlCombo.setSelectedIndex(0);
            });
            
            // Layout
            gbh = new GridBagHelper(this);
            gbh.addRow(new Object[] { Intl.intl("Control:"), d_controlCombo, editControlsBtn });
            gbh.finalizeRows();
        }
        
        public ControlBridge getLinkedControl() { return d_controlCombo.getSelectedItem(); }
        public void setLinkedControl(ControlBridge cb) { d_controlCombo.setSelectedItem(cb); }
        
        @Override public boolean validateData(boolean showWarn, boolean allowModify)
        {
            // The superclass checks run first, and a failure there returns before the control is
            // checked.
            if(!super.validateData(showWarn, allowModify)) return false;
            if(d_controlCombo.getSelectedItem() == null) {
                // The two flags act independently: showWarn only governs the message and
                // allowModify only governs moving focus to the combo, and the result is false
                // either way.
                if(showWarn) guiDialog.showInvalidEntryMessage(this, Intl.intl("Please choose a Control."));
                if(allowModify) d_controlCombo.requestFocus();
                return false;
            }
            return true;
        }
    }
}
