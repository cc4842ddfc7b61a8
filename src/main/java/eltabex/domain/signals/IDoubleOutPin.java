package eltabex.domain.signals;

public interface IDoubleOutPin extends IOutPin {
    /** The unit type id of the value. */
    int getUnitType();
}
