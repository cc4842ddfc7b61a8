// Stand-in for thunderheadeng.geometry.nmt.Model (the maker's library): called members only.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;

/** A set of planar faces (a solid when closed). */
public class Model
{
    private final List<Face> d_faces = new ArrayList<>();

    /** Adds a face; {@code edgeGroups} holds one id array per loop vertex. */
    public void addPolygonFace(Plane3d plane, Point3d[][] loops, int[] groups, List<int[]> edgeGroups)
    {
        Point3d[][] copy = new Point3d[loops.length][];
        for (int m = 0; m < loops.length; m++)
        {
            copy[m] = new Point3d[loops[m].length];
            for (int n = 0; n < loops[m].length; n++)
                copy[m][n] = new Point3d(loops[m][n]);
        }
        d_faces.add(new Face(plane, copy, groups.clone(), edgeGroups.toArray(new int[0][])));
    }

    public List<Face> getFaces()
    {
        return d_faces;
    }

    public AABox getBoundingBox()
    {
        AABox box = new AABox();
        for (Face f : d_faces)
            for (Point3d p : f.loops[0])
                box.add(p);
        return box;
    }
}
