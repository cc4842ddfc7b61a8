// Stand-in for thunderheadeng.scene3d.geom.IDisplayableGeomSrc (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

/** An object that can be drawn. */
public interface IDisplayableGeomSrc
{
    boolean isVisible();
}
