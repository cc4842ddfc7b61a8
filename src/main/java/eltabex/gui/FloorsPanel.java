/*
 * Edits the model's floors in a modal dialog, working on clone() results of the floors sorted by
 * level. Each list selection calls sync, which writes the form into the previously shown floor and
 * then loads the newly selected one. On OK, validateData rejects any pair of intersecting floors,
 * and commit swaps the model's floor list for the edited one in a single undoable task.
 */
package eltabex.gui;

import static eltabex.Intl.intl;

import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.*;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.*;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.*;

/** Model > Edit Floors: OK commits the edited copies in one undoable task. */
public class FloorsPanel extends JPanel {
    private final PyroMod d_mod;
    private final DefaultListModel<Floor> d_floors = new DefaultListModel<>();
    private final JList<Floor> d_list = new JList<>(d_floors);
    private final JTextField d_name = new JTextField(12);
    final ValueField<UnitDouble> d_elev = len(), d_slab = len(), d_wall = len();
    private final JButton d_color = PyroGuiUtil.colorButton(null);
    /**
     * The floor the form currently shows; sync writes the form back into it before another floor
     * is loaded.
     */
    private Floor d_cur;

    FloorsPanel(PyroMod mod) {
        d_mod = mod;
        mod.getFloors().flatten().stream().sorted(new Floor.CompareLevel()).forEach(f -> d_floors.addElement((Floor) f.clone()));
        JButton add = new JButton(intl("New")), del = new JButton(intl("Remove"));
        add.addActionListener(e -> newFloor());
        del.addActionListener(e -> d_floors.removeElement(d_list.getSelectedValue()));
        d_list.addListSelectionListener(e -> sync());
        GridBagHelper h = new GridBagHelper(this);
        h.addRow(new JScrollPane(d_list), 2);
        h.addRow(add, del);
        h.addRow(intl("Name:"), d_name);
        h.addRow(intl("Elevation:"), d_elev);
        h.addRow(intl("Slab Thickness:"), d_slab);
        h.addRow(intl("Wall Height:"), d_wall);
        h.addRow(intl("Clip Color:"), d_color);
        // Selecting the first entry fires sync and fills the form; with an empty list nothing is
        // selected and the form stays blank.
        d_list.setSelectedIndex(0);
    }

    private static ValueField<UnitDouble> len() { return ValueFields.udFld(UnitSystem.getSource(0)); }

    private List<Floor> floors() { return Collections.list(d_floors.elements()); }

    /**
     * Saving must come before loading, or switching floors would lose the pending edits.
     */
    private void sync() {
        if (d_cur != null) {
            d_cur.setName(d_name.getText());
            d_cur.setElevation(d_elev.getValue());
            d_cur.setSlabThickness(d_slab.getValue());
            d_cur.setWallHeight(d_wall.getValue());
            d_cur.setClipColor(d_color.getBackground());
        }
        if ((d_cur = d_list.getSelectedValue()) != null) {
            d_name.setText(d_cur.getName());
            d_elev.setValue(d_cur.getElevation());
            d_slab.setValue(d_cur.getSlabThickness());
            d_wall.setValue(d_cur.getWallHeight());
            d_color.setBackground(d_cur.getClipColor());
        }
    }

    void newFloor() {
        // Flushes the current form first, so the name and elevation below see its latest values.
        sync();
        List<Floor> l = floors();
        Floor f = new Floor(new NameGenerator(l.stream().map(Floor::getName).toList()).generateValidName(intl("Floor")));
        // The new floor goes on top of the highest ceiling plus its own slab, e.g. ceiling 6 m and
        // slab 0.2 m give elevation 6.2 m; with no floors its default elevation stays.
        l.stream().map(Floor::getCeilingLoc).max(UnitDouble::compareTo).ifPresent(c -> f.setElevation(c.add(f.getSlabThickness())));
        d_floors.addElement(f);
        d_list.setSelectedValue(f, false);
    }

    boolean validateData() {
        // Flushes the form so the last edits are also checked.
        sync();
        // Checks every ordered pair and reports only the first intersection found.
        for (Floor a : floors())
            for (Floor b : floors())
                if (a != b && a.intersects(b)) {
                    PyroGuiUtil.showError(this, intl("Edit Floors"), a + intl(" intersects ") + b, null);
                    return false;
                }
        return true;
    }

    void commit() {
        // old is taken before the change, so undo can restore it and run can reapply now.
        List<Floor> old = d_mod.getFloors().flatten(), now = floors();
        now.sort(new Floor.CompareLevel());
        d_mod.getTaskManager().exec(new AUndoableTask() {
            public void run() { set(now); }
            public void undo() { set(old); }
        }, intl("Edit Floors"));
    }

    private void set(List<Floor> l) {
        d_mod.getFloors().clear();
        d_mod.getFloors().addAll(l);
    }

    public static void edit(Window owner, PyroMod mod) {
        FloorsPanel p = new FloorsPanel(mod);
        guiDialog dlg = new guiDialog(owner, intl("Edit Floors")) {
            protected boolean validateData() { return p.validateData(); }
        };
        dlg.setContent(p);
        // commit runs only after OK, which validateData must have passed.
        if (dlg.doModal() == guiDialog.OK)
            p.commit();
    }
}
