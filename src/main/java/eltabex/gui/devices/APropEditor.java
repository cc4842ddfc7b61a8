/*
 * Builds a device editor out of property rows. Subclass constructors call row or one of its
 * helpers, and each call adds a labelled component with a loader and a saver for one property.
 * Loading a device runs every loader in row order to fill the components, and saving runs every
 * saver to write the values back. The grid is finalized once, on the first fill. A panel asked for
 * before any load is filled from a fresh create() device, so it shows that device's defaults.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.AExtentMeasurer;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.gui.comboboxes.ControlBridgeComboBox;
import eltabex.gui.geom.FreePointGeomEditor;
import eltabex.gui.geom.IGeomEditor;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/** A device editor whose data panel is a list of property rows, each loading and saving one property. */
public abstract class APropEditor<T extends IDevice> extends ADevcEditor<T> {
    private final String d_desc, d_defName;
    private final boolean d_point;
    private final guiPanel d_panel = new guiPanel();
    private final GridBagHelper d_gb = new GridBagHelper(d_panel);
    /**
     * Parallel lists: the i-th loader and the i-th saver belong to the i-th row, and both run in
     * the order the rows were added.
     */
    private final List<Consumer<T>> d_loaders = new ArrayList<>(), d_savers = new ArrayList<>();
    /**
     * Set by the first fill; finalizeRows runs only while this is false, so it runs at most once.
     */
    private boolean d_done;

    /** @param point true for devices at a point (they get a point location editor) */
    protected APropEditor(String desc, String defName, boolean point) {
        d_desc = desc;
        d_defName = defName;
        d_point = point;
    }

    protected void row(String label, Component comp, Consumer<T> load, Consumer<T> save) {
        d_gb.addRow(new Object[] { Intl.intl(label), comp, 1.0 });
        d_loaders.add(load);
        d_savers.add(save);
    }

    protected void ud(String label, int unitType, Function<T, UnitDouble> get, BiConsumer<T, UnitDouble> set) {
        ValueField<UnitDouble> f = ValueFields.udFld(UnitSystem.getSource(unitType));
        row(label, f, o -> f.setValue(get.apply(o)), o -> set.accept(o, f.getValue()));
    }

    protected void dbl(String label, Function<T, Double> get, BiConsumer<T, Double> set) {
        ValueField<Double> f = ValueFields.doubleFld();
        row(label, f, o -> f.setValue(get.apply(o)), o -> set.accept(o, f.getValue()));
    }

    protected <V> guiComboBox<V> combo(String label, V[] items, Function<T, V> get, BiConsumer<T, V> set) {
        guiComboBox<V> c = new guiComboBox<>(items);
        row(label, c, o -> c.setSelectedItem(get.apply(o)), o -> set.accept(o, c.getSelectedItem()));
        return c;
    }

    protected void quantity(Quantity[] qs, Function<T, IQuantity> get, BiConsumer<T, IQuantity> set) {
        // Loading selects the Quantity behind the device's IQuantity; saving gives the device a
        // new IQuantity, made by create() on the chosen Quantity.
        combo("Quantity:", qs, o -> get.apply(o).get(), (o, q) -> set.accept(o, q.create()));
    }

    /** A "Control:" row: the model's control whose output drives the device's input pin, or none (an empty choice if offered). */
    protected ControlBridgeComboBox control(boolean none) {
        ControlBridgeComboBox c = new ControlBridgeComboBox(EltaBex.getApp().getMediator().getControls(), none);
        // Loading selects the first connected source of the device's input pin, or null when
        // nothing is connected; the device must be an ISignalSink or the cast fails.
        row("Control:", c, o -> c.setSelectedItem(((ISignalSink) o).getInputPin().getConnectedSources().stream().findFirst().orElse(null)), o -> {
            IInPin in = ((ISignalSink) o).getInputPin();
            // All old connections are removed first, walking a copy so that disconnecting does not
            // change the collection being walked; then the chosen control's first output pin is
            // connected, or nothing when the choice is empty.
            List.copyOf(in.getConnections()).forEach(in::disconnect);
            if (c.getSelectedItem() != null)
                in.connect(c.getSelectedItem().getOutputPins().get(0));
        });
        return c;
    }

    /** Six rows for the FDS XB bounds of an extent measurer. */
    protected void bounds() {
        String[] names = {"X1:", "X2:", "Y1:", "Y2:", "Z1:", "Z2:"};
        for (int i = 0; i < 6; i++) {
            // k is a per-pass copy of i for the lambdas; indices 0 to 5 map to X1, X2, Y1, Y2, Z1,
            // Z2.
            int k = i;
            ValueField<Double> f = ValueFields.doubleFld();
            row(names[i], f, o -> f.setValue(((AExtentMeasurer) o).getBounds()[k]), o -> {
                // Each saver reads the whole bounds array, changes only its own index and sets the
                // array back, so the six savers together write all six fields.
                double[] xb = ((AExtentMeasurer) o).getBounds();
                xb[k] = f.getValue();
                ((AExtentMeasurer) o).setBounds(xb);
            });
        }
    }

    @Override public String getDesc() { return Intl.intl(d_desc); }
    @Override public String getDefName() { return d_defName; }

    @Override
    public guiPanel getDataPanel() {
        if (!d_done)
            fill(create());
        return d_panel;
    }

    @Override public void load(T obj) { fill(obj); }

    private void fill(T obj) {
        if (!d_done)
            d_gb.finalizeRows();
        d_done = true;
        d_loaders.forEach(l -> l.accept(obj));
    }
    @Override public void save(T obj) { d_savers.forEach(s -> s.accept(obj)); }

    @Override public IGeomEditor<? extends IGeom> createGeomEditor() { return d_point ? new FreePointGeomEditor() : null; }

    @Override
    public boolean validateData(Component parent, T loadedObj, boolean showWarn, boolean allowModify) {
        // Only the rows' own field checks; subclasses add their rules by overriding.
        return getDataPanel().validateData(showWarn, allowModify);
    }
}
