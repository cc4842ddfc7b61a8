/*
 * Keeps the species of a simulation model in a composite and ties it to a fixed catalog of
 * predefined species that is built once into PREDEFINED. Static helpers classify a name as
 * predefined, implicit (air, products or one of their lumped components) or RadCal-supported. The
 * static shouldRenderExplicit decides whether a species must be written out or can be left
 * implicit. Instance methods add the implicit species, find or create the reaction fuel, and track
 * the background species. An alias list lets lookups of a deleted fuel name resolve to the current
 * fuel.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.Task;

public class ExSpecList extends Composite<ExSpec>{

    static final long serialVersionUID = 1L;

    // Types of predefined species
    public static enum Predefined {
        AIR                    ("AIR",                    0.0,      3.711,  78.6, "air",      false),
        PRODUCTS               ("PRODUCTS",               0.0,      0.0,    0.0, "products", false),
        ACETONE                ("ACETONE",                58.07914, 4.6,    560.2,  "C3H6O",    true),
        ACETYLENE              ("ACETYLENE",              26.03728, 4.033,  231.8,  "C2H2",     false),
        ACROLEIN               ("ACROLEIN",               56.06326, 4.549,  576.7,  "C3H4O",    true),
        ARGON                  ("ARGON",                  39.948,   3.42,   124.0,  "Ar",       true),
        BENZENE                ("BENZENE",                78.11184, 5.349,  412.3,  "C6H6",     true),
        BUTANE                 ("BUTANE",                 58.1222,  4.687,  531.4,  "C4H10",    true),
        CARBON                 ("CARBON",                 12.0107,  2.84,   74.8,   "C",        false),
        CARBON_DIOXIDE         ("CARBON DIOXIDE",         44.0095,  3.941,  195.2,  "CO2",      false),
        CARBON_MONOXIDE        ("CARBON MONOXIDE",        28.0101,  3.69,   91.7,   "CO",       true),
        DODECANE               ("DODECANE",               170.33484,4.701,  205.78, "C12H26",   true),
        ETHANE                 ("ETHANE",                 30.06904, 4.443,  215.7,  "C2H6",     true),
        ETHANOL                ("ETHANOL",                46.06844, 4.53,   362.6,  "C2H5OH",   true),
        ETHYLENE               ("ETHYLENE",               28.05316, 4.163,  224.7,  "C2H4",     true),
        FORMALDEHYDE           ("FORMALDEHYDE",           30.02598, 3.626,  481.8,  "CH2O",     true),
        HELIUM                 ("HELIUM",                 4.002602, 2.551,  10.22,  "He",       true),
        HYDROGEN               ("HYDROGEN",               2.01588,  2.827,  59.7,   "H2",       true),
        HYDROGEN_A             ("HYDROGEN ATOM",          1.00794,  2.31,   123.6,  "H",        false),
        HYDROGEN_BROMIDE       ("HYDROGEN BROMIDE",       80.91194, 3.353,  449.0,  "HBr",      true),
        HYDROGEN_CHLORIDE      ("HYDROGEN CHLORIDE",      36.46094, 3.339,  344.7,  "HCl",      true),
        HYDROGEN_CYANIDE       ("HYDROGEN CYANIDE",       27.02534, 3.63,   569.1,  "HCN",      true),
        HYDROGEN_FLOURIDE      ("HYDROGEN FLOURIDE",      20.006343,3.148,  330.0,  "HF",       true),
        HYDROGEN_PEROXIDE      ("HYDROGEN PEROXIDE",      34.01468, 3.02,   106.5,  "H2O2",     true),
        HYDROPEROXY_RADICAL    ("HYDROPEROXY RADICAL",    33.00674, 3.02,   106.5,  "HO2",      false),
        HYDROXYL_RADICAL       ("HYDROXYL RADICAL",       17.00734, 2.66,   92.1,   "OH",       false),
        ISOPROPANOL            ("ISOPROPANOL",            60.09502, 4.549,  576.7,  "C3H7OH",   true),
        METHANE                ("METHANE",                16.04246, 3.758,  148.6,  "CH4",      true),
        METHANOL               ("METHANOL",               32.04186, 3.626,  481.8,  "CH3OH",    true),
        N_DECANE               ("N-DECANE",               142.28168,5.233,  226.46, "C10H22",   false),
        N_HEPTANE              ("N-HEPTANE",              100.20194,4.701,  205.75, "C7H16",    true),
        N_HEXANE               ("N-HEXANE",               86.17536, 4.524,  199.41, "C6H14",    true),
        N_OCTANE               ("N-OCTANE",               114.22852,4.892,  231.16, "C8H18",    true),
        NITRIC_OXIDE           ("NITRIC OXIDE",           30.0061,  3.492,  116.7,  "NO",       true),
        NITROGEN               ("NITROGEN",               28.0134,  3.798,  71.4,   "N2",       true),
        NITROGEN_A             ("NITROGEN ATOM",          14.0067,  2.66,   92.1,   "N",        false),
        NITROGEN_DIOXIDE       ("NITROGEN DIOXIDE",       46.055,   3.992,  204.88, "NO2",      true),
        NITROUS_OXIDE          ("NITROUS OXIDE",          44.0128,  3.828,  232.4,  "N2O",      true),
        OXYGEN                 ("OXYGEN",                 31.9988,  3.467,  106.7,  "O2",       true),
        OXYGEN_A               ("OXYGEN ATOM",            15.9994,  2.66,   92.1,   "O",        false),
        PROPANE                ("PROPANE",                44.09562, 5.118,  237.1,  "C3H8",     true),
        PROPYLENE              ("PROPYLENE",              42.07974, 4.678,  298.9,  "C3H6",     true),
        SOOT                   ("SOOT",                   10.91042, 3.798,  71.4,   "C0.9H0.1",   false),
        SULFUR_DIOXIDE         ("SULFUR DIOXIDE",         64.0638,  4.112,  335.4,  "SO2",      true),
        SULFUR_HEXAFLUORIDE    ("SULFUR HEXAFLUORIDE",    146.055419,5.128, 146.0,  "SF6",      false),
        TOLUENE                ("TOLUENE",                92.13842, 5.698,  480.0,  "C6H5CH3",  true),
        WATER_VAPOR            ("WATER VAPOR",            18.01528, 2.641,  809.1,  "H2O",      true),
        XENON                  ("XENON",                  131.293,  4.047,  231.0,  "Xe",       true);

        /**
         * Each constant owns one shared ExSpec. The same object is the value stored in PREDEFINED,
         * so it is shared by every ExSpecList.
         */
        public final ExSpec spec;
        /**
         * Only molWt, formula and the id are read here. The molecular weight is stored in grams
         * per mole. AIR and PRODUCTS get no weight or formula, only type code 5, which later
         * steers them into their own branch of shouldRenderExplicit.
         */
        Predefined(String id, double molWt, double sigma, double ek, String formula, boolean isLiquid){
            this.spec = new ExSpec(id, 0);
            if(    !id.equals("AIR")
                && !id.equals("PRODUCTS")) {
                spec.setMolecularWeight(new UnitDouble(molWt,SI.GRAM.divide(SI.MOLE)));
                spec.setChemFormula(formula);
            }
            else {spec.setType(5);}
        }
        public String getName() {return this.spec.getName();}
    }

    /**
     * Keys are the spec names, such as "CARBON DIOXIDE" with a space, not the enum constant names.
     */
    public static final Map<String, ExSpec> PREDEFINED;

    static {
        // LinkedHashMap keeps enum declaration order, so AIR and PRODUCTS come first when
        // iterating, for example in getAllNamedSpecs.
        PREDEFINED = new LinkedHashMap<String, ExSpec>();
        for (Predefined predef : Predefined.values()) {
            PREDEFINED.put(predef.spec.getName(), predef.spec);
        }
    }

    public static final String RC_CARBON_DIOXIDE = "CARBON DIOXIDE";
    public static final String RC_CARBON_MONOXIDE = "CARBON MONOXIDE";
    public static final String RC_ETHANE = "ETHANE";
    public static final String RC_ETHYLENE = "ETHYLENE";
    /**
     * "MMA" has no Predefined constant, so isRadCalSpecies("MMA") is true while
     * isPredefinedSpecies("MMA") is false.
     */
    public static final String RC_MMA = "MMA";
    public static final String RC_METHANE = "METHANE";
    public static final String RC_METHANOL = "METHANOL";
    public static final String RC_N_HEPTANE = "N-HEPTANE";
    public static final String RC_PROPANE = "PROPANE";
    public static final String RC_PROPYLENE = "PROPYLENE";
    public static final String RC_SOOT = "SOOT";
    public static final String RC_TOLUENE = "TOLUENE";
    public static final String RC_WATER_VAPOR = "WATER VAPOR";

    // These surrogate species have supported absorption coefficients for RadCal
    public static final String[] RADCAL_SPECS = {
                    RC_CARBON_DIOXIDE,
                    RC_CARBON_MONOXIDE,
                    RC_ETHANE,
                    RC_ETHYLENE,
                    RC_MMA,
                    RC_METHANE,
                    RC_METHANOL,
                    RC_N_HEPTANE,
                    RC_PROPANE,
                    RC_PROPYLENE,
                    RC_SOOT,
                    RC_TOLUENE,
                    RC_WATER_VAPOR
    };

    // air composition
    public static final List<String> LUMPED_AIR_COMPS = new ArrayList<String>();
    static {
        // Uses the predefined spec names, so these lists match the keys of PREDEFINED and can be
        // passed straight to getPredefinedSpecies.
        LUMPED_AIR_COMPS.add(Predefined.NITROGEN.getName());
        LUMPED_AIR_COMPS.add(Predefined.OXYGEN.getName());
        LUMPED_AIR_COMPS.add(Predefined.CARBON_DIOXIDE.getName());
        LUMPED_AIR_COMPS.add(Predefined.WATER_VAPOR.getName());
    }

    // products composition
    public static final List<String> LUMPED_PRODUCT_COMPS  = new ArrayList<String>();
    static {
        LUMPED_PRODUCT_COMPS.add(Predefined.CARBON_DIOXIDE.getName());
        LUMPED_PRODUCT_COMPS.add(Predefined.WATER_VAPOR.getName());
        LUMPED_PRODUCT_COMPS.add(Predefined.CARBON_MONOXIDE.getName());
        LUMPED_PRODUCT_COMPS.add(Predefined.SOOT.getName());
        LUMPED_PRODUCT_COMPS.add(Predefined.NITROGEN.getName());
        LUMPED_PRODUCT_COMPS.add(Predefined.HYDROGEN_CYANIDE.getName());
    }

    /**
     * The default list name comes from the Intl lookup of "Species".
     */
    public ExSpecList() {
        this(Intl.intl("Species"));
    }

    public ExSpecList(String name) {
        super(name,ExSpec.class);
    }

    /**
     * Gets the names of predefined species that are not used in the domain
     * @return the  names of the predefined species
     */
    public List<String> getPredefinedSpeciesNamesFree() {

        // Start with the predefined species
        List<String> names = new ArrayList<String>(PREDEFINED.keySet());

        // Remove species in domain
        for (ExSpec es : flatten()) {
            // Matching is by exact name. A domain species named "METHANE" hides the predefined
            // METHANE even if its properties differ.
            String name = es.getName();
            if(names.contains(name))
                names.remove(name);
        }

        // Sort the names
        Collections.sort(names);

        // The result is a new alphabetically sorted list, independent of the map's key set.
        return names;
    }

    public static boolean isPredefinedSpecies(String id) {
        return PREDEFINED.containsKey(id);
    }

    /**
     * A name match alone is not enough. Molecular weight, initial mass fraction, primitive
     * parameters and custom props must all equal those of the catalog entry, so an edited copy of
     * a predefined species returns false.
     */
    public static boolean equalsPredefinedSpecies(ExSpec spec) {
        if(!isPredefinedSpecies(spec.getName()))
            return false;

        ExSpec predefSpec = getPredefinedSpecies(spec.getName());
        return   spec.getMolecularWeight().equals(predefSpec.getMolecularWeight())
              && spec.getMassFrac0() == predefSpec.getMassFrac0()
              && spec.getPrimParams().equals(predefSpec.getPrimParams())
              && spec.getCustomFDSProps().equals(predefSpec.getCustomFDSProps());
    }

    /**
     * True for "AIR", "PRODUCTS" and every lumped component. "NITROGEN" and "CARBON DIOXIDE"
     * appear in both lumped lists.
     */
    public static boolean isImplicitSpecies(String id) {
        return    id.equals(ExSpecList.Predefined.AIR.getName())
                || id.equals(ExSpecList.Predefined.PRODUCTS.getName())
                || LUMPED_AIR_COMPS.contains(id)
                || LUMPED_PRODUCT_COMPS.contains(id);
    }

    /**
     * The assert is checked only when assertions are enabled. Without them an unknown id returns
     * null from the map.
     */
    public static ExSpec getPredefinedSpecies(String id) {
        assert(isPredefinedSpecies(id));
        return PREDEFINED.get(id);
    }

    public static String[] getRadCalSurrogates() {
        return RADCAL_SPECS;
    }

    public static boolean isRadCalSpecies(String id) {
        for (String spec : RADCAL_SPECS) {
            if (id.equals(spec))
                return true;
        }
        return false;
    }

    /**
     * Domain species come first, then every catalog entry not already present according to
     * ExSpec.equals. A domain copy that equals a catalog entry keeps that entry from being
     * appended a second time.
     */
    public List<ExSpec> getAllNamedSpecs() {
        List<ExSpec> specs = new ArrayList<ExSpec>(flatten());
        for (ExSpec predefSpec : PREDEFINED.values()) {
            if (!specs.contains(predefSpec)) {
                specs.add(predefSpec);
            }
        }
        return specs;
    }

    public ExSpec getDefaultFuel() {
        // Returns the first species with type code 4 in flatten order, or null if there is none.
        for (ExSpec spec : flatten()) {
            if (spec.getType() == 4) {
                return spec;
            }
        }
        return null;
    }

    /**
     * Reads the list and name generator from the running application's mediator, so it works only
     * once the app is set up.
     */
    public static ExSpec getDefaultFuel(boolean addToDomain) {
        PyroMod pyMod = EltaBex.getApp().getMediator();
        return ExSpecList.getDefaultFuel(
                pyMod.getExSpecList(),
                pyMod.getNames(ExSpec.class),
                addToDomain);
    }

    /**
     * If a type-4 species exists it is returned, and addToDomain has no effect. Otherwise a new
     * one is built from "REAC_FUEL", made unique by the name generator. When addToDomain is false,
     * every call builds a fresh, detached spec that is not remembered.
     */
    public static ExSpec getDefaultFuel(
            ExSpecList specList,
            NameGenerator ng,
            boolean addToDomain)
    {
        if (specList.getDefaultFuel() != null)
            return specList.getDefaultFuel();

        String fuelName = "REAC_FUEL";
        fuelName = ng.generateValidName(fuelName);
        ExSpec reacFuel = new ExSpec(fuelName,4);

        if(addToDomain) {
            specList.add(reacFuel);
            // Registering the generated name as an alias lets get and find still resolve it later,
            // even after that species is deleted.
            specList.setReacDefaultAlias(fuelName);
        }

        return reacFuel;
    }

    /**
     * Names under which the implicit reactive species may still be referred to after it is deleted.
     */
    private Collection<String> d_reacDefAlias = new ArrayList<String>();
    /**
     * Aliases are only ever appended, never removed, and duplicates are kept.
     */
    public void setReacDefaultAlias(String alias) {d_reacDefAlias.add(alias);}
    public boolean isReacDefaultAlias(String alias) {return d_reacDefAlias.contains(alias);}

    /**
     * When a name misses, it falls back to the default fuel only if the name is a registered
     * alias. This path adds a newly created fuel to the list and registers its name as another
     * alias.
     */
    public ExSpec get(String name) {
        ExSpec spec = super.get(name);
        if (spec == null && isReacDefaultAlias(name))
            spec = getDefaultFuel(true);
        return spec;
    }

    public void addDefaults() {
        addImplicitSpecs();
    }

    /**
     * Only strictly positive initial mass fractions count. Zero and negative values are left out.
     */
    public Collection<ExSpec> getInitialFractions() {
        List<ExSpec> initSpecs = new ArrayList<ExSpec>();
        for (ExSpec spec : flatten()) {
            if (spec.getMassFrac0() > 0.0) {
                initSpecs.add(spec);
            }
        }
        return initSpecs;
    }

    public void addImplicitSpecs() {
        addAirSpecs();
        addProductSpecs();
    }

    public void addAirSpecs() {
        // Each entry is added as a new ExSpec built from the catalog entry, not as the shared
        // static object held in PREDEFINED.
        addDefault(new ExSpec(getPredefinedSpecies(Predefined.AIR.getName())));
        for (String specName : LUMPED_AIR_COMPS) {
            addDefault(new ExSpec(getPredefinedSpecies(specName)));
        }
    }

    public void addProductSpecs() {
        addDefault(new ExSpec(getPredefinedSpecies(Predefined.PRODUCTS.getName())));
        for (String specName : LUMPED_PRODUCT_COMPS) {
            addDefault(new ExSpec(getPredefinedSpecies(specName)));
        }
    }

    /**
     * Decision order: a forced write always wins. Unless requiredExplicit is set, lumped air
     * components are skipped when there is no reaction at all, and unchanged lumped air or product
     * components are skipped under a simple reaction. Then AIR is skipped when unchanged and
     * complexReac is false, and PRODUCTS is skipped when unchanged and simpleReac is true. Any
     * other type-5 species, and everything else, is written. Example: an unchanged NITROGEN with
     * simpleReac true and requiredExplicit false returns false at the second check.
     */
    public static boolean shouldRenderExplicit(ExSpec spec, boolean simpleReac, boolean complexReac, boolean requiredExplicit) {
        if (spec.isForceWrite())
            return true;
        if (!requiredExplicit) {
            // With no reaction, a lumped air component is skipped even if its properties were
            // edited, because equalsPredefinedSpecies is not consulted here.
            if (   !simpleReac
                && !complexReac
                && LUMPED_AIR_COMPS.contains(spec.getName()))
            {
                return false;
            }
            if (   simpleReac
                && (   LUMPED_AIR_COMPS.contains(spec.getName())
                    || LUMPED_PRODUCT_COMPS.contains(spec.getName())
                ) && equalsPredefinedSpecies(spec))
            {
                return false;
            }
        }
        // Only AIR and PRODUCTS are given type 5 in the enum constructor. An AIR that fails its
        // condition, or was edited, falls through to the final return true.
        if(   spec.getType() == 5) {
            if (spec.getName().equals(Predefined.AIR.getName())
                && !complexReac)
            {
                if(equalsPredefinedSpecies(spec))
                    return false;
            }
            else if (spec.getName().equals(Predefined.PRODUCTS.getName())
                && simpleReac)
            {
                if(equalsPredefinedSpecies(spec))
                    return false;
            }
            else {
                return true;
            }
        }
        return true;
    }

    /**
     * Unlike get, this alias fallback passes false, so it returns a detached fuel without changing
     * the list. It applies only when the requested type is ExSpec or one of its supertypes.
     */
    public <T extends IPyroObject> T find(String name, Class<T> type, boolean deep) {
        T spec = super.find(name,type,deep);
        if (spec == null && type.isAssignableFrom(ExSpec.class) && isReacDefaultAlias(name))
            spec = (T)getDefaultFuel(false); // don't add to domain automatically
        return spec;
    }

    /**
     * The previous background species is captured when the task is created, not when it runs. Undo
     * restores that captured one, so the task should run right after it is built. Pausing updates
     * around both flag changes makes listeners see a single change.
     */
    public Task taskSetBackgroundSpecies(ExSpec spec) {
        final ExSpec background = getBackgroundSpecies();
        return new AUndoableTask() {
            @Override public void undo() {
                ExSpecList.this.pauseUpdates();
                if(spec!=null) {
                    spec.setIsBackgroundSpec(false);
                }
                if(background!=null) {
                    background.setIsBackgroundSpec(true);
                }
                ExSpecList.this.resumeUpdates();
            }
            @Override public void run() {
                ExSpecList.this.pauseUpdates();
                if(background!=null) {
                    background.setIsBackgroundSpec(false);
                }
                if(spec!=null) {
                    spec.setIsBackgroundSpec(true);
                }
                ExSpecList.this.resumeUpdates();
            }
        };
    }

    /**
     * Returns null if no species specified as the background species.
     * @return The current background species
     */
    public ExSpec getBackgroundSpecies() {
        // When several species carry the flag, the first in flatten order is returned.
        for (ExSpec spec : flatten()) {
            if(spec.isBackgroundSpec())
                return spec;
        }
        return null;
    }

    /**
     * Only the species returned by getBackgroundSpecies is cleared, so a single flagged species is
     * kept only if at most one was flagged before. Passing null just clears the current one.
     */
    public void setBackgroundSpecies(ExSpec spec) {
        ExSpec background = getBackgroundSpecies();
        if(background!=null)
            background.setIsBackgroundSpec(false);
        if(spec!=null)
            spec.setIsBackgroundSpec(true);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // The alias list is set to hold "REAC_FUEL" before defaultReadObject. A stream that stores
        // the field replaces this list, and one without it keeps it.
        if(d_reacDefAlias==null) {
            d_reacDefAlias = new ArrayList<String>();
            d_reacDefAlias.add("REAC_FUEL"); // added "REAC_FUEL" as default alias for old files
        }

        if (in instanceof EltaBexObjectInputStream) {
            // Streams written with a version below 141 get the implicit air and product species
            // added during loading.
            if (((EltaBexObjectInputStream)in).getVersion() < 141) {
                addDefaults();
            }
        }

        in.defaultReadObject();
    }

}
