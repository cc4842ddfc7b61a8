// Stand-in replacement for thunderheadeng.gui.ValueField (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field editing one value through a {@link Format}; empty text means null. */
public class ValueField<T> extends JTextField implements Modifiable {
    private static final long serialVersionUID = 1L;

    /** Text to value and back, a validity rule, and texts standing for chosen values. */
    public abstract static class Format<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Map<String, T> d_aliases = new LinkedHashMap<>();

        /** The value is shown as text and the text (any case) read as the value; e.g. alias(null, "TMPA"). */
        public void alias(T value, String text) { d_aliases.put(text, value); }

        public String toText(T value) {
            for (Map.Entry<String, T> e : d_aliases.entrySet())
                if (value == null ? e.getValue() == null : value.equals(e.getValue()))
                    return e.getKey();
            return value == null ? "" : format(value);
        }

        String alias(String text) {
            for (String k : d_aliases.keySet())
                if (k.equalsIgnoreCase(text.trim()))
                    return k;
            return null;
        }

        protected abstract String format(T value);

        protected abstract T parse(String text) throws Exception;

        /** Null when the value is acceptable, otherwise the message saying why not. */
        public String check(T value) { return null; }
    }

    private final Format<T> d_fmt;
    private T d_value;
    private boolean d_nullAllowed;
    private boolean d_modified;
    private boolean d_loading;

    public ValueField(Format<T> fmt) {
        super(8);
        d_fmt = fmt;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { d_modified |= !d_loading; }
            public void removeUpdate(DocumentEvent e) { d_modified |= !d_loading; }
            public void changedUpdate(DocumentEvent e) { d_modified |= !d_loading; }
        });
    }

    public Format<T> getFormat() { return d_fmt; }

    private T read() throws Exception {
        String a = d_fmt.alias(getText());
        if (a != null)
            return d_fmt.d_aliases.get(a);
        return getText().trim().isEmpty() ? null : d_fmt.parse(getText().trim());
    }

    /** The value of the text; the last value set while the text is not valid. */
    public T getValue() {
        try {
            if (getError() == null)
                return read();
        } catch (Exception e) {
            // not reached: the entry is valid
        }
        return d_value;
    }

    public void setValue(T value) {
        d_value = value;
        d_loading = true;
        setText(d_fmt.toText(value));
        d_loading = false;
        d_modified = false;
    }

    public void setNullAllowed(boolean allowed) { d_nullAllowed = allowed; }

    /** Null when the text holds an acceptable value, else the message saying why not. */
    public String getError() {
        try {
            T v = read();
            if (v != null)
                return d_fmt.check(v);
            return d_nullAllowed || d_fmt.alias(getText()) != null ? null : "A value is required.";
        } catch (Exception e) {
            return "\"" + getText().trim() + "\" is not a valid entry.";
        }
    }

    /** Disabled or hidden fields are not checked. */
    public boolean validateData(boolean showWarn, boolean allowModify) {
        String err = isEnabled() && isVisible() ? getError() : null;
        if (err != null && showWarn)
            guiDialog.showInvalidEntryMessage(this, err);
        if (err != null && allowModify)
            requestFocusInWindow();
        return err == null;
    }

    @Override
    public boolean isModified() { return d_modified; }

    @Override
    public void setModified(boolean modified) { d_modified = modified; }
}
