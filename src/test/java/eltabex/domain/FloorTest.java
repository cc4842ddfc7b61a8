/*
 * Checks that floors intersect only when their vertical extents overlap, not when one's slab
 * bottom meets the other's ceiling, with the same answer in either call order.
 */
package eltabex.domain;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import eltabex.geom.Geometry;

import thunderheadeng.units.UnitDouble;

public class FloorTest {
    private static Floor floor(double elev) {
        return new Floor("F", new UnitDouble(elev, Geometry.LU), new UnitDouble(0.2, Geometry.LU),
            new UnitDouble(2.8, Geometry.LU), null, Color.BLUE);
    }

    @Test public void overlappingFloorsIntersectTouchingOnesDoNot() {
        Floor ground = floor(0);
        assertFalse(ground.intersects(floor(3)));  // slab bottom 2.8 = ceiling
        assertFalse(floor(3).intersects(ground));
        // At 2.9 the slab bottom is 2.7, 0.1 below the ground floor's 2.8 ceiling, so the ranges
        // overlap.
        assertTrue(ground.intersects(floor(2.9)));
        assertTrue(floor(2.9).intersects(ground));
    }
}
