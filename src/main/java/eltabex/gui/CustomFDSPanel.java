package eltabex.gui;

import java.awt.GridBagLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.Intl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiPanel;

/**
 * The advanced tab of an object editor: the object's custom FDS text (extra parameters written into its
 * record) and whether it is always written. Works on any object with getCustomFDSProps/setCustomFDSProps
 * and setForceWrite (species, reactions, ...).
 */
public class CustomFDSPanel extends guiPanel {
    private static final long serialVersionUID = 1L;

    /** The force-write flag of the loaded objects and how many objects it was taken from. */
    public static class AdvPropWrapper {
        public final boolean forceWrite;
        public final int count;

        public AdvPropWrapper(boolean forceWrite, int count) {
            this.forceWrite = forceWrite;
            this.count = count;
        }
    }

    private final JTextArea d_text;
    private final guiCheckBox d_forceWrite = new guiCheckBox(Intl.intl("Always write to the FDS file"));
    // the text shown at load; null when the loaded objects' texts differ
    private String d_loadedText = "";
    private boolean d_loadedForce;

    /** @param rows visible rows of the text area */
    public CustomFDSPanel(int rows) {
        setLayout(new GridBagLayout());
        d_text = new JTextArea(rows, 40);
        GridBagHelper gbh = new GridBagHelper(this, true);
        gbh.addRow(Intl.intl("Additional FDS parameters:"));
        gbh.addRow(new JScrollPane(d_text), new double[] { 1, 1 }, GridBagHelper.REMAINING);
        gbh.addRow(d_forceWrite);
        gbh.finalizeRows();
    }

    public void clear() {
        d_text.setText("");
        d_forceWrite.setSelected(false);
        d_loadedText = "";
        d_loadedForce = false;
    }

    public void load(Collection<?> objs, AdvPropWrapper props) {
        List<String> texts = new ArrayList<>();
        for (Object o : objs)
            texts.add((String) call(o, "getCustomFDSProps"));
        d_loadedText = texts.stream().distinct().count() <= 1 ? (texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0)) : null;
        d_text.setText(d_loadedText == null ? "" : d_loadedText);
        d_loadedForce = props != null && props.forceWrite;
        d_forceWrite.setSelected(d_loadedForce);
    }

    /** Writes the text (unless it was mixed and left untouched) and the force-write flag into the objects. */
    public void save(Collection<?> objs) {
        String text = d_text.getText();
        boolean writeText = d_loadedText != null || !text.isEmpty();
        for (Object o : objs) {
            if (writeText)
                call(o, "setCustomFDSProps", text);
            if (d_forceWrite.isSelected() != d_loadedForce || objs.size() == 1)
                call(o, "setForceWrite", d_forceWrite.isSelected());
        }
    }

    public String getText() { return d_text.getText(); }

    public boolean isForceWrite() { return d_forceWrite.isSelected(); }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        d_text.setEnabled(enable);
        d_forceWrite.setEnabled(enable);
    }

    private static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(o, args);
                }
                catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalArgumentException(o.getClass().getSimpleName() + " has no " + name);
    }
}
