package eltabex.mv.snappers;

/** Snaps to the origin, everywhere */

public class OriginSnapper implements ISnapper {
}
