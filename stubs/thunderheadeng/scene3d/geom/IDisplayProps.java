// Stand-in for thunderheadeng.scene3d.geom.IDisplayProps (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

/** Options a view passes when asking an object for its display geometry. */
public interface IDisplayProps
{
}
