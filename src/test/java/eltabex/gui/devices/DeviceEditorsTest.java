/*
 * Checks that device editors copy every editable field in both directions. For each device type
 * the factory lists, plus two extra types, it builds a create-mode editor. It perturbs one new
 * device by reflection, loads it into the editor and saves into a second new device, then compares
 * reflective snapshots of the two. A second test drives the gas point editor's quantity combo box
 * through its thermocouple and gauge heat flux branches and its edit-mode limits. The fields, bump
 * and state helpers share one field walk, so exactly the same fields are changed and compared.
 */
package eltabex.gui.devices;

import static org.junit.Assert.*;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxGasMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.comboboxes.QuantityComboBox;
import eltabex.gui.devices.IDevcEditor.Mode;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DeviceEditorsTest {
    // JUnit 4 makes a new test instance for each test method, so each test starts from its own
    // fresh mediator model.
    private final PyroMod d_mod = new EltaBex(new PyroMod()).getMediator();

    @Test public void factoryEditorOfEveryTypeCreatesItAndKeepsEditedValues() throws Exception {
        // A control is added before any editor is built, so editors made from this model see a
        // non-empty control list.
        d_mod.getControls().add(new ControlBridge("C"));
        // Copied into a new list so the two extra types can be appended without changing the
        // factory's collection.
        List<Class<? extends IDevice>> types = new ArrayList<>(DevcEditorFactory.getAllDevcTypes());
        types.addAll(Arrays.asList(Thermocouple.class, HvacDevice.class));
        // The count is the factory's types plus the two appended here; it must change whenever the
        // factory's list does.
        assertEquals(18, types.size());
        for (Class<? extends IDevice> t : types) {
            IDevcEditor ed = DevcEditorFactory.create(d_mod, t, Mode.CREATE, 1);
            // Both devices come from the same editor. Only a is bumped and loaded, and b keeps its
            // defaults until the save, so equal snapshots show that each bumped field went through
            // the editor and back.
            IDevice a = ed.create(), b = ed.create();
            assertTrue(t.getName(), t.isInstance(a));
            bump(a);
            ed.load(a);
            // The bumped values (each number plus 1.5, each text "x") must still pass validation,
            // or the save below would be checking rejected input.
            assertTrue(t.getName(), ed.getDataPanel().validateData(false, false));
            ed.save(b);
            // The snapshot starts with the class name, so this also requires both devices to be of
            // the same concrete type.
            assertEquals(state(a), state(b));
        }
    }

    @Test public void gasPointEditorThermocoupleAndGaugeHeatFluxBranches() {
        GasPointDevcEditor ed = new GasPointDevcEditor(d_mod, Mode.CREATE);
        QuantityComboBox combo = combo(ed);
        // Choosing the thermocouple quantity changes what create returns, shows the third
        // data-panel component and adds the "PROP" custom type.
        combo.setSelectedItem(Quantity.THERMOCOUPLE.create());
        assertTrue(ed.create() instanceof Thermocouple);
        assertTrue(ed.getDataPanel().getComponent(2).isVisible());
        assertTrue(ed.getCustomTypes().contains("PROP"));
        // gauge heat flux: no temperature means TMPA, the heat transfer coefficient only when enabled
        GaugeHeatFluxGasMeasurer g = new GaugeHeatFluxGasMeasurer("G", new FreePointLoc());
        ed.load(g);
        assertFalse(ed.getDataPanel().getComponent(2).isVisible());
        assertTrue(ed.getDataPanel().getComponent(3).isVisible());
        GasPointMeasurer g2 = ed.create();
        ed.save(g2);
        assertNull(((GaugeHeatFluxGasMeasurer) g2).getGaugeTemperature());
        assertNull(((GaugeHeatFluxGasMeasurer) g2).getHeatTransferCoefficient());
        // Once the source device holds a coefficient, loading it and saving into the same g2 must
        // carry the value across.
        g.setHeatTransferCoefficient(SIUS.newud(10, 81));
        ed.load(g);
        ed.save(g2);
        assertEquals(SIUS.newud(10, 81), ((GaugeHeatFluxGasMeasurer) g2).getHeatTransferCoefficient());
        // edit mode: a plain gas device cannot turn into either, nor they into it
        GasPointMeasurer plain = new GasPointMeasurer("T", Quantity.TEMPERATURE.create(), new FreePointLoc());
        // A new editor in edit mode is needed, because the combo contents differ from those in
        // create mode.
        ed = new GasPointDevcEditor(d_mod, Mode.EDIT);
        ed.load(plain);
        combo = combo(ed);
        assertTrue(combo.isEnabled());
        // In edit mode the combo offers none of the special quantities, so a plain gas device
        // cannot be switched to them.
        assertFalse(combo.items().contains(Quantity.THERMOCOUPLE.create()));
        assertFalse(combo.items().contains(Quantity.GAUGE_HEAT_FLUX_GAS.create()));
        assertFalse(combo.items().contains(Quantity.VOLUME_FRACTION.create()));
        combo.setSelectedItem(Quantity.VELOCITY.create());
        ed.save(plain);
        // Saving applies the combo selection to the device's quantity.
        assertEquals(Quantity.VELOCITY, plain.getQuantity().get());
        // The util check rejects a quantity change across the plain/thermocouple/gauge divide in
        // either direction, independent of any editor.
        assertFalse(MsrDeviceEditorUtil.validateData(null, plain, Quantity.THERMOCOUPLE.create(), false, false));
        assertFalse(MsrDeviceEditorUtil.validateData(null, g, Quantity.TEMPERATURE.create(), false, false));
        ed = new GasPointDevcEditor(d_mod, Mode.EDIT);
        ed.load(g);
        // A gauge heat flux device opened for edit gets a disabled combo, so its quantity cannot
        // be changed at all.
        assertFalse(combo(ed).isEnabled());
    }

    // Searches only the data panel's direct children and returns the first quantity combo box, or
    // null if none is found.
    private static QuantityComboBox combo(GasPointDevcEditor ed) {
        for (Component c : ed.getDataPanel().getComponents())
            if (c instanceof QuantityComboBox)
                return (QuantityComboBox) c;
        return null;
    }

    // Walks from the runtime class up to, but not including, ADevice, so the argument must descend
    // from ADevice. Otherwise the walk passes Object and fails on a null superclass. Static and
    // final fields are skipped, and the rest are made accessible so the helpers can read and write
    // them.
    private static List<Field> fields(Object o) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = o.getClass(); c != ADevice.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    out.add(f);
                }
        return out;
    }

    // changes every number, quantity and text the device holds
    private static void bump(Object o) throws Exception {
        // Null fields and fields of other types are left unchanged, because instanceof is false
        // for them.
        for (Field f : fields(o)) {
            Object v = f.get(o);
            if (v instanceof Double)
                f.set(o, (Double) v + 1.5);
            else if (v instanceof UnitDouble)
                f.set(o, new UnitDouble(((UnitDouble) v).getValueNoUnit() + 1.5, ((UnitDouble) v).getUnit()));
            else if (v instanceof double[])
                f.set(o, new double[] { 1, 2, 3, 4, 5, 6 });
            else if (v instanceof String)
                f.set(o, "x");
        }
    }

    // Builds "class;name=value;…" over the same fields that bump touches. UnitDouble is printed
    // from its raw value with six significant digits, so 2.5 becomes "2.50000". Objects other than
    // null, numbers, strings and quantities print as empty, so they never decide equality.
    private static String state(Object o) throws Exception {
        StringBuilder sb = new StringBuilder(o.getClass().getName());
        for (Field f : fields(o)) {
            Object v = f.get(o);
            sb.append(';').append(f.getName()).append('=').append(v instanceof UnitDouble
                ? String.format("%.6g", ((UnitDouble) v).getRawValue()) : v instanceof double[] ? Arrays.toString((double[]) v)
                : v == null || v instanceof Number || v instanceof String || v instanceof IQuantity ? v : "");
        }
        return sb.toString();
    }
}
