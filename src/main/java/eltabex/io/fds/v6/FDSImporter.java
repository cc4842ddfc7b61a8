/*
 * Reads an FDS 6 input file into records and sorts them so MOVE, MESH and SURF records come first.
 * Each record then goes to every parser that claims its type, in a fixed order: a MoveParser, a
 * GeomParser built on it, and this class. This class turns MESH, SURF, SLCF, HOLE, VENT and TIME
 * records into model objects. All three parsers share one FDS6ParsingInfo, which collects objects
 * and warnings. The objects are then added to the model in one undoable task that also sets the
 * end time, and run shows the warnings.
 */
package eltabex.io.fds.v6;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.vecmath.Point2d;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Vent;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v6.parsers.AFDSObjParser;
import eltabex.io.fds.v6.parsers.FDS6ParsingInfo;
import eltabex.io.fds.v6.parsers.GeomParser;
import eltabex.io.fds.v6.parsers.MoveParser;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.AUndoableTask;

/** Imports an FDS 6 input file (MOVE, MESH, SURF, GEOM, VENT, HOLE, SLCF, TIME records); itself parses all but MOVE and GEOM. */
public class FDSImporter extends AFDSObjParser
{
    /**
     * Stays null until a TIME record is processed; importFile keeps the model's current end time
     * while it is null.
     */
    private Double d_endTime;

    /**
     * Private so that only importFile builds it, sharing its parsing info with the MOVE and GEOM
     * parsers.
     */
    private FDSImporter(FDS6ParsingInfo info)
    {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> types)
    {
        // MOVE and GEOM are left to the other two parsers created in importFile.
        types.addAll(List.of("MESH", "VENT", "HOLE", "SURF", "SLCF", "TIME"));
    }

    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
    {
        String type = rec.getType(), id = rec.getString("ID");
        // Without an ID, the name is the record type with only its first letter upper case, e.g.
        // MESH gives "Mesh".
        id = id != null ? id : type.charAt(0) + type.substring(1).toLowerCase();
        if (type.equals("TIME"))
        {
            d_endTime = rec.getDouble("T_END", false);
            return true;
        }
        if (type.equals("SURF"))
        {
            List<Number> rgb = rec.getList("RGB", false);
            // RGB wins over COLOR; an RGB list with fewer than three entries throws here, and
            // importFile turns that into a warning.
            Color c = rgb != null ? new Color(rgb.get(0).intValue(), rgb.get(1).intValue(), rgb.get(2).intValue()) : namedColor(rec.getString("COLOR"));
            Surface s = new Surface(id, c);
            // COLOR is dropped only when a colour was obtained from RGB or from the name, so an
            // unrecognised COLOR survives as custom text.
            s.setCustomFDSProps(customFDSText(rec, f -> !List.of("ID", "RGB", c == null ? "" : "COLOR").contains(f)));
            addObject(s);
            return true;
        }
        if (type.equals("SLCF"))
        {
            // Axis index 0, 1 or 2 from the first of PBX, PBY, PBZ present, or -1 when none is.
            int p = rec.contains("PBX") ? 0 : rec.contains("PBY") ? 1 : rec.contains("PBZ") ? 2 : -1;
            // First quantity whose FDS name equals QUANTITY and that also matches the slice-output
            // test.
            Quantity q = Arrays.stream(Quantity.values()).filter(v -> v.fdsName.equals(rec.getString("QUANTITY")) && v.matches(IQuantity.OUT_SLCF, 7))
                .findFirst().orElse(null);
            if (p < 0 || q == null)
            {
                addWarning(rec, Intl.intl(p < 0 ? "A slice needs PBX, PBY or PBZ." : "Unknown slice quantity."), Intl.intl("Slice not imported."));
                return false;
            }
            // The field name is rebuilt from the axis, e.g. p = 1 reads PBY; VECTOR and
            // CELL_CENTERED count as set only when explicitly true.
            PlanarSlice s = new PlanarSlice(p, rec.getUnitDouble("PB" + "XYZ".charAt(p)), q.create(),
                Boolean.TRUE.equals(rec.getBoolean("VECTOR", false)), Boolean.TRUE.equals(rec.getBoolean("CELL_CENTERED", false)));
            s.setCustomFDSProps(customFDSText(rec, f -> !List.of("QUANTITY", "PB" + "XYZ".charAt(p), "VECTOR", "CELL_CENTERED").contains(f)));
            addObject(s);
            return true;
        }
        if (type.equals("HOLE"))
        {
            addObject(new Hole(id, GeomNodeUtil.newNode(parseXBGeom(rec, type, "XB", true))));
            return true;
        }
        // Only MESH and VENT reach here; XB is required and parseXB orders the corners so a is the
        // minimum and b the maximum.
        UnitPoint3D[] xb = parseXB(rec, type, "XB", true);
        double[] a = {xb[0].x(), xb[0].y(), xb[0].z()}, b = {xb[1].x(), xb[1].y(), xb[1].z()};
        if (type.equals("MESH"))
        {
            List<Integer> ijk = rec.getList("IJK", true);
            addObject(new Grid(id, new AABox(a[0], a[1], a[2], b[0], b[1], b[2]), new int[] {ijk.get(0), ijk.get(1), ijk.get(2)}));
            return true;
        }
        // The normal axis is the first one with zero thickness, and u, v are the other two in
        // increasing order; e.g. XB=0,2,1,1,0,3 gives p=1, u=0, v=2: plane y=1, corners (0,0) and
        // (2,3).
        int p = a[0] == b[0] ? 0 : a[1] == b[1] ? 1 : a[2] == b[2] ? 2 : -1, u = p == 0 ? 1 : 0, v = p == 2 ? 1 : 2;
        if (p < 0)
            throw new FDSRecordFormatException(rec, Intl.intl("A VENT must be flat."));
        // Only the first SURF_ID entry is used; an unknown name falls back to the inert surface
        // with a warning.
        addObject(new Vent(id, new Vent.VentGeom(p, a[p], new Point2d(a[u], a[v]), new Point2d(b[u], b[v])),
            getSurfaceSafe(rec, rec.<String>getList("SURF_ID", true).get(0), null)));
        return true;
    }

    /** A colour named as in java.awt.Color (RED, LIGHT GRAY, ...); null when there is none of that name. */
    private static Color namedColor(String name)
    {
        try
        {
            // Spaces become underscores, so "LIGHT GRAY" looks up LIGHT_GRAY; a null or unknown
            // name ends in the catch and yields null.
            return (Color)Color.class.getField(name.replace(' ', '_')).get(null);
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            return null;
        }
    }

    /** Adds the objects of an FDS file to the model in one undoable task; returns the warnings and errors. */
    public static List<FDSParseWarning> importFile(File file, PyroMod model) throws IOException
    {
        FDS6ParsingInfo info = new FDS6ParsingInfo(file.getPath(), model);
        MoveParser move = new MoveParser(info);
        FDSImporter fds = new FDSImporter(info);
        // MOVE goes first because the GeomParser is given the MoveParser.
        List<AFDSObjParser> parsers = List.of(move, new GeomParser(info, move), fds);
        List<FDSParseRecord> recs;
        try (Reader in = new FileReader(file))
        {
            recs = FDSParseRecord.readAll(in);
        }
        catch (FDSRecordFormatException e)
        {
            // A format error while reading stops the import before anything reaches the model.
            return List.of(new FDSParseWarning(e.getRecord(), e.getMessage(), Intl.intl("Nothing imported.")));
        }
        //MOVE, MESH and SURF first: GEOM and VENT records use them wherever they are
        recs.sort(Comparator.comparing(r -> !List.of("MOVE", "MESH", "SURF").contains(r.getType())));
        for (FDSParseRecord rec : recs)
        {
            for (AFDSObjParser p : parsers)
            {
                Set<String> types = new HashSet<>();
                p.getRecordTypes(types);
                try
                {
                    if (types.contains(rec.getType()))
                        p.parse(rec);
                }
                catch (Exception e)
                {
                    // The break stops later parsers from seeing this record, but objects already
                    // added by earlier parsers stay.
                    info.addWarning(new FDSParseWarning(rec, Intl.intl("Error: ") + e.getMessage(), Intl.intl("Record not imported.")));
                    break;
                }
            }
        }
        List<IPyroObject> objs = info.getObjects();
        SimParams sp = model.getSimParams();
        // Captured before the task runs so undo can restore it.
        double endTime = sp.getEndTime();
        model.getTaskManager().exec(new AUndoableTask() {
            @Override public void run()
            {
                // Grids and surfaces go to their managers; everything else, including vents, holes
                // and slices, goes to the obstructions.
                objs.forEach(o -> { if (o instanceof Grid) model.getGridManager().add((Grid)o);
                    else if (o instanceof Surface) model.getSurfaceMgr().add((Surface)o); else model.getObstructions().add(o); });
                sp.setEndTime(fds.d_endTime == null ? endTime : fds.d_endTime);
            }

            @Override public void undo()
            {
                // Removal is tried in all three collections, so the object's type need not be
                // checked again.
                objs.forEach(o -> { model.getGridManager().remove(o); model.getSurfaceMgr().remove(o); model.getObstructions().remove(o); });
                sp.setEndTime(endTime);
            }
        }, Intl.intl("Import FDS"));
        return info.getWarnings();
    }

    /** File > Import FDS: imports into the app's model, then shows the warnings and errors in one dialog (printed without a window). */
    public static void run(File file, EltaBex app)
    {
        try
        {
            String text = importFile(file, app.getMediator()).stream().map(String::valueOf).collect(Collectors.joining("\n"));
            // An import with no warnings shows nothing.
            if (text.isEmpty())
                return;
            // Without a main frame, the warnings are printed to standard output instead of shown
            // in a dialog.
            if (app.getMainFrame() == null)
                System.out.println(text);
            else
                JOptionPane.showMessageDialog(app.getMainFrame(), new JScrollPane(new JTextArea(text, 15, 80)),
                    Intl.intl("FDS Import"), JOptionPane.WARNING_MESSAGE);
        }
        catch (IOException e)
        {
            app.error(Intl.intl("Error"), Intl.intl("Could not read the FDS file: ") + e.getLocalizedMessage());
        }
    }
}
