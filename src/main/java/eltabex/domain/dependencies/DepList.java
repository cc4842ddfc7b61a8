/*
 * Records the objects that another object depends on, each under a single DLink kind, in the order
 * they were first added. Adding an object again keeps the kind with the lower ordinal.
 */
package eltabex.domain.dependencies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The objects an object refers to, each with its link kind. */
public class DepList {

    private final Map<Object, DLink> d_deps = new LinkedHashMap<Object, DLink>();

    public void add(DLink link, Object... objs) {
        for (Object o : objs) {
            // Null entries are skipped. For example, adding x under ordinal 2 and then under
            // ordinal 0 stores 0, and adding them in the reverse order also ends at 0.
            DLink old = o == null ? null : d_deps.get(o);
            if (o != null && (old == null || link.ordinal() < old.ordinal()))
                d_deps.put(o, link);
        }
    }

    /**
     * Each element is wrapped in a one-element array, so an element that is itself an array is not
     * spread out as varargs.
     */
    public void add(DLink link, java.util.Collection<?> objs) {
        for (Object o : objs)
            add(link, new Object[] {o});
    }

    public boolean contains(Object o) { return d_deps.containsKey(o); }

    /**
     * Returns the objects stored under exactly this kind, in the order they were first added.
     */
    public List<Object> get(DLink link) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<Object, DLink> e : d_deps.entrySet())
            if (e.getValue() == link)
                out.add(e.getKey());
        return out;
    }

    public Map<Object, DLink> getAll() { return Collections.unmodifiableMap(d_deps); }

    public boolean isEmpty() { return d_deps.isEmpty(); }
}
