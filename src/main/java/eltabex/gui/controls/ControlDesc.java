package eltabex.gui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.AIntCompareOp;
import eltabex.domain.controls.ALogicOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.IntEqualOp;
import eltabex.domain.controls.IntGreaterThanOp;
import eltabex.domain.controls.IntLessThanOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreezable;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IIntegerOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

import thunderheadeng.gui.Utils;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

/** This class contains the state of the control builder in an easily consumable form. This
 * class is used both for gathering the data from the control builder form as well as writing out the current state of 
 * a control into the control builder. 
 * */
public class ControlDesc {
	/** Action type constant - sink (activating) */
	public static final int ACTION_ACTIVATE = 0;
	/** Action type constant - sink (deactivating) */
	public static final int ACTION_DEACTIVATE = 1;
	
	/** Detector input type constant - input comes from a timer */
	public static final int INPUT_TIME = 0;
	/** Detector input type constant - input comes from one of the detectors */
	public static final int INPUT_DEVICE = 1;
	/** Detector input type constant - input comes from a measurer device */
	public static final int INPUT_DEADBAND = 2;
	/** Detector input type constant - input comes from a user given expression */
	public static final int INPUT_MANUAL = 3;
	/** Detector input type constant - input comes from a timed event sequence */
	public static final int INPUT_CUSTOM = 4;
	/** Detector input type constant - input comes from a manually inputted boolean mathematic expression */
	public static final int INPUT_MATHEMATIC = 5;
	
	/** Logic type constant - OR operator */
	public static final int LOGIC_OR = 0;
	/** Logic type constant - AND operator */
	public static final int LOGIC_AND = 1;
	/** Logic type constant - 'greater than or equal to' operator */
	public static final int LOGIC_GE = 2;
	/** Logic type constant - 'less than or equal to' operator */
	public static final int LOGIC_LE = 3;
	/** Logic type constant - equality operator */
	public static final int LOGIC_EQ = 4;
	
	/** When the action type is :activate: and the input type is :timer: 
	 * then the time value is optional and is an empty field by default. 
	 * tBegin represents what the default formatted string is.
	 */
	public static final String TBEGIN = Intl.intl("TBEGIN");
	
	/** Sinks href value */
	public static final String HREF_SINKS = "SINKS";
	/** Logic href value */
	public static final String HREF_LOGIC = "LOGIC";
	/** Detector source href value */
	public static final String HREF_DETSOURCES = "DETSOURCES";
	/** Activate href value */
	public static final String HREF_ACTIVATE = "ACTIVATE";
	/** N href value */
	public static final String HREF_N = "N";
	/** T-time href value */
	public static final String HREF_T = "T";
	/** Deadband low value href value */
	public static final String HREF_DBLOWERV = "DBLOWERV";
	/** Deadband up value href value */
	public static final String HREF_DBUPPERV = "DBUPPERV";
	/** Deadband low logic href value */
	public static final String HREF_DBLOWERL = "DBLOWERL";
	/** Deadband upper logic href value */
	public static final String HREF_DBUPPERL = "DBUPPERL";
	/** Measurer source href value */
	public static final String HREF_MSRSOURCE = "MSRSOURCES";
	/** Device delay value href value */
	public static final String HREF_DELAY = "DELAY";
	/** Custom input href value */
	public static final String HREF_CUSTOMINPUT = "CUSTOMINPUT";
	
	
	/**
	 * When true, placeholders are rendered as links whose href comes from the paired argument.
	 */
	private final boolean d_editable;
	
	/**
	 * When false, sink lists are left out of formatted messages.
	 */
	private final boolean d_displaySinks;
	
	/** Selects the formatting strings appropriate for the sink type. */
	public enum SinkType {
		/** The sink type will be formatted by activation keywords */
		ACTIVATE(new ICtrlDescStringFormatter.ActivateStrings()),
		/** The sink type will be formatted by freezing keywords */
		FREEZE(new ICtrlDescStringFormatter.FreezeStrings());
		
		/** The strings object referenced when formatting. */
		public final ICtrlDescStringFormatter.Strings strings;
		
		private SinkType(ICtrlDescStringFormatter.Strings strings) {
			this.strings = strings;
		}
	}
	
	/** The action type that the input will have on the sinks. 
	 * See: {@link #ACTION_ACTIVATE}, and and {@link #ACTION_DEACTIVATE}
	 */
	public int d_action;
	
	/** The detector input type. See: 
	 * {@link #INPUT_TIME} or {@link #INPUT_DEVICE} or {@link #INPUT_DEADBAND} or {@link #INPUT_MANUAL},
	 * {@link #INPUT_CUSTOM}
	 */
	public int d_input;
	
	/** The sink names; when non-null they are used instead of d_dstObjs. */
	public Collection<String> d_dstObjNames = null;
	
	/** The sink objects; used when d_dstObjNames is null. */
	public Collection<? extends ISignalSink> d_dstObjs = Collections.emptyList();
		
	/** The source detector objects. An input detector must be a discrete ILogicOutPin.
	 * See: {@link #INPUT_DEVICE}
	 */
	public List<? extends ILogicOutPin> d_srcDetectors = Collections.emptyList();
	
	/** The logic type when dealing with multiple source objects. The logic type becomes a count comparison operator. 
	 * See: {@link #LOGIC_AND} or {@link #LOGIC_LE}, {@link #LOGIC_GE}, {@link #LOGIC_EQ}, {@link #LOGIC_OR}
	 */
	public int d_logicType = LOGIC_OR;
	
	/** If the logic type is the LE, GE, EQ then the user will be asked to input a comparison value. */
	public int d_n = 1;
	
	/** The value of the input source objects regarded as the activation trigger. */
	public boolean d_sourceActivates = true;
	
	/** The given delay upon activation. By default there is no delay. */
	public UnitDouble d_delay = new UnitDouble(0, SI.SECOND);
	
	/** The time input; null stands for {@link #TBEGIN}. */
	public UnitDouble d_t = null;
	
	/** The source measurer. An input measurer must be a continuous IDoubleOutPin. 
	 * See: {@link #INPUT_DEADBAND}.
	 */
	public IDoubleOutPin d_srcMeasurer = null;
	
	/** If true the sinks are on above the deadband and off below it; if false the reverse. */
	public boolean d_dbUpper = true;
	
	/** The lower (and upper) range of the deadband parameter inputs. */
	public UnitDouble[] d_dbRange = {new UnitDouble(23, SI.CELSIUS), new UnitDouble(27, SI.CELSIUS)};
	
	/** The EltaBex unit type of the deadband range. */
	public int d_dbRangeType = 1;
	
	/** The name of the instance of the custom control */
	public String d_customCtrlName = null;
	
	/** The custom control's timed events. See: {@link #INPUT_CUSTOM} */
	public TreeMap<Double, Boolean> d_events = new TreeMap<>();
	
	/** Constructs a basic instance of this class. */
	public ControlDesc(boolean editable, boolean displaySinks) {
		d_editable = editable;
		d_displaySinks = displaySinks;
	}
	
	private void changed() {
	}
	
	/** Helper method which returns EltaBex well-formed names when given an object of a variable type. */
	public static String getName(Object obj) {
		if (obj instanceof IOutPin) {
			return getName((IOutPin)obj);
		} else if (obj instanceof INamed) {
			return ((INamed) obj).getName();
		} else {
			/* Fall back to the object's string form. */
			return obj.toString();
		}
	}
	
	/** Helper method which will return an OutPin object's name as the user would expect to see it. */
	public static String getName(IOutPin pin) {
		// A pin whose source is missing or unnamed is shown by its own name.
		if (pin.getAttachedSource() == null || !(pin.getAttachedSource() instanceof INamed)) {
			/* No named source: return the pin's own name. */
			return pin.getName();
		}
		
		ISignalSource src = pin.getAttachedSource();
		String baseName = ((INamed)src).getName();
		
		// The pin name is appended only when the source has more than one pin of the same kind.
		// Otherwise the source name alone is unambiguous.
		int alike = countAlikePins(src, pin);
		
		if (alike <= 1) {
			/* If there is only one pin of this type on the source, then we don't need to specify the pin
			 * the user will understand that this pin belongs to the source. 
			 */
			return baseName;
		} else {
			return baseName + "->" + pin.getName();
		}
	}
	
	private static int countAlikePins(ISignalSource src, IOutPin pin) {
		int alikePins = 0;
		Class testClazz;
		// Pins that are neither logic nor integer pins are counted as double pins.
		if (pin instanceof ILogicOutPin) {
			testClazz = ILogicOutPin.class;
		} else if (pin instanceof IIntegerOutPin) {
			testClazz = IIntegerOutPin.class;
		} else {
			testClazz = IDoubleOutPin.class;
		}
		
		for (IOutPin otherPin : src.getOutputPins()) {
			if (testClazz.isInstance(otherPin)) {
				alikePins++;
			}
		}
		return alikePins;
	}
	
	public void setData(int action, int input) {
		d_action = action;
		d_input = input;
	}
		
	public void setCustomCtrlName(String name) {
		d_customCtrlName = name;
		changed();
	}

	public void setDelay(UnitDouble val) {
		d_delay = val;
		changed();
	}
	
	public void setDBBound(UnitDouble val, boolean lower) {
		if (lower) {
			d_dbRange[0] = val;
		} else {
			d_dbRange[1] = val;
		}
		changed();
	}
	
	/**
	 * Activating below the band is the same as not being upper. Activating above the band is being
	 * upper.
	 */
	public void setDBLogic(boolean activate, boolean lower) {
		if (lower) {
			d_dbUpper = !activate;
		} else {
			d_dbUpper = activate;
		}
		changed();
	}
	
	public void setLogicType(int val) {
		d_logicType = val;
		changed();
	}
	
	public void setN(int val) {
		d_n = val;
		changed();
	}
	
	public void setT(UnitDouble val) {
		d_t = val;
		changed();
	}
	
	public void setSourceMeasurer(IDoubleOutPin measurerPin) {
		d_srcMeasurer = measurerPin;
		if (measurerPin != null) {
			// Adopts the measurer's unit type so that the deadband bounds match the measured
			// quantity when shown and validated.
			d_dbRangeType = measurerPin.getUnitType();
			Unit unit = EltaBex.getApp().getUnitSystem().getUnit(d_dbRangeType);
			d_dbRange[0] = d_dbRange[0].reinterpret(unit);
			d_dbRange[1] = d_dbRange[1].reinterpret(unit);
		}
		changed();
	}
	
	public void setSourceActivates(boolean activates) {
		d_sourceActivates = activates;
		changed();
	}
	
	public void setSources(List<? extends ILogicOutPin> sources) {
		d_srcDetectors = sources;
		
		changed();
	}
	
	public void setSinks(Collection<? extends ISignalSink> sinks) {
		// Only one of the two sink collections is in effect at a time. Setting objects clears the
		// names, and setSinkNames empties the objects.
		d_dstObjNames = null;
		d_dstObjs = sinks;
		
		changed();
	}
	
	public void setSinkNames(Collection<String> names) {
		d_dstObjNames = names;
		d_dstObjs = Collections.emptyList();
		
		changed();
	}
	
	private <T> String getListStr(Collection<? extends T> objs) {
		if (objs.isEmpty()) {
			return Intl.intl("&lt;nothing&gt;");
		}
		String str = "&lt;";
		// Shows at most two names, then ", ..." when there are more. Example: three sinks give
		// "&lt;A, B, ...&gt;". The angle brackets are HTML entities because the result is embedded
		// in HTML.
		int maxNumObjs = 2;
		int m=0;
		int maxM = Math.min(maxNumObjs, objs.size());
		for (T obj : objs) {
			if (m != 0) {
				str += ", ";
			}
			str += getName(obj);
			if (++m >= maxM) {
				break;
			}
		}
		
		if (objs.size() > maxNumObjs) {
			str += ", ...";
		}
		
		str += "&gt;";
		
		return str;
	}
	
	private String getCustomInputStr() {
		if (d_customCtrlName == null) {
			return Intl.intl("&lt;nothing&gt;");
		}
		return d_customCtrlName;
	}
	
	private String getSinksStr() {
		// Returns null when this description does not display sinks.
		if (!d_displaySinks) {return null;}
		Collection objs = d_dstObjNames != null ? d_dstObjNames : d_dstObjs;
		return getListStr(objs);
	}
	
	private String getInputDetectorsStr() {
		return getListStr(d_srcDetectors);
	}
	
	private String getInputMeasurerStr() {
		if (d_srcMeasurer == null) {
			return Intl.intl("&lt;nothing&gt;");
		}
		return getName(d_srcMeasurer);
	}
	
	private String format(String htmlMsg, Object... args) {
		StringBuffer buf = new StringBuffer(htmlMsg.length());
		
		// First pass turns each bare placeholder "<%i>" into format specifiers. Argument i becomes
		// the link target and argument i+1 the visible text, so arguments come in target/text
		// pairs. Example: "<%1>" becomes <a href="%1$s">%2$s</a> when editable, and just %2$s
		// otherwise.
		Pattern pattern = Pattern.compile("\\<\\%([0-9]+)\\>");
		Matcher matcher = pattern.matcher(htmlMsg);
		while (matcher.find()) {
			int i = Integer.parseInt(matcher.group(1));
			if (d_editable) {
				// The dollar signs are escaped because appendReplacement treats a bare "$" as a
				// group reference. The text actually written is "%i$s".
				matcher.appendReplacement(buf, 
						"<a href=\"%" + i + "\\$s\">%" + (i+1) + "\\$s</a>");
			} else {
				matcher.appendReplacement(buf, 
						"%" + (i+1) + "\\$s");
			}
		}
		matcher.appendTail(buf);
		htmlMsg = buf.toString();
		
		buf.setLength(0);
		
		// Second pass handles "<%iText>", where the link text is fixed in the message and only
		// argument i is used, as the target. It needs at least one character other than '>' or '.'
		// after the digits, so the bare placeholders already rewritten by the first pass are never
		// matched again. Example: "<%3here>" becomes <a href="%3$s">here</a> when editable, or
		// plain "here".
		pattern = Pattern.compile("\\<\\%([0-9]+)([^\\>.]+)\\>");
		matcher = pattern.matcher(htmlMsg);
		while (matcher.find()) {
			String str = matcher.group(2);
			int i = Integer.parseInt(matcher.group(1));
			if (d_editable) {
				matcher.appendReplacement(buf, 
						"<a href=\"%" + i + "\\$s\">" + str + "</a>");
			} else {
				matcher.appendReplacement(buf, str);
			}
		}
		matcher.appendTail(buf);
		htmlMsg = buf.toString();
		
		// Each "%i$s" produced above picks the i-th argument counting from 1, so args must supply
		// a value for every index the message uses.
		return String.format(htmlMsg, args);
	}
		
	/** Returns a HTML string representation formatted appropriately for the current action and input type.
	 * @param sinkType indicates whether to format the string in terms of activation or freezing methods */
	public String formatMessage(SinkType sinkType) {
		ICtrlDescStringFormatter strings = sinkType.strings;
		String str = "";
		
		if (d_input == INPUT_MANUAL) {
			if (d_editable) {
				String sinksStr = getSinksStr();
				String custStr = getCustomInputStr();
				
				// The sink count picks the singular or plural wording. The name list is counted
				// instead of the objects when it is set.
				if ((d_dstObjNames != null ? d_dstObjNames.size() : d_dstObjs.size()) <= 1) {
					str = strings.formatExistsWhenTrue(d_editable, sinksStr, custStr);
				} else {
					str = strings.formatExistWhenTrue(d_editable, sinksStr, custStr);
				}
			} else {
				str = strings.formatCustomActivation();
			}
		} else if (d_input == INPUT_DEVICE) {
			String sinksStr = getSinksStr();
			String srcStr = getInputDetectorsStr();
			// With a single detector, the logic type and n play no part in the wording.
			if (d_srcDetectors.size() <= 1) {
				if (d_action == ACTION_ACTIVATE && d_sourceActivates) {
					str = strings.formatActivateWhenActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_ACTIVATE && !d_sourceActivates) {
					str = strings.formatActivateWhenDeactivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_sourceActivates) {
					str = strings.formatDeactivateWhenActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && !d_sourceActivates) {
					str = strings.formatDeactivateWhenDeactivate(d_editable, sinksStr, srcStr);
				}
			} else {
				if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_OR && d_sourceActivates) {
					str = strings.formatActivateWhenAnyActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_OR && !d_sourceActivates) {
					str = strings.formatActivateWhenAnyDeactivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_AND && d_sourceActivates) {
					str = strings.formatActivateWhenAllActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_AND && !d_sourceActivates) {
					str = strings.formatActivateWhenAllDeactivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_LE && d_sourceActivates) {
					str = strings.formatActivateWhenNoMoreThanActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_LE && !d_sourceActivates) {
					str = strings.formatActivateWhenNoMoreThanDeactivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_GE && d_sourceActivates) {
					str = strings.formatActivateWhenAtLeastActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_GE && !d_sourceActivates) {
					str = strings.formatActivateWhenAtLeastDeactivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_EQ && d_sourceActivates) {
					str = strings.formatActivateWhenExactlyActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_ACTIVATE && d_logicType == LOGIC_EQ && !d_sourceActivates) {
					str = strings.formatActivateWhenExactlyDeactivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_OR && d_sourceActivates) {
					str = strings.formatDeactivateWhenAnyActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_OR && !d_sourceActivates) {
					str = strings.formatDeactivateWhenAnyDeactivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_AND && d_sourceActivates) {
					str = strings.formatDeactivateWhenAllActivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_AND && !d_sourceActivates) {
					str = strings.formatDeactivateWhenAllDeactivate(d_editable, sinksStr, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_LE && d_sourceActivates) {
					str = strings.formatDeactivateWhenNoMoreThanActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_LE && !d_sourceActivates) {
					str = strings.formatDeactivateWhenNoMoreThanDeactivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_GE && d_sourceActivates) {
					str = strings.formatDeactivateWhenAtLeastActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_GE && !d_sourceActivates) {
					str = strings.formatDeactivateWhenAtLeastDeactivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_EQ && d_sourceActivates) {
					str = strings.formatDeactivateWhenExactlyActivate(d_editable, sinksStr, d_n, srcStr);
				} else if (d_action == ACTION_DEACTIVATE && d_logicType == LOGIC_EQ && !d_sourceActivates) {
					str = strings.formatDeactivateWhenExactlyDeactivate(d_editable, sinksStr, d_n, srcStr);
				}
			}
			
			// The delay line is always shown when editable so that it can be changed. Otherwise it
			// is shown only when a delay exists.
			if (d_editable || d_delay.getValueNoUnit() > 0) {
				String str2 = "<br>";
				if (d_action == ACTION_DEACTIVATE) {
					str2 += strings.formatDelayDeactivation(d_editable, d_delay);
				} else if (d_action == ACTION_ACTIVATE) {
					str2 += strings.formatDelayActivation(d_editable, d_delay);
				}
				str += str2;
			}
		} else if (d_input == INPUT_TIME) {
			String sinksStr = getSinksStr();
			if (d_action == ACTION_ACTIVATE) {
				str = strings.formatActivateAtTime(d_editable, sinksStr, d_t);
			} else if (d_action == ACTION_DEACTIVATE) {
				str = strings.formatDeactivateAtTime(d_editable, sinksStr, d_t);
			}
		} else if (d_input == INPUT_CUSTOM) {
			String sinksStr = getSinksStr();
			
			if (d_editable) {
				str = strings.formatControlOnSequence(d_editable, sinksStr);
			} else {
				str = strings.formatControlOnTimedEvents(d_editable, sinksStr);
			}
		} else if (d_input == INPUT_DEADBAND) {
			String sinksStr = getSinksStr();
			String srcStr = getInputMeasurerStr();
			if (d_dbUpper) {
				str = strings.formatTurnOffWhenBelowOnWhenAbove(d_editable, sinksStr, srcStr, 
						d_dbRange[0], d_dbRange[1]);
			} else {
				str = strings.formatTurnOnWhenBelowOffWhenAbove(d_editable, sinksStr, srcStr, 
						d_dbRange[0], d_dbRange[1]);
			}
		}
		
		return str;
	}
	
		
	private String formatT() {
		// A null time means the beginning and is shown as the localized TBEGIN text.
		return d_t == null ? TBEGIN : Global.format(d_t);
	}
	
	/** Checks the current data and optionally shows a warning when it is not valid.
	 * @param parent the parent object to display our modal dialog against
	 * @param sinkType the sink type to use for providing strings
	 * @param showWarn if true then a warning is displayed for invalid data
	 * @param modify unused
	 * @return true if the data is valid, false if not */
	public boolean validateData(Component parent, SinkType sinkType, boolean showWarn, boolean modify) {
		parent = Utils.findParentWindow(parent);
		
		if (d_input == INPUT_TIME) {
			// The beginning time has meaning only for activation. A deactivation needs an explicit
			// time.
			if (d_action == ACTION_DEACTIVATE && d_t == null) {
				if (showWarn) {
					String err = Intl.intl("%1$s may only be entered if the action type is %2$s.");
					err = String.format(err, TBEGIN, sinkType.strings.activate);
					JOptionPane.showMessageDialog(parent, err, 
							Intl.intl("Invalid Entry"), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		} else if (d_input == INPUT_DEVICE) {
			if (d_srcDetectors.isEmpty()) {
				if (showWarn) {
					JOptionPane.showMessageDialog(parent, 
							Intl.intl("You must select at least one source detector."), 
							Intl.intl("No Source Detectors Selected"), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		} else if (d_input == INPUT_DEADBAND) {
			if (d_srcMeasurer == null) {
				if (showWarn) {
					JOptionPane.showMessageDialog(parent, Intl.intl("You must select a source device."), 
							Intl.intl("No Source Device Selected"), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			} else if (d_dbRange[0].compareTo(d_dbRange[1]) >= 0) {
				if (showWarn) {
					JOptionPane.showMessageDialog(parent, 
							Intl.intl("The lower bound of the deadband must be less than the upper bound."), 
							Intl.intl("Invalid Deadband Range"), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
		
		return true;
	}
	
	public IOutPin save() {
		// Activating at the beginning needs no control graph, and null signals this trivial case.
		// Load treats an input with no connections the same way.
		if (d_action == ACTION_ACTIVATE && d_input == INPUT_TIME && d_t == null) {
			/* There is nothing to do. Return 'null' to indicate that this is a trivial event sequence.
			 */
			return null;
		}
		
		IOutPin srcPin = null;
		if (d_input == INPUT_TIME) {
			if (d_action == ACTION_ACTIVATE || d_action == ACTION_DEACTIVATE) {
				// The second argument marks a deactivating timer. Load reads it back through the
				// timer's initially-on trip flag, so the two must agree.
				Timer timer = new Timer(d_t, d_action == ACTION_DEACTIVATE);
				srcPin = timer.getOutputPins().get(0);
			}
		} else if (d_input == INPUT_DEVICE) {
			if (d_action == ACTION_ACTIVATE || d_action == ACTION_DEACTIVATE) {
				boolean invert = !d_sourceActivates;
				
				if (d_srcDetectors.size() > 1) {
					if (d_logicType == LOGIC_AND || d_logicType == LOGIC_OR) {
						ALogicOp op = d_logicType == LOGIC_AND ? new AndOp() : new OrOp();
						
						for (IOutPin outPin : d_srcDetectors) {
							if (invert) {
								NotOp not = new NotOp();
								not.getInputPin().connect(outPin);
								outPin = not.getOutputPins().get(0);
							}
							
							op.getInputPin().connect(outPin);
						}
						
						srcPin = op.getOutputPins().get(0);
					} else {
						AIntCompareOp op = null;
						if (d_logicType == LOGIC_GE) {
							// Counts are integers, so "at least n" is built as "greater than n -
							// 1" and "no more than n" as "less than n + 1". Load undoes these
							// offsets. Example: n = 2 gives greater than 1 and less than 3.
							op = new IntGreaterThanOp(d_n - 1);
						} else if (d_logicType == LOGIC_LE) {
							op = new IntLessThanOp(d_n + 1);
						} else if (d_logicType == LOGIC_EQ) {
							op = new IntEqualOp(d_n);
						}
						
						if (op != null) {
							SumOp sop = new SumOp();
							for (IOutPin outPin : d_srcDetectors) {
								if (invert) {
									NotOp not = new NotOp();
									not.getInputPin().connect(outPin);
									outPin = not.getOutputPins().get(0);
								}
								sop.getInputPin().connect(outPin);
							}
							
							op.getInputPin().connect(sop.getOutputPins().get(0));
							srcPin = op.getOutputPins().get(0);
						}
					}
				} else if (d_srcDetectors.size() == 1) {
					srcPin = d_srcDetectors.get(0);
					if (invert) {
						NotOp not = new NotOp();
						not.getInputPin().connect(srcPin);
						srcPin = not.getOutputPins().get(0);
					}
				}
				
				// The stages are built in a fixed order: logic, latch, delay, then a final
				// inversion for deactivation. Load peels these off from the outside in, so
				// changing this order stops saved controls from being recognised.
				if (srcPin != null) {
					LatchCtrl latch = new LatchCtrl();
					latch.getInputPin().connect(srcPin);
					srcPin = latch.getOutputPins().get(0);
					
					if (d_delay.getValueNoUnit() > 0) {
						TimeDelayCtrl delay = new TimeDelayCtrl(d_delay);
						delay.getInputPin().connect(srcPin);
						srcPin = delay.getOutputPins().get(0);
					}
					
					if (d_action == ACTION_DEACTIVATE) {
						NotOp not = new NotOp();
						not.getInputPin().connect(srcPin);
						srcPin = not.getOutputPins().get(0);
					}
				}
			}
		} else if (d_input == INPUT_DEADBAND) {
			if (d_srcMeasurer != null) {
				// Trip direction 1 means sinks on above the band. Load maps 1 back to d_dbUpper
				// true and 0 to false.
				int tripDir = d_dbUpper ? 1 : 0;
	
				DeadbandCtrl ctrl = new DeadbandCtrl(tripDir, d_dbRange[0], d_dbRange[1]);
				ctrl.getInputPin().connect(d_srcMeasurer);
				srcPin = ctrl.getOutputPins().get(0);
			}
		}
		
		return srcPin;
	}
	
    public void load(IInPin inPin) {
        // Mirrors save returning null: no connections means activate at TBEGIN.
        if (inPin.getConnections().isEmpty()) {
            // No connections: treat as activating at the beginning.
            d_action = ControlDesc.ACTION_ACTIVATE;
            d_input = ControlDesc.INPUT_TIME;
            this.setT(null);
            return;
        }

        // Walks through the latch, inversion and delay stages to recognise the
        // simple control forms; anything else is treated as a custom control.

        boolean custom = true;
        
        // Collapses the outermost run of identical stages. Only a single connection can be
        // unwrapped, so several direct connections fall through to the custom form.
        DupAccumulation accum = accumulateDuplicates(inPin.getConnections());
        int accumType = accum.getAccumType();
        if (accumType == DupAccumulation.ACCUM_NONE) {
        	/* We may be dealing with a timer, a device directly but without any not operations, it
        	 * could also be a custom control. */
        	if (accum.d_nextInputs.size() == 1) {
        		// The do/while(false) block lets the first recognised form leave with break. Forms
        		// that do not fully match fall through and leave the control custom.
        		do {
        			IOutPin onlyInput = accum.d_nextInputs.iterator().next();
        			ISignalSource src = onlyInput.getAttachedSource();
	                if (src instanceof ADblCompareOp) {
	                    ADblCompareOp cmpOp = (ADblCompareOp)src;
	                    if (cmpOp.getInputPin().getConnectedSources().size() == 1) {
	                        ISignalSource cmpIn = cmpOp.getInputPin().getConnectedSources().iterator().next();
	                        if (cmpIn instanceof Clock) {
	                        	// A clock compared with a greater-than op turns on after the time.
	                        	// Any other double comparison on a clock is read as deactivating.
	                        	d_action = cmpOp instanceof DblGreaterThanOp ? ACTION_ACTIVATE : ACTION_DEACTIVATE;
	                        	d_input = ControlDesc.INPUT_TIME;
	                            this.setT(cmpOp.getN());
	                            custom = false;
	                            break;
	                        }
	                    }
	                } else if (src instanceof Timer) {
	                	Timer timer = (Timer)src;                
	                	// A timer that starts on is what save builds for deactivation, so it maps
	                	// back to ACTION_DEACTIVATE.
	                	d_action = TripFlags.initiallyOn(timer.getAlarmInfo().tripFlags) 
	                				? ControlDesc.ACTION_DEACTIVATE : ControlDesc.ACTION_ACTIVATE;
	                	d_input = ControlDesc.INPUT_TIME;
	                    this.setT(timer.getAlarmInfo().setpoint);
	                    custom = false;
	                    break;
	                } else if (src instanceof CustomCtrl) {
	                	d_input = ControlDesc.INPUT_CUSTOM;
	                	d_events = ((CustomCtrl)src).getEvents();
	                	custom = false;
	                	break;
	                } else if (src instanceof DeadbandCtrl) {
	                	DeadbandCtrl deadbandCtrl = (DeadbandCtrl)src;
		                if (deadbandCtrl.getInputPin().getConnections().size() == 1) {
		                    IOutPin dbsrc = deadbandCtrl.getInputPin().getConnections().iterator().next();
		                    d_input = ControlDesc.INPUT_DEADBAND;
		                    
		                    setDBBound(deadbandCtrl.getLowerBound(), true);
		                    setDBBound(deadbandCtrl.getUpperBound(), false);
		                    // Direction 0 activates below the band, which setDBLogic stores as
		                    // d_dbUpper false.
		                    if (deadbandCtrl.getTripDirection() == 0) {
		                        setDBLogic(true, true);
		                    } else if (deadbandCtrl.getTripDirection() == 1) {
		                        setDBLogic(true, false);
		                    }
		                    // Called after the bounds are set so that they are reinterpreted in
		                    // the measurer's unit.
		                    setSourceMeasurer((IDoubleOutPin)dbsrc);
		                    custom = false;
		                    break;
		                }
	                } else if (src instanceof IDevice && src instanceof ISignalSource && !(src instanceof Timer)) {
	                	ILogicOutPin opin = (ILogicOutPin)accum.d_nextInputs.iterator().next();
	                	// A directly connected device pin is accepted only if the pin latches by
	                	// itself, in place of the LatchCtrl that save would add.
	                	if (opin.latches()) {
		                	d_action = ControlDesc.ACTION_ACTIVATE;
		                	d_input = ControlDesc.INPUT_DEVICE;
		                	setSources(Collections.singletonList(opin));
		                	custom = false;
		                	break;
	                	}
	                }
        		} while (false);
        	}
        } else {
            int action = ControlDesc.ACTION_ACTIVATE;
            // An odd number of outer inversions is the deactivation NOT added by save. An even
            // number cancels out and leaves the action as activate.
            if (accumType == DupAccumulation.ACCUM_INVERT) {
            	/* Has an uneven number of inversions. Switch the action. */
            	if (accum.d_invertCount % 2 != 0) {
            		action = ControlDesc.ACTION_DEACTIVATE;
            	}
            	
            	/* Write over the accumulation with the new information, but don't lose the next inputs. */
            	accum = accumulateDuplicates(accum.d_nextInputs);
            	accumType = accum.getAccumType();
            }
            
            d_action = action;
            
            // Defaults to zero so that a delay from an earlier description is not kept when no
            // delay stage is found.
            UnitDouble delay = new UnitDouble(0, SI.SECOND);
            if (accumType == DupAccumulation.ACCUM_TDELAY) {
            	delay = accum.d_delay;
            	accum = accumulateDuplicates(accum.d_nextInputs);
            	accumType = accum.getAccumType();
            }
            setDelay(delay);
            
            d_input = ControlDesc.INPUT_DEVICE;
            // Without a latch, the graph does not match what save builds for device input, so it
            // stays custom.
            boolean latch = accumType == DupAccumulation.ACCUM_LATCH;
            if (latch) {
                accum = accumulateDuplicates(accum.d_nextInputs);
                accumType = accum.getAccumType();
                // An odd inversion below the latch means the source's inactive value is the
                // trigger. Exactly one device must then sit behind it.
                if (accumType == DupAccumulation.ACCUM_INVERT 
                		&& accum.d_invertCount % 2 != 0) {

                    if (accum.d_nextInputs.size() == 1) {
                        ISignalSource src = accum.d_nextInputs.iterator().next().getAttachedSource();
                        if (src instanceof IDevice && !(src instanceof Timer)) {
                            setSourceActivates(false);
                            setSources(Arrays.asList((ILogicOutPin)accum.d_nextInputs.iterator().next()));
                            
                            custom = false;
                        }
                    }
                } else if (accum.d_nextInputs.size() > 0) {
                    ISignalSource src = accum.d_nextInputs.iterator().next().getAttachedSource();
                    if (src instanceof IDevice && !(src instanceof Timer)) {
                        setSourceActivates(true);
                        setSources(Arrays.asList((ILogicOutPin)accum.d_nextInputs.iterator().next()));
                        
                        custom = false;
                    } else if (src instanceof ALogicOp || src instanceof AIntCompareOp) {
                        Set<? extends IOutPin> 
                        			logicInputs = ((IControl)src).getInputPin().getConnections();
                        
                        // Count comparisons are recognised only when fed by a single SumOp. Any
                        // other input empties the list, and the control stays custom.
                        if (src instanceof AIntCompareOp) {
                            logicInputs = ((AIntCompareOp)src).getInputPin().getConnections();
                            
                            if (logicInputs.size() == 1 && logicInputs.iterator().next().getAttachedSource()
                            						instanceof SumOp) {
                                logicInputs = ((SumOp)logicInputs.iterator().next().getAttachedSource())
                                													.getInputPin().getConnections();
                            } else {
                                logicInputs = Collections.emptySet();
                            }
                        }

                        if (logicInputs.size() > 0) {
                            List<ILogicOutPin> inputs = new ArrayList<ILogicOutPin>();
                            int invalidCount = 0;
                            int invertCount = 0;
                            for (IOutPin input : logicInputs) {
                                // Each input is unwrapped on its own. Anything other than a device
                                // pin, optionally under an odd inversion, counts as invalid.
                                DupAccumulation accum2 = accumulateDuplicates(Collections.singletonList(input));
                                
                                int at2 = accum2.getAccumType();
                                
                                if (at2 == DupAccumulation.ACCUM_INVERT && accum2.d_invertCount % 2 != 0) {
                                	invertCount++;
                                } else if (at2 != DupAccumulation.ACCUM_NONE) {
                                    invalidCount++;
                                }
                                
                                if (!accum2.d_nextInputs.isEmpty()) {
                                    IOutPin pin = accum2.d_nextInputs.iterator().next();

                                    if (pin.getAttachedSource() instanceof IDevice 
                                    					&& !(pin.getAttachedSource() instanceof Timer)) {
                                        inputs.add((ILogicOutPin)accum2.d_nextInputs.iterator().next());
                                    } else {
                                        invalidCount++;
                                    }
                                } else {
                                    invalidCount++;
                                }
                            }
                            
                            // Either every input is inverted or none is, because one
                            // d_sourceActivates flag covers all sources. A mix stays custom.
                            if (invalidCount == 0 && (invertCount == 0 || invertCount == logicInputs.size())) {
                                setSourceActivates(invertCount == 0);
                                setSources(inputs);
                                
                                // n stays -1 for AND and OR, which take no count, so d_n is left
                                // as it was.
                                int logicType = -1;
                                int n = -1;
                                
                                if (src instanceof AndOp) {
                                    logicType = ControlDesc.LOGIC_AND;
                                } else if (src instanceof OrOp) {
                                    logicType = ControlDesc.LOGIC_OR;
                                } else if (src instanceof IntGreaterThanOp) {
                                    logicType = ControlDesc.LOGIC_GE;
                                    // Reverses the offset applied in save: a greater-than-1 op
                                    // means at least 2.
                                    n = ((IntGreaterThanOp)src).getN() + 1;
                                } else if (src instanceof IntLessThanOp) {
                                    logicType = ControlDesc.LOGIC_LE;
                                    // Reverses the offset applied in save: a less-than-3 op means
                                    // no more than 2.
                                    n = ((IntLessThanOp)src).getN() - 1;
                                } else if (src instanceof IntEqualOp) {
                                    logicType = ControlDesc.LOGIC_EQ;
                                    n = ((IntEqualOp)src).getN();
                                }
                                
                                if (logicType != -1) {
                                    setLogicType(logicType);

                                    if (n != -1) {
                                        setN(n);
                                    }

                                    custom = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        if (custom) {
        	d_input = ControlDesc.INPUT_MANUAL;
        }
    }

	/**
	 * Summarises a chain of identical wrapper stages found while walking a control graph
	 * backwards, together with the pins feeding the innermost stage.
	 */
	private static class DupAccumulation {
		private static final int ACCUM_LATCH = 0;
		private static final int ACCUM_INVERT = 1;
		private static final int ACCUM_TDELAY = 2;
		private static final int ACCUM_NONE = 3;
		
		private boolean d_latch = false;
		private int d_invertCount = 0;
		private UnitDouble d_delay = new UnitDouble(0, SI.SECOND);
		
		private Collection<? extends IOutPin> d_nextInputs;
		
		public DupAccumulation(Collection<? extends IOutPin> nextInputs) {
			d_nextInputs = nextInputs;
		}
		
		/**
		 * The type is reported in priority order: latch, then inversion, then delay. A run
		 * therefore stops as soon as a stage of a different kind would be added.
		 */
		public int getAccumType() {
			if (d_latch) {
				return ACCUM_LATCH;
			} else if (d_invertCount > 0) {
				return ACCUM_INVERT;
			} else if (d_delay.getValueNoUnit() > 0) {
				return ACCUM_TDELAY;
			} else {
				return ACCUM_NONE;
			}
		}
	}

	private DupAccumulation accumulateDuplicates(
														Collection<? extends IOutPin> inputs) {
		DupAccumulation accum = new DupAccumulation(inputs);
		accumulateDuplicates(accum);
		return accum;
	}
	
	/** Follows a chain of repeated latch, inversion or delay stages, collecting them into the accumulation.
	 */
	private void
	accumulateDuplicates(
			DupAccumulation accum) {

		/* If there isn't exactly 1 thing, then no dups.
		 */
		if (accum.d_nextInputs.size() != 1) {
			return;
		}

		/* Find the pin's connected element
		 */
		ISignalSource src = accum.d_nextInputs.iterator().next().getAttachedSource();

		// A stage is absorbed only while the accumulation is empty or already of the same kind. A
		// different stage is left in d_nextInputs for the next call.
		if (src instanceof LatchCtrl) {
			if (accum.getAccumType() != DupAccumulation.ACCUM_NONE 
						&& accum.getAccumType() != DupAccumulation.ACCUM_LATCH) {
				return;
			}
			LatchCtrl latch = (LatchCtrl)src;
			accum.d_latch = true;
            accum.d_nextInputs = latch.getInputPin().getConnections();
            accumulateDuplicates(accum);
		} else if (src instanceof NotOp) {
			if (accum.getAccumType() != DupAccumulation.ACCUM_NONE 
						&& accum.getAccumType() != DupAccumulation.ACCUM_INVERT) {
				return;
			}
			NotOp not = (NotOp)src;
			++accum.d_invertCount;
            accum.d_nextInputs = not.getInputPin().getConnections();
            
			accumulateDuplicates(accum);
		} else if (src instanceof TimeDelayCtrl) {
			if (accum.getAccumType() != DupAccumulation.ACCUM_NONE 
						&& accum.getAccumType() != DupAccumulation.ACCUM_TDELAY) {
				return;
			}
			TimeDelayCtrl delayCtrl = (TimeDelayCtrl)src;
			// Consecutive delays are summed. Example: 2 s followed by 3 s gives 5 s.
			accum.d_delay = accum.d_delay.add(delayCtrl.getTimeDelay());
            accum.d_nextInputs = delayCtrl.getInputPin().getConnections();
            accumulateDuplicates(accum);
		}
	}

	public static SinkType getSinkType(Collection<?> objs) {
		// FREEZE is chosen only for a non-empty collection whose members are all freezable. An
		// empty collection gives ACTIVATE.
		return !objs.isEmpty() && objs.stream().allMatch(s -> s instanceof IFreezable) 
				? SinkType.FREEZE : SinkType.ACTIVATE;
	}
}
