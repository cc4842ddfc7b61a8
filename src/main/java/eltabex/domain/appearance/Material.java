package eltabex.domain.appearance;

import java.io.File;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.scene3d.geom.IAdvancedMaterial;
import thunderheadeng.scene3d.geom.IMatAttrs;

/** An appearance: named display attributes (colour, texture, opacity) of surfaces and objects. */
public class Material extends NamedPyroObject implements IAdvancedMaterial {
    static final long serialVersionUID = 1L;

    private IMatAttrs d_attrs;
    // the global database file holding this appearance; null while it is only in the model
    private File d_dbFile;

    public Material(String name, IMatAttrs attrs) {
        super(name);
        d_attrs = attrs;
    }

    @Override
    public IMatAttrs getAttributes() {
        return d_attrs;
    }

    @Override
    public void setAttributes(IMatAttrs attrs) {
        d_attrs = attrs;
        changedEvt();
    }

    public File getDBFile() { return d_dbFile; }

    void setDBFile(File f) { d_dbFile = f; }
}
