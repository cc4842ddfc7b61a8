/*
 * Button that shows a material swatch, or a "<multiple>" label for a mixed selection, and opens
 * the appearance picker when clicked. The material is held through a weak reference, so
 * getMaterial can return null once nothing else keeps the material alive. setMaterial and
 * setMultiple both go through set, which acts only when the new state differs and then clears the
 * modified flag. Only a pick made in actionPerformed sets modified to true, and that turning true
 * marks the observable helper as changed.
 */
package eltabex.gui.appearance;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JButton;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.appearance.Material;
import eltabex.gui.PyroGuiUtil;

import thunderheadeng.gui.Modifiable;
import thunderheadeng.util.IObservable;
import thunderheadeng.util.IObserver;
import thunderheadeng.util.ObservableProxy;

public class MaterialBtn extends JButton
                         implements Modifiable,
                                    IObservable,
                                    ActionListener {
    private static final long serialVersionUID = 8564764994813162520L;

    private final boolean d_allowNull;
    private final ObservableProxy d_helper;

    private boolean d_modified;
    private WeakReference<Material> d_material;
    private boolean d_multiple;

    public MaterialBtn(boolean allowNull) {
        super(Intl.intl("<multiple>"));

        // Size the button to fit the multiple-selection label with narrow side margins.
        Insets margin = this.getMargin();
        this.setMargin(new Insets(margin.top,3,margin.bottom,3));
        // The preferred size is fixed while the "<multiple>" text is still on the button, so
        // clearing the text next does not shrink it.
        this.setPreferredSize(this.getPreferredSize());
        this.setText("");

        d_allowNull = allowNull;
        PyroGuiUtil.initButton(this, null);
        d_helper = new ObservableProxy(this);
        d_modified = false;
        d_material = new WeakReference<Material>(null);
        d_multiple = false;

        addActionListener(this);
    }

    public void addObserver(IObserver observer, boolean weakRef) {
        d_helper.addObserver(observer, weakRef);
    }

    public void deleteObserver(IObserver observer) {
        d_helper.deleteObserver(observer);
    }

    public boolean isModified() {
        return d_modified;
    }

    public void setModified(boolean modified) {
        // Only a change to true marks the helper as changed; setting false here never clears the
        // helper's changed state.
        if (d_modified == modified)
            return;

        d_modified = modified;
        if (d_modified)
            d_helper.setChanged(true);
    }

    public Material getMaterial() {
        return d_material.get();
    }

    public void setMaterial(Material tex) {
        set(tex, false);
    }

    public boolean isMultiple() {
        return d_multiple;
    }

    public void setMultiple() {
        set(null, true);
    }

    private void set(Material tex, boolean multiple) {
        if (!isDifferent(tex, multiple))
            return;

        d_material = new WeakReference<Material>(tex);
        d_multiple = multiple;
        updateInfo();
        setModified(false);
        this.repaint();
    }

    /**
     * In multiple mode this differs only if the button is not already multiple. For a single
     * material it differs when the button is currently multiple or holds another object by
     * reference, so setMaterial(null) after setMultiple still updates.
     */
    private boolean isDifferent(Material tex, boolean multiple) {
        if (multiple) {
            return (! d_multiple);
        } else {
            return (d_multiple || getMaterial() != tex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PyroMod md = EltaBex.getApp().getMediator();
        Material oldTex = d_material.get();
        MaterialDlg dlg = new MaterialDlg(
                EltaBex.getApp().getActiveFrame(),
                Intl.intl("Pick an Appearance"),
                md.getAppearances(), oldTex,
                d_allowNull);

        // A pick is applied only when it differs. Because setMaterial resets modified to false,
        // modified is set to true after it.
        if (dlg.doModal() == MaterialDlg.OK) {
            Material newTex = dlg.getSelectedEntry();
            if (isDifferent(newTex, false)) {
                setMaterial(newTex);
                setModified(true);
            }
        }
    }

    protected void updateInfo() {

        // Remove any tooltip.
        if ( isMultiple() ) {
            setText( Intl.intl("<multiple>") );
            setToolTipText(null);
        } else {
            setText("");
            PyroGuiUtil.initButton(this, d_material.get());
        }

        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (d_multiple)
            return;

        if (g == null)
            return;

        // Paints on a copy of the graphics so the clip change does not affect the caller's
        // context. The clip insets all four sides by the smaller of the left and bottom insets.
        Graphics scratchGraphics = g.create();

        // Constrain the area of the graphics to paint inside
        // the border
        Dimension size = this.getSize();
        Insets insets = this.getInsets();
        int inset = Math.min( insets.left, insets.bottom );
        scratchGraphics.setClip(inset, inset,
                                size.width - inset*2,
                                size.height - inset*2);

        PyroGuiUtil.paintComponent(this, scratchGraphics, getMaterial());
        scratchGraphics.dispose();
    }
}
