// Plain stand-in for the 3D navigation tools (thunderheadeng.scene3d.navtools).
package thunderheadeng.scene3d.navtools;

public class MultiFunc implements IToolFunction<CursorTool> {
    private IToolFunction<CursorTool> d_active;

    public MultiFunc(IToolFunction<CursorTool> active) { d_active = active; }

    public IToolFunction<CursorTool> getActiveFunc(CursorTool tool) { return d_active; }
}
