/*
 * Answers the model view's picking queries by handing out a Session per beginPicking call, which
 * captures the wireframe render option and the main camera once and then decides visibility,
 * candidate search, ray and box hits, occlusion and ranking. Candidates are gathered under two
 * configurations: GeomConfig, clipped by the clip manager's region, searches display managers'
 * trees and the domain geometry locator, while InfiniteConfig, built from no planes, adds angle
 * snaps and domain objects not covered by clipped display managers. Static helpers derive the
 * angle snap basis from the current tool and rank object classes for compare.
 */
package eltabex.mv;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.view.SectionBox;
import eltabex.mv.displays.IPyroDisplayMgr;
import eltabex.mv.snappers.IGridSnapper;
import eltabex.mv.snappers.ISnapper;
import eltabex.mv.snappers.OriginSnapper;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.mv.tools.IPyroFunc;
import eltabex.mv.tools.IPyroTool;
import eltabex.treeview.TVEntryPoints;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxf;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.RTreef;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.ISceneRenderOptions;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.navtools.IToolFunction;
import thunderheadeng.scene3d.navtools.MultiFunc;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.IPickConfig;
import thunderheadeng.scene3d.picking.IPickRoot;
import thunderheadeng.scene3d.picking.IPickSession;
import thunderheadeng.scene3d.picking.IPickable;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.OrthoSnap;
import thunderheadeng.scene3d.picking.PolarSnap;
import thunderheadeng.util.Predicates;

/**  Implementation of IPickRoot for the model view */

public class PyroPickRoot implements IPickRoot {
    /**
     * Supplies the geometry locator, the selection model and the context passed to the tree view
     * occluder lookup.
     */
    private final PyroMod d_domain;
    private final ModelView d_mv;

    public PyroPickRoot(
        PyroMod             domain,
        ModelView           mv
    ) {
        d_domain = domain;
        d_mv = mv;
    }

    /**
     * A fresh session each call, so the wireframe flag and camera seen by picking are those
     * current when picking begins; later changes are not seen by an existing session.
     */
    @Override public IPickSession beginPicking() { return new Session(); }

    /** Controller for picking objects from domain */

    private class Session implements IPickSession {
        private final boolean d_wireframe;
        private final Camera            d_camera;

        Session() {
            // Read once and kept for the whole session; isWireframe falls back on it for every
            // object.
            d_wireframe = (Boolean) d_mv.getCurrentRenderOptions().get(
                ISceneRenderOptions.DRAW_WIREFRAME
            );

            d_camera = d_mv.getMainView().getCamera();
        }

        @Override public boolean isVisible(IPickConfig config, Object o) {
            // While a manipulation is active, handles and the objects being manipulated are
            // reported invisible, so picking does not hit them.
            if(
                d_mv.getManipMgr().isManipulating() &&
                (o instanceof IHandle || d_mv.getManipMgr().isManipulating(o))
            )
                return false;

            if(o instanceof IDisplayableGeomSrc) {
                // Objects that are not IPyroObject count as enabled, so only domain objects can be
                // excluded by being disabled.
                final boolean enabled = !(o instanceof IPyroObject) || ((IPyroObject) o).isEnabled();
                final IDisplayableGeomSrc src = (IDisplayableGeomSrc) o;

                // Visible means shown, enabled and not rejected by the display filter; a selected
                // source counts as visible regardless, so a hidden but selected object can still
                // be picked.
                return (
                    (src.isVisible() && enabled &&
                    !d_mv.getDisplayManager().d_dispFilter.filter(o)) ||
                    d_domain.getSelectionModel().isSelected(src)
                );
            } else if(o instanceof ISnapConstraint)
                return true;
            else
                return true;
        }

        @Override public IPickConfig[] getPickConfigs() {
            // New config instances each call; find tells them apart only by their type.
            return new IPickConfig[] {
                new GeomConfig(), new InfiniteConfig()
            };
        }

        private void findInDomain(
            ITest<AABox>                                                            test,
            IResult<? super IDisplayableGeomSrc>                                                 result
        ) {
            d_domain.getGeomLocator().find(test, result, true);
        }

        /**
         * Matches snappers other than grid and origin snappers, which are the ones GeomConfig
         * marks directly.
         */
        private Predicate<Object> getFiniteSnapperFilter() {
            return (o) -> o instanceof ISnapper && !isInfiniteSnapper((ISnapper) o);
        }

        private boolean isInfiniteSnapper(ISnapper obj) {
            return (
                obj instanceof SnapToGrid || obj instanceof OriginSnapper
            );
        }

        @Override public void find(IPickConfig config, ITest<AABox> test, IResult<IPickable> result) {
            // Anything that is not a GeomConfig is cast to InfiniteConfig, so only configs from
            // getPickConfigs may be passed here.
            if(config instanceof GeomConfig)
                findGeomConfig((GeomConfig) config, test, result);
            else
                findInfiniteConfig((InfiniteConfig) config, test, result);
        }

        private void findGeomConfig(
            GeomConfig                      config,
            ITest<AABox>                                    test,
            IResult<IPickable>                                    baseResult
        ) {
            // Builds a result adapter per display manager: finite snappers are marked as they are,
            // skipping filter and picker; every other object must pass the filter and have a
            // non-null picker from that manager, and the picker is what gets marked.
            final BiFunction<Predicate<Object>, IPyroDisplayMgr<Object>, IResult<Object>>
                filterResult = (filter, dmgr) ->
                (obj, ctmt) -> {
                    if(obj instanceof ISnapper && !isInfiniteSnapper((ISnapper) obj))
                        baseResult.mark((ISnapper) obj, ctmt);
                    else {
                        if(!filter.test(obj))
                            return;
                        final IPickable picker = dmgr.getPicker(obj);
                        if(picker == null)
                            return;
                        baseResult.mark(picker, ctmt);
                    }
                };

            // scroll through display managers, searching their trees and building the domain filter

            final ITest<AABoxf> dispTest = AABox.toAABoxfTest(test);
            // Starts matching nothing and gains the object filter of each clipped manager that has
            // no search tree, so those managers' objects are found through the domain locator
            // instead; with manager A having a tree and B not, A's tree is searched and B's
            // objects come from the domain search.
            Predicate<Object> domainFilter = Predicates.alwaysFalse();
            for(IPyroDisplayMgr dispMgr : d_mv.getClipManager().getClippedDisplayMgrs()) {
                // check for search tree
                final Optional<RTreef<?>> search = dispMgr.getSearchTree();
                if(!search.isPresent()) {
                    domainFilter = Predicates.or(domainFilter, dispMgr.getObjFilter().toArbitraryPredicate());
                    continue;
                }

                // Hits from a manager's own tree are accepted without filtering; only a missing
                // picker drops them.
                final IResult<Object> dispResult = filterResult.apply(Predicates.alwaysTrue(), dispMgr);
                search.get().find(dispTest, dispResult);
            }

            // find domain objects using the domain dispMgr
            final IResult<Object> domainResult = filterResult.apply(
                domainFilter, d_mv.getDisplayManager()
            );
            // Runs last and resolves hits through the main display manager's pickers, limited to
            // objects matched by domainFilter.
            findInDomain(test, domainResult);
        }

        /**
         * Marks the angle snaps first, then domain objects that are themselves IPickable and
         * matched neither by a clipped manager's filter nor as finite snappers; those are left to
         * GeomConfig.
         */
        private void findInfiniteConfig(
            InfiniteConfig                              config,
            ITest<AABox>                                    test,
            IResult<IPickable>                                    result
        ) {
            // snappers and snap constraints
            findAdditionalSnaps(test, result);

            // domain objects
            Predicate<Object> clipFilter = Predicates.alwaysFalse();
            for(IPyroDisplayMgr dispMgr : d_mv.getClipManager().getClippedDisplayMgrs()) {
                // Union of the object filters of all clipped display managers.
                clipFilter = Predicates.or(clipFilter, dispMgr.getObjFilter().toArbitraryPredicate());
            }
            final Predicate<Object> fclipFilter = Predicates.or(
                clipFilter,
                getFiniteSnapperFilter()
            );

            final IResult<IDisplayableGeomSrc> fresult = (obj, ctmt) -> {
                // No picker lookup here: only objects that implement IPickable directly can be
                // marked.
                if(obj instanceof IPickable && !fclipFilter.test(obj))
                    result.mark((IPickable) obj, ctmt);
            };
            findInDomain(test, fresult);
        }//end findInfiniteConfig()

        /** Finds angled snappers, such as ortho/polar snap etc
         * @param result Result to append to
         */

        private void findAdditionalSnaps(ITest<AABox>                   test, IResult<IPickable> result) {
            // Polar snap needs an orthographic camera and no active manipulation; ortho snap is
            // always on.
            final boolean polarEnabled =
                d_camera instanceof OrthoCamera &&
                !d_mv.getManipMgr().isManipulating();

            final boolean orthoEnabled = true;
            if(polarEnabled || orthoEnabled) {
                final Tool currTool = d_mv.getToolManager().getCurrentTool();
                // A null basis means the current tool is not taking input, and no angle snaps are
                // added.
                final Point3d angleSnapBasis = getAngleSnapBasis(currTool);
                if(angleSnapBasis != null) {
                    if(orthoEnabled) {
                        final OrthoSnap os = new OrthoSnap(angleSnapBasis);
                        // Marked as intersecting without checking the test box, so the snap is
                        // offered wherever the pick happens.
                        result.mark(os, Containment.INTERSECTS);
                    }

                    if(polarEnabled) {
                        // determine dir & refDir from ViewVector & rightVector if in orthogonal camera
                        //   otherwise take normalZvec and xvec
                        final Vector3d dir, refDir;
                        if(d_camera instanceof OrthoCamera) {
                            final OrthoCamera c = (OrthoCamera) d_camera;
                            // The view vector is normalised and negated so dir points back toward
                            // the viewer, with the camera's right vector as the zero-angle
                            // reference.
                            dir = c.getViewVector();
                            dir.normalize();
                            dir.negate();
                            refDir = c.getRightVector();
                            refDir.normalize();
                        } else {
                            dir = GeomConstants.VEC3D_ZPOS;
                            refDir = GeomConstants.VEC3D_XPOS;
                        }

                        // Angle step is 15 degrees, about 0.2618 radians, giving 24 snap
                        // directions around the basis.
                        final PolarSnap ps = new PolarSnap(
                            angleSnapBasis, dir, refDir, Math.toRadians(15),
                            new double[] { }
                        );
                        result.mark(ps, Containment.INTERSECTS);
                    }
                }//end if(angleSnapBasis != null
            }//end if(polar or ortho snappers enabled
        }//end findAdditionalSnaps()

        @Override public void pickPoints(
            IPickable                       obj,
            IIsectCollector                              isects,
            IIsectFilter                                      filter,
            Point3d                                       rayBegin,
            Point3d                                       rayEnd,
            Vector3d                                       rayDirN,
            ITest<AABox>                            clipper
        ) {
            // Ray picking is left entirely to the pickable object.
            obj.pickPoints(isects, filter, rayBegin, rayEnd, rayDirN, clipper);
        }//end pickPoints()



        @Override public void pickBox(
            IPickable                       obj,
            IBoxCollector                       result,
            IIsectFilter                                      filter,
            ConvexHull                                  clippedRegion
        ) {
            // Box picking is likewise left to the pickable object, within the clipped region.
            obj.pickBox(result, filter, clippedRegion);
        }//end pickBox()

        @Override public boolean isWireframe(IPickConfig config, Object o) {
            // Handles are never drawn as wireframe for picking, even when the whole view is in
            // wireframe.
            if(o instanceof IHandle) return false;

            // Wireframe applies in global wireframe mode, or to obstructions with option 32 set,
            // vents with option 1 set, and section boxes.
            return d_wireframe || (
                (o instanceof IObstruction && ((IObstruction) o).getOptions(32)) ||
                (o instanceof Vent && ((Vent) o).getOptions(1)) ||
                o instanceof SectionBox
            );
        }//end isWireframe()

        @Override public boolean isOcclusionTarget(Object o) {
            // Grid snappers can be hidden behind geometry only under a perspective camera; other
            // snappers and snap constraints are never occluded, and everything else is.
            if(o instanceof IGridSnapper)
                return d_camera instanceof PerspectiveCamera;

            return (
                !(o instanceof ISnapper) && !(o instanceof ISnapConstraint)
            );
        }

        @Override public boolean isOcclusionSource(Object o) {
            // The object being manipulated or transformed, handles and non-occluders never hide
            // other objects; anything else does.
            if(
            (d_mv.getManipMgr().isManipulating() && d_mv.getManipMgr().getCurrentManipObj() == o) ||
            (d_mv.getTransformMgr().isTransforming(o)) ||
            o instanceof IHandle ||
            !isOccluder(o)
            )
                return false;
            else
                return true;
        }//end isOcclusionSource()

        /** Checks if an object is an occluder.
         * @param o Object to check
         * @return True if the object could potentially occlude other objects
         */

        private boolean isOccluder(Object o) {
            // The decision is delegated to the tree view entry point for the object, given the
            // domain.
            return
                TVEntryPoints.ep(o).isOccluder(d_domain, o);
        }//end isOccluder()

        @Override public int compare(Object o1, Object o2) {
            // Lower rank sorts first; ranks span 0 to 5, so the difference cannot overflow. A
            // handle against a vent gives 0 minus 3, so the handle is preferred.
            return getClassPreference(o1) - getClassPreference(o2);
        }//end compare()

        // infinite region configuration

        private class InfiniteConfig implements IPickConfig {
            /**
             * A hull with no planes, so this configuration applies no clipping.
             */
            @Override public ConvexHull getClippingRegion() { return new ConvexHull(new Plane3d[0]); }
        }//end InfiniteConfig

        // finite region configuration

        private class GeomConfig implements IPickConfig {
            /**
             * Fetched on every call, so the current clip region is used.
             */
            @Override public ConvexHull getClippingRegion() { return d_mv.getClipManager().getClipRegion(); }
        }//end GeomConfig
    }//end Session{}

    // ////////////////////////////
    // Shared internal helpers
    // ////////////////////////////

    /**Obtain the origin for polar/ortho snap basis.
     *
     * @param currTool Current tool
     * @return Point for basis of angle snap for polar/ortho snap, or null if not in an input mode
     */

    private static Point3d getAngleSnapBasis(Tool currTool) {
        // An IPyroTool supplies the basis directly; a CursorTool supplies it through its function,
        // and any other tool gives null.
        if(currTool instanceof IPyroTool) {
            return ((IPyroTool) currTool).getAngledSnapBasis();
        } else if(currTool instanceof CursorTool) {
            final IPyroFunc pfunc = getPyroFunc((CursorTool) currTool);
            if(pfunc != null)
                return pfunc.getAngledSnapBasis((CursorTool) currTool);
        }

        return null;
    }//end getAngleSnapBasis()

    private static IPyroFunc getPyroFunc(CursorTool tool) {
        // A MultiFunc is unwrapped only one level: if its active function is itself a MultiFunc,
        // null is returned.
        IToolFunction<CursorTool> func = tool.getFunction();
        if(func instanceof IPyroFunc)
            return (IPyroFunc) func;
        else if(func instanceof MultiFunc) {
            func = ((MultiFunc) func).getActiveFunc(tool);
            if(func instanceof IPyroFunc)
                return (IPyroFunc) func;
        }

        return null;
    }//end getPyroFunc()

    /** Preference rank of an object's class, used by compare() */

    private static int getClassPreference(Object obj) {
        // Handles rank first, then HVAC nodes, flow measurers, vents and holes, with all other
        // objects last at 5; the first matching check wins for objects that implement several of
        // these types.
        if(obj instanceof IHandle)
            return 0;
        else if(obj instanceof HvacNode)
            return 1;
        else if(obj instanceof FlowMeasurer)
            return 2;
        else if(obj instanceof Vent)
            return 3;
        else if(obj instanceof IHole)
            return 4;
        else
            return 5;
    }//end getClassPreference()
}//end PyroPickRoot
