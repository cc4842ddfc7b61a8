// Stand-in replacement for thunderheadeng.gui.IEditor (the maker's Swing library): called members only.
package thunderheadeng.gui;

/** An editor panel for one data object. */
public interface IEditor<T> {
    /** Loads the object into the editor (null: nothing to edit). */
    void init(T dataObj);

    /** Writes the edits into the object (undoable) and returns it. */
    T commit(T dataObj);

    /** Writes the edits into the object for a preview; null when the entries are invalid. */
    T preview(T dataObj);

    guiPanel getEditorPanel();
}
