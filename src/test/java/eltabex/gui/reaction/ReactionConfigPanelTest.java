/*
 * Tests the reaction panel's round trip. The panel is initialised from the model's reaction, its
 * private value fields are edited by reflection, the data is validated and then committed back to
 * the reaction. The cases cover simple-chemistry values and yield limits, a default heat of
 * combustion, the sorted complex stoichiometry table with its signs, and a species renamed after
 * being used.
 */
package eltabex.gui.reaction;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.variant.Variant;
import eltabex.unitsystem.SIUS;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.table.guiTable;

public class ReactionConfigPanelTest {
    private final PyroMod d_mod = new EltaBex(new PyroMod()).getMediator();
    private final Reaction d_reac = d_mod.getReaction();
    private final ReactionConfigPanel d_pnl = new ReactionConfigPanel();

    /**
     * Uses getDeclaredField, so only fields declared on the object's exact runtime class are
     * found; an inherited field throws NoSuchFieldException.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Two reflective steps: first the named sub-panel field of the panel under test, then the
     * named value field inside it, which is set as if the user had typed the value.
     */
    @SuppressWarnings("unchecked")
    private void set(String panel, String field, double v) throws Exception {
        ((ValueField<Double>) get(get(d_pnl, panel), field)).setValue(v);
    }

    @Test public void editedReactionIsCommitted() throws Exception {
        d_pnl.init(d_reac);
        set("d_fuelPanel", "d_carbon", 4);
        set("d_fuelPanel", "d_hydrogen", 10);
        set("d_byproductsPanel", "d_co", 0.1);
        set("d_byproductsPanel", "d_soot", 0.05);
        // The first flag is true here and false in the later check, so both settings are
        // exercised.
        assertTrue(d_pnl.validateData(true, false));
        d_pnl.commit(d_reac);
        assertEquals(4, d_reac.getC(), 0);
        assertEquals(10, d_reac.getH(), 0);
        assertEquals(0.1, d_reac.getCOYield(), 0);
        assertEquals(0.05, d_reac.getSootYield(), 0);
        assertSame(d_mod.getExSpecList().getDefaultFuel(), d_reac.getFuel()); // simple chemistry adds REAC_FUEL
        set("d_byproductsPanel", "d_co", 0.6);
        set("d_byproductsPanel", "d_soot", 0.5);
        // The same fields that accepted 0.1 and 0.05 now fail validation with 0.6 and 0.5, with no
        // commit in between.
        assertFalse(d_pnl.validateData(false, false));
    }

    @Test public void defaultHeatOfCombustionIsNotOverwrittenByTheLastLoaded() {
        d_reac.setHeatOfCombustion(SIUS.newud(5e4, 48));
        d_pnl.init(d_reac);
        // The second init sees no heat of combustion. The committed result must be the default
        // variant and not the 5e4 loaded first, so init must reset the field rather than keep the
        // earlier value.
        d_reac.setHeatOfCombustion(null);
        d_pnl.init(d_reac);
        d_pnl.commit(d_reac);
        assertEquals(Variant.DEFAULT, d_reac.getHeatOfCombustion());
    }

    @Test public void complexTableIsSortedAndKeepsReactantSigns() throws Exception {
        ExSpecList specs = d_mod.getExSpecList();
        Map<ExSpec, Double> nu = new LinkedHashMap<>();
        nu.put(specs.get("OXYGEN"), -2.0);
        nu.put(specs.get("CARBON DIOXIDE"), 1.0);
        d_reac.setReacType(Reaction.ReacType.COMPLEX);
        // Oxygen is inserted before carbon dioxide, so a table that kept insertion order would
        // fail the sort check below.
        d_reac.setComplexStoichiometry(nu);
        d_pnl.init(d_reac);
        guiTable t = (guiTable) get(get(d_pnl, "d_complexReacPanel"), "d_chemTable");
        // Each name must be strictly less than the next, so a duplicate species name would also
        // fail.
        for (int r = 1; r < t.getRowCount(); r++)
            assertTrue(((ExSpec) t.getValueAt(r - 1, 0)).getName().compareTo(((ExSpec) t.getValueAt(r, 0)).getName()) < 0);
        // The reaction's map is cleared before the commit, so the equality below can only hold if
        // the table supplies both entries, including oxygen's negative coefficient.
        d_reac.setComplexStoichiometry(new LinkedHashMap<>());
        d_pnl.commit(d_reac);
        assertEquals(nu, d_reac.getComplexStoichiometry());
    }

    @Test public void renamedSpeciesKeepsItsCoefficient() {
        ExSpec s = new ExSpec("MY_GAS", 0);
        d_mod.getExSpecList().add(s);
        d_reac.setReacType(Reaction.ReacType.COMPLEX);
        d_reac.setComplexStoichiometry(Map.of(s, -2.0));
        // The name changes after the map is set; the coefficient is expected to follow the same
        // species object through init and commit.
        s.setName("RENAMED");
        d_pnl.init(d_reac);
        d_pnl.commit(d_reac);
        assertEquals(Map.of(s, -2.0), d_reac.getComplexStoichiometry());
    }
}
