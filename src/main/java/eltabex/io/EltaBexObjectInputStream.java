package eltabex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads model files written by EltaBexObjectOutputStream; the format version is read first. */
public class EltaBexObjectInputStream extends ObjectInputStream {

    private final int d_version;

    public EltaBexObjectInputStream(InputStream in) throws IOException {
        super(in);
        d_version = readInt();
        if (d_version < 1 || d_version > EltaBexObjectOutputStream.VERSION)
            throw new IOException("Unsupported model file version " + d_version);
    }

    public int getVersion() { return d_version; }

    /** The version of in if it reads a model file, else the current version. */
    public static int getVersion(ObjectInputStream in) {
        return in instanceof EltaBexObjectInputStream ? ((EltaBexObjectInputStream)in).getVersion()
                : EltaBexObjectOutputStream.VERSION;
    }
}
