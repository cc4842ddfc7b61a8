package eltabex.io.fds;

/** A problem met while reading an FDS record and what was done about it. */
public class FDSParseWarning
{
    private final FDSParseRecord d_rec;
    private final String d_problem;
    private final String d_action;

    public FDSParseWarning(FDSParseRecord rec, String problem, String action)
    {
        d_rec = rec;
        d_problem = problem;
        d_action = action;
    }

    public FDSParseRecord getRecord() { return d_rec; }

    @Override
    public String toString()
    {
        String where = d_rec == null ? "" : "&" + d_rec.getType() + " (line " + d_rec.getLine() + "): ";
        return where + d_problem + " " + d_action;
    }
}
