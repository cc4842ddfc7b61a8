/*
 * Checks UnitDouble conversion between offset units (Celsius, Kelvin) and scaled units (gram and
 * kilogram per mole), and that equality, hash codes and ordering compare values across units.
 */
package thunderheadeng.units;

import static org.junit.Assert.*;

import org.jscience.physics.units.SI;
import org.junit.Test;

public class UnitDoubleTest {
    @Test public void celsiusConvertsToKelvinWithItsOffset() {
        UnitDouble t = new UnitDouble(20, SI.CELSIUS);
        assertEquals(293.15, t.getValue(SI.KELVIN), 1e-9);
        assertEquals(-273.15, new UnitDouble(0, SI.KELVIN).getValue(SI.CELSIUS), 1e-9);
        // The sum is 30 °C, not the 303.15 °C that adding 293.15 K and 283.15 K would give.
        assertEquals(30, t.add(new UnitDouble(10, SI.CELSIUS)).getValue(SI.CELSIUS), 1e-9);
    }

    @Test public void gramPerMoleIsAThousandthOfKilogramPerMole() {
        UnitDouble mw = new UnitDouble(28.0, SI.GRAM.divide(SI.MOLE));
        assertEquals(0.028, mw.getValue(SI.KILOGRAM.divide(SI.MOLE)), 1e-12);
        // The raw value stays in the unit it was given in.
        assertEquals(28.0, mw.getValueNoUnit(), 0);
    }

    @Test public void valuesCompareAcrossUnits() {
        UnitDouble c = new UnitDouble(20, SI.CELSIUS), k = new UnitDouble(293.15, SI.KELVIN);
        assertEquals(c, k);
        assertEquals(c.hashCode(), k.hashCode());
        assertEquals(0, c.compareTo(k));
        assertTrue(new UnitDouble(21, SI.CELSIUS).compareTo(k) > 0);
        assertNotEquals(new UnitDouble(1, SI.METER), new UnitDouble(1, SI.SECOND));
    }
}
