// Stand-in replacement for thunderheadeng.units.UnitPoint3D (the maker's units library): a point with a length unit.
package thunderheadeng.units;

import java.io.Serializable;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

public final class UnitPoint3D implements Serializable {
    private static final long serialVersionUID = 1;

    private final Point3d d_p;
    private final Unit<?> d_unit;

    public UnitPoint3D(double x, double y, double z, Unit<?> unit) {
        d_p = new Point3d(x, y, z);
        d_unit = unit;
    }

    public UnitPoint3D(Point3d p, Unit<?> unit) { this(p.x, p.y, p.z, unit); }

    public Unit<?> getUnit() { return d_unit; }

    public Point3d getValue(Unit<?> unit) {
        return new Point3d(d_unit.convert(d_p.x, unit), d_unit.convert(d_p.y, unit), d_unit.convert(d_p.z, unit));
    }

    // coordinates in SI base units (metres)
    public double x() { return d_unit.toSI(d_p.x); }

    public double y() { return d_unit.toSI(d_p.y); }

    public double z() { return d_unit.toSI(d_p.z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnitPoint3D && d_unit.isCompatible(((UnitPoint3D) o).d_unit)
            && x() == ((UnitPoint3D) o).x() && y() == ((UnitPoint3D) o).y() && z() == ((UnitPoint3D) o).z();
    }

    @Override
    public int hashCode() { return Double.hashCode(x() + 0.0) * 31 * 31 + Double.hashCode(y() + 0.0) * 31 + Double.hashCode(z() + 0.0); }

    @Override
    public String toString() { return "(" + d_p.x + ", " + d_p.y + ", " + d_p.z + ") " + d_unit.getSymbol(); }
}
