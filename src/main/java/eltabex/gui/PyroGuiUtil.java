package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.domain.appearance.Material;

import thunderheadeng.gui.Utils;
import thunderheadeng.scene3d.geom.IMatAttrs;

/** Small Swing helpers shared by the dialogs. */
public final class PyroGuiUtil {
    private PyroGuiUtil() {
    }

    /** The icon of that name under /eltabex/ on the class path, or null when there is none. */
    public static ImageIcon loadEltaBexIcon(String name) {
        URL url = PyroGuiUtil.class.getResource("/eltabex/" + name);
        return url == null ? null : new ImageIcon(url);
    }

    /** The size a tabbed pane needs to show the largest of its tabs (plus room for the tab row). */
    public static Dimension determineMinimumTabbedPaneSize(Component... tabs) {
        int w = 0, h = 0;
        for (Component c : tabs) {
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        return new Dimension(w + 10, h + 35);
    }

    /** Packs the window holding the component, if any. */
    public static void pack(Component c) {
        Window w = Utils.findParentWindow(c);
        if (w != null)
            w.pack();
    }

    /** Sets up an appearance button: its tooltip names the appearance. */
    public static void initButton(AbstractButton btn, Material mat) {
        btn.setToolTipText(mat == null ? Intl.intl("<none>") : mat.getName());
    }

    /** Paints the appearance's colour (with its opacity) over the graphics' clip area. */
    public static void paintComponent(JComponent c, Graphics g, Material mat) {
        IMatAttrs attrs = mat == null ? null : mat.getAttributes();
        if (attrs == null || attrs.getColor() == null)
            return;
        Color col = attrs.getColor();
        int alpha = (int) Math.round(255 * Math.max(0, Math.min(1, attrs.getOpacity())));
        Rectangle r = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(c.getSize());
        g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha));
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    /** Shows an error message with the exception's message; printed when there is no display. */
    public static void showError(Component parent, String title, String message, Throwable e) {
        String text = e == null ? message : message + "\n" + e.getLocalizedMessage();
        if (GraphicsEnvironment.isHeadless())
            System.err.println(title + ": " + text);
        else
            JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
    }

    /** A button of the colour; a click chooses another (read getBackground()). */
    public static JButton colorButton(Color c) {
        JButton b = new JButton(" ");
        b.setBackground(c);
        b.addActionListener(e -> {
            Color n = JColorChooser.showDialog(b, Intl.intl("Color"), b.getBackground());
            if (n != null)
                b.setBackground(n);
        });
        return b;
    }
}
