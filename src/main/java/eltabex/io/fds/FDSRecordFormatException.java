package eltabex.io.fds;

/** An FDS record that cannot be read (getRecord: which, when known). */
public class FDSRecordFormatException extends Exception
{
    static final long serialVersionUID = 1L;

    private final transient FDSParseRecord d_rec;

    public FDSRecordFormatException(String msg)
    {
        this(null, msg);
    }

    public FDSRecordFormatException(FDSParseRecord rec, String msg)
    {
        super(msg);
        d_rec = rec;
    }

    public FDSParseRecord getRecord()
    {
        return d_rec;
    }
}
