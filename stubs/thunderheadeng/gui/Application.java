// Stand-in replacement for thunderheadeng.gui.Application (the maker's Swing application base): called members only.
package thunderheadeng.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** The running application: one per program, reachable through getApp(). */
public class Application {

    private static Application s_app;

    protected Application() {
        s_app = this;
    }

    public static Application getApp() {
        return s_app;
    }

    /** The main window; null when the application runs without one. */
    public JFrame getMainFrame() {
        return null;
    }

    /** The frame owning the focused window, else the main frame (null without windows). */
    public JFrame getActiveFrame() {
        if (!GraphicsEnvironment.isHeadless()) {
            for (Window w = javax.swing.FocusManager.getCurrentManager().getActiveWindow(); w != null; w = w.getOwner())
                if (w instanceof JFrame)
                    return (JFrame)w;
        }
        return getMainFrame();
    }

    /** Shows an error to the user, or prints it when there is no window. */
    public void error(String title, String message) {
        if (getMainFrame() == null || GraphicsEnvironment.isHeadless())
            System.err.println(title + ": " + message);
        else
            JOptionPane.showMessageDialog(getActiveFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }
}
