// Plain stand-in for the 3D navigation tools (thunderheadeng.scene3d.navtools).
package thunderheadeng.scene3d.navtools;

public interface IToolFunction<T> {
}
