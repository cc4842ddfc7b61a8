/*
 * Marks an ISnapper as a grid snapper; it adds no methods of its own.
 */
package eltabex.mv.snappers;

public interface IGridSnapper extends ISnapper {
}
