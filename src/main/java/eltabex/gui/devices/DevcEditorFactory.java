/*
 * Maps device classes to the editor classes that edit them, and builds editors on demand. A static
 * table is filled once when the class loads. create first tries a few types with explicit
 * constructor calls, matched by subtype. Only then does it fall back to an exact-class table
 * lookup and a reflective constructor call, returning null if nothing can be built.
 */
package eltabex.gui.devices;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.ControlValueDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.quantity.Quantity;

public class DevcEditorFactory
{
    /**
     * Its only writer is add, whose generic signature makes the compiler check that each editor
     * class edits its key's device type.
     */
    private static final Map<Class<? extends IDevice>, Class<? extends IDevcEditor>> s_editorMap = new HashMap<>();
    
    private static <T extends IDevice> void add(
        Class<T> devcType, Class<? extends IDevcEditor<T>> editorType
    ) { s_editorMap.put(devcType, editorType); }
    
    /**
     * This is the table's live key set, so HvacDevice and Thermocouple, which are handled only in
     * create, are not listed.
     */
    public static Collection<Class<? extends IDevice>> getAllDevcTypes() { return s_editorMap.keySet(); }
    
    static {
        add(Aspirator.class, AspiratorEditor.class);
        add(AspiratorSampler.class, AspiratorSamplerEditor.class);
        add(ASimCtrlDevice.class, SimControlEditor.class);
        add(DryPipe.class, DryPipeEditor.class);
        add(FlowMeasurer.class, FlowMeasurerEditor.class);
        add(GasPointMeasurer.class, GasPointDevcEditor.class);
        add(HeatDetector.class, HeatDetectorEditor.class);
        add(AABoxMeasurer.class, HRRMsrEditor.class);
        add(LayerMeasurer.class, LayerMsrEditor.class);
        add(Nozzle.class, NozzleEditor.class);
        add(PathObscurationMeasurer.class, PathObscMsrEditor.class);
        add(SmokeDetector.class, SmokeDetectorEditor.class);
        add(SolidPointMeasurer.class, SolidPointDeviceEditor.class);
        add(Sprinkler.class, SprinklerEditor.class);
        add(SprinklerLink.class, SprinklerLinkEditor.class);
        add(ControlValueDevice.class, ControlValueDeviceEditor.class);
    }
    
    /**
     * hvacType is used only for HvacDevice. mode reaches only the editors built by explicit
     * constructor calls, never the reflective ones.
     */
    public static <T extends IDevice> IDevcEditor<T> create(
        PyroMod pyMod, Class<T> type, IDevcEditor.Mode mode, int hvacType
    ) {
        // Thermocouple is a GasPointMeasurer subtype, so it must be tested before the
        // GasPointMeasurer check below. Otherwise it would get a plain gas-point editor instead of
        // one fixed to the thermocouple quantity.
        if(Thermocouple.class.isAssignableFrom(type)) {
            return (IDevcEditor<T>) new GasPointDevcEditor(
                pyMod, Intl.intl("Thermocouple"), Intl.intl("THCP"), Quantity.THERMOCOUPLE.create(), mode
            );
        }
        
        // These subtype checks come before the table, so the table entries for ASimCtrlDevice,
        // SolidPointMeasurer and GasPointMeasurer only serve getAllDevcTypes.
        if(ASimCtrlDevice.class.isAssignableFrom(type))
            return (IDevcEditor<T>) new SimControlEditor();
        if(SolidPointMeasurer.class.isAssignableFrom(type))
            return (IDevcEditor<T>) new SolidPointDeviceEditor(pyMod, mode);
        if(GasPointMeasurer.class.isAssignableFrom(type))
            return (IDevcEditor<T>) new GasPointDevcEditor(pyMod, mode);
        if(HvacDevice.class.isAssignableFrom(type))
            return (IDevcEditor<T>) new HvacDevcEditor(pyMod, mode, hvacType);
        
        // HashMap lookup on a Class is exact, so a subclass of a registered type that was not
        // caught above gets null.
        Class<? extends IDevcEditor> editorType = s_editorMap.get(type);
        
        if(editorType != null) {
            // Uses the first public constructor taking one PyroMod or nothing. getConstructors has
            // no fixed order, and a failing call is printed before the loop tries the next
            // constructor.
            for(Constructor constructor : editorType.getConstructors()) {
                try {
                    Class<?>[] types = constructor.getParameterTypes();
                    if(types.length == 1 && PyroMod.class.isAssignableFrom(types[0]))
                        return (IDevcEditor) constructor.newInstance(pyMod);
                    if(types.length == 0)
                        return (IDevcEditor) constructor.newInstance();
                } catch(Exception e) { e.printStackTrace(); }
            }
        }
        
        return null;
    }
}
