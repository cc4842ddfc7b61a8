package eltabex.io.fds;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.INamed;

/** Writes a model as an FDS input file. */
public class FDSRenderer
{
    /** Why the file is written (the runs validate and render a little differently). */
    public enum RENDER_ORIGIN { EXPORT, RUN_FDS, RUN_FDS_MPI, RUN_FDS_CLUSTER, RUN_FDS_CLOUD }

    /** CHID for an input file name: the name without extension, plus the scenario if any; no blanks or dots. */
    public static String generateChid(String fileName, String scenarioName)
    {
        String chid = fileName;
        int dot = chid.lastIndexOf('.');
        if (dot > 0)
            chid = chid.substring(0, dot);
        if (scenarioName != null && !scenarioName.isEmpty())
            chid += "_" + scenarioName;
        return chid.trim().replaceAll("[\\s.,/&'\"]", "_");
    }

    /** The scenario name that goes into the CHID: none when the model has no scenarios. */
    public static String getDefaultScenarioNameForChid(Collection<?> scenarios)
    {
        if (scenarios == null || scenarios.isEmpty())
            return null;
        Object first = scenarios.iterator().next();
        return first instanceof INamed ? ((INamed)first).getName() : String.valueOf(first);
    }

    public static void render(PyroMod mod, String chid, Writer out, RENDER_ORIGIN origin) throws IOException
    {
        // outline: filled by the FDS writer issue (TIME, MISC, MESH, SURF, GEOM, HOLE, VENT, SPEC, REAC, DEVC, CTRL, SLCF)
        out.write("&HEAD CHID='" + chid + "' /\n");
        out.write("&TAIL /\n");
    }
}
