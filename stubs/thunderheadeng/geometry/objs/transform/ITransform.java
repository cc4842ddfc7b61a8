// Stand-in for thunderheadeng.geometry.objs.transform.ITransform (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs.transform;

import java.io.Serializable;

/** A placement of geometry; {@link #getInfo()} gives its matrix. */
public interface ITransform extends Serializable
{
    TransformInfo getInfo();
}
