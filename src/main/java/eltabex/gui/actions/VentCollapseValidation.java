package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Point2d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.GeomLocator;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.io.fds.EnabledFilter;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.search.CollResult;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.units.UnitDouble;

/**
 * Flags enabled vents whose bounds, once snapped to the nearest grid lines of an overlapping
 * enabled mesh, have zero extent along one of the vent's two in-plane axes.
 */
public class VentCollapseValidation extends ARunFDSValidation {
    /**
     * A snapped extent below this counts as zero. The same value also decides in
     * boundsCompareOnAxis whether a snapped range has collapsed.
     */
    private static double s_tolerance = 1e-6;

    public VentCollapseValidation(EltaBex app, PyroMod mod) {
        super(app, mod);
    }

    @Override
    public Collection<IPyroObject> validateModel() {
        GeomLocator geomfinder = d_pyroMod.getGeomLocator();
        Collection<IPyroObject> warnFor =  new HashSet<IPyroObject>();

        Collection<Vent> vents = d_pyroMod.getObstructions().flatten(Vent.class, new EnabledFilter());

        for (Vent v : vents) {
            // A fresh result is made for each vent so meshes found for the previous vent do not
            // carry over. Only enabled Grid objects are collected.
            CollResult<IDisplayableGeomSrc, Grid> findResult = new CollResult<IDisplayableGeomSrc, Grid>(Grid.class, new EnabledFilter());
            geomfinder.find(new AABoxTest(v.getBounds(), 1e-5), findResult, true);
            
            // One mesh in which the vent collapses is enough to flag it; the loop below stops at
            // the first such mesh.
            boolean collapse = false;

            for (Grid m : findResult.coll) {
                UnitDouble[] mesh_xps = m.getXLinePositions();
                UnitDouble[] mesh_yps = m.getYLinePositions();
                UnitDouble[] mesh_zps = m.getZLinePositions();

                AABox aa_vent = v.getBounds();

                // Vent coords adjusted to the grid lines
                double nminX = getSnapMin(aa_vent.getMinX(), mesh_xps);
                double nmaxX = getSnapMax(aa_vent.getMaxX(), mesh_xps);
                double nminY = getSnapMin(aa_vent.getMinY(), mesh_yps);
                double nmaxY = getSnapMax(aa_vent.getMaxY(), mesh_yps);
                double nminZ = getSnapMin(aa_vent.getMinZ(), mesh_zps);
                double nmaxZ = getSnapMax(aa_vent.getMaxZ(), mesh_zps);

                // Skip meshes the vent lies outside of along an in-plane axis. Both ends of such a
                // vent snap to the same end grid line, and without this skip the vent would be
                // reported as collapsing.
                if (testIfVentIsOutsideMesh(v, m, nminX, nmaxX, nminY, nmaxY, nminZ, nmaxZ)) {
                    continue;
                }

                // d_plane picks the two axes checked: 0 checks Y and Z, 1 checks X and Z, and 2
                // checks X and Y. Any other value leaves collapse false.
                switch (v.getVentGeom().d_plane) {
                case 0:
                    // Example: with Y lines at 0, 0.1 and 0.2, a vent spanning Y 0.02..0.04 snaps
                    // to 0..0 in Y. That is an extent of 0, so the vent collapses.
                    collapse = (((nmaxY - nminY) < s_tolerance) || ((nmaxZ - nminZ) < s_tolerance));
                    break;
                case 1:
                    collapse = (((nmaxX - nminX) < s_tolerance) || ((nmaxZ - nminZ) < s_tolerance));
                    break;
                case 2:
                    collapse = (((nmaxX - nminX) < s_tolerance) || ((nmaxY - nminY) < s_tolerance));
                    break;
                default:
                    break;
                }

                if (collapse) {
                    break;
                }
            }

            if (collapse) {
                warnFor.add(v);
            }
        }

        return warnFor;
    }

    /**
     * Test if a vent will collapse to a line or a point along an axis given a grid range.
     * Vents constrained to the plane of the direction of propagation are outside of the scope of this test.
     * 
     * @param snapMin Snap point on grid that appears away from the domain
     * @param snapMax Snap point on grid that appears away but inward from the domain
     * @param ventMin Unsnapped minimum boundary of vent
     * @param ventMax Unsnapped maximum bounary of vent
     * @param meshDivisionLength length of a division of a mesh cell (one size) 
     * @return true if vent is within the range of snapped grid points AND the vent is more than half a cell size along the direction of propagation. False otherwise.
     */
    private static boolean boundsCompareOnAxis(double snapMin, double snapMax, double ventMin, double ventMax, double meshDivisionLength) {
        // A zero snapped range with a raw width over half a division counts as outside. Example:
        // with a cell of 0.1, a vent spanning 1.2..1.5 beyond a mesh ending at 1.0 snaps to
        // 1.0..1.0 and is 0.3 wide, so it is outside. A vent 0.02 wide is not, and it is left to
        // be flagged as collapsing.
        return (snapMax - snapMin < s_tolerance) && (ventMax - ventMin > (meshDivisionLength / 2));
    }
    
    /**
     * Tests if the snapped points are equal to the unsnapped points.  If the near-plane of propagation values collapse, then the vent is outside the mesh.
     * 
     * @param v Vent
     * @param m Mesh
     * @param snapMinX snapped min X value (computed to nearest grid line on the mesh)
     * @param snapMaxX snapped max X value (computed to nearest grid line on the mesh)
     * @param snapMinY snapped min Y value (computed to nearest grid line on the mesh)
     * @param snapMaxY snapped max Y value (computed to nearest grid line on the mesh)
     * @param snapMinZ snapped min Z value (computed to nearest grid line on the mesh)
     * @param snapMaxZ snapped max Z value (computed to nearest grid line on the mesh)
     * @return true if the vent min and max are near the bounds of the mesh along the propagation axis.  False otherwise.
     */
    private static boolean testIfVentIsOutsideMesh(Vent v, Grid m, double snapMinX, double snapMaxX, double snapMinY, double snapMaxY, double snapMinZ, double snapMaxZ) {
        // These are 2D in-plane coordinates. Plane 0 pairs x with Y and y with Z, plane 1 pairs x
        // with X and y with Z, and plane 2 pairs x with X and y with Y. The switch below must keep
        // this pairing.
        Point2d ventMin = v.getVentGeom().getMin();
        Point2d ventMax = v.getVentGeom().getMax();


        // Get division sizes:
        double xDivLength = m.getXDivisionLength().get(Geometry.LU);
        double yDivLength = m.getYDivisionLength().get(Geometry.LU);
        double zDivLength = m.getZDivisionLength().get(Geometry.LU);

        switch (v.getVentGeom().d_plane) {
        case 0:
            if (boundsCompareOnAxis(snapMinY, snapMaxY, ventMin.x, ventMax.x, yDivLength)) {
                return true;
            }

            if (boundsCompareOnAxis(snapMinZ, snapMaxZ, ventMin.y, ventMax.y, zDivLength)) {
                return true;
            }
            break;
        case 1:
            if (boundsCompareOnAxis(snapMinX, snapMaxX, ventMin.x, ventMax.x, xDivLength)) {
                return true;
            }

            if (boundsCompareOnAxis(snapMinZ, snapMaxZ, ventMin.y, ventMax.y, zDivLength)) {
                return true;
            }
            break;
        case 2:
            if (boundsCompareOnAxis(snapMinX, snapMaxX, ventMin.x, ventMax.x, xDivLength)) {
                return true;
            }

            if (boundsCompareOnAxis(snapMinY, snapMaxY, ventMin.y, ventMax.y, yDivLength)) {
                return true;
            }
            break;
        default:
            break;
        }

        return false;
    }


    /**
     * @param min Vent minimum coordinate along axial direction
     * @param ps Array of positions along the axis (coords_array/pos)
     * @return Position of the nearest grid line to the vent min position
     */
    private double getSnapMin(double min, UnitDouble[] ps) {
        double result = ps[0].get(Geometry.LU);

        if (min <= result) {
            return result;
        }

        if (min >= ps[ps.length-1].get(Geometry.LU)) {
            return ps[ps.length-1].get(Geometry.LU);
        }

        for (int i = 0; i < ps.length - 1; i++) {
            if (min >= ps[i].get(Geometry.LU) && min < ps[i+1].get(Geometry.LU)) {
                // This is the grid line you're looking for.
                if (min < (ps[i+1].get(Geometry.LU) + ps[i].get(Geometry.LU))/2) {
                    result = ps[i].get(Geometry.LU);
                } else {
                    result = ps[i+1].get(Geometry.LU);
                }
                break;
            }
        }

        return result;
    }

    /**
     * @param max Vent maximum coordinate along axial direction
     * @param ps Array of positions along the axis (coords_array/pos)
     * @return Position of the nearest grid line to the vent max position
     */
    private double getSnapMax(double max, UnitDouble[] ps) {
        double result = ps[ps.length-1].get(Geometry.LU);

        if (max >= result) {
            return result;
        }

        if (max <= ps[0].get(Geometry.LU)) {
            return ps[0].get(Geometry.LU);
        }

        for (int i = ps.length - 1; i > 0; i--) {
            if (max >= ps[i-1].get(Geometry.LU) && max < ps[i].get(Geometry.LU)) {
                // This is the grid line you're looking for.
                if ((max) < (ps[i-1].get(Geometry.LU) + ps[i].get(Geometry.LU))/2) {
                    result = ps[i-1].get(Geometry.LU);
                } else {
                    result = ps[i].get(Geometry.LU);
                }
                break;
            }
        }

        return result;
    }

    @Override
    public Prompt getPrompt(Window owner, int issueSize) {
        String instructions = String.format(
                Intl.intl(
                    "The model contains %d vents that will be collapsed to a point or\n" +
                    "line in FDS.\n\n" +
                    "Click OK to select the vents that will collapse.\n\n" +
                    "Click Ignore to continue.\n"
                ), issueSize);

        Prompt p = new Prompt(owner, instructions);
        // The cancel button is relabelled so that dismissing the prompt reads as ignoring the
        // warning.
        p.overrideButtonDesc(Prompt.CANCEL, Intl.intl("Ignore"));

        return p;
    }

    @Override
    public String getValidationDescription() {
        return Intl.intl("Vent Collapse Validation");
    }
}
