// Plain stand-in for the 3D navigation tools (thunderheadeng.scene3d.navtools).
package thunderheadeng.scene3d.navtools;

import thunderheadeng.gui.tool.Tool;

public class CursorTool extends Tool {
    private final IToolFunction<CursorTool> d_func;

    public CursorTool(IToolFunction<CursorTool> func) { d_func = func; }

    public IToolFunction<CursorTool> getFunction() { return d_func; }
}
