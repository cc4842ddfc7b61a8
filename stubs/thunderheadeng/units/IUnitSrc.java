// Stand-in replacement for thunderheadeng.units.IUnitSrc (the maker's units library): supplies the current unit of a kind.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

public interface IUnitSrc {
    Unit<?> getUnit();
}
