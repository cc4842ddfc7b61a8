/*
 * Holds the settings of the model's combustion reaction: the fuel species and its C/H/O/N counts,
 * the energy release, yields and, for complex stoichiometry, a map from species to coefficients.
 * Every setter fires changedEvt after it stores its value. The fuel and stoichiometry species are
 * reported as required dependencies, and taskReplaceDep swaps a replaced species in both places as
 * an undoable task. Equality is identity, so two reactions with equal settings are still distinct.
 */
package eltabex.domain.reaction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.variant.Variant;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/** The model's combustion reaction (FDS REAC record). */
public class Reaction extends NamedPyroObject {

    static final long serialVersionUID = 1L;

    /**
     * Each kind carries a fixed label string in id.
     */
    public static enum ReacType {
        SIMPLE("Simple Chemistry"), COMPLEX("Complex Stoichiometry");
        public final String id;
        ReacType(String id) { this.id = id; }
    }

    /** How the energy release is given: per unit mass of oxygen or as heat of combustion. */
    public static enum EnergyRelease { EPUMO2, HEAT_OF_COMBUSTION }

    private String d_fyi = "";
    private ReacType d_reacType = ReacType.SIMPLE;
    private ExSpec d_fuel;
    private double d_c = 3.0, d_h = 8.0, d_o = 0.0, d_n = 0.0; // propane by default
    private boolean d_suppression = true;
    private UnitDouble d_critFlameTemp = SIUS.newud(1327.0, 1);
    /**
     * The Variant fields start as DEFAULT, and their setters go through Variant.of, so passing
     * null sets them back to DEFAULT.
     */
    private Variant d_autoIgnitionTemp = Variant.DEFAULT;
    private UnitDouble d_epumo2 = SIUS.newud(13100.0, 48);
    private Variant d_heatOfCombustion = Variant.DEFAULT;
    private EnergyRelease d_energyType = EnergyRelease.EPUMO2;
    private boolean d_ideal = false;
    private Variant d_radFrac = Variant.DEFAULT;
    private double d_coYield = 0.0, d_sootYield = 0.0, d_hcnYield = 0.0, d_sootHFraction = 0.1;
    /**
     * Insertion order is kept, and both the getter and the setter copy, so callers never hold this
     * map itself.
     */
    private Map<ExSpec, Double> d_complexStoich = new LinkedHashMap<ExSpec, Double>();
    private boolean d_forceWrite = false;
    private String d_customFDSProps = "";

    public Reaction(String name) {
        super(name);
    }

    public String getFYI() { return d_fyi; }
    /**
     * null is stored as an empty string, so getFYI never returns null.
     */
    public void setFYI(String fyi) { d_fyi = fyi == null ? "" : fyi; changedEvt(); }

    public ReacType getReacType() { return d_reacType; }
    public void setReacType(ReacType t) { d_reacType = t; changedEvt(); }

    /** The fuel species; unset: the model's default fuel (not added to it), null outside a model. */
    public ExSpec getFuel() {
        PyroMod m = getDomain();
        // d_fuel stays null in the default case, so the default fuel is looked up again on each
        // call from the model's current species.
        return d_fuel != null || m == null ? d_fuel : ExSpecList.getDefaultFuel(m.getExSpecList(), m.getNames(ExSpec.class), false);
    }
    public void setFuel(ExSpec fuel) { d_fuel = fuel; changedEvt(); }

    public double getC() { return d_c; }
    public double getH() { return d_h; }
    public double getO() { return d_o; }
    public double getN() { return d_n; }
    public void setC(double v) { d_c = v; changedEvt(); }
    public void setH(double v) { d_h = v; changedEvt(); }
    public void setO(double v) { d_o = v; changedEvt(); }
    public void setN(double v) { d_n = v; changedEvt(); }
    /**
     * Sets all four counts with one change event instead of four.
     */
    public void setFuelComp(double c, double h, double o, double n) {
        d_c = c; d_h = h; d_o = o; d_n = n;
        changedEvt();
    }

    public boolean allowSuppression() { return d_suppression; }
    public void setSuppression(boolean b) { d_suppression = b; changedEvt(); }

    public UnitDouble getCritFlameTemp() { return d_critFlameTemp; }
    public void setCritFlameTemp(UnitDouble t) { d_critFlameTemp = t; changedEvt(); }

    public Variant getAutoIgnitionTemp() { return d_autoIgnitionTemp; }
    public void setAutoIgnitionTemp(UnitDouble t) { d_autoIgnitionTemp = Variant.of(t); changedEvt(); }

    public UnitDouble getEpumo2() { return d_epumo2; }
    public void setEpumo2(UnitDouble e) { d_epumo2 = e; changedEvt(); }

    public Variant getHeatOfCombustion() { return d_heatOfCombustion; }
    public void setHeatOfCombustion(UnitDouble hoc) { d_heatOfCombustion = Variant.of(hoc); changedEvt(); }

    public EnergyRelease getEnergyType() { return d_energyType; }
    public void setEnergyType(EnergyRelease e) { d_energyType = e; changedEvt(); }

    public boolean isIdeal() { return d_ideal; }
    public void setIdeal(boolean b) { d_ideal = b; changedEvt(); }

    /** DEFAULT, or CONSTANT holding a unitless UnitDouble. */
    public Variant getRadiativeFraction() { return d_radFrac; }
    public void setRadiativeFraction(UnitDouble f) { d_radFrac = Variant.of(f); changedEvt(); }

    public double getCOYield() { return d_coYield; }
    public void setCOYield(double v) { d_coYield = v; changedEvt(); }
    public double getSootYield() { return d_sootYield; }
    public void setSootYield(double v) { d_sootYield = v; changedEvt(); }
    public double getHCNYield() { return d_hcnYield; }
    public void setHCNYield(double v) { d_hcnYield = v; changedEvt(); }
    public double getSootHFraction() { return d_sootHFraction; }
    public void setSootHFraction(double v) { d_sootHFraction = v; changedEvt(); }

    /** Stoichiometric coefficients of the complex reaction: negative for reactants. */
    public Map<ExSpec, Double> getComplexStoichiometry() { return new LinkedHashMap<ExSpec, Double>(d_complexStoich); }
    public void setComplexStoichiometry(Map<ExSpec, Double> m) {
        d_complexStoich = new LinkedHashMap<ExSpec, Double>(m);
        changedEvt();
    }

    public boolean isForceWrite() { return d_forceWrite; }
    public void setForceWrite(boolean b) { d_forceWrite = b; changedEvt(); }

    public String getCustomFDSProps() { return d_customFDSProps; }
    public void setCustomFDSProps(String p) { d_customFDSProps = p == null ? "" : p; changedEvt(); }

    @Override public void takeDepSnapshot(DepList deps) {
        // The raw field is used, not getFuel(), so an unset fuel is passed as null rather than as
        // the model's default fuel.
        deps.add(DLink.REQUIRED, d_fuel);
        deps.add(DLink.REQUIRED, d_complexStoich.keySet());
    }

    @Override public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
        super.removeInvalidReplacements(old, objs);
        // After the base class has filtered the candidates, implicit species are removed as well;
        // a null candidate is kept.
        objs.removeIf(o -> o != null && ExSpecList.isImplicitSpecies(o.getName()));
    }

    /** The replacement takes the old species' place as fuel and in the stoichiometry. */
    @Override public Task taskReplaceDep(IPyroObject old, IPyroObject rep) {
        return new AUndoableTask() {
            private ExSpec d_f;
            private Map<ExSpec, Double> d_nu;
            @Override public void run() {
                // The old fuel and the old map object are saved for undo; setComplexStoichiometry
                // installs a fresh copy, so the saved map is not altered.
                d_f = d_fuel;
                d_nu = d_complexStoich;
                Map<ExSpec, Double> m = new LinkedHashMap<ExSpec, Double>();
                // merge with Double::sum adds the coefficients when the replacement is already
                // present; for example, {A: -1, B: 2} with A replaced by B becomes {B: 1}.
                d_nu.forEach((k, v) -> m.merge(k == old ? (ExSpec) rep : k, v, Double::sum));
                setFuel(d_f == old ? (ExSpec) rep : d_f);
                setComplexStoichiometry(m);
            }
            @Override public void undo() { setFuel(d_f); setComplexStoichiometry(d_nu); }
        };
    }

    @Override public boolean equals(Object o) { return o == this; }
    @Override public int hashCode() { return System.identityHashCode(this); }
}
