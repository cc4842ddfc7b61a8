// Stand-in for thunderheadeng.geometry.nmt.Face (the maker's library): called members only.
package thunderheadeng.geometry.nmt;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Plane3d;

/** A planar face of a model: its loops (outer first), its group ids, and the group ids of each edge
 *  (one entry per loop vertex, loops in order, for the edge starting at that vertex). */
public class Face
{
    public final Plane3d plane;
    public final Point3d[][] loops;
    public final int[] groups;
    public final int[][] edgeGroups;

    public Face(Plane3d plane, Point3d[][] loops, int[] groups, int[][] edgeGroups)
    {
        this.plane = plane;
        this.loops = loops;
        this.groups = groups;
        this.edgeGroups = edgeGroups;
    }
}
