package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import thunderheadeng.gui.guiComboBox;

/**
 * A combo box over a model list: it shows the list's objects that pass its filter, re-read when the
 * filter changes and each time the popup opens. The selection is kept while it is still shown.
 */
public class PyroComboBox<T> extends guiComboBox<T> {
    private static final long serialVersionUID = 1L;

    private final transient Supplier<? extends Collection<? extends T>> d_source;
    private transient Predicate<? super T> d_filter = o -> true;

    public PyroComboBox(Supplier<? extends Collection<? extends T>> source) {
        d_source = source;
        addPopupMenuListener(new PopupMenuListener() {
            @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) { refresh(); }
            @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
            @Override public void popupMenuCanceled(PopupMenuEvent e) { }
        });
        refresh();
    }

    public Predicate<? super T> getFilter() { return d_filter; }

    public void setFilter(Predicate<? super T> filter) {
        d_filter = filter == null ? o -> true : filter;
        refresh();
    }

    /** Re-reads the items from the list. */
    public void refresh() {
        List<T> items = new ArrayList<>();
        for (T o : d_source.get())
            if (d_filter.test(o))
                items.add(o);
        if (!items.equals(items()))
            setItems(items);
    }

    /** The items shown. */
    public List<T> items() {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++)
            out.add(getItemAt(i));
        return out;
    }
}
