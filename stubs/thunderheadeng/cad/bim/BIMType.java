// Stand-in for thunderheadeng.cad.bim.BIMType (the maker's CAD library): called members only.
package thunderheadeng.cad.bim;

/** Building element type of an imported object. */
public enum BIMType
{
    UNKNOWN
}
