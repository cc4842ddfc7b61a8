package eltabex.io.fds.v6;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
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
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Vent;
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

/** Imports an FDS 6 input file (MOVE, MESH, GEOM, VENT, HOLE records); itself parses MESH, VENT and HOLE. */
public class FDSImporter extends AFDSObjParser
{
    private FDSImporter(FDS6ParsingInfo info)
    {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> types)
    {
        types.addAll(List.of("MESH", "VENT", "HOLE"));
    }

    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
    {
        String type = rec.getType(), id = rec.getString("ID");
        id = id != null ? id : type.charAt(0) + type.substring(1).toLowerCase();
        if (type.equals("HOLE"))
        {
            addObject(new Hole(id, GeomNodeUtil.newNode(parseXBGeom(rec, type, "XB", true))));
            return true;
        }
        UnitPoint3D[] xb = parseXB(rec, type, "XB", true);
        double[] a = {xb[0].x(), xb[0].y(), xb[0].z()}, b = {xb[1].x(), xb[1].y(), xb[1].z()};
        if (type.equals("MESH"))
        {
            List<Integer> ijk = rec.getList("IJK", true);
            addObject(new Grid(id, new AABox(a[0], a[1], a[2], b[0], b[1], b[2]), new int[] {ijk.get(0), ijk.get(1), ijk.get(2)}));
            return true;
        }
        int p = a[0] == b[0] ? 0 : a[1] == b[1] ? 1 : a[2] == b[2] ? 2 : -1, u = p == 0 ? 1 : 0, v = p == 2 ? 1 : 2;
        if (p < 0)
            throw new FDSRecordFormatException(rec, Intl.intl("A VENT must be flat."));
        addObject(new Vent(id, new Vent.VentGeom(p, a[p], new Point2d(a[u], a[v]), new Point2d(b[u], b[v])),
            getSurfaceSafe(rec, rec.<String>getList("SURF_ID", true).get(0), null)));
        return true;
    }

    /** Adds the objects of an FDS file to the model in one undoable task; returns the warnings and errors. */
    public static List<FDSParseWarning> importFile(File file, PyroMod model) throws IOException
    {
        FDS6ParsingInfo info = new FDS6ParsingInfo(file.getPath(), model);
        MoveParser move = new MoveParser(info);
        List<AFDSObjParser> parsers = List.of(move, new GeomParser(info, move), new FDSImporter(info));
        List<FDSParseRecord> recs;
        try (Reader in = new FileReader(file))
        {
            recs = FDSParseRecord.readAll(in);
        }
        catch (FDSRecordFormatException e)
        {
            return List.of(new FDSParseWarning(e.getRecord(), e.getMessage(), Intl.intl("Nothing imported.")));
        }
        //MOVE and MESH first: GEOM records use them wherever they are
        recs.sort(Comparator.comparing(r -> !List.of("MOVE", "MESH").contains(r.getType())));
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
                    info.addWarning(new FDSParseWarning(rec, Intl.intl("Error: ") + e.getMessage(), Intl.intl("Record not imported.")));
                    break;
                }
            }
        }
        List<IPyroObject> objs = info.getObjects();
        model.getTaskManager().exec(new AUndoableTask() {
            @Override public void run()
            {
                objs.forEach(o -> { if (o instanceof Grid) model.getGridManager().add((Grid)o); else model.getObstructions().add(o); });
            }

            @Override public void undo()
            {
                objs.forEach(o -> { model.getGridManager().remove(o); model.getObstructions().remove(o); });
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
            if (text.isEmpty())
                return;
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
