package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;

import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.gui.guiComboBox;

/**
 * Chooses a quantity that can be written as the output type (IQuantity.OUT_...) and is measured in the
 * place (IQuantity.GAS, SOLID, OTHER), and passes the filter. Quantities with parameters appear once selected.
 */
public class QuantityComboBox extends guiComboBox<IQuantity> {
    private static final long serialVersionUID = 1L;

    private final int d_outputType;
    private final int d_where;
    private transient Predicate<Quantity> d_filter = q -> true;
    private final List<IQuantity> d_extra = new ArrayList<>();

    public QuantityComboBox(int outputType, int where) {
        d_outputType = outputType;
        d_where = where;
        refresh();
    }

    public Predicate<Quantity> getFilter() { return d_filter; }

    public void setFilter(Predicate<Quantity> filter) {
        d_filter = filter == null ? q -> true : filter;
        refresh();
    }

    @Override
    public void setSelectedItem(Object item) {
        if (item instanceof IQuantity && !items().contains(item) && !d_extra.contains(item)) {
            d_extra.add((IQuantity) item);
            refresh();
        }
        super.setSelectedItem(item);
    }

    private void refresh() {
        List<IQuantity> items = new ArrayList<>();
        for (Quantity q : Quantity.values())
            if (q.matches(d_outputType, d_where) && d_filter.test(q))
                items.add(q.create());
        for (IQuantity q : d_extra)
            if (d_filter.test(q.get()) && !items.contains(q))
                items.add(q);
        if (items.equals(items()))
            return;
        // a new model: no events while the items change (listeners read a selection)
        Object sel = getSelectedItem();
        DefaultComboBoxModel<IQuantity> m = new DefaultComboBoxModel<>(items.toArray(new IQuantity[0]));
        if (items.contains(sel))
            m.setSelectedItem(sel);
        setModel(m);
    }

    /** The items shown. */
    public List<IQuantity> items() {
        List<IQuantity> out = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++)
            out.add(getItemAt(i));
        return out;
    }
}
