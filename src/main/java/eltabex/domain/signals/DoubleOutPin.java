/*
 * An output pin carrying a numeric value, tagged with the unit type id given at construction.
 */
package eltabex.domain.signals;

public class DoubleOutPin extends AOutPin implements IDoubleOutPin {
    static final long serialVersionUID = 1;

    private final int d_unitType;

    public DoubleOutPin(ISignalSource owner, String name, int unitType) {
        super(owner, name);
        d_unitType = unitType;
    }

    @Override public int getUnitType() { return d_unitType; }
}
