/*
 * Edits the model's controls in a dialog: the list holds the model's ControlBridge objects plus
 * those made with New. Each selected control's settings live in a ControlDesc, loaded lazily from
 * its input pin and kept in d_descs. The action and input combos and the HTML pane's links all go
 * through change and display, which apply an edit to the selected description and redraw it. The
 * model is untouched until doModal in edit returns OK; then one task rewires every listed control
 * and a second deletes the removed ones.
 */
package eltabex.gui.controls;

import static eltabex.Intl.intl;
import static eltabex.gui.controls.ControlDesc.*;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.swing.*;
import javax.swing.event.HyperlinkEvent;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.gui.actions.Actions;
import eltabex.legacy_2006_2.thunderheadeng.gui.guiDialog;

import thunderheadeng.units.UnitDouble;

/** Model > Edit Controls: the model's controls, New and Delete, and the chosen one's builder description,
 * whose links change what they name. OK builds each edited control's network into its input pin. */
public class ControlsDlg extends guiDialog {
    private static final long serialVersionUID = 1L;
    /**
     * An index into this array is the value held in d_logicType, both when the logic prompt
     * preselects the current choice and when it stores the picked one.
     */
    private static final String[] LOGIC = { intl("any"), intl("all"), intl("at least"), intl("no more than"), intl("exactly") };

    private final PyroMod d_mod;
    private final DefaultListModel<ControlBridge> d_ctrls = new DefaultListModel<>();
    private final JList<ControlBridge> d_list = new JList<>(d_ctrls);
    /**
     * Keyed by identity and filled only for controls the user has selected; a control never
     * selected has no entry, so OK leaves its wiring unchanged and validateData skips it.
     */
    private final Map<ControlBridge, ControlDesc> d_descs = new IdentityHashMap<>();
    private final List<ControlBridge> d_deleted = new ArrayList<>();
    private final JComboBox<String> d_action = new JComboBox<>(new String[] { intl("Activate"), intl("Deactivate") });
    private final JComboBox<String> d_input = new JComboBox<>(new String[] { intl("Time"), intl("Devices"), intl("Deadband"), intl("Custom") });
    private final JEditorPane d_pane = new JEditorPane("text/html", "");
    /**
     * True while display pushes a description's values into the combos, so their action listeners
     * don't feed those values back through change.
     */
    private boolean d_loading;

    public ControlsDlg(JFrame owner, PyroMod mod, ControlBridge ctrl) {
        super(owner, intl("Edit Controls"));
        d_mod = mod;
        mod.getControls().flatten(ControlBridge.class).forEach(d_ctrls::addElement);
        JButton add = new JButton(intl("New...")), del = new JButton(intl("Delete"));
        add.addActionListener(e -> {
            // Proposes a name the model's ControlBridge names report as valid; Cancel returns null
            // and adds nothing, and the new control reaches the model only on OK.
            String name = JOptionPane.showInputDialog(this, intl("Name:"), mod.getNames(ControlBridge.class).generateValidName(intl("Control")));
            if (name != null) {
                ControlBridge b = ControlBridge.initNewCustomCtrl(name);
                d_ctrls.addElement(b);
                d_list.setSelectedValue(b, true);
            }
        });
        del.addActionListener(e -> {
            ControlBridge b = d_list.getSelectedValue();
            // Only controls the model already contains are queued for deletion; a control made
            // with New and deleted again is simply dropped.
            if (b != null && d_ctrls.removeElement(b) && mod.getControls().contains(b))
                d_deleted.add(b);
        });
        // A null consumer redraws the newly selected control without editing it.
        d_list.addListSelectionListener(e -> display(null));
        d_action.addActionListener(e -> change(d -> d.d_action = d_action.getSelectedIndex()));
        // Indices 0 to 2 are stored as the input type directly and the fourth entry as
        // INPUT_CUSTOM; display shows any type of 3 or more as the fourth entry.
        d_input.addActionListener(e -> change(d -> d.d_input = d_input.getSelectedIndex() < 3 ? d_input.getSelectedIndex() : INPUT_CUSTOM));
        d_pane.setEditable(false);
        d_pane.setPreferredSize(new Dimension(460, 160));
        d_pane.addHyperlinkListener(e -> {
            // Only clicks act; hover events also reach this listener.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                change(d -> edit(d, e.getDescription()));
        });
        JPanel btns = new JPanel(), top = new JPanel(), left = new JPanel(new BorderLayout()), pnl = new JPanel(new BorderLayout(8, 8));
        btns.add(add);
        btns.add(del);
        top.add(d_action);
        top.add(d_input);
        left.add(new JScrollPane(d_list));
        left.add(btns, BorderLayout.SOUTH);
        JPanel right = new JPanel(new BorderLayout());
        right.add(top, BorderLayout.NORTH);
        right.add(new JScrollPane(d_pane));
        pnl.add(left, BorderLayout.WEST);
        pnl.add(right);
        setContent(pnl);
        d_list.setFixedCellWidth(160);
        // Selects the requested control, or the first one when ctrl is null or not listed, since
        // indexOf then gives -1.
        d_list.setSelectedIndex(Math.max(0, d_ctrls.indexOf(ctrl)));
        // Called directly because an empty list selects nothing and fires no selection event;
        // display then disables the combos and clears the pane.
        display(null);
    }

    private ControlDesc desc(ControlBridge b) {
        // Built the first time a control is shown, from the network on its input pin; later edits
        // go to this same object until OK.
        return d_descs.computeIfAbsent(b, k -> {
            ControlDesc d = new ControlDesc(true, false);
            d.load(k.getInputPin());
            return d;
        });
    }

    private void change(Consumer<ControlDesc> c) {
        // Skips events raised while display loads values, and edits when nothing is selected.
        if (!d_loading && d_list.getSelectedValue() != null)
            display(c);
    }

    /** Applies c to the chosen control's description, then shows it. */
    private void display(Consumer<ControlDesc> c) {
        ControlBridge b = d_list.getSelectedValue();
        ControlDesc d = b == null ? null : desc(b);
        if (c != null)
            try {
                c.accept(d);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, intl("Not a number: ") + e.getMessage());
            }
        d_loading = true;
        d_action.setEnabled(d != null);
        d_input.setEnabled(d != null);
        if (d != null) {
            d_action.setSelectedIndex(d.d_action);
            d_input.setSelectedIndex(Math.min(d.d_input, 3));
        }
        d_pane.setText(d == null ? "" : "<html>" + d.formatMessage(SinkType.ACTIVATE));
        d_loading = false;
    }

    private String ask(String label, Object value) {
        String s = JOptionPane.showInputDialog(this, label, value);
        // Null on Cancel, otherwise the trimmed text; value is shown as the starting input.
        return s == null ? null : s.trim();
    }

    /** Changes the field the link href names. */
    private void edit(ControlDesc d, String href) {
        String s;
        // Index into d_dbRange, 0 for the lower-bound link and 1 otherwise; only the deadband
        // value case reads it.
        int i = href.equals(HREF_DBLOWERV) ? 0 : 1;
        switch (href) {
        case HREF_ACTIVATE -> d.setSourceActivates(!d.d_sourceActivates);
        // Both deadband label links toggle the same d_dbUpper flag.
        case HREF_DBLOWERL, HREF_DBUPPERL -> d.d_dbUpper = !d.d_dbUpper;
        case HREF_LOGIC -> {
            Object o = JOptionPane.showInputDialog(this, intl("Logic:"), intl("Logic"), JOptionPane.QUESTION_MESSAGE, null, LOGIC, LOGIC[d.d_logicType]);
            if (o != null)
                d.setLogicType(List.of(LOGIC).indexOf(o));
        }
        case HREF_N -> {
            if ((s = ask(intl("Number of devices:"), d.d_n)) != null)
                d.setN(Integer.parseInt(s));
        }
        case HREF_T -> {
            // Empty input clears the time, which the sentence then shows as TBEGIN; otherwise the
            // number is read as seconds, e.g. "30" becomes 30 s.
            if ((s = ask(intl("Time (s), empty for ") + TBEGIN + ":", d.d_t == null ? "" : d.d_t.getValue(SI.SECOND))) != null)
                d.setT(s.isEmpty() ? null : new UnitDouble(Double.parseDouble(s), SI.SECOND));
        }
        case HREF_DELAY -> {
            if ((s = ask(intl("Delay (s):"), d.d_delay.getValue(SI.SECOND))) != null)
                d.setDelay(new UnitDouble(Double.parseDouble(s), SI.SECOND));
        }
        case HREF_DBLOWERV, HREF_DBUPPERV -> {
            UnitDouble v = d.d_dbRange[i];
            // The bound keeps its current unit: the prompt shows the bare number and the typed
            // number is stored in that unit.
            if ((s = ask(intl("Value (") + v.getUnit().getSymbol() + "):", v.getValueNoUnit())) != null)
                d.setDBBound(new UnitDouble(Double.parseDouble(s), v.getUnit()), i == 0);
        }
        case HREF_DETSOURCES -> {
            List<ILogicOutPin> l = pick(ILogicOutPin.class, d.d_srcDetectors, true);
            if (l != null)
                d.setSources(l);
        }
        case HREF_MSRSOURCE -> {
            // Single choice; OK with nothing selected gives an empty list and the measurer stays
            // as it was.
            List<IDoubleOutPin> l = pick(IDoubleOutPin.class, Collections.singleton(d.d_srcMeasurer), false);
            if (l != null && !l.isEmpty())
                d.setSourceMeasurer(l.get(0));
        }
        case HREF_CUSTOMINPUT -> {
            StringJoiner j = new StringJoiner(", ");
            d.d_events.forEach((t, on) -> j.add(t + " " + intl(on ? "on" : "off")));
            // Shows the events as "time on, time off" and reads comma-separated entries back: the
            // first word is the time in seconds, and an entry counts as on only if it ends with
            // the localized word for on, so "5 on, 12 off" gives {5.0=true, 12.0=false}; a
            // repeated time keeps its last entry.
            if ((s = ask(intl("Timed events, time (s) and on or off:"), j)) != null) {
                TreeMap<Double, Boolean> m = new TreeMap<>();
                for (String e : s.split(","))
                    if (!e.isBlank())
                        m.put(Double.parseDouble(e.trim().split("\\s+")[0]), e.trim().endsWith(intl("on")));
                d.d_events = m;
            }
        }
        // Other hrefs, such as HREF_SINKS, change nothing here.
        default -> { }
        }
    }

    /** The user's choice among the pins of the given kind on the model's devices, null on Cancel. */
    private <T> List<T> pick(Class<T> kind, Collection<?> cur, boolean multi) {
        List<T> pins = new ArrayList<>();
        // Collects every output pin of the asked kind on the model's devices, leaving out pins of
        // Timer devices.
        for (IDevice dv : d_mod.getAll(IDevice.class))
            for (IOutPin p : dv.getOutputPins())
                if (kind.isInstance(p) && !(dv instanceof Timer))
                    pins.add(kind.cast(p));
        // Names are listed in pin order, so the selected indices map straight back to pins.
        JList<String> jl = new JList<>(pins.stream().map(ControlDesc::getName).toArray(String[]::new));
        jl.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < pins.size(); i++)
            if (cur.contains(pins.get(i)))
                jl.addSelectionInterval(i, i);
        // Anything but OK returns null and the caller keeps the old value; OK with nothing
        // selected returns an empty list.
        if (JOptionPane.showConfirmDialog(this, new JScrollPane(jl), intl("Sources"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return null;
        List<T> out = new ArrayList<>();
        for (int i : jl.getSelectedIndices())
            out.add(pins.get(i));
        return out;
    }

    @Override
    protected boolean validateData() {
        // Checks only controls that have a description, in list order; the first invalid one is
        // selected so its sentence is visible, and the dialog stays open.
        for (Object b : d_ctrls.toArray())
            if (d_descs.containsKey(b) && !d_descs.get(b).validateData(this, SinkType.ACTIVATE, true, true)) {
                d_list.setSelectedValue(b, true);
                return false;
            }
        return true;
    }

    /** Shows the dialog; OK connects each edited control's network, adds the new ones and deletes the removed. */
    public void edit() {
        // The model changes only when the dialog returns OK.
        if (doModal() != OK)
            return;
        // All rewiring runs as one named task in the model's task manager.
        d_mod.getTaskManager().exec(() -> {
            for (Object o : d_ctrls.toArray()) {
                ControlBridge b = (ControlBridge) o;
                ControlDesc d = d_descs.get(b);
                IInPin in = b.getInputPin();
                if (d != null && d.d_input == INPUT_CUSTOM) {
                    // Reuses a CustomCtrl already connected to the pin, or makes a new one, then
                    // wires its first output pin in and hands it the events.
                    CustomCtrl c = (CustomCtrl) in.getConnectedSources().stream().filter(CustomCtrl.class::isInstance).findAny().orElseGet(CustomCtrl::new);
                    in.connect(c.getOutputPins().get(0));
                    c.setEvents(d.d_events);
                } else if (d != null && d.d_input != INPUT_MANUAL) {
                    // Other non-manual types rebuild their network from the description and
                    // replace the pin's connections; a null network leaves the pin unconnected,
                    // and manual controls keep their wiring.
                    IOutPin p = d.save();
                    in.getConnections().clear();
                    if (p != null)
                        in.connect(p);
                }
                b.setName(b.getName());
                // Adding every listed control is how controls made with New enter the model.
                d_mod.getControls().add(b);
            }
        }, intl("Edit Controls"));
        // Deletion runs as its own task, and only when something was removed.
        if (!d_deleted.isEmpty())
            d_mod.getTaskManager().exec(Actions.getDeleteTask(d_mod, d_deleted), intl("Delete Controls"));
    }
}
