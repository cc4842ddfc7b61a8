/*
 * Tests the picking session begun from a ModelView's pick root. It covers what its two
 * configurations find and show, how a current manipulation hides handles and the manipulated
 * object, when objects draw as wireframe, how vents and obstructions are ordered, and which snap
 * kinds appear per camera. setUp builds a fresh model for each test holding a unit box
 * obstruction, a vent and a disabled heat detector. Tests begin a new session after changing the
 * tool, camera or render options.
 */
package eltabex.mv;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Before;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.mv.tools.IPyroTool;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.scene3d.nativebuffered.ISceneRenderOptions;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.picking.IPickConfig;
import thunderheadeng.scene3d.picking.IPickSession;
import thunderheadeng.scene3d.picking.OrthoSnap;
import thunderheadeng.scene3d.picking.PolarSnap;

public class PyroPickRootTest {
    private ModelView d_mv;
    private Obstruction d_obst;
    private Vent d_vent;
    private HeatDetector d_devc;

    @Before public void setUp() {
        PyroMod model = new EltaBex(new PyroMod()).getMediator();
        Surface inert = model.getSurfaceMgr().get(PredefSurf.INERT);
        d_obst = new Obstruction("Box", GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0, 0, 1, 1, 1))),
            new Surface[] { inert });
        d_vent = new Vent("Vent", new Vent.VentGeom(2, 0, new Point2d(2, 2), new Point2d(3, 3)), inert);
        d_devc = new HeatDetector("HD", new FreePointLoc(new Point3d(0.5, 0.5, 0.5)));
        d_devc.setEnabled(false);
        model.getObstructions().add(d_obst);
        model.getObstructions().add(d_vent);
        model.getDevices().add(d_devc);
        d_mv = new ModelView(model);
    }

    /** The picking engine's part: what each configuration finds and shows */
    private List<Object> pick(IPickSession s, IPickConfig config) {
        List<Object> found = new ArrayList<>();
        // The box from -10 to 10, with no tolerance, encloses everything setUp adds.
        // ModelView.Picker hits are unwrapped to their model object and kept only if the session
        // shows them under this configuration.
        s.find(config, new AABoxTest(new AABox(-10, -10, -10, 10, 10, 10), 0), (p, c) -> {
            Object o = p instanceof ModelView.Picker ? ((ModelView.Picker) p).obj() : p;
            if (s.isVisible(config, o))
                found.add(o);
        });
        return found;
    }

    @Test public void findsTheVisibleObjectsInTheClippedRegion() {
        IPickSession s = d_mv.getPickRoot().beginPicking();
        IPickConfig[] configs = s.getPickConfigs();
        // configs[0] yields model objects and configs[1] snap points, as
        // polarSnapOnlyWithAnOrthoCamera uses it.
        assertEquals(2, configs.length);
        List<Object> found = pick(s, configs[0]);
        assertTrue(found.contains(d_obst));
        assertTrue(found.contains(d_vent));
        assertFalse(found.contains(d_devc));
        // Disabling the box takes effect within the same session, with no new beginPicking.
        d_obst.setEnabled(false);
        assertFalse(pick(s, configs[0]).contains(d_obst));
    }

    @Test public void handlesAreHiddenWhileManipulating() {
        // Both geometries are null; only its being a handle matters to isVisible.
        IHandle handle = new IHandle() {
            public IGeom getManipGeom() { return null; }
            public IGeomNode getGeom() { return null; }
        };
        IPickSession s = d_mv.getPickRoot().beginPicking();
        assertTrue(s.isVisible(s.getPickConfigs()[0], handle));
        // Once the box is being manipulated, handles and the box itself are hidden, and the box no
        // longer occludes.
        d_mv.getManipMgr().setCurrentManipObj(d_obst);
        assertFalse(s.isVisible(s.getPickConfigs()[0], handle));
        assertFalse(s.isVisible(s.getPickConfigs()[0], d_obst));
        assertFalse(s.isOcclusionSource(d_obst));
    }

    @Test public void wireframeFollowsOption32AndTheRenderOption() {
        IPickSession s = d_mv.getPickRoot().beginPicking();
        assertFalse(s.isWireframe(null, d_obst));
        // Option 32 makes only that obstruction wireframe within the same session; the vent stays
        // solid.
        d_obst.setOptions(32, true);
        assertTrue(s.isWireframe(null, d_obst));
        assertFalse(s.isWireframe(null, d_vent));
        // The view-wide render option makes the vent wireframe too, seen in a newly begun session.
        d_mv.setRenderOption(ISceneRenderOptions.DRAW_WIREFRAME, Boolean.TRUE);
        assertTrue(d_mv.getPickRoot().beginPicking().isWireframe(null, d_vent));
    }

    @Test public void ventsArePreferredToObstructions() {
        IPickSession s = d_mv.getPickRoot().beginPicking();
        // The two calls agree, so the vent ranks first whichever order the pair comes in.
        assertTrue(s.compare(d_vent, d_obst) < 0);
        assertTrue(s.compare(d_obst, d_vent) > 0);
    }

    private static class BasisTool extends Tool implements IPyroTool {
        @Override public Point3d getAngledSnapBasis() { return new Point3d(1, 1, 0); }
    }

    @Test public void polarSnapOnlyWithAnOrthoCamera() {
        d_mv.getToolManager().setCurrentTool(new BasisTool());
        IPickSession s = d_mv.getPickRoot().beginPicking();
        // With the default camera the snap configuration gives ortho snaps but no polar snaps.
        List<Object> snaps = pick(s, s.getPickConfigs()[1]);
        assertTrue(snaps.stream().anyMatch(o -> o instanceof OrthoSnap));
        assertFalse(snaps.stream().anyMatch(o -> o instanceof PolarSnap));

        d_mv.getMainView().setCamera(new OrthoCamera(new Vector3d(0, 0, -1), new Vector3d(1, 0, 0)));
        s = d_mv.getPickRoot().beginPicking();
        snaps = pick(s, s.getPickConfigs()[1]);
        assertTrue(snaps.stream().anyMatch(o -> o instanceof PolarSnap));
    }
}
