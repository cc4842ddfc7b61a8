/*
 * Holds a named list of model objects in insertion order, where a child may itself be a nested
 * list, and fires EVT_ADDED or EVT_REMOVED on each change. Queries such as iterator, size, get,
 * contains and getNames flatten the nesting depth-first on every call, so each call walks the
 * whole tree and returns a fresh list. Children are matched by identity, and equals and hashCode
 * are identity-based as well. Adding a child sets the parent of an IPyroObject; removing it clears
 * the parent only if that parent is this list.
 */
package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/** A named, observable list of model objects of one class; nested composites are flattened. */
public class Composite<T> extends NamedPyroObject implements Iterable<T> {

    static final long serialVersionUID = 1L;

    public static final String EVT_ADDED = "added";
    public static final String EVT_REMOVED = "removed";

    private final Class<T> d_class;
    /**
     * Holds both elements and nested composites, hence Object rather than T.
     */
    private final List<Object> d_children = new ArrayList<Object>();

    public Composite(String name, Class<T> elemClass) {
        super(name);
        d_class = elemClass;
    }

    /** Direct children (objects and nested composites). */
    public List<Object> getChildren() { return Collections.unmodifiableList(d_children); }

    /** Every object of the element class, nested composites included, in order. */
    public List<T> flatten() { return flatten(d_class); }

    public <U> List<U> flatten(Class<U> type) { return flatten(type, null); }

    public <U> List<U> flatten(Class<U> type, Predicate<? super U> filter) {
        List<U> out = new ArrayList<U>();
        collect(type, filter, out);
        return out;
    }

    /**
     * Depth-first: a nested composite's contents come at its position, and the composite itself
     * follows them only when the type accepts composites. For children [a, C[b]],
     * flatten(Object.class) gives [a, b, C] and flatten() gives [a, b].
     */
    private <U> void collect(Class<U> type, Predicate<? super U> filter, List<U> out) {
        for (Object o : d_children) {
            if (o instanceof Composite) {
                ((Composite<?>)o).collect(type, filter, out);
                if (!Composite.class.isAssignableFrom(type))
                    continue;
            }
            if (type.isInstance(o) && (filter == null || filter.test(type.cast(o))))
                out.add(type.cast(o));
        }
    }

    /**
     * Iterates over a snapshot, so changes made while iterating do not throw and are not seen.
     */
    @Override public Iterator<T> iterator() { return flatten().iterator(); }

    /**
     * Counts flattened elements, walking the whole tree on each call.
     */
    public int size() { return flatten().size(); }

    public boolean isEmpty() { return size() == 0; }

    public boolean contains(Object o) { return flatten(Object.class).contains(o); }

    /** The first object of the element class with this name, searching nested composites. */
    public T get(String name) {
        for (T o : flatten())
            if (o instanceof INamed && name != null && name.equals(((INamed)o).getName()))
                return o;
        return null;
    }

    public <U extends IPyroObject> U find(String name, Class<U> type, boolean deep) {
        // deep searches the flattened tree, composites included; otherwise only direct children
        // are searched, and the first match wins.
        List<?> objs = deep ? flatten(Object.class) : d_children;
        for (Object o : objs)
            if (type.isInstance(o) && name != null && name.equals(((INamed)o).getName()))
                return type.cast(o);
        return null;
    }

    public void add(T obj) { addChild(obj, d_children.size()); }

    public void add(int index, T obj) { addChild(obj, index); }

    protected void addChild(Object obj, int index) {
        // Null and an instance that is already a direct child are ignored silently, with no event;
        // the duplicate check covers direct children only.
        if (obj == null || containsSame(obj))
            return;
        // An index outside 0..size makes ArrayList throw IndexOutOfBoundsException before any
        // parent is set or any event fired.
        d_children.add(index, obj);
        if (obj instanceof IPyroObject)
            ((IPyroObject)obj).setParent(this);
        fireEvt(EVT_ADDED);
    }

    private boolean containsSame(Object obj) {
        for (Object o : d_children)
            if (o == obj)
                return true;
        return false;
    }

    public void addAll(Collection<? extends T> objs) {
        pauseUpdates();
        for (T o : objs)
            add(o);
        resumeUpdates();
    }

    /** Adds obj unless an object of its name is already there. Returns the object in the list. */
    public T addDefault(T obj) {
        // The name check searches nested lists too; an object that is not INamed is always added.
        T old = obj instanceof INamed ? get(((INamed)obj).getName()) : null;
        if (old != null)
            return old;
        add(obj);
        return obj;
    }

    /** Removes obj from this composite or the nested one holding it. */
    public boolean remove(Object obj) {
        // Direct children are checked first; only then is the removal tried in each nested
        // composite, in order.
        for (Iterator<Object> it = d_children.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o == obj) {
                it.remove();
                // The parent is cleared only if it still points here, so an object whose parent
                // was moved elsewhere keeps its new parent.
                if (o instanceof IPyroObject && ((IPyroObject)o).getParent() == this)
                    ((IPyroObject)o).setParent(null);
                fireEvt(EVT_REMOVED);
                return true;
            }
        }
        for (Object o : d_children)
            if (o instanceof Composite && ((Composite<?>)o).remove(obj))
                return true;
        return false;
    }

    public void clear() {
        // Iterates over a copy because remove changes d_children; nested composites are removed
        // whole, and their contents stay inside them.
        for (Object o : new ArrayList<Object>(d_children))
            remove(o);
    }

    /**
     * Position among direct children by identity; -1 when the object is absent or only inside a
     * nested list.
     */
    public int indexOf(Object obj) {
        for (int i = 0; i < d_children.size(); i++)
            if (d_children.get(i) == obj)
                return i;
        return -1;
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (INamed o : flatten(INamed.class))
            names.add(o.getName());
        return names;
    }

    /**
     * Two lists with the same name and contents stay distinct, which matches the identity checks
     * in containsSame, remove and indexOf.
     */
    @Override public boolean equals(Object o) { return o == this; }

    @Override public int hashCode() { return System.identityHashCode(this); }
}
