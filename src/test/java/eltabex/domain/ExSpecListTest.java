/*
 * Checks the species list of a fresh model built through the application mediator: the default
 * fuel is created once and keeps its alias, the choice of which species are written explicitly,
 * undoable background-species changes, parsing of the free-form parameter field, and how deleting
 * a fuel rewires the reaction. Each test gets its own model and species list from the field
 * initialisers.
 */
package eltabex.domain;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.actions.Actions;
import eltabex.gui.species.SpeciesDlg;

import thunderheadeng.gui.ValueField;

public class ExSpecListTest {
    /**
     * d_specs comes from this same model, so tasks run through d_mod's task manager act on the
     * list the assertions read.
     */
    private final PyroMod d_mod = new EltaBex(new PyroMod()).getMediator();
    private final ExSpecList d_specs = d_mod.getExSpecList();

    @Test public void defaultFuelIsCreatedOnceAndFoundUnderItsAlias() {
        ExSpec fuel = ExSpecList.getDefaultFuel(true);
        assertSame(fuel, ExSpecList.getDefaultFuel(true));
        // The second getDefaultFuel call must not add a duplicate: exactly one species of type 4
        // is in the list.
        assertEquals(1, d_specs.flatten(ExSpec.class, s -> s.getType() == 4).size());
        // Renaming the fuel does not break lookup: it stays reachable under the alias REAC_FUEL
        // through both get and find.
        fuel.setName("MY_FUEL");
        assertSame(fuel, d_specs.get("REAC_FUEL"));
        assertSame(fuel, d_specs.find("REAC_FUEL", ExSpec.class, true));
    }

    @Test public void shouldRenderExplicitUnderSimpleAndComplexChemistry() {
        ExSpec air = d_specs.get("AIR"), n2 = d_specs.get("NITROGEN"), user = new ExSpec("MY_GAS", 0);
        // AIR and NITROGEN stay implicit when only the first flag is set, NITROGEN also with no
        // flag, while a user species is written in both tested settings; with the second flag set
        // all three are explicit.
        assertFalse(ExSpecList.shouldRenderExplicit(air, true, false, false));
        assertTrue(ExSpecList.shouldRenderExplicit(air, false, true, false));
        assertFalse(ExSpecList.shouldRenderExplicit(n2, true, false, false));
        assertFalse(ExSpecList.shouldRenderExplicit(n2, false, false, false));
        assertTrue(ExSpecList.shouldRenderExplicit(n2, false, true, false));
        assertTrue(ExSpecList.shouldRenderExplicit(user, true, false, false));
        assertTrue(ExSpecList.shouldRenderExplicit(user, false, true, false));
        // Changing AIR's initial mass fraction makes it count as user-defined, so it is now
        // written even under the first flag.
        air.setMassFrac0(0.5); // no longer the predefined AIR
        assertTrue(ExSpecList.shouldRenderExplicit(air, true, false, false));
    }

    @Test public void backgroundSpeciesChangeIsUndone() {
        ExSpec n2 = d_specs.get("NITROGEN"), o2 = d_specs.get("OXYGEN");
        // Set directly rather than as a task, so the undo below can only go back to NITROGEN.
        d_specs.setBackgroundSpecies(n2);
        d_mod.getTaskManager().exec(d_specs.taskSetBackgroundSpecies(o2), "bg");
        assertSame(o2, d_specs.getBackgroundSpecies());
        // The old background species loses its flag, so it is not marked alongside the new one.
        assertFalse(n2.isBackgroundSpec());
        d_mod.getTaskManager().undo();
        assertSame(n2, d_specs.getBackgroundSpecies());
        assertFalse(o2.isBackgroundSpec());
    }

    @Test public void badParameterIsRefused() {
        // The field parses comma-separated KEY=value pairs; a number becomes a Double and other
        // text stays a String with its inner space kept.
        ValueField<Map<String, Object>> f = SpeciesDlg.paramsFld();
        f.setText("EPSILONKLJ=1.2.3");
        // 1.2.3 is not a number, so validation fails and no value is taken.
        assertFalse(f.validateData(false, false));
        f.setText("EPSILONKLJ=1.5, X=a b");
        assertEquals(Map.of("EPSILONKLJ", 1.5, "X", "a b"), f.getValue());
    }

    @Test public void deletedFuelIsReplacedEverywhereAndUndone() {
        // Both are user species; the reaction refers to fuel as its fuel and as the only key of
        // its stoichiometry.
        ExSpec fuel = new ExSpec("MY_FUEL", 0), gas = new ExSpec("MY_GAS", 0);
        d_specs.add(fuel);
        d_specs.add(gas);
        Reaction r = d_mod.getReaction();
        r.setFuel(fuel);
        r.setComplexStoichiometry(Map.of(fuel, -1.0));
        d_mod.getTaskManager().exec(Actions.getDeleteTask(d_mod, List.of(fuel)), "Delete");
        // After the delete, gas takes fuel's place in both the fuel slot and the stoichiometry
        // key, keeping the coefficient -1.0.
        assertFalse(d_specs.contains(fuel));
        assertSame(gas, r.getFuel());
        assertEquals(Map.of(gas, -1.0), r.getComplexStoichiometry());
        // One undo restores list membership and both reaction references.
        d_mod.getTaskManager().undo();
        assertTrue(d_specs.contains(fuel));
        assertSame(fuel, r.getFuel());
        assertEquals(Map.of(fuel, -1.0), r.getComplexStoichiometry());
    }
}
