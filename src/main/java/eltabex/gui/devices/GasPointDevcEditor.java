/*
 * Edits gas-phase point measuring devices, two of which need their own subclass: thermocouples and
 * gauge heat flux gas measurers. The editor hands load, create, save and validation to
 * GasPointDeviceDataPanel. That panel's quantity combo decides which property sub-panel is visible
 * and which measurer class create builds. Each special sub-panel copies its fields to and from its
 * subclass, while a plain measurer only has its quantity and unit replaced on save. In EDIT mode
 * the combo is locked or filtered so an existing device never has to change class.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxGasMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.comboboxes.QuantityComboBox;
import eltabex.gui.geom.FreePointGeomEditor;
import eltabex.gui.geom.IGeomEditor;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Sets;

public class GasPointDevcEditor extends ADevcEditor<GasPointMeasurer>
{
	public GasPointDevcEditor(PyroMod pyMod, Mode mode)
	{
		this(pyMod, Intl.intl("Gas-phase Device"), Intl.intl("GAS"), null, mode);
	}
	
	/**
	 * A non-null type becomes the combo's initial selection and is also kept as the fixed quantity
	 * that createAlarmPanel forces. The factory uses this to build the thermocouple editor.
	 */
	public GasPointDevcEditor(PyroMod pyMod, String desc, String defName, IQuantity type, Mode mode)
	{
		d_desc = desc;
		d_defName = defName;
		d_dataPanel = new GasPointDeviceDataPanel(pyMod, type, mode);
		d_fixedMsr = type;
	}
	
    @Override public String getDefName() { return d_defName; }
    @Override public String getDesc() { return d_desc; }
    
    @Override public Collection<String> getCustomTypes()
    {
        HashSet<String> types = new HashSet<>();
        // Gathers the custom type names for the currently selected quantity into a set, so a name
        // reported twice appears once.
        GasPointMeasurer.getCustomFDSTypes(d_dataPanel.d_measCombo.getSelectedItem(), types);
        return types;
    }
    
    @Override public Set<String> getFDSPreviewTypes() { return Sets.fromArrayHS(new String[] { "PROP", "DEVC" }); }
    
    @Override public AlarmInfoPanel createAlarmPanel()
    {
        AlarmInfoPanel alarmPanel = new AlarmInfoPanel(d_dataPanel.d_measCombo.getSelectedItem());
        
        // The alarm panel follows later combo changes. Only SELECTED events are passed on, because
        // a change also fires a DESELECTED event for the old item.
        d_dataPanel.d_measCombo.addItemListener(e -> {
            if(e.getStateChange() == ItemEvent.SELECTED)
                alarmPanel.setCurrentMsr(d_dataPanel.d_measCombo.getSelectedItem());
        });
        // A fixed quantity overrides the combo's initial selection.
        if(d_fixedMsr != null) alarmPanel.setCurrentMsr(d_fixedMsr);
        return alarmPanel;
    }
    
    @Override public IGeomEditor<? extends IGeom> createGeomEditor() { return new FreePointGeomEditor(); }
    
	@Override public void load(GasPointMeasurer gpm) { d_dataPanel.load(gpm); }
    @Override public GasPointMeasurer create() { return d_dataPanel.create(""); }
	@Override public void save(GasPointMeasurer msr) { d_dataPanel.save(msr); }
	
	@Override public boolean validateData(
	    Component parent, GasPointMeasurer loadedObj, boolean showWarn, boolean allowModify
    ) { return MsrDeviceEditorUtil.validateData(parent, loadedObj, d_dataPanel.d_measCombo.getSelectedItem(), showWarn, allowModify); }
    
    @Override public guiPanel getDataPanel() { return d_dataPanel; }
	
    
    private static class ThermocoupleProps extends guiPanel
    {
        private static final long serialVersionUID = 904712893678455207L;
        
        private ValueField<UnitDouble> d_beadDiam = ValueFields.udFld(UnitSystem.getSource(9));
        private ValueField<Double> d_emissivity = ValueFields.doubleFld();
        private ValueField<UnitDouble> d_beadDensity = ValueFields.udFld(UnitSystem.getSource(4));
        private ValueField<UnitDouble> d_beadSpecHeat = ValueFields.udFld(UnitSystem.getSource(11));
        
        public ThermocoupleProps()
        {
            GridBagHelper gb = new GridBagHelper(this);
            gb.addRow(new Object[] { Intl.intl("Bead Diameter:"), d_beadDiam });
            gb.addRow(new Object[] { Intl.intl("Emissivity:"), d_emissivity });
            gb.addRow(new Object[] { Intl.intl("Bead Density:"), d_beadDensity });
            gb.addRow(new Object[] { Intl.intl("Bead Specific Heat:"), d_beadSpecHeat });
            gb.finalizeRows();
            // Loading a fresh Thermocouple fills the fields with that class's defaults, so new
            // devices start from them rather than from blanks.
            load(new Thermocouple("", null));
        }
        
        public void load(Thermocouple tc)
        {
            d_beadDiam.setValue(tc.getBeadDiameter());
            d_emissivity.setValue(tc.getEmissivity());
            d_beadDensity.setValue(tc.getBeadDensity());
            d_beadSpecHeat.setValue(tc.getBeadSpecHeat());
        }
        
        public void save(Thermocouple tc)
        {
            tc.setBeadDiameter(d_beadDiam.getValue());
            tc.setEmissivity(d_emissivity.getValue());
            tc.setBeadDensity(d_beadDensity.getValue());
            tc.setBeadSpecHeat(d_beadSpecHeat.getValue());
        }
    }
    
    private static class GaugeHeatFluxGasProps extends guiPanel
    {
        private static final long serialVersionUID = 904712893678455209L;
        
        private ValueField<UnitDouble> d_gaugeTemperature;
        private ValueField<UnitDouble> d_heatTransferCoeff;
        private guiCheckBox d_enableHeatTransferCoeff = new guiCheckBox(Intl.intl("Enable Heat Transfer Coefficient:"));
        
        public GaugeHeatFluxGasProps()
        {
            d_heatTransferCoeff = ValueFields.udFld(UnitSystem.getSource(81));
            d_gaugeTemperature = ValueFields.udFld(UnitSystem.getSource(1));
            // Gauge temperature may be left empty. The alias gives a null value a text form in the
            // field.
            d_gaugeTemperature.setNullAllowed(true);
            ValueFields.getFormat(d_gaugeTemperature).alias(null, "TMPA");
            d_gaugeTemperature.setValue(null);
            // The coefficient field starts disabled and is enabled only while the box is selected.
            // setSelected in load fires this listener when the state changes, so the enabled state
            // follows loaded data.
            d_heatTransferCoeff.setEnabled(false);
            d_enableHeatTransferCoeff.addChangeListener(evt -> {
                d_heatTransferCoeff.setEnabled(d_enableHeatTransferCoeff.isSelected());
            });
            
            GridBagHelper gb = new GridBagHelper(this);
            gb.addRow(new Object[] { Intl.intl("Gauge Temperature:"), d_gaugeTemperature, 0 });
            gb.addRow(new Object[] { d_enableHeatTransferCoeff, d_heatTransferCoeff, 0 });
            gb.finalizeRows();
            
            load(new GaugeHeatFluxGasMeasurer("", null));
        }
        
        public void load(GaugeHeatFluxGasMeasurer ghfg)
        {
            d_gaugeTemperature.setValue(ghfg.getGaugeTemperature());
            d_heatTransferCoeff.setValue(ghfg.getHeatTransferCoefficient());
            // A null coefficient means the option is off, so the box is cleared and the field gets
            // 0 in the SI unit as a placeholder. For example, a measurer without a coefficient
            // shows an unchecked box over 0, and saving it unchanged still stores null.
            boolean isNull = (d_heatTransferCoeff.getValue() == null);
            d_enableHeatTransferCoeff.setSelected(!isNull);
            if(isNull) d_heatTransferCoeff.setValue(new UnitDouble(0.0, SIUS.unit(81)));
        }
        
        public void save(GaugeHeatFluxGasMeasurer ghfg)
        {
            ghfg.setGaugeTemperature(d_gaugeTemperature.getValue());
            // Null is written whenever the box is clear, whatever the field holds, so the
            // placeholder reaches the model only if the user checks the box.
            ghfg.setHeatTransferCoefficient(d_enableHeatTransferCoeff.isSelected() ? d_heatTransferCoeff.getValue() : null);
        }
    }
    
    
	public static class GasPointDeviceDataPanel extends guiPanel
	{
		private static final long serialVersionUID = 3844599879929888196L;
		
		private final Mode d_mode;
		private final DeviceManager d_mgr;
		private final QuantityComboBox d_measCombo;
		private final ThermocoupleProps d_thermocouplePanel;
        private final GaugeHeatFluxGasProps d_gaugeHeatFluxGasPanel;
		
		public GasPointDeviceDataPanel(PyroMod pyMod, IQuantity defType, Mode mode)
		{
			d_mgr = pyMod.getDevices();
			d_mode = mode;
			setLayout(new GridBagLayout());
			d_measCombo = new QuantityComboBox(GasPointMeasurer.getOutputType(), GasPointMeasurer.getQuantityType());
			d_thermocouplePanel = new ThermocoupleProps();
			d_gaugeHeatFluxGasPanel = new GaugeHeatFluxGasProps();
			
			// Other handlers
			d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());
			// Every item event, selected or deselected, re-picks the visible sub-panel.
			d_measCombo.addItemListener(new ItemListener() {
				@Override public void itemStateChanged(ItemEvent e)
				{
					updateCardSelect();
				}
			});
			if(defType != null) d_measCombo.setSelectedItem(defType);
			// EDIT mode starts with the quantity locked, and load may unlock it for plain
			// measurers.
			if(mode == Mode.EDIT) d_measCombo.setEnabled(false);
			
			// Add components
            GridBagHelper gb = new GridBagHelper(this);
			gb.addRow(new Object[] { Intl.intl("Quantity:"), d_measCombo, 0 });
			// Both property panels are always in the layout, and updateCardSelect shows at most
			// one of them.
			gb.addRow(new Object[] { d_thermocouplePanel, 0, 1.0 });
            gb.addRow(new Object[] { d_gaugeHeatFluxGasPanel, 0, 1.0 });
			gb.finalizeRows();
			
			// Update what's viewable
			updateCardSelect();
		}
		
		private void updateCardSelect()
		{
			IQuantity sel = d_measCombo.getSelectedItem();
			// Needs a selection in the combo. The underlying Quantity is compared, so each
			// sub-panel shows only for its own quantity, and PyroGuiUtil.pack is then called on
			// this panel.
			d_thermocouplePanel.setVisible(sel.get().equals(Quantity.THERMOCOUPLE));
            d_gaugeHeatFluxGasPanel.setVisible(sel.get().equals(Quantity.GAUGE_HEAT_FLUX_GAS));
			PyroGuiUtil.pack(this);
		}
		
		public void load(GasPointMeasurer gpm)
		{
			// Special devices get a combo that is usable only in CREATE mode, since their class
			// fixes their quantity.
			boolean enableCombo = (d_mode == Mode.CREATE);
			Predicate<Quantity> msrFilter = d_measCombo.getFilter();
			
			// special cases
			if(gpm instanceof Thermocouple) {
				d_thermocouplePanel.load((Thermocouple) gpm);
				d_measCombo.setEnabled(enableCombo);
			} else if(gpm instanceof GaugeHeatFluxGasMeasurer) {
                d_gaugeHeatFluxGasPanel.load((GaugeHeatFluxGasMeasurer) gpm);
                d_measCombo.setEnabled(enableCombo);
            } else {
			    if(d_mode == Mode.EDIT) {
			        // Editing a plain measurer allows a quantity change but hides the two special
			        // quantities. save only calls setQuantity on the existing object and cannot
			        // turn it into either subclass.
			        msrFilter = msrFilter.and(Filters.reject(new Quantity[] { Quantity.THERMOCOUPLE, Quantity.GAUGE_HEAT_FLUX_GAS }));
			        d_measCombo.setEnabled(true);
			    }
			}
			
			d_measCombo.setSelectedItem(gpm.getQuantity());
			d_measCombo.setFilter(msrFilter);
			updateCardSelect();
		}
		
		public GasPointMeasurer create(String name)
		{
			// The selected quantity decides the class. The two special quantities yield their
			// subclass, which takes no quantity argument; any other yields a plain
			// GasPointMeasurer with that quantity, and each starts at a new free point location.
			if(d_measCombo.getSelectedItem().get().equals(Quantity.THERMOCOUPLE))
				return new Thermocouple(name, new FreePointLoc());
			if(d_measCombo.getSelectedItem().get().equals(Quantity.GAUGE_HEAT_FLUX_GAS))
			    return new GaugeHeatFluxGasMeasurer(name, new FreePointLoc());
			return new GasPointMeasurer(
				name, d_measCombo.getSelectedItem(), new FreePointLoc());
		}
		
		public void save(GasPointMeasurer msr)
		{
			// special cases
			if(msr instanceof Thermocouple) {
				// When assertions are enabled, these check that the combo still matches the
				// device's class, which the locking in load is meant to keep true.
				assert(d_measCombo.getSelectedItem().get().equals(Quantity.THERMOCOUPLE));
				d_thermocouplePanel.save((Thermocouple) msr);
			} else if(msr instanceof GaugeHeatFluxGasMeasurer) {
			    assert(d_measCombo.getSelectedItem().get().equals(Quantity.GAUGE_HEAT_FLUX_GAS));
			    d_gaugeHeatFluxGasPanel.save((GaugeHeatFluxGasMeasurer) msr);
            } else {
				IQuantity newMsr = d_measCombo.getSelectedItem();
				// The unit comes from the application's current unit system for the quantity's
				// unit type, so it follows the user's unit choice.
				UnitSystem us = EltaBex.getApp().getUnitSystem();
				Unit newUnit = us.getUnit(newMsr.get().unitType);
				msr.setQuantity(newMsr, newUnit);
			}
		}
	}
	
	private final String d_desc;
	private final String d_defName;
	private final GasPointDeviceDataPanel d_dataPanel;
    /**
     * Non-null only for editors built with a fixed quantity; createAlarmPanel uses it to override
     * the combo's selection.
     */
    private final IQuantity d_fixedMsr;
}
