// Stand-in replacement for thunderheadeng.gui.guiAction (the maker's Swing library): called members only.
package thunderheadeng.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class guiAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public guiAction(String name) { super(name); }

    public guiAction(String name, Icon icon) { super(name, icon); }

    public String getName() { return (String) getValue(NAME); }
}
