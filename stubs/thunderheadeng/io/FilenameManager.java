// Stand-in replacement for thunderheadeng.io.FilenameManager (the maker's I/O library): called members only.
package thunderheadeng.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import thunderheadeng.gui.guiFileChooser;

// File name helpers and file choosers that remember the last folder used.
public class FilenameManager {
    private File d_lastDir;

    // whether both name the same file (either may be null)
    public static boolean equal(File a, File b) {
        if (a == null || b == null)
            return a == b;
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    // {name without extension, extension without the dot ("" if none)}
    public static String[] splitFilename(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')))
            return new String[] { name, "" };
        return new String[] { name.substring(0, dot), name.substring(dot + 1) };
    }

    public void setLastDir(File dir) { d_lastDir = dir != null && dir.isFile() ? dir.getParentFile() : dir; }

    public guiFileChooser getFileChooser(FileFilter... filters) { return new guiFileChooser(d_lastDir, filters); }

    // asks for an existing file; null when cancelled
    public File getOpenFile(Component parent, String title, File defFile, FileFilter... filters) {
        guiFileChooser chooser = getFileChooser(filters);
        chooser.setDialogTitle(title);
        if (defFile != null)
            chooser.setSelectedFile(defFile);
        if (chooser.showOpenDialog(parent) != guiFileChooser.APPROVE_OPTION)
            return null;
        File f = chooser.getSelectedFile();
        setLastDir(f.getParentFile());
        return f;
    }
}
