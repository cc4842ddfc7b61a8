package eltabex.domain.dependencies;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.Task;

/** An object referring to other model objects: tells them and updates or replaces them. */
public interface IDirectDependent {
    void takeDepSnapshot(DepList deps);
    /** Removes from objs the objects that cannot replace old. */
    <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs);
    Task taskReplaceDep(IPyroObject old, IPyroObject replacement);
    Task taskUpdateDep(IPyroObject dep, Collection<Object> changes);
}
