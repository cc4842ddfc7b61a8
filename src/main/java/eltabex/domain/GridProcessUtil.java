package eltabex.domain;

/** How many MPI processes a run uses for its enabled grids. */
public final class GridProcessUtil
{
    public enum PROC_COUNT
    {
        ONE_PROC("one"), ONE_PER_GRID("per-grid");

        public final String key;

        PROC_COUNT(String key)
        {
            this.key = key;
        }
    }

    private GridProcessUtil()
    {
    }

    /** The rule saved as a preference string (its key or its name); one process per grid by default. */
    public static PROC_COUNT getProcCountForString(String s)
    {
        for (PROC_COUNT p : PROC_COUNT.values())
        {
            if (p.key.equalsIgnoreCase(String.valueOf(s)) || p.name().equalsIgnoreCase(String.valueOf(s)))
                return p;
        }
        return PROC_COUNT.ONE_PER_GRID;
    }

    public static int getProcCount(PROC_COUNT rule, int enabledGrids)
    {
        return rule == PROC_COUNT.ONE_PROC ? 1 : Math.max(1, enabledGrids);
    }
}
