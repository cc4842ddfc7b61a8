// Stand-in for thunderheadeng.geometry.nmt.NmtUtil (the maker's library): called members only.
package thunderheadeng.geometry.nmt;

public class NmtUtil
{
    /** Whether {@code groups} holds {@code group}. */
    public static boolean findGroup(int[] groups, int group)
    {
        if (groups != null)
            for (int g : groups)
                if (g == group)
                    return true;
        return false;
    }
}
