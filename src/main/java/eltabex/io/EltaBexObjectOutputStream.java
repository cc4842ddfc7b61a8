package eltabex.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes model files: the format version first, then Java serialization. */
public class EltaBexObjectOutputStream extends ObjectOutputStream {

    /** The current model file format; readObject methods test older versions (141 and below). */
    public static final int VERSION = 142;

    public EltaBexObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        writeInt(VERSION);
    }
}
