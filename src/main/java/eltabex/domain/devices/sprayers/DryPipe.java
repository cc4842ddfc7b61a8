package eltabex.domain.devices.sprayers;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.ADevice;

import thunderheadeng.units.UnitDouble;

/** A dry pipe system: its sprinklers flow only after the pipe delay once one opens. */
public class DryPipe extends ADevice {
    static final long serialVersionUID = 1;

    private UnitDouble d_delay = new UnitDouble(0, SI.SECOND);

    public DryPipe(String name) { super(name, null); }

    public UnitDouble getDelay() { return d_delay; }
    public void setDelay(UnitDouble d) { d_delay = d; changedEvt(); }
}
