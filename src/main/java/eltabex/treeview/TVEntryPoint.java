package eltabex.treeview;

import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.IObstruction;

/** What the model tree and views need to know about one class of model objects. */
public class TVEntryPoint {

    private static final Set<Class<?>> s_refUpdateTypes = new LinkedHashSet<Class<?>>();

    /** Changes of objects of this type also refresh the tree entries of the objects referring to them. */
    public static synchronized void registerReferencedUpdateTypes(Class<?> type) {
        s_refUpdateTypes.add(type);
    }

    /** True if o can hide other objects in the 3D view: enabled obstructions. */
    public boolean isOccluder(PyroMod domain, Object o) {
        return o instanceof IObstruction && (!(o instanceof IPyroObject) || ((IPyroObject)o).isEnabled());
    }
}
