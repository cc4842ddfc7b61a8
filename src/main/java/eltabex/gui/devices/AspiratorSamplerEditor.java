/*
 * Edits an aspiration sampler at a point: the aspirator it belongs to, its flow rate and its own
 * transport delay.
 */
package eltabex.gui.devices;

import eltabex.PyroMod;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

public class AspiratorSamplerEditor extends APropEditor<AspiratorSampler> {
    public AspiratorSamplerEditor(PyroMod pyMod) {
        super("Aspiration Sampler", "SAMPLER", true);
        // The choices are the aspirators the model holds when this editor is built; aspirators
        // added later appear only in a newly built editor.
        combo("Aspirator:", pyMod.getDevices().flatten(Aspirator.class).toArray(new Aspirator[0]),
            AspiratorSampler::getAspirator, AspiratorSampler::setAspirator);
        dbl("Flow Rate (kg/s):", AspiratorSampler::getFlowRate, AspiratorSampler::setFlowRate);
        ud("Transport Delay:", Quantity.U_TIME, AspiratorSampler::getTransportDelay, AspiratorSampler::setTransportDelay);
    }

    @Override public AspiratorSampler create() { return new AspiratorSampler("", new FreePointLoc()); }
}
