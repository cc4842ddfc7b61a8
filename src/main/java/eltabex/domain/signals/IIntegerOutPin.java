/*
 * Marks output pins that carry an integer count; it adds nothing to IOutPin.
 */
package eltabex.domain.signals;

public interface IIntegerOutPin extends IOutPin {
}
