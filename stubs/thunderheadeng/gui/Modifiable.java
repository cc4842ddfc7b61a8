// Stand-in replacement for thunderheadeng.gui.Modifiable (the maker's Swing library): called members only.
package thunderheadeng.gui;

/** Something the user can edit: it remembers whether it was changed. */
public interface Modifiable {
    boolean isModified();

    void setModified(boolean modified);
}
