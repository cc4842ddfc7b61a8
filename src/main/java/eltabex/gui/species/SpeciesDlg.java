/*
 * Edits the model's species in one dialog: the list on the left is rebuilt from the model's
 * species list by reload, and load fills the field panel from one species, which then becomes
 * d_cur. apply writes the fields back into d_cur and must succeed before the list selection moves,
 * before a new species is asked for, and when OK is pressed. Every change to the model goes
 * through the model's task manager, so each edit, new species, deletion and background change can
 * be undone. The dialog reads the model from the running application when it is built.
 */
package eltabex.gui.species;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.actions.Actions;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.DoubleVR;

/**
 * The species editor: the model's species with New and Delete, and the selected one's fields. Edits are
 * applied (undoably) when the selection moves and on OK; Cancel drops only the shown species' edits.
 */
public class SpeciesDlg extends guiDialog {
    private static final long serialVersionUID = 1L;
    /**
     * The one unit for molecular weight: load reads the value in g/mol into the field and apply
     * writes the field back in g/mol, so the label and the stored value agree.
     */
    private static final Unit<?> GMOL = SI.GRAM.divide(SI.MOLE);

    private final PyroMod d_mod = EltaBex.getApp().getMediator();
    private final ExSpecList d_specs = d_mod.getExSpecList();
    private final DefaultListModel<ExSpec> d_items = new DefaultListModel<>();
    private final JList<ExSpec> d_list = new JList<>(d_items);
    private final guiTextField d_name = new guiTextField(), d_formula = new guiTextField();
    private final ValueField<Map<String, Object>> d_prims = paramsFld();
    private final guiLabel d_type = new guiLabel();
    private final ValueField<Double> d_molWt = ValueFields.doubleFld(DoubleVR.above(0, true));
    private final ValueField<Double> d_frac0 = ValueFields.doubleFld(DoubleVR.between(0, 1, true, true));
    private final guiCheckBox d_bg = new guiCheckBox(Intl.intl("Background species"));
    private final CustomFDSPanel d_adv = new CustomFDSPanel(4);
    private final guiPanel d_fields = new guiPanel(new GridBagLayout());
    /**
     * The species whose values the fields hold, or null when none is shown; the selection listener
     * compares against it to tell a real move from a repeat.
     */
    private ExSpec d_cur;

    public SpeciesDlg(ExSpec spec) {
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), Intl.intl("Edit Species"));
        GridBagHelper gb = new GridBagHelper(d_fields, true);
        gb.addRow(Intl.intl("Name:"), d_name, 1.0);
        gb.addRow(Intl.intl("Type:"), d_type, 1.0);
        gb.addRow(Intl.intl("Molecular weight (g/mol):"), d_molWt, 1.0);
        gb.addRow(Intl.intl("Chemical formula:"), d_formula, 1.0);
        gb.addRow(Intl.intl("Initial mass fraction:"), d_frac0, 1.0);
        gb.addRow(Intl.intl("Parameters (NAME=value, ...):"), d_prims, 1.0);
        gb.addRow(d_bg);
        gb.addRow(d_adv, new double[] { 1, 1 }, GridBagHelper.REMAINING);
        gb.finalizeRows();
        JButton add = new JButton(Intl.intl("New...")), del = new JButton(Intl.intl("Delete"));
        add.addActionListener(e -> newSpec());
        // Deleting skips apply, so unapplied edits of the deleted species are dropped;
        // reload(null) then shows no species.
        del.addActionListener(e -> {
            if (d_cur == null || !mayChange(d_cur))
                return;
            d_mod.getTaskManager().exec(Actions.getDeleteTask(d_mod, List.of(d_cur)), Intl.intl("Delete Species"));
            reload(null);
        });
        d_list.addListSelectionListener(e -> {
            ExSpec s = d_list.getSelectedValue();
            // Besides adjusting events, this skips a selection of d_cur itself, which also stops
            // the reselect below from running apply again when apply has just failed.
            if (e.getValueIsAdjusting() || s == d_cur)
                return;
            if (apply())
                load(s);
            else
                d_list.setSelectedValue(d_cur, true);
        });
        JPanel left = new JPanel(new BorderLayout()), btns = new JPanel();
        JScrollPane sp = new JScrollPane(d_list);
        sp.setPreferredSize(new Dimension(180, 320));
        btns.add(add);
        btns.add(del);
        left.add(sp);
        left.add(btns, BorderLayout.SOUTH);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(left, BorderLayout.WEST);
        pnl.add(d_fields);
        setContent(pnl);
        reload(spec);
    }

    private void reload(ExSpec sel) {
        // d_cur is cleared first so that selection events fired while the list model is emptied
        // and refilled find nothing to apply and do not write the old fields into a species.
        d_cur = null;
        d_items.clear();
        d_specs.flatten().forEach(d_items::addElement);
        d_list.setSelectedValue(sel, true);
        load(d_list.getSelectedValue());
    }

    private void load(ExSpec s) {
        d_cur = s;
        // Every editable field is enabled only while a species is shown, and the text fields are
        // emptied so no value of the previous species remains.
        for (Component c : new Component[] { d_name, d_molWt, d_formula, d_frac0, d_prims, d_bg, d_adv }) {
            c.setEnabled(s != null);
            if (c instanceof JTextField)
                ((JTextField) c).setText("");
        }
        d_adv.clear();
        d_type.setText("");
        if (s == null)
            return;
        d_name.setText(s.getName());
        // Any type other than 4 or 5 is labelled Primitive.
        d_type.setText(Intl.intl(s.getType() == 4 ? "Default fuel" : s.getType() == 5 ? "Lumped" : "Primitive"));
        d_molWt.setValue(s.getMolecularWeight().getValue(GMOL));
        d_formula.setText(s.getChemFormula());
        d_frac0.setValue(s.getMassFrac0());
        d_prims.setValue(s.getPrimParams());
        d_bg.setSelected(s.isBackgroundSpec());
        d_adv.load(List.of(s), new CustomFDSPanel.AdvPropWrapper(s.isForceWrite(), 1));
    }

    /** Writes the fields into the shown species through undoable tasks; false (after telling) when invalid. */
    private boolean apply() {
        ExSpec s = d_cur;
        if (s == null)
            return true;
        String name = d_name.getText().trim();
        // Names are compared after trimming and by identity against the other species, so keeping
        // the current name of s passes.
        if (name.isEmpty() || d_specs.flatten().stream().anyMatch(o -> o != s && o.getName().equals(name))) {
            showInvalidEntryMessage(this, Intl.intl("The name must be given and not used by another species."));
            return false;
        }
        // mayChange is only asked, and its message only shown, when the name really changes; field
        // validation then runs with warnings on.
        if (!name.equals(s.getName()) && !mayChange(s) || !d_fields.validateData(true, true))
            return false;
        // old and e are copies: e takes the field values, and the task copies e into s on run and
        // old into s on undo, so the species object in the list stays the same one.
        ExSpec old = new ExSpec(s), e = new ExSpec(s);
        e.setName(name);
        e.setMolecularWeight(new UnitDouble(d_molWt.getValue(), GMOL));
        e.setChemFormula(d_formula.getText().trim());
        e.setMassFrac0(d_frac0.getValue());
        e.setPrimParams(d_prims.getValue());
        d_adv.save(List.of(e));
        // Only a real difference (by ExSpec.equals) adds an undo entry; the background flag is set
        // by its own list task, null when unchecked.
        if (!e.equals(s))
            d_mod.getTaskManager().exec(new AUndoableTask() {
                @Override public void run() { copy(e, s); }
                @Override public void undo() { copy(old, s); }
            }, Intl.intl("Edit Species"));
        if (d_bg.isSelected() != s.isBackgroundSpec())
            d_mod.getTaskManager().exec(d_specs.taskSetBackgroundSpecies(d_bg.isSelected() ? s : null), Intl.intl("Background Species"));
        return true;
    }

    /** False, after telling why, when s is an implicit species. */
    private boolean mayChange(ExSpec s) {
        // Implicit species are recognised by name alone.
        if (!ExSpecList.isImplicitSpecies(s.getName()))
            return true;
        showInvalidEntryMessage(this, String.format(Intl.intl("%s is always part of the model: it cannot be deleted or renamed."), s.getName()));
        return false;
    }

    /** The Parameters field: NAME=value pairs; a value made of number characters must be a number. */
    public static ValueField<Map<String, Object>> paramsFld() {
        return new ValueField<>(new ValueField.Format<Map<String, Object>>() {
            private static final long serialVersionUID = 1L;
            { alias(new LinkedHashMap<>(), ""); }
            @Override protected String format(Map<String, Object> m) {
                return m.entrySet().stream().map(Object::toString).collect(Collectors.joining(", "));
            }
            @Override protected Map<String, Object> parse(String text) {
                Map<String, Object> p = new LinkedHashMap<>();
                // Example: "A=1.5, B=x, C" gives A as the Double 1.5 and B as the String "x"; C
                // has no '=' and is dropped, a repeated name keeps its last value, and "A=b=c"
                // keeps "b=c" as the value because the split stops at the first '='.
                for (String kv : text.split(",")) {
                    String[] a = kv.split("=", 2);
                    if (a.length == 2)
                        p.put(a[0].trim(), a[1].trim().matches("[-+.\\dEe]+") ? Double.valueOf(a[1].trim()) : a[1].trim());
                }
                return p;
            }
        });
    }

    /**
     * Copies every field apply edits except the background flag, which is kept by the species
     * list; the same method serves both run and undo.
     */
    private static void copy(ExSpec f, ExSpec t) {
        t.setName(f.getName());
        t.setMolecularWeight(f.getMolecularWeight());
        t.setChemFormula(f.getChemFormula());
        t.setMassFrac0(f.getMassFrac0());
        t.setPrimParams(f.getPrimParams());
        t.setForceWrite(f.isForceWrite());
        t.setCustomFDSProps(f.getCustomFDSProps());
    }

    /** Asks a name (a free predefined one copies its data) and adds the species. */
    private void newSpec() {
        // The shown species is applied first, since reload below replaces the fields.
        if (!apply())
            return;
        JComboBox<String> cb = new JComboBox<>(d_specs.getPredefinedSpeciesNamesFree().toArray(new String[0]));
        cb.setEditable(true);
        if (JOptionPane.showConfirmDialog(this, cb, Intl.intl("New Species"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        // The editor's text is read rather than the selected item, so a typed name counts as well
        // as a listed one.
        String name = String.valueOf(cb.getEditor().getItem()).trim();
        if (!d_mod.getNames(ExSpec.class).isValidName(name)) {
            showInvalidEntryMessage(this, Intl.intl("The name must be given and not used by another species."));
            return;
        }
        // A predefined name starts from a copy of that species' data; any other name starts from a
        // plain new species.
        ExSpec s = ExSpecList.isPredefinedSpecies(name) ? new ExSpec(ExSpecList.getPredefinedSpecies(name)) : new ExSpec(name, 0);
        d_mod.getTaskManager().exec(new AUndoableTask() {
            @Override public void run() { d_specs.add(s); }
            @Override public void undo() { d_specs.remove(s); }
        }, Intl.intl("New Species"));
        // reload with the new species selects and shows it.
        reload(s);
    }

    /**
     * OK goes through apply, so the shown species' edits are either written or refused with a
     * message.
     */
    @Override
    protected boolean validateData() { return apply(); }
}
