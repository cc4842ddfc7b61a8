package eltabex.mv.snappers;

/** Snaps to the lines of the snap grid, everywhere */

public class SnapToGrid implements IGridSnapper {
}
