package eltabex.treeview;

import java.util.LinkedHashMap;
import java.util.Map;

/** The entry point for each class of model objects; classes without their own use the default one. */
public class TVEntryPoints {

    private static final TVEntryPoint s_default = new TVEntryPoint();
    private static final Map<Class<?>, TVEntryPoint> s_eps = new LinkedHashMap<Class<?>, TVEntryPoint>();

    public static synchronized void register(Class<?> type, TVEntryPoint ep) {
        s_eps.put(type, ep);
    }

    public static synchronized TVEntryPoint ep(Object o) {
        for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
            TVEntryPoint ep = s_eps.get(c);
            if (ep != null)
                return ep;
        }
        return s_default;
    }
}
