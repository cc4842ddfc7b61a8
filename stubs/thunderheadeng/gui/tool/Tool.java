// Plain stand-in for the maker's view tools (thunderheadeng.gui.tool): a tool of a 3D view.
package thunderheadeng.gui.tool;

public abstract class Tool {
}
