package eltabex.domain;

import java.io.Serializable;

/** The last FDS run started from the model: how, and into which input file (null: the default one). */
public class FDSRun implements Serializable {

    static final long serialVersionUID = 1L;

    public static enum Mode { SINGLE, PARALLEL, CLUSTER, CLOUD }

    public final Mode mode;
    public final String fdsFilepath;

    public FDSRun(Mode mode, String fdsFilepath) {
        this.mode = mode;
        this.fdsFilepath = fdsFilepath;
    }
}
