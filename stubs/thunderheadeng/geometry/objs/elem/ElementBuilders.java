// Stand-in for thunderheadeng.geometry.objs.elem.ElementBuilders (the maker's library): called members only.
package thunderheadeng.geometry.objs.elem;

public class ElementBuilders
{
    public static ElementBuilder<Boolean> crease()
    {
        return new ElementBuilder<>(Elements.CREASE.getDefault());
    }
}
