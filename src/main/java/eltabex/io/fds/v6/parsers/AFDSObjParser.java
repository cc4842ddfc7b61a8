package eltabex.io.fds.v6.parsers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import eltabex.Intl;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitPoint3D;

/** Reads the FDS records of some types into model objects. */
public abstract class AFDSObjParser
{
    private final FDS6ParsingInfo d_info;

    protected AFDSObjParser(FDS6ParsingInfo info)
    {
        d_info = info;
    }

    public abstract void getRecordTypes(Set<String> types);

    /** Fields of a record type that are kept as custom FDS text (name to reason). */
    public void getUnsupportedFields(String type, Map<String, String> unsupportedFields)
    {
    }

    /** Reads one record; false if it was not used. */
    protected abstract boolean process(FDSParseRecord rec) throws FDSRecordFormatException;

    public boolean parse(FDSParseRecord rec) throws FDSRecordFormatException
    {
        return process(rec);
    }

    public FDS6ParsingInfo getParsingInfo()
    {
        return d_info;
    }

    protected void addWarning(FDSParseWarning warning)
    {
        d_info.addWarning(warning);
    }

    protected void addWarning(FDSParseRecord rec, String problem, String action)
    {
        addWarning(new FDSParseWarning(rec, problem, action));
    }

    protected void addObject(IPyroObject obj)
    {
        d_info.addObject(obj);
    }

    private double[] numbers(FDSParseRecord rec, String recType, String field, int count, boolean required)
        throws FDSRecordFormatException
    {
        List<Object> vals = rec.getValues(field);
        if (vals == null && !required)
            return null;
        if (vals == null || vals.size() < count)
            throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s needs %d values in a %s record."), field, count, recType));
        double[] result = new double[count];
        for (int m = 0; m < count; m++)
        {
            if (!(vals.get(m) instanceof Number))
                throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s needs %d numbers in a %s record."), field, count, recType));
            result[m] = ((Number)vals.get(m)).doubleValue();
        }
        return result;
    }

    /** The two corners (min, max) of an XB-style field, or null if absent and not required. */
    protected UnitPoint3D[] parseXB(FDSParseRecord rec, String recType, String field, boolean required)
        throws FDSRecordFormatException
    {
        double[] xb = numbers(rec, recType, field, 6, required);
        if (xb == null)
            return null;
        return new UnitPoint3D[] {
            new UnitPoint3D(Math.min(xb[0], xb[1]), Math.min(xb[2], xb[3]), Math.min(xb[4], xb[5]), Geometry.LU),
            new UnitPoint3D(Math.max(xb[0], xb[1]), Math.max(xb[2], xb[3]), Math.max(xb[4], xb[5]), Geometry.LU)};
    }

    /** The box of an XB-style field: six faces (x-, x+, y-, y+, z-, z+), one face when flat, empty when thinner. */
    protected IGeom parseXBGeom(FDSParseRecord rec, String recType, String field, boolean required)
        throws FDSRecordFormatException
    {
        UnitPoint3D[] xb = parseXB(rec, recType, field, required);
        if (xb == null)
            return EmptyGeom.INSTANCE;
        return GeomUtil.newBox(new AABox(xb[0].x(), xb[0].y(), xb[0].z(), xb[1].x(), xb[1].y(), xb[1].z()));
    }

    /** A point field (three numbers), or null if absent and not required. */
    protected UnitPoint3D parseLoc(FDSParseRecord rec, String recType, String field, boolean required)
        throws FDSRecordFormatException
    {
        double[] p = numbers(rec, recType, field, 3, required);
        return p == null ? null : new UnitPoint3D(p[0], p[1], p[2], Geometry.LU);
    }

    /** The surface named by a SURF_ID value; the default surface, with a warning, when unknown or not allowed. */
    protected Surface getSurfaceSafe(FDSParseRecord rec, String name, Predicate<Surface> filter)
    {
        Surface surf = name == null ? null : d_info.getSurface(name);
        if (surf != null && (filter == null || filter.test(surf)))
            return surf;
        addWarning(rec, String.format(surf == null ? Intl.intl("Unknown surface %s.") : Intl.intl("Surface %s cannot be used here."), name),
            Intl.intl("Using the default surface."));
        return getDefaultMat();
    }

    protected Surface getDefaultMat()
    {
        return d_info.getPredefSurface(PredefSurf.INERT);
    }

    /** Keeps the record's unsupported fields as custom FDS text of the object. */
    protected void parseCustomFDSProps(FDSObject obj, FDSParseRecord rec)
    {
        Map<String, String> unsupported = new LinkedHashMap<>();
        getUnsupportedFields(rec.getType(), unsupported);
        String text = customFDSText(rec, unsupported::containsKey);
        if (!text.isEmpty())
            obj.setCustomFDSProps(text);
    }

    /** The record's fields that pass the filter, written back as custom FDS text ("A=1, B='x'"). */
    protected static String customFDSText(FDSParseRecord rec, Predicate<String> fields)
    {
        return rec.getFieldNames().stream().filter(fields).map(f -> f + "=" + rec.getText(f)).collect(Collectors.joining(", "));
    }
}
