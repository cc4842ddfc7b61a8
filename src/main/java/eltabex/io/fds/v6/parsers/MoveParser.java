/*
 * Turns each MOVE record into a transform and stores it by the record's ID, so other parsers can
 * look it up through getTransform. The transform comes either from the 12 values of T34 or from
 * the scale, rotation and offset keys. Translation is composed last in both cases.
 */
package eltabex.io.fds.v6.parsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;

/** Reads MOVE records: scaling and rotation about (X0,Y0,Z0), then translation (DX,DY,DZ); or a T34 matrix. */
public class MoveParser extends AFDSObjParser
{
    private final Map<String, ITransform> d_moves = new HashMap<>();

    public MoveParser(FDS6ParsingInfo info)
    {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> types)
    {
        types.add("MOVE");
    }

    /**
     * Reads an optional number; a null from the record means the key is absent, so the default is
     * used.
     */
    private static double num(FDSParseRecord rec, String name, double def)
    {
        Double v = rec.getDouble(name, false);
        return v == null ? def : v;
    }

    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
    {
        String id = rec.getString("ID");
        // A MOVE record without an ID cannot be looked up later, so it fails the record.
        if (id == null)
            throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s is missing in a MOVE record."), "ID"));
        Point3d x0 = new Point3d(num(rec, "X0", 0), num(rec, "Y0", 0), num(rec, "Z0", 0));
        ITransform xform;
        List<Double> t34 = rec.getList("T34", false);
        // T34 is used only with exactly 12 values; any other count falls back to the scale and
        // rotation keys.
        if (t34 != null && t34.size() == 12)
        {
            //Fortran order: T34(row,col), rows vary fastest; column 4 is the translation
            Matrix4d m = new Matrix4d();
            m.setIdentity();
            // Element (row, col) is taken from index col*3+row; for example, the X translation
            // (row 0, col 3) is t34[9]. The fourth row keeps the identity's 0,0,0,1.
            for (int col = 0; col < 4; col++)
                for (int row = 0; row < 3; row++)
                    m.setElement(row, col, t34.get(col * 3 + row));
            xform = TransformUtil.matrix(m);
        }
        else
        {
            // Each SCALEX/Y/Z falls back to SCALE, which itself falls back to 1; SCALE=2 with
            // SCALEZ=1 gives (2,2,1).
            double s = num(rec, "SCALE", 1);
            xform = TransformUtil.scale(num(rec, "SCALEX", s), num(rec, "SCALEY", s), num(rec, "SCALEZ", s), x0);
            double angle = num(rec, "ROTATION_ANGLE", 0);
            // A zero angle skips the rotation. AXIS is used only with 3 values and is otherwise
            // the Z axis.
            if (angle != 0)
            {
                List<Double> axis = rec.getList("AXIS", false);
                Vector3d ax = axis != null && axis.size() == 3 ? new Vector3d(axis.get(0), axis.get(1), axis.get(2)) : new Vector3d(0, 0, 1);
                xform = TransformUtil.compose(xform, TransformUtil.rotate(ax, Math.toRadians(angle), x0));
            }
        }
        xform = TransformUtil.compose(xform, TransformUtil.translate(num(rec, "DX", 0), num(rec, "DY", 0), num(rec, "DZ", 0)));
        // A later MOVE with the same ID replaces the earlier one.
        d_moves.put(id, xform);
        return true;
    }

    /** The transform of a MOVE record, or null if none has the ID. */
    public ITransform getTransform(String id)
    {
        return d_moves.get(id);
    }
}
