// Stand-in replacement for thunderheadeng.util.PropertySet (the maker's utility library): called members only.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class PropertySet implements IPropertySet, Serializable {
    private static final long serialVersionUID = 1;

    private final Map<Object, Object> d_values = new LinkedHashMap<>();

    @Override
    public Object get(Object key) {
        if (d_values.containsKey(key))
            return d_values.get(key);
        return key instanceof Prop ? ((Prop<?>) key).getDefault() : null;
    }

    @Override
    public void set(Object key, Object value) { d_values.put(key, value); }

    @Override
    public void setIfNotDefault(Object key, Object value) {
        if (key instanceof Prop && Objects.equals(((Prop<?>) key).getDefault(), value))
            d_values.remove(key);
        else
            d_values.put(key, value);
    }
}
