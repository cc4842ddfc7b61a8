package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.io.fds.FDSParseWarning;

/** State of one FDS import: the file, the model read into, the objects and warnings collected. */
public class FDS6ParsingInfo
{
    private final String d_file;
    private final PyroMod d_model;
    private final List<IPyroObject> d_objects = new ArrayList<>();
    private final List<FDSParseWarning> d_warnings = new ArrayList<>();
    private final Map<String, Surface> d_surfaces = new HashMap<>();

    public FDS6ParsingInfo(String file, PyroMod model)
    {
        d_file = file;
        d_model = model;
    }

    public String getParsingFile() { return d_file; }
    public PyroMod getModel() { return d_model; }
    public List<IPyroObject> getObjects() { return d_objects; }
    public List<FDSParseWarning> getWarnings() { return d_warnings; }

    /** Adds a warning unless the same one is there (a surface resolved once a face). */
    public void addWarning(FDSParseWarning warning)
    {
        if (d_warnings.stream().noneMatch(w -> w.toString().equals(warning.toString())))
            d_warnings.add(warning);
    }

    public void addObject(IPyroObject obj)
    {
        d_objects.add(obj);
        if (obj instanceof Surface)
            d_surfaces.put(((Surface)obj).getName(), (Surface)obj);
    }

    /** A surface read so far or a predefined one, by FDS name; null if unknown. */
    public Surface getSurface(String name)
    {
        Surface surf = d_surfaces.get(name);
        if (surf == null && d_model != null)
            surf = d_model.getSurfaceMgr().get(name);
        if (surf != null)
            return surf;
        for (PredefSurf p : PredefSurf.values())
        {
            if (p.getFDSName().equals(name))
                return getPredefSurface(p);
        }
        return null;
    }

    public Surface getPredefSurface(PredefSurf p)
    {
        Surface surf = d_model != null ? d_model.getSurfaceMgr().get(p) : null;
        return surf != null ? surf : d_surfaces.computeIfAbsent(p.getFDSName(), n -> new Surface(p));
    }
}
