package eltabex.geom;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

public final class Geometry {
    private Geometry() {}

    // the length unit of model coordinates
    public static final Unit<?> LU = SI.METER;
}
