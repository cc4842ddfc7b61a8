// Stand-in replacement for thunderheadeng.util.IPropertySet (the maker's utility library): called members only.
package thunderheadeng.util;

// Values by key; a key that implements Prop gives the value of a key never set.
public interface IPropertySet {
    interface Prop<T> {
        T getDefault();
    }

    Object get(Object key);

    void set(Object key, Object value);

    // sets the value, or clears the key when the value is the key's default
    void setIfNotDefault(Object key, Object value);
}
