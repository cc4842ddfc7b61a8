/*
 * Checks obstruction geometry against holes, surface replacement on delete, reading older model
 * files and grid-snapped display. Holes near an obstruction, found through the model's proximity
 * index, are cut from its scene node, and intersectHoles splits it into the piece inside the door,
 * paired with that hole, and a remainder paired with null. Results are measured by faces(), which
 * counts a node's faces and the triangles whose centroids fall inside a slightly shrunk copy of
 * the door box. Each test builds its model, wall, view and door afresh from the field
 * initialisers.
 */
package eltabex.domain.geom;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.gui.actions.Actions;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.mv.ModelView;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

public class ObstructionTest {
    private final PyroMod d_mod = new EltaBex(new PyroMod()).getMediator();
    private final Surface d_inert = d_mod.getSurfaceMgr().get(PredefSurf.INERT);
    /**
     * A 2-unit cube wall with the inert surface.
     */
    private final Obstruction d_obst = new Obstruction("Wall", box(0, 0, 0, 2, 2, 2), new Surface[] { d_inert });
    private final ModelView d_view = new ModelView(d_mod);
    /**
     * The door box passes fully through the wall in y (-1 to 3 against 0 to 2) and spans 0.5 to
     * 1.5 in x and z.
     */
    private final Hole d_hole = new Hole("Door", box(0.5, -1, 0.5, 1.5, 3, 1.5));
    /**
     * The door shrunk by 0.01 in x and z, so triangles lining the cut, whose centroids lie exactly
     * on x or z = 0.5 or 1.5, are not counted as inside.
     */
    private static final AABox HOLE = new AABox(0.51, -1, 0.51, 1.49, 3, 1.49);

    private static IGeomNode box(double... b) {
        return GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(b[0], b[1], b[2], b[3], b[4], b[5])));
    }

    /** The node's face count and how many of its triangles lie inside the hole. */
    private static int[] faces(IGeomNode n) {
        // r[0] is the face count, r[1] the count of triangles, over all the node's geometry, whose
        // centroid lies inside HOLE.
        int[] r = { n.getNumPrims(IGeom.FACES), 0 };
        for (Pair<TransformInfo, IGeom> g : GeomUtil.flatten(n))
            for (IFace f : g.v2.transform(g.v1, 0).getFaces()) {
                Mesh m = f.triangulate(0.1);
                for (int i = 0; i < m.indices.length; i += 3) {
                    Point3d c = new Point3d();
                    for (int k = 0; k < 3; k++)
                        c.add(m.vertices[m.indices[i + k]]);
                    // Centroid: the sum of the three vertices divided by 3.
                    c.scale(1 / 3.0);
                    r[1] += HOLE.contains(c) ? 1 : 0;
                }
            }
        return r;
    }

    /**
     * Faces of display geometry built under the view's display properties, not read from the
     * scene.
     */
    private int[] display() { return faces(d_obst.getDisplayGeom(d_mod, d_view.getDisplayProps()).node); }

    @Test public void nearHoleIsCutOutAndIntersected() {
        Hole far = new Hole("Far", box(5, 5, 5, 6, 6, 6));
        d_mod.getObstructions().addAll(List.of(d_obst, d_hole, far));
        // Only the door is near; the far hole at 5 to 6 does not reach the wall's 0 to 2 box.
        assertEquals(List.of(d_hole), d_mod.getGeomProx().getNearObjs(d_obst));
        int[] cut = faces(d_view.getScene().get(d_obst).node);
        // More than a box's 6 faces means the door was cut out, and no remaining triangle lies
        // inside it.
        assertTrue(cut[0] > 6);
        assertEquals(0, cut[1]);

        List<Pair<IObstruction, IHole>> parts = d_obst.intersectHoles(() -> List.of(d_hole, far));
        assertEquals(2, parts.size());
        assertSame(d_hole, parts.get(0).v2);
        AABox in = parts.get(0).v1.getGeom().getBoundingBox(new AABox());
        // The inside piece is the door box clipped to the wall's y range 0 to 2.
        assertArrayEquals(new double[] { 0.5, 0, 0.5, 1.5, 2, 1.5 }, new double[] { in.getMinX(), in.getMinY(),
            in.getMinZ(), in.getMaxX(), in.getMaxY(), in.getMaxZ() }, 1e-9);
        assertNull(parts.get(1).v2);
        // The remainder has no triangle inside the door.
        assertEquals(0, faces(parts.get(1).v1.getGeom())[1]);
    }

    @Test public void nothingCutWithoutOption4OrWithDisabledHole() {
        d_mod.getObstructions().addAll(List.of(d_obst, d_hole));
        // With option 4 cleared the display is the plain 6-face box and intersectHoles yields no
        // parts.
        d_obst.setOptions(4, false);
        assertEquals(6, display()[0]);
        assertTrue(d_obst.intersectHoles(() -> List.of(d_hole)).isEmpty());
        d_obst.setOptions(4, true);
        // A disabled hole leaves the box uncut: 6 faces, with triangles still crossing the door's
        // region.
        d_hole.setEnabled(false);
        int[] f = display();
        assertEquals(6, f[0]);
        assertTrue(f[1] > 0);
    }

    @Test public void deletedSurfaceIsReplacedUndoably() {
        Surface steel = new Surface("Steel", java.awt.Color.GRAY);
        d_mod.getSurfaceMgr().add(steel);
        // Faces at index 1 and 2 use steel, the rest inert.
        Surface[] surfs = { d_inert, steel, steel, d_inert, d_inert, d_inert };
        d_obst.setSurfaces(surfs);
        d_mod.getObstructions().add(d_obst);
        // Deleting steel replaces each use with the inert surface; undo restores the original
        // array including the steel faces.
        d_mod.getTaskManager().exec(Actions.getDeleteTask(d_mod, List.of(steel)), "Delete");
        assertFalse(d_mod.getSurfaceMgr().contains(steel));
        assertEquals(List.of(d_inert, d_inert, d_inert, d_inert, d_inert, d_inert), List.of(d_obst.getSurfaces()));
        d_mod.getTaskManager().undo();
        assertArrayEquals(surfs, d_obst.getSurfaces());
    }

    /** o written to and read from a model file of the given version. */
    private static Obstruction reread(Obstruction o, int version) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) {
            // The version int is written ahead of the object, and reading goes through
            // EltaBexObjectInputStream, so the version number can change how the obstruction is
            // read back.
            out.writeInt(version);
            out.writeObject(o);
        }
        return (Obstruction)new EltaBexObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
    }

    @Test public void oldFilesAreUpgraded() throws Exception {
        Obstruction o = new Obstruction("Old", d_obst.getGeom(), d_obst.getSurfaces(), null);
        // Read back at version 129, the obstruction comes with BIMType.UNKNOWN.
        assertEquals(BIMType.UNKNOWN, reread(o, 129).getBIMType());
        // Final fields are replaced by reflection with a unit box and NO_UV mapping, and read at
        // version 86 the geometry still has 6 faces.
        theUtil.assignFinalField(o, Obstruction.class, "d_geom", GeomUtil.newBox(new AABox(0, 0, 0, 1, 1, 1)));
        theUtil.assignFinalField(o, Obstruction.class, "d_texMapper", Elements.NO_UV);
        assertEquals(6, reread(o, 86).getGeom().getNumPrims(IGeom.FACES));
    }

    private AABox rasterized(Obstruction o) {
        // Bounding box of the rasterized display of o, placed by its texture origin.
        return FDSUtil.getRastDisplay(d_view.getDisplayProps(), o, o.getTextureOrigin()).node.getBoundingBox(new AABox());
    }

    @Test public void rasterizedDisplaySnapsToTheGridAndThickensThinObstructions() {
        d_view.setShowFDSGeometry(true);
        // 10 cells over 2 units gives 0.2-unit cells.
        d_mod.getGridManager().add(new Grid("Mesh", new AABox(0, 0, 0, 2, 2, 2), new int[] { 10, 10, 10 }));
        // Corners snap to the nearest grid line: 0.13 / 0.2 = 0.65 rounds to 0.2 and 0.87 / 0.2 =
        // 4.35 rounds to 0.8.
        Obstruction off = new Obstruction("Off", box(0.13, 0.13, 0.13, 0.87, 0.87, 0.87), new Surface[] { d_inert });
        // The plate is 0.02 thick; 0.55 and 0.57 both snap to 0.6, so with option 1 set it is
        // drawn one cell thick, 0.4 to 0.6, and with it cleared it has no faces.
        Obstruction thin = new Obstruction("Plate", box(0.55, 0, 0, 0.57, 1, 1), new Surface[] { d_inert });
        d_mod.getObstructions().addAll(List.of(off, thin));
        thin.setOptions(1, true);
        AABox b = rasterized(off);
        assertArrayEquals(new double[] { 0.2, 0.8 }, new double[] { b.getMinX(), b.getMaxZ() }, 1e-9);
        b = rasterized(thin);
        assertArrayEquals(new double[] { 0.4, 0.6, 1 }, new double[] { b.getMinX(), b.getMaxX(), b.getMaxY() }, 1e-9);
        thin.setOptions(1, false);
        assertEquals(0, FDSUtil.getRastDisplay(d_view.getDisplayProps(), thin, thin.getTextureOrigin()).node.getNumPrims(IGeom.FACES));
        // With the grid removed, the same 0.87 corner lands on 1.0 instead of 0.8.
        d_mod.getGridManager().remove(d_mod.getGridManager().flatten().get(0));
        assertEquals(1.0, rasterized(off).getMaxX(), 1e-9);
    }
}
