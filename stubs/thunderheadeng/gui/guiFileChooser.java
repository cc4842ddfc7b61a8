// Stand-in replacement for thunderheadeng.gui.guiFileChooser (the maker's Swing library): called members only.
package thunderheadeng.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class guiFileChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public guiFileChooser() {}

    /** A chooser in dir offering the filters, the first one selected. */
    public guiFileChooser(File dir, FileFilter... filters) {
        super(dir);
        for (FileFilter f : filters)
            addChoosableFileFilter(f);
        if (filters.length > 0)
            setFileFilter(filters[0]);
    }
}
