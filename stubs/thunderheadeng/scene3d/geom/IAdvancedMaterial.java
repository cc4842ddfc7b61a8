// Stand-in for thunderheadeng.scene3d.geom.IAdvancedMaterial (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

/** A named material whose attributes can be edited. */
public interface IAdvancedMaterial
{
    IMatAttrs getAttributes();

    void setAttributes(IMatAttrs attrs);
}
