/*
 * An integer output pin whose name is always Intl.intl("count").
 */
package eltabex.domain.signals;

import eltabex.Intl;

public class IntegerOutPin extends AOutPin implements IIntegerOutPin {
    static final long serialVersionUID = 1;

    public IntegerOutPin(ISignalSource owner) { super(owner, Intl.intl("count")); }
}
