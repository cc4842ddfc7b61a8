/*
 * A point detector whose measured quantity is the control value of a linked ControlBridge rather
 * than a reading taken at its free-floating location. getQuantity builds that quantity from
 * whichever bridge is linked at the time of the call, so relinking through setLinkedControl
 * changes what is measured and fires a change event. The bridge is declared a strong dependency,
 * and when the dependency system replaces it, taskReplaceDep returns a task that relinks through
 * that same setter. The detector is drawn as a green vertex.
 */
package eltabex.domain.devices;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.detectors.APointDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * <p>
 * My {@link IQuantity} is the control value of the
 * {@link ControlBridge} this device is linked to.
 * </p>
 */
public class ControlValueDevice extends APointDetector
        implements IDirectDependent, Serializable
{
    static final long serialVersionUID = 1;
    
    // the control whose value this device reads
    private ControlBridge d_bridge;
    
    /**
     * The location is a new FreePointLoc, so the detector is not tied to any other geometry; the
     * bridge alone defines what it measures.
     */
    public ControlValueDevice(String name, ControlBridge linkedCtrl) {
        super(name, new FreePointLoc());
        d_bridge = linkedCtrl;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two devices are equal only if the superclass state matches and both link to equal
        // bridges.
        return obj instanceof ControlValueDevice && super.equals(obj) &&
            d_bridge.equals(((ControlValueDevice) obj).d_bridge);
    }

    @Override
    protected IQuantity getQuantity() {
        return Quantity.CONTROL_VALUE.create(d_bridge);
    }
    
    /**
     * @return {@link ControlBridge} to which this device is connected.
     */
    public ControlBridge getLinkedControl() {
        return d_bridge;
    }
    
    /**
     * Set the {@link ControlBridge} to which this device is connected.
     * 
     * @param linkedCtrl the new {@link ControlBridge} this device should
     *        become connected to.
     */
    public void setLinkedControl(ControlBridge linkedCtrl) {
        // The assertion checks the previously linked bridge, not the new argument.
        assert d_bridge != null;
        
        d_bridge = linkedCtrl;
        
        changedEvt();
    }

    @Override
    public void takeDepSnapshot(DepList deps) {
        assert d_bridge != null : "A CustomCtrlDevice must have a control source";
        deps.add(DLink.STRONG, d_bridge);
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
        // Replacement candidates are filtered by the ControlBridge type, because the linked field
        // can only hold a bridge.
        Util.keepIfNullOr(objs, ControlBridge.class);
    }

    @Override
    public Task taskReplaceDep(IPyroObject old, IPyroObject replacement) {
        // Only the linked bridge is handled; for any other dependency this method returns null.
        if (old == d_bridge) {
            assert replacement != null;
            return new AReplaceRefTask<ControlBridge>(old, replacement) {
                @Override
                public void set(ControlBridge obj) { setLinkedControl(obj); }
            };
        }
        
        return null;
    }

    @Override
    public Task taskUpdateDep(IPyroObject dep, Collection<Object> changes) {
        // No update work is needed when the bridge changes, because getQuantity reads the bridge
        // afresh on every call.
        return EmptyTask.INSTANCE;
    }
    
    private static final IPrimProps s_primProps =
        new IPrimProps.Vertex(Color.GREEN, 10.0);
    
    @Override
    protected IPrimProps getPrimProps() {
        return s_primProps;
    }
}
