/*
 * Stores one gas species and its properties, type code and the primitive FDS parameters of its
 * SPEC record. Every setter changes a field and sends a change event only when the new value
 * differs from the old one.
 */
package eltabex.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

/** A gas species. Types: 0 plain, 4 the reaction's default fuel, 5 lumped (AIR, PRODUCTS). */
public class ExSpec extends NamedPyroObject {

    static final long serialVersionUID = 1L;

    private int d_type;
    /**
     * Starts at zero in grams per mole.
     */
    private UnitDouble d_molWt = new UnitDouble(0.0, SI.GRAM.divide(SI.MOLE));
    private String d_chemFormula = "";
    private double d_massFrac0 = 0.0;
    private boolean d_background = false;
    private boolean d_forceWrite = false;
    /**
     * Keeps insertion order, so parameters stay in the order they were put in.
     */
    private Map<String, Object> d_primParams = new LinkedHashMap<String, Object>();
    private String d_customFDSProps = "";

    public ExSpec(String name, int type) {
        super(name);
        d_type = type;
    }

    /**
     * Copies the other species' values but not its parent, so the copy belongs to no model until
     * it is added to one.
     */
    public ExSpec(ExSpec o) {
        super(o.getName());
        d_type = o.d_type;
        // The molecular weight object is shared with the original, not copied.
        d_molWt = o.d_molWt;
        d_chemFormula = o.d_chemFormula;
        d_massFrac0 = o.d_massFrac0;
        d_background = o.d_background;
        d_forceWrite = o.d_forceWrite;
        // The parameter map is copied, so later puts on either map do not affect the other, but
        // the values inside are shared.
        d_primParams = new LinkedHashMap<String, Object>(o.d_primParams);
        d_customFDSProps = o.d_customFDSProps;
        // The copy has no parent yet, so setting enabled here sends no event to any model.
        setEnabled(o.isEnabled());
    }

    public int getType() { return d_type; }
    public void setType(int type) { if (d_type != type) { d_type = type; changedEvt(); } }

    public UnitDouble getMolecularWeight() { return d_molWt; }
    public void setMolecularWeight(UnitDouble mw) {
        // A null weight is ignored, and so is a weight equal to the current one; in both cases no
        // event is sent.
        if (mw == null || mw.equals(d_molWt))
            return;
        d_molWt = mw;
        changedEvt();
    }

    public String getChemFormula() { return d_chemFormula; }
    public void setChemFormula(String f) {
        // Null is stored as an empty string, so the field is never null and the equals check in
        // equals cannot fail on null.
        f = f == null ? "" : f;
        if (!f.equals(d_chemFormula)) { d_chemFormula = f; changedEvt(); }
    }

    public double getMassFrac0() { return d_massFrac0; }
    public void setMassFrac0(double f) { if (f != d_massFrac0) { d_massFrac0 = f; changedEvt(); } }

    public boolean isBackgroundSpec() { return d_background; }
    public void setIsBackgroundSpec(boolean b) { if (b != d_background) { d_background = b; changedEvt(); } }

    public boolean isForceWrite() { return d_forceWrite; }
    public void setForceWrite(boolean b) { if (b != d_forceWrite) { d_forceWrite = b; changedEvt(); } }

    /** Primitive FDS parameters of the SPEC record by FDS name (e.g. "DIFFUSIVITY"). */
    public Map<String, Object> getPrimParams() { return d_primParams; }
    public void setPrimParams(Map<String, Object> p) {
        // Always sends an event, even when the map is unchanged. Edits made on the map from
        // getPrimParams send no event.
        d_primParams = new LinkedHashMap<String, Object>(p);
        changedEvt();
    }

    /** Custom FDS text appended to the SPEC record. */
    public String getCustomFDSProps() { return d_customFDSProps; }
    public void setCustomFDSProps(String p) {
        p = p == null ? "" : p;
        if (!p.equals(d_customFDSProps)) { d_customFDSProps = p; changedEvt(); }
    }

    @Override public boolean equals(Object o) {
        if (o == this)
            return true;
        // The base equals requires the exact same class, name and enabled state.
        if (!(o instanceof ExSpec) || !super.equals(o))
            return false;
        ExSpec s = (ExSpec)o;
        // hashCode stays the base one, based on the name only. That still agrees with this equals,
        // because equal species always have equal names.
        return d_type == s.d_type && d_molWt.equals(s.d_molWt) && d_chemFormula.equals(s.d_chemFormula)
                && d_massFrac0 == s.d_massFrac0 && d_background == s.d_background && d_forceWrite == s.d_forceWrite
                && d_primParams.equals(s.d_primParams) && d_customFDSProps.equals(s.d_customFDSProps);
    }
}
