package eltabex.treeview;

/** The entry point for each class of model objects; every class uses the default one. */
public class TVEntryPoints {

    private static final TVEntryPoint s_default = new TVEntryPoint();

    public static TVEntryPoint ep(Object o) {
        return s_default;
    }
}
