// Stand-in for thunderheadeng.geometry.objs.IPointOptimizer (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** Pool that shares equal points between geometries. */
@FunctionalInterface
public interface IPointOptimizer
{
    Point3d optimize(Point3d p);
}
