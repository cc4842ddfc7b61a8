// Stand-in for thunderheadeng.geometry.objs.GeomGroup (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Geometries taken together; primitives in child order. A shell if any child is. */
public class GeomGroup implements IGeom
{
    private static final long serialVersionUID = 1L;

    public final List<IGeom> children;

    public GeomGroup(Collection<? extends IGeom> children)
    {
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }

    @Override
    public int getNumPrims(int flags)
    {
        return children.stream().mapToInt(c -> c.getNumPrims(flags)).sum();
    }

    @Override
    public boolean isShell()
    {
        return children.isEmpty() || children.stream().anyMatch(IGeom::isShell);
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        return ti.isIdentity() ? this : new GeomGroup(children.stream().map(c -> c.transform(ti, options)).toList());
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        result.setEmpty();
        for (IGeom c : children)
            result.union(c.getBoundingBox(new AABox()));
        return result;
    }

    @Override
    public GeomGroup optimize(IPointOptimizer pool)
    {
        List<IGeom> opt = children.stream().map(c -> c.optimize(pool)).toList();
        for (int m = 0; m < opt.size(); m++)
            if (opt.get(m) != children.get(m))
                return new GeomGroup(opt);
        return this;
    }

    @Override
    public List<IFace> getFaces()
    {
        List<IFace> faces = new ArrayList<>();
        for (IGeom c : children)
            faces.addAll(c.getFaces());
        return faces;
    }
}
