/*
 * Checks the appearance button's states: one material, multiple and modified. setMaterial and
 * setMultiple do not notify observers, while repeated setModified(true) notifies once.
 */
package eltabex.gui.appearance;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import eltabex.domain.appearance.Material;

public class MaterialBtnTest {
    @Test public void setMultipleAndModifiedNotifyingObservers() {
        MaterialBtn btn = new MaterialBtn(true);
        Material brick = new Material("brick", null);
        List<Object> seen = new ArrayList<>();
        btn.addObserver((src, arg) -> seen.add(src), false);

        btn.setMaterial(brick);
        assertSame(brick, btn.getMaterial());
        assertEquals("brick", btn.getToolTipText());
        btn.setMultiple();
        assertTrue(btn.isMultiple());
        assertNull(btn.getMaterial());
        assertEquals("<multiple>", btn.getText());
        assertTrue(seen.isEmpty());

        btn.setModified(true);
        btn.setModified(true);
        // Two calls to setModified(true) give one notification, with the button as source.
        assertEquals(List.of(btn), seen);
        btn.setMaterial(brick); // a new value is unmodified
        assertFalse(btn.isMultiple() || btn.isModified());
        // With a material set and neither flag on, the text is empty; the name shows in the
        // tooltip instead.
        assertEquals("", btn.getText());
    }
}
