/*
 * Builds the grid blocks of one obstruction. It takes, from each enabled grid of the model, the
 * grid lines spanning the obstruction's bounds, and falls back to a regular lattice of the
 * options' cell size when no grid spans it. It then triangulates the obstruction's geometry and
 * tests each cell centre with a ray-parity test, merging runs of inside cells along x into single
 * boxes. When no cell is inside and thickening is on, it makes one block snapped to the nearest
 * lines of the first line set instead. All blocks share the properties of face 0.
 */
package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSUtil;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/** Fragments of an obstruction: the grid blocks FDS makes of it (cells whose centre lies inside it). */
public class ObstFragGenerator implements IFragGenerator
{
    private final Obstruction d_obst;
    private final RasterizationOptions d_options;

    public ObstFragGenerator(Obstruction obst, RasterizationOptions options)
    {
        d_obst = obst;
        d_options = options;
    }

    public List<Pair<IGeom,FaceProps[]>> generateFragments()
    {
        IFDSObjProps props = d_obst.getFragGenerator();
        // One shared array, so every block gets face 0's properties for all of its faces.
        FaceProps[] face = { props.getFace(0) };
        double[] min = GeomUtil.getMin(d_obst.getBounds()), max = GeomUtil.getMax(d_obst.getBounds());
        List<double[][]> lineSets = new ArrayList<>();
        PyroMod mod = d_obst.getDomain();
        if (mod != null)
            for (Grid g : mod.getGridManager().flatten(Grid.class, Grid::isEnabled))
            {
                double[][] lines = { lines(g.getXLinePositions(), min[0], max[0]),
                    lines(g.getYLinePositions(), min[1], max[1]), lines(g.getZLinePositions(), min[2], max[2]) };
                // A grid counts only if it has at least two lines, that is one cell, on every
                // axis; lines() returns an empty array when the bounds miss the grid on that axis.
                if (lines[0].length > 1 && lines[1].length > 1 && lines[2].length > 1)
                    lineSets.add(lines);
            }
        if (lineSets.isEmpty())
        {   // no mesh covers the obstruction: cells of the options' size
            double cs = d_options.getCellSize();
            double[][] lines = new double[3][];
            for (int a = 0; a < 3; a++)
            {
                // Example: cs 0.5, min 0.2, max 1.3 gives lo 0 and n 3, so the lines are 0, 0.5,
                // 1.0 and 1.5; n is at least 1, so a flat extent such as min = max = 1.0 still
                // gets one cell, from 1.0 to 1.5.
                int lo = (int)Math.floor(min[a] / cs), n = Math.max(1, (int)Math.ceil(max[a] / cs) - lo);
                lines[a] = new double[n + 1];
                for (int i = 0; i <= n; i++)
                    lines[a][i] = (lo + i) * cs;
            }
            lineSets.add(lines);
        }
        List<double[]> tris = new ArrayList<>();
        for (Pair<TransformInfo,IGeom> g : GeomUtil.flatten(d_obst.getGeom()))
        {
            // Each leaf geometry is moved by its transform before it is triangulated, so all
            // triangles are in model coordinates; each one is stored as nine numbers, x, y, z for
            // each of its three corners.
            Mesh m = g.v2.transform(g.v1, 0).triangulate(1e-9);
            for (int i = 0; i + 2 < m.indices.length; i += 3)
                tris.add(new double[] { m.vertices[m.indices[i]].x, m.vertices[m.indices[i]].y, m.vertices[m.indices[i]].z,
                    m.vertices[m.indices[i+1]].x, m.vertices[m.indices[i+1]].y, m.vertices[m.indices[i+1]].z,
                    m.vertices[m.indices[i+2]].x, m.vertices[m.indices[i+2]].y, m.vertices[m.indices[i+2]].z });
        }
        List<Pair<IGeom,FaceProps[]>> frags = new ArrayList<>();
        for (double[][] l : lineSets)
            for (int k = 0; k + 1 < l[2].length; k++)
                for (int j = 0; j + 1 < l[1].length; j++)
                    for (int i = 0, start = -1; i < l[0].length; i++)
                    {   // runs of inside cells along x become one block
                        // i runs one step past the last cell with in forced false, so a run that
                        // reaches the end is still closed; the small y and z offsets move the ray
                        // slightly off the exact cell-centre lines.
                        boolean in = i + 1 < l[0].length && inside(tris, (l[0][i] + l[0][i+1]) / 2,
                            (l[1][j] + l[1][j+1]) / 2 + 1e-7, (l[2][k] + l[2][k+1]) / 2 + 1.3e-7);
                        if (in && start < 0)
                            start = i;
                        else if (!in && start >= 0)
                        {
                            // The block reaches from the low line of the run's first cell to line
                            // i, which is the high line of the run's last cell.
                            frags.add(block(face, l[0][start], l[1][j], l[2][k], l[0][i], l[1][j+1], l[2][k+1]));
                            start = -1;
                        }
                    }
        if (frags.isEmpty() && props.thickenEnabled())
        {   // thinner than a cell: snapped to the nearest lines, at least one cell thick
            double[][] l = lineSets.get(0);
            double[] lo = new double[3], hi = new double[3];
            for (int a = 0; a < 3; a++)
            {
                // i1 is kept at least one line above i0, so the block is never flat; if that
                // passes the last line, the pair moves down to the last two lines.
                int i0 = nearest(l[a], min[a]), i1 = Math.max(nearest(l[a], max[a]), i0 + 1);
                if (i1 >= l[a].length) { i1 = l[a].length - 1; i0 = i1 - 1; }
                lo[a] = l[a][i0];
                hi[a] = l[a][i1];
            }
            frags.add(block(face, lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]));
        }
        return frags;
    }

    /** The grid lines of one axis from the last at or below lo to the first at or above hi */
    private static double[] lines(UnitDouble[] pos, double lo, double hi)
    {
        // Example: positions 0, 1, 2, 3 with lo 1.2 and hi 2.5 give i0 = 1 and i1 = 3, so 1, 2, 3
        // is returned; with lo 4, pos[i1] = 3 is at or below lo, so the result is empty.
        int i0 = 0, i1 = pos.length - 1;
        while (i0 + 1 < pos.length && pos[i0 + 1].getValue(Geometry.LU) <= lo) i0++;
        while (i1 > 0 && pos[i1 - 1].getValue(Geometry.LU) >= hi) i1--;
        if (pos[i0].getValue(Geometry.LU) >= hi || pos[i1].getValue(Geometry.LU) <= lo)
            return new double[0];
        double[] out = new double[i1 - i0 + 1];
        for (int i = i0; i <= i1; i++)
            out[i - i0] = pos[i].getValue(Geometry.LU);
        return out;
    }

    /**
     * Ties keep the lower index, because the comparison is strict.
     */
    private static int nearest(double[] lines, double v)
    {
        int best = 0;
        for (int i = 1; i < lines.length; i++)
            if (Math.abs(lines[i] - v) < Math.abs(lines[best] - v))
                best = i;
        return best;
    }

    private static Pair<IGeom,FaceProps[]> block(FaceProps[] face, double x0, double y0, double z0, double x1, double y1, double z1)
    {
        return new Pair<>(GeomUtil.newBox(new AABox(x0, y0, z0, x1, y1, z1)), face);
    }

    /** A point is inside a closed surface when a ray along +x crosses it an odd number of times */
    private static boolean inside(List<double[]> tris, double x, double y, double z)
    {
        boolean in = false;
        for (double[] t : tris)
        {
            // d is the determinant of two triangle edges projected onto the y-z plane; when it is
            // zero the triangle is parallel to the x ray or degenerate, and it is skipped.
            double d = (t[4] - t[1]) * (t[8] - t[2]) - (t[5] - t[2]) * (t[7] - t[1]);
            if (d == 0)
                continue;
            // u and v are the point's barycentric coordinates in that projection; the crossing
            // counts only if the hit lies on the triangle and its x is beyond the point's x.
            double u = ((y - t[1]) * (t[8] - t[2]) - (z - t[2]) * (t[7] - t[1])) / d;
            double v = ((t[4] - t[1]) * (z - t[2]) - (t[5] - t[2]) * (y - t[1])) / d;
            if (u >= 0 && v >= 0 && u + v <= 1 && t[0] + u * (t[3] - t[0]) + v * (t[6] - t[0]) > x)
                in = !in;
        }
        return in;
    }

    public IPrimProps generateDisplayProps(FaceProps props)
    {
        return FDSUtil.newObstFaceProps(props.color, props.surf, 0);
    }
}
