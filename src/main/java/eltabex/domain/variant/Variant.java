package eltabex.domain.variant;

import java.io.Serializable;
import java.util.Objects;

/** A setting that is either left at its default or set to a constant value. */
public class Variant implements Serializable {

    static final long serialVersionUID = 1L;

    public static enum Type { DEFAULT, CONSTANT }

    public static final Variant DEFAULT = new Variant(Type.DEFAULT, null);

    private final Type d_type;
    public final Object val;

    public Variant(Type type, Object val) {
        d_type = type;
        this.val = val;
    }

    /** DEFAULT for null, else CONSTANT holding val. */
    public static Variant of(Object val) {
        return val == null ? DEFAULT : new Variant(Type.CONSTANT, val);
    }

    public Type getType() { return d_type; }

    @Override public boolean equals(Object o) {
        return o instanceof Variant && ((Variant)o).d_type == d_type && Objects.equals(((Variant)o).val, val);
    }

    @Override public int hashCode() { return Objects.hash(d_type, val); }

    @Override public String toString() { return d_type == Type.DEFAULT ? "default" : String.valueOf(val); }
}
