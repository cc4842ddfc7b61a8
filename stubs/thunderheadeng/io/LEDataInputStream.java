// Stand-in replacement for thunderheadeng.io.LEDataInputStream (the maker's I/O library): called members only.
package thunderheadeng.io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads little-endian binary data.
public class LEDataInputStream extends FilterInputStream {
    private final DataInputStream d_in;

    public LEDataInputStream(InputStream in) {
        super(in);
        d_in = new DataInputStream(in);
    }

    public void readFully(byte[] b) throws IOException { d_in.readFully(b); }

    public int skipBytes(int n) throws IOException { return d_in.skipBytes(n); }

    public short readShort() throws IOException { return Short.reverseBytes(d_in.readShort()); }

    public int readInt() throws IOException { return Integer.reverseBytes(d_in.readInt()); }

    public long readLong() throws IOException { return Long.reverseBytes(d_in.readLong()); }

    public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }
}
