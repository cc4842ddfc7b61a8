package eltabex.mv;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JPanel;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.Geometry;
import eltabex.geom.IPyroDisplayProps;
import eltabex.mv.displays.IPyroDisplayMgr;

import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.RTreef;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.ISceneRenderOptions;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.scene3d.picking.IPickRoot;
import thunderheadeng.scene3d.picking.IPickable;

/** The model view panel of the main window. The 3D renderer is a stand-in, so the panel stays blank;
 *  the view's state (camera, render options, managers) is kept here for the picking engine. */

public class ModelView extends JPanel {
    private final Map<String, Object> d_renderOptions = new HashMap<String, Object>();
    private final View d_mainView = new View();
    private final ManipMgr d_manipMgr = new ManipMgr();
    private final TransformMgr d_transformMgr = new TransformMgr();
    private final ToolMgr d_toolMgr = new ToolMgr();
    private final DisplayMgr d_dispMgr = new DisplayMgr();
    private final ClipMgr d_clipMgr = new ClipMgr();
    private final IPickRoot d_pickRoot;
    private final PyroMod d_model;
    private boolean d_fds;
    private Map<Object, DisplayGeom> d_scene;

    public ModelView(PyroMod model) {
        d_renderOptions.put(ISceneRenderOptions.DRAW_WIREFRAME, Boolean.FALSE);
        d_pickRoot = new PyroPickRoot(model, this);
        d_model = model;
        model.getEvents().addObserver((src, evt) -> rebuild());
        rebuild();
    }

    /** The display props of the view: every enabled hole cuts; the FDS view snaps to cells of the meshes' smallest size */
    public IPyroDisplayProps getDisplayProps() {
        FDSRasterization r = d_fds ? new FDSRasterization(new RasterizationOptions(d_model.getGridManager()
            .flatten(Grid.class, Grid::isEnabled).stream().flatMap(g -> Stream.of(g.getXDivisionLength(),
            g.getYDivisionLength(), g.getZDivisionLength())).mapToDouble(u -> u.getValue(Geometry.LU)).min().orElse(1))) : null;
        return new IPyroDisplayProps() {
            public FDSRasterization getRasterizer() { return r; }
            public Predicate<IHole> getHoleFilter() { return IHole::isEnabled; }
        };
    }

    public void setShowFDSGeometry(boolean on) { d_fds = on; rebuild(); }

    /** The scene handed to the renderer: the display geometry of each shown model object */
    public Map<Object, DisplayGeom> getScene() { return d_scene; }

    private void rebuild() {
        Map<Object, DisplayGeom> scene = new HashMap<Object, DisplayGeom>();
        IPyroDisplayProps props = getDisplayProps();
        for (Composite<?> c : List.of(d_model.getGridManager(), d_model.getObstructions()))
            for (FDSObject o : c.flatten(FDSObject.class, o -> o.isVisible() && !d_dispMgr.d_dispFilter.filter(o)))
                scene.put(o, o.getDisplayGeom(d_model, props));
        d_scene = scene;
    }

    public IPickRoot getPickRoot() { return d_pickRoot; }
    public ISceneRenderOptions getCurrentRenderOptions() { return d_renderOptions::get; }
    public void setRenderOption(String key, Object value) { d_renderOptions.put(key, value); }
    public View getMainView() { return d_mainView; }
    public ManipMgr getManipMgr() { return d_manipMgr; }
    public TransformMgr getTransformMgr() { return d_transformMgr; }
    public ToolMgr getToolManager() { return d_toolMgr; }
    public DisplayMgr getDisplayManager() { return d_dispMgr; }
    public ClipMgr getClipManager() { return d_clipMgr; }

    public static class View {
        private Camera d_camera = new PerspectiveCamera();
        public Camera getCamera() { return d_camera; }
        public void setCamera(Camera camera) { d_camera = camera; }
    }

    /** The object being manipulated through its handles, if any */
    public static class ManipMgr {
        private Object d_obj;
        public boolean isManipulating() { return d_obj != null; }
        public boolean isManipulating(Object o) { return d_obj != null && d_obj == o; }
        public Object getCurrentManipObj() { return d_obj; }
        public void setCurrentManipObj(Object o) { d_obj = o; }
    }

    public static class TransformMgr {
        private final Set<Object> d_transforming = new HashSet<Object>();
        public boolean isTransforming(Object o) { return d_transforming.contains(o); }
    }

    public static class ToolMgr {
        private Tool d_tool;
        public Tool getCurrentTool() { return d_tool; }
        public void setCurrentTool(Tool tool) { d_tool = tool; }
    }

    /** Classes of objects the user has hidden from the view */
    public static class DispFilter implements IPyroDisplayMgr.IObjFilter {
        public final Set<Class<?>> d_hidden = new HashSet<Class<?>>();
        public boolean filter(Object o) {
            return d_hidden.stream().anyMatch(c -> c.isInstance(o));
        }
        @Override public Predicate<Object> toArbitraryPredicate() { return this::filter; }
    }

    /** What the picker hits for a model object */
    public record Picker(Object obj) implements IPickable {}

    /** Display manager of the model's objects: no search tree of its own, the model's locator finds them */
    public static class DisplayMgr implements IPyroDisplayMgr<Object> {
        public final DispFilter d_dispFilter = new DispFilter();
        @Override public IPickable getPicker(Object obj) { return new Picker(obj); }
        @Override public Optional<RTreef<?>> getSearchTree() { return Optional.empty(); }
        @Override public IObjFilter getObjFilter() { return () -> o -> o instanceof IDisplayableGeomSrc; }
    }

    /** Clipping of the view: the display managers it clips and the clipped region (unclipped here) */
    public class ClipMgr {
        private final ConvexHull d_region = new ConvexHull(new Plane3d[0]);
        public List<IPyroDisplayMgr<Object>> getClippedDisplayMgrs() { return Collections.singletonList(d_dispMgr); }
        public ConvexHull getClipRegion() { return d_region; }
    }
}
