// Stand-in replacement for thunderheadeng.gui.guiComboBox (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.util.Collection;

import javax.swing.JComboBox;

/** A typed combo box. */
public class guiComboBox<T> extends JComboBox<T> {
    private static final long serialVersionUID = 1L;

    public guiComboBox() {}

    public guiComboBox(T[] items) { super(items); }

    public void add(T item) { addItem(item); }

    @SuppressWarnings("unchecked")
    @Override
    public T getSelectedItem() { return (T) super.getSelectedItem(); }

    /** Replaces the items, keeping the selection when it is still there. */
    public void setItems(Collection<? extends T> items) {
        Object sel = super.getSelectedItem();
        removeAllItems();
        for (T it : items)
            addItem(it);
        if (sel != null && items.contains(sel))
            setSelectedItem(sel);
    }
}
