package eltabex.mv.snappers;

import thunderheadeng.scene3d.picking.IPickable;

/** A point or line the cursor snaps to */

public interface ISnapper extends IPickable {
}
