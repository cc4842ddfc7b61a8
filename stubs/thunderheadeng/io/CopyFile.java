// Stand-in replacement for thunderheadeng.io.CopyFile (the maker's I/O library): called members only.
package thunderheadeng.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CopyFile {
    private CopyFile() {}

    // writes a zip file holding the source file under its own name; level is the zip level (0 stores)
    public static void copyAndZipFileStream(File src, File zipFile, int level) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copyAndZipFileStream(in, src.getName(), zipFile, level);
        }
    }

    public static void copyAndZipFileStream(InputStream in, String entryName, File zipFile, int level) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            zos.setLevel(level);
            zos.putNextEntry(new ZipEntry(entryName));
            in.transferTo(zos);
            zos.closeEntry();
        }
    }
}
