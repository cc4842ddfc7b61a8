package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.INamed;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * I represent a bridge control with one logic input pin and one logic output
 * pin, used to pass a signal from another control into a control list.
 */
public class ControlBridge extends AControl implements INamed, ILatchable {
	static final long serialVersionUID = 1;

	// input and output pins of the bridge
	private IInPin d_inPin = new OneLogicInPin(this);
	private IOutPin d_outPin = new LogicOutPin(this);

	/**
	 * Create a ControlBridge with the specified name.
	 * @param name
	 */
	public ControlBridge(String name) {
		super(name);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("bridge");
	}

	// ILatchable methods
	@Override
	public boolean latches(ILogicOutPin controlDevOutput) {
		// Latching depends only on what feeds the input pin; the output pin passed in is not
		// consulted.
		return Util.inputLatches(d_inPin);
	}

	// AControl methods
	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	// AControl methods
	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	// the pins are cloned so the clone does not share them with this object
	@Override
	public Object clone() {
		ControlBridge clone = (ControlBridge) super.clone();
		// Each pin is cloned with the new bridge as its owner, so the copy's pins belong to the
		// copy and not to this bridge.
		clone.d_inPin = this.d_inPin.clone(clone);
		clone.d_outPin = this.d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ControlBridge)) {
			return false;
		}
		ControlBridge op = (ControlBridge) obj;

		// Only the input pin is compared beyond the superclass; the output pin takes no part in
		// equality, and hashCode uses the same fields.
		return super.equals(obj) && d_inPin.equals(op.d_inPin);
	}

	@Override
	public int hashCode() {
		// arbitrary constant added to the superclass hash
		return super.hashCode() + 153696506 + d_inPin.hashCode();
	}

	// Equivalence is the same as equality.
	@Override
	public boolean isEquiv(Object obj) {
		return this.equals(obj);
	}

	// the model devices and other bridges the network behind this bridge reads;
	// a Timer the control made for itself is no model object
	@Override
	public void takeDepSnapshot(DepList deps) {
		takeDeps(d_inPin, deps);
	}

	private static void takeDeps(IInPin in, DepList deps) {
		for (ISignalSource s : in.getConnectedSources()) {
			// Because && binds tighter than ||, a ControlBridge source is always recorded, and a
			// device is recorded unless it is a Timer.
			if (s instanceof ControlBridge || s instanceof IDevice && !(s instanceof Timer)) {
				deps.add(DLink.STRONG, s);
			} else if (s instanceof ISignalSink) {
				// Any other sink is walked through to its own inputs, so chains of plain controls
				// are followed back to the model objects that feed them.
				takeDeps(((ISignalSink) s).getInputPin(), deps);
			}
		}
	}

	@Override
	public boolean isWire() {
		return true;
	}

	/**
	 * Setting the name of a ControlBridge should propagate the name
	 * to the source of the control bridge if possible as well.
	 * 
	 */
	@Override
	public void setName(String name) {
		pauseUpdates();
		super.setName(name);

		// propagate the name to the source of the ControlBridge if possible
		ISignalSource src = d_inPin.getConnections().isEmpty() ? null : d_inPin.getConnectedSources().iterator().next();
		if (src instanceof IControl) {
			((IControl) src).setName(name);
		}
		resumeUpdates();
	}

	/**
	 * Return a new generic CustomCtrl connected to a new ControlBridge.
	 *
	 * @param name name to which the ControlBridge will be initialized.
	 * @return the newly constructed ControlBridge.
	 */
	public static ControlBridge initNewCustomCtrl(String name) {
		ControlBridge bridge = new ControlBridge(name);
		CustomCtrl custom = new CustomCtrl();

		// connect the first output of the new CustomCtrl to the bridge input
		bridge.getInputPin().connect(custom.getOutputPins().get(0));

		return bridge;
	}
    
}
