// Stand-in replacement for thunderheadeng.scene3d.gui.materialdlg.AMaterialDialog (the maker's 3D library): called members only.
package thunderheadeng.scene3d.gui.materialdlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ImageBtn;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.geom.IAdvancedMaterial;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;

/**
 * Picks and edits the materials of a database: the entries in a list, New / Import / Remove /
 * Remove Unused buttons done by the subclass, and an editor of the chosen entry whose Apply and
 * OK hand the edited attributes to {@link #commitMaterial}.
 */
public abstract class AMaterialDialog<M extends IAdvancedMaterial, DB extends Iterable<M>> extends guiDialog {
    private static final long serialVersionUID = 1L;

    protected final DB d_texDB;
    protected M d_choice;

    private final Class<M> d_class;
    private final boolean d_includeNull;
    private final DefaultListModel<M> d_listModel = new DefaultListModel<>();
    private final JList<M> d_list = new JList<>(d_listModel);
    private final JButton d_removeBtn;
    private final guiPanel d_editor = new guiPanel();
    private final JButton d_colorBtn = new JButton(" ");
    private final ImageBtn d_texBtn;
    private final ValueField<UnitDouble> d_texSize, d_transp, d_shine;
    private final JButton d_applyBtn = new JButton("Apply");
    private Color d_color;
    private boolean d_colorModified, d_loading;

    /** @param events the model's event channel (unused: the list is reloaded after each action) */
    protected AMaterialDialog(Frame parent, String title, Object events, Class<M> cls, DB db,
                              M init, boolean includeNull) {
        super(parent, title);
        d_class = cls;
        d_texDB = db;
        d_includeNull = includeNull;
        DefaultListCellRenderer r = new DefaultListCellRenderer();
        d_list.setCellRenderer((l, v, i, s, f) -> r.getListCellRendererComponent(l, v == null ? "<none>" : v, i, s, f));
        d_list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !d_loading)
                listSelected();
        });
        JPanel btns = new JPanel(new GridLayout(2, 2, 4, 4));
        btns.add(button("New...", this::actionNew));
        btns.add(button("Import...", this::actionImport));
        btns.add(d_removeBtn = button("Remove", this::actionRemove));
        btns.add(button("Remove Unused", this::actionRemoveUnused));
        JPanel left = new JPanel(new BorderLayout(0, 6));
        JScrollPane sp = new JScrollPane(d_list);
        sp.setPreferredSize(new Dimension(200, 260));
        left.add(sp);
        left.add(btns, BorderLayout.SOUTH);

        d_texBtn = new ImageBtn("Texture", getImageBtnListener());
        d_texSize = ValueFields.udFld(getLengthUnit());
        d_transp = ValueFields.udFld(getPercentageUnit());
        d_shine = ValueFields.udFld(getUnitlessUnit());
        d_colorBtn.addActionListener(e -> chooseColor());
        d_applyBtn.addActionListener(e -> applyEdits());
        GridBagHelper gb = new GridBagHelper(d_editor);
        gb.addRow("Color:", d_colorBtn, 0);
        gb.addRow("Texture:", d_texBtn, 0);
        gb.addRow("Texture Size:", d_texSize, 1.0);
        gb.addRow("Transparency:", d_transp, 1.0);
        gb.addRow("Shininess:", d_shine, 1.0);
        gb.addRow("", d_applyBtn, 0);
        gb.finalizeRows();
        d_editor.setBorder(BorderFactory.createTitledBorder("Appearance"));
        JPanel content = new JPanel(new BorderLayout(12, 0));
        content.add(left, BorderLayout.WEST);
        content.add(d_editor);
        setContent(content);
        setChoice(init);
    }

    private JButton button(String text, Consumer<ActionEvent> action) {
        JButton b = new JButton(text);
        b.addActionListener(e -> {
            action.accept(e);
            refreshList();
        });
        return b;
    }

    protected abstract void actionNew(ActionEvent e);

    protected abstract void actionImport(ActionEvent e);

    protected abstract void actionRemove(ActionEvent e);

    protected abstract void actionRemoveUnused(ActionEvent e);

    /** Stores the edited attributes into the entry (the subclass makes it undoable and saves it). */
    protected abstract void commitMaterial(IAdvancedMaterial entry, IMatAttrs previewAttrs, Component source);

    protected abstract IImageBtnListener getImageBtnListener();

    protected abstract IUnitSrc getLengthUnit();

    protected abstract IUnitSrc getPercentageUnit();

    protected abstract IUnitSrc getUnitlessUnit();

    /** Attributes of a new material: white under a texture, light grey without one, opaque, 1 m texture, matt. */
    protected static IMatAttrs newAttrs(Texture diffuse) {
        return new MatAttrs(diffuse != null ? Color.WHITE : Color.LIGHT_GRAY, diffuse, 1.0, 1.0, 0);
    }

    public M getSelectedEntry() { return d_choice; }

    /** Selects the entry (reloading the list) and shows it in the editor. */
    public void setChoice(M m) {
        d_choice = m;
        refreshList();
    }

    private void refreshList() {
        d_loading = true;
        d_listModel.clear();
        if (d_includeNull)
            d_listModel.addElement(null);
        for (M m : d_texDB)
            if (d_class.isInstance(m))
                d_listModel.addElement(m);
        if (!d_listModel.contains(d_choice))
            d_choice = null;
        d_list.setSelectedIndex(d_listModel.indexOf(d_choice));
        d_loading = false;
        loadEditor();
    }

    private void listSelected() {
        M sel = d_list.getSelectedValue();
        if (sel != d_choice && preSave()) {
            d_choice = sel;
            loadEditor();
        } else {
            d_loading = true;
            d_list.setSelectedIndex(d_listModel.indexOf(d_choice));
            d_loading = false;
        }
    }

    private void loadEditor() {
        IMatAttrs a = d_choice == null ? null : d_choice.getAttributes();
        d_color = a == null ? null : a.getColor();
        d_colorBtn.setBackground(d_color);
        Texture t = a == null ? null : a.getTexture();
        d_texBtn.setImage(t == null ? null : t.getImage());
        put(d_texSize, getLengthUnit(), a == null ? 1 : a.getTexSize());
        put(d_transp, getPercentageUnit(), a == null ? 0 : 1 - a.getOpacity());
        put(d_shine, getUnitlessUnit(), a == null ? 0 : a.getShininess());
        for (Component c : new Component[] { d_colorBtn, d_texBtn, d_texSize, d_transp, d_shine, d_applyBtn, d_removeBtn })
            c.setEnabled(d_choice != null);
        d_colorModified = false;
        d_texBtn.setModified(false);
    }

    private static void put(ValueField<UnitDouble> f, IUnitSrc src, double si) {
        f.setValue(new UnitDouble(src.getUnit().fromSI(si), src.getUnit()));
    }

    private static double si(ValueField<UnitDouble> f, double def) {
        UnitDouble v = f.getValue();
        return v == null ? def : v.getRawValue();
    }

    private void chooseColor() {
        Color c = JColorChooser.showDialog(this, "Choose Color", d_color);
        if (c != null) {
            d_colorBtn.setBackground(d_color = c);
            d_colorModified = true;
        }
    }

    private boolean isEditorModified() {
        return d_colorModified || d_texBtn.isModified() || d_texSize.isModified() || d_transp.isModified() || d_shine.isModified();
    }

    /** The attributes the editor shows; an unchanged texture is kept as it is. */
    protected IMatAttrs getPreviewAttrs() {
        IMatAttrs a = d_choice == null ? null : d_choice.getAttributes();
        Texture old = a == null ? null : a.getTexture();
        IImage img = d_texBtn.getImage();
        Texture t = img == null ? null : old != null && old.getImage() == img ? old : Texture.repeated(img, "uvset");
        return new MatAttrs(d_color, t, 1 - Math.max(0, Math.min(1, si(d_transp, 0))), si(d_texSize, 1), si(d_shine, 0));
    }

    /** Commits the edits of the chosen entry; false when they are not valid. */
    private boolean applyEdits() {
        if (d_choice == null || !isEditorModified())
            return true;
        if (!d_editor.validateData(true, true))
            return false;
        commitMaterial(d_choice, getPreviewAttrs(), d_applyBtn);
        loadEditor();
        d_list.repaint();
        return true;
    }

    /** Before another entry is chosen or made: asks whether to keep the edits; false when cancelled. */
    protected boolean preSave() {
        if (d_choice == null || !isEditorModified())
            return true;
        int r = JOptionPane.showConfirmDialog(this, "Save the changes to " + d_choice + "?", "Save Changes",
                JOptionPane.YES_NO_CANCEL_OPTION);
        if (r == JOptionPane.NO_OPTION)
            loadEditor();
        return r == JOptionPane.YES_OPTION ? applyEdits() : r == JOptionPane.NO_OPTION;
    }

    protected void showException(Exception e, String msg) {
        JOptionPane.showMessageDialog(this, msg + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void okPressed() {
        if (applyEdits())
            super.okPressed();
    }
}
