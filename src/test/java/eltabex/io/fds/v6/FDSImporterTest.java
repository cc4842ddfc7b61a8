/*
 * Tests the FDS importer end to end. Each test writes FDS text to a temporary file with imp,
 * imports it into a fresh model and checks what it creates: meshes, obstructions, vents, holes,
 * surfaces, slices and end time. It also checks the warnings returned and that one undo step
 * reverts it all. JUnit 4 makes a new instance per test method, so d_mod starts empty each time.
 * namelistValueForms calls FDSParseRecord directly to pin down the namelist syntax the importer
 * reads.
 */
package eltabex.io.fds.v6;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSRenderer;

import thunderheadeng.geometry.AABox;
import thunderheadeng.units.UnitDouble;

public class FDSImporterTest {
    @Rule public TemporaryFolder d_dir = new TemporaryFolder();
    private final PyroMod d_mod = new EltaBex(new PyroMod()).getMediator();

    /**
     * Joins the warnings' text with newlines in list order, so an import with no warnings gives an
     * empty string.
     */
    private String imp(String fds) throws Exception {
        File f = d_dir.newFile();
        Files.writeString(f.toPath(), fds);
        return FDSImporter.importFile(f, d_mod).stream().map(FDSParseWarning::toString).collect(Collectors.joining("\n"));
    }

    private Obstruction obst(String name) {
        return d_mod.getObstructions().find(name, Obstruction.class, true);
    }

    private double[] bounds(String name) {
        AABox b = obst(name).getGeom().getBoundingBox(new AABox());
        return new double[] { b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ() };
    }

    /** A tetrahedron in FDS's binary geometry format (Fortran records, little-endian). */
    private void bingeom() throws Exception {
        // Each Fortran record is its payload framed on both sides by the payload's byte length as
        // a 4-byte int: 4 around one int, 16 around four ints, 96 around twelve doubles and 48
        // around twelve ints.
        ByteBuffer b = ByteBuffer.allocate(300).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(4).putInt(1).putInt(4).putInt(16).putInt(4).putInt(4).putInt(0).putInt(0).putInt(16).putInt(96);
        for (double d : new double[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1 })
            b.putDouble(d);
        b.putInt(96).putInt(48);
        // Three 1-based vertex indices per face, the same triangles as the FACES of the inline
        // 'tet' record.
        for (int i : new int[] { 1, 3, 2, 1, 2, 4, 1, 4, 3, 2, 3, 4 })
            b.putInt(i);
        b.putInt(48).putInt(16).putInt(1).putInt(1).putInt(1).putInt(0).putInt(16);
        // The file name has no folder, and imp writes the input file into the same temporary
        // folder, which is why bingeom runs before imp.
        Files.write(d_dir.getRoot().toPath().resolve("tet.bingeom"), b.array());
    }

    @Test public void importsEveryKindInOneUndoableTask() throws Exception {
        bingeom();
        String w = imp("Comment & text\n&HEAD CHID='t' /\n"
            + "&GEOM ID='block', XB=1,2,0,1,0,0.5, SURF_IDS='INERT','FIRE','INERT', MOVE_ID='turn' /\n"
            + "&MESH ID='M1', IJK=10,10,10, XB=0,1,0,1,0,1 /\n&MESH ID='M2' IJK=10,10,10 XB=1,2,0,1,0,1 /\n"
            + "&MOVE ID='turn', ROTATION_ANGLE=90, AXIS=0,0,1, DZ=1 /\n"
            + "&VENT XB=0,1,0,1,0,0, SURF_ID='OPEN' /\n&HOLE ID='door', XB=0.2,0.4,0,1,0,0.5 /\n"
            + "&GEOM ID='sphere', SPHERE_ORIGIN=0.5,0.5,0.5, SPHERE_RADIUS=0.1, N_LEVELS=2, SURF_ID6=6*'INERT' /\n"
            + "&GEOM ID='globe', SPHERE_ORIGIN=0.5,0.5,0.5, SPHERE_RADIUS=0.1, N_LAT=5, N_LONG=8, MOVE_ID='none' /\n"
            + "&GEOM ID='cyl', CYLINDER_ORIGIN=0.5,0.5,0.5, CYLINDER_LENGTH=0.2, CYLINDER_RADIUS=0.1, CYLINDER_NSEG_AXIS=2 /\n"
            + "&GEOM ID='terrain', IJK=3,3, XB=0.1,0.9,0.1,0.9, ZVALS=0,0,0, 0,0.2,0, 0,0,0 /\n"
            + "&GEOM ID='hill', IJK=3,3, XB=1.1,1.9,0.1,0.9, ZVALS=9*0.1, EXTEND_TERRAIN=T /\n"
            + "&GEOM ID='poly', VERTS=0,0,0, 0.1,0,0, 0.1,0.1,0, 0,0.1,0, 5,5,5, POLY=1,2,3,4, EXTRUDE=0.3 /\n"
            + "&GEOM ID='tet', VERTS=0,0,0, 1,0,0, 0,1,0, 0,0,1, FACES=1,3,2,1, 1,2,4,1, 1,4,3,1, 2,3,4,1, SURF_ID='INERT' /\n"
            + "&GEOM ID='bin', BINARY_FILE='tet.bingeom' /\n&TAIL /\n");
        assertEquals(List.of("M1", "M2"), d_mod.getGridManager().getNames());
        List<Obstruction> obsts = d_mod.getObstructions().flatten(Obstruction.class);
        assertEquals("[block, sphere, globe, cyl, terrain, hill, poly, tet, bin]", obsts.toString());
        assertTrue(obsts.stream().allMatch(o -> o.getOptions(128)));
        assertEquals(1, d_mod.getObstructions().flatten(Vent.class).size());
        assertEquals("door", d_mod.getObstructions().flatten(Hole.class).get(0).getName());
        // These counts are for the eight obstructions after block; tet and bin are the same
        // tetrahedron, inline and from the binary file, so both give 4 faces.
        assertEquals(List.of(20 * 16, 2 * 8 * 3, 8 + 2 * 8 * 2 + 8, 30, 46, 6, 4, 4),
            obsts.stream().skip(1).map(Obstruction::getNumFaces).collect(Collectors.toList()));
        // the terrain extended to the meshes, its floor six cells below them; the block turned a quarter about the z axis, then raised
        assertArrayEquals(new double[] { 0, 0, -0.6, 2, 1, 0.1 }, bounds("hill"), 1e-9);
        assertArrayEquals(new double[] { 0, 0, 0, 0.1, 0.1, 0.3 }, bounds("poly"), 1e-9);
        // XB spans x 1..2, y 0..1 and z 0..0.5. A quarter turn about the z axis maps (x, y) to
        // (-y, x), giving x -1..0 and y 1..2, and DZ=1 lifts z to 1..1.5.
        assertArrayEquals(new double[] { -1, 1, 1, 0, 2, 1.5 }, bounds("block"), 1e-9);
        // Only three records warn: the unknown surface falls back to the default and the unknown
        // MOVE is ignored, but both records still import.
        assertEquals("&GEOM (line 3): Unknown surface FIRE. Using the default surface.\n"
            + "&GEOM (line 9): Spherical GEOM records do not support SURF_ID6. SURF_ID6 dropped from record.\n"
            + "&GEOM (line 10): The MOVE record, none, does not exist. Ignoring unrecognized MOVE record for GEOM, globe.", w);
        d_mod.getTaskManager().undo();
        assertTrue(d_mod.getGridManager().isEmpty() && d_mod.getObstructions().isEmpty());
    }

    @Test public void surfSliceAndTimeAreImportedAndWrittenBack() throws Exception {
        // GEOM and VENT name FIRE before its SURF record, yet no unknown-surface warning is
        // expected, unlike the undefined FIRE in the first test.
        String w = imp("&GEOM ID='g', XB=0,1,0,1,0,0.5, SURF_ID='FIRE' /\n&VENT XB=0,1,0,1,0,0, SURF_ID='FIRE' /\n"
            + "&SURF ID='FIRE', HRRPUA=500, RGB=255,0,0 /\n&SLCF QUANTITY='TEMPERATURE', PBY=0.5, VECTOR=T /\n"
            + "&SLCF QUANTITY='HRR', PBX=1 /\n&SLCF QUANTITY='TEMPERATURE' /\n&TIME T_END=10 /\n"
            + "&SLCF QUANTITY='VOLUME FRACTION', SPEC_ID='CARBON MONOXIDE', PBY=0.5 /\n");
        assertEquals("&SLCF (line 5): Unknown slice quantity. Slice not imported.\n"
            + "&SLCF (line 6): A slice needs PBX, PBY or PBZ. Slice not imported.", w);
        StringWriter out = new StringWriter();
        FDSRenderer.render(d_mod, "t", out, FDSRenderer.RENDER_ORIGIN.RUN_FDS);
        // Checked as substrings because the renderer picks its own order and forms: RGB before
        // HRRPUA, PBY before SPEC_ID, VECTOR=T written as .TRUE., and ID 'Vent' given to the
        // unnamed vent.
        for (String rec : new String[] { "&TIME T_END=10 /", "&SURF ID='FIRE', RGB=255,0,0, HRRPUA=500 /", "&GEOM ID='g', SURF_ID='FIRE',",
                "&VENT ID='Vent', SURF_ID='FIRE',", "&SLCF QUANTITY='TEMPERATURE', PBY=0.5, VECTOR=.TRUE. /",
                "&SLCF QUANTITY='VOLUME FRACTION', PBY=0.5, SPEC_ID='CARBON MONOXIDE' /" })
            assertTrue(out + " lacks " + rec, out.toString().contains(rec));
        d_mod.getTaskManager().undo();
        assertTrue(d_mod.getSimParams().getEndTime() == 1 && d_mod.getSurfaceMgr().get("FIRE") == null);
    }

    @Test public void recordsInErrorAreReportedAndTheRestImports() throws Exception {
        String w = imp("&MESH XB=0,1,0,1,0,1 /\n&GEOM IJK=1,3, XB=0.1,0.9,0.1,0.9, ZVALS=3*0 /\n"
            + "&GEOM IJK=2,2, XB=0.1,0.9,0.1,0.9, ZVALS=3*0 /\n&GEOM VERTS=0,0,0, 1,0,0, 1,1,0, POLY=1,2,3, EXTRUDE=0 /\n"
            + "&VENT XB=0,1,0,1,0,1 /\n&HOLE XB=0,1 /\n&GEOM ID='ok', XB=0,1,0,1,0,1 /\n");
        assertEquals(List.of("ok"), d_mod.getObstructions().getNames());
        assertEquals(1, d_mod.getGridManager().size());
        String[] lines = w.split("\n");
        for (int i = 0; i < 5; i++)
            assertTrue(lines[i], lines[i].contains("(line " + (i + 2) + "): Error: ")
                && lines[i].endsWith("Record not imported."));
        // IJK=2,2 needs 2*2 = 4 Z values, while ZVALS=3*0 supplies three zeros.
        assertTrue(w, lines.length == 5 && w.contains("Expected 4 Z values, found 3"));
        assertEquals("&GEOM (line 1): Missing '/' at the end of the record. Nothing imported.", imp("&GEOM XB=0,1,0,1,0,1\n"));
    }

    @Test public void namelistValueForms() throws Exception {
        // The stray "& more" and the unbalanced quote before the first record are skipped, as is
        // text after a slash. The quoted ID holds a slash, a comma and double quotes, and XB mixes
        // comma and space separators with Fortran D and E exponents.
        List<FDSParseRecord> recs = FDSParseRecord.readAll(new StringReader("text & more / 'it's'\n&OBST ID='a/b, \"c\"' "
            + "XB(1:6)=1,2, 3 4,5D0,6.5E-1, IJK(2)=7, L=.TRUE., M=F, SURF_ID6=2*'A',\"B\" / after\n&TAIL /"));
        assertEquals("[OBST, TAIL]", recs.stream().map(FDSParseRecord::getType).collect(Collectors.toList()).toString());
        FDSParseRecord r = recs.get(0);
        assertEquals("a/b, \"c\"", r.getString("id"));
        FDSArray<UnitDouble> xb = r.getArray("XB", false);
        assertEquals(6, xb.getTotalLength());
        // 5D0 is 5.0 and 6.5E-1 is 0.65, so elements 4 and 5 sum to 5.65.
        assertEquals(5.65, xb.get(4).getValue(Geometry.LU) + xb.get(5).getValue(Geometry.LU), 1e-12);
        assertEquals(Arrays.asList(null, 7), r.getList("IJK", false));
        // TAIL has no IJK. Passing true gives the default, here 10,10,10, while false gives null,
        // as the ZMIN and VERTS checks below also show.
        assertEquals(List.of(10, 10, 10), recs.get(1).getList("IJK", true));
        assertTrue(r.getBoolean("L", false) && !r.getBoolean("M", false));
        assertEquals(List.of("A", "A", "B"), r.getList("SURF_ID6", false));
        assertNull(r.getDouble("ZMIN", false));
        assertEquals(1e6, r.getDouble("ZMIN", true), 0);
        assertNull(r.getList("VERTS", false));
        assertTrue(r.getList("VERTS", true).isEmpty());
    }
}
