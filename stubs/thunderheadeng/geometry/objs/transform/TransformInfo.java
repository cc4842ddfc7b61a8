// Stand-in for thunderheadeng.geometry.objs.transform.TransformInfo (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;

/** An affine transform as a 4x4 matrix (points are column vectors). */
public class TransformInfo implements ITransform
{
    private static final long serialVersionUID = 1L;

    private final Matrix4d d_matrix;
    private final boolean d_identity;

    public TransformInfo(Matrix4d m)
    {
        d_matrix = new Matrix4d(m);
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        d_identity = id.equals(m);
    }

    @Override
    public TransformInfo getInfo()
    {
        return this;
    }

    public boolean isIdentity()
    {
        return d_identity;
    }

    public Matrix4d getMatrix()
    {
        return new Matrix4d(d_matrix);
    }

    /** Whether the transform mirrors (faces must be re-wound). */
    public boolean isMirror()
    {
        return d_matrix.determinant() < 0;
    }

    /** {@code p} moved by this transform (a new point). */
    public Point3d transform(Point3d p)
    {
        Point3d r = new Point3d(p);
        d_matrix.transform(r);
        return r;
    }

    /** Direction {@code v} moved by this transform, no translation (a new vector). */
    public Vector3d transform(Vector3d v)
    {
        Vector3d r = new Vector3d(v);
        d_matrix.transform(r);
        return r;
    }

    /** This transform, then {@code after}. */
    public TransformInfo then(TransformInfo after)
    {
        Matrix4d m = after.getMatrix();
        m.mul(d_matrix);
        return new TransformInfo(m);
    }

    /** Bounds of {@code geom} moved by this transform, stored into and returned as {@code result}. */
    public AABox getBounds(IGeom geom, AABox result)
    {
        return (d_identity ? geom : geom.transform(this, 0)).getBoundingBox(result);
    }
}
