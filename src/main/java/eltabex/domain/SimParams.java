/*
 * Holds a model's simulation settings as a serializable tree: the end time directly, plus three
 * nested groups for OpenMP, MISC and RADI records. The nested objects are created with the parent
 * and are final, so callers change them through the references the getters return rather than
 * replacing them. Only the resume flag is transient, so it is not saved with the model.
 */
package eltabex.domain;

import java.io.Serializable;

import thunderheadeng.util.DoubleVR;

/** Simulation settings: time, MISC, OpenMP and radiation. */
public class SimParams implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * End time in seconds; a new model runs for 1 s.
     */
    private double d_endTime = 1.0; // s
    /**
     * Each group is built once here and never replaced, so a reference from a getter stays valid
     * for the life of these settings.
     */
    private final OpenMp d_openMp = new OpenMp();
    private final Misc d_misc = new Misc();
    private final RadiationTransport d_radiation = new RadiationTransport();

    public double getEndTime() { return d_endTime; }
    public void setEndTime(double t) { d_endTime = t; }

    public OpenMp getOpenMp() { return d_openMp; }
    public Misc getMisc() { return d_misc; }

    /** OpenMP settings of a run: each value is passed only when its flag is set. */
    public static class OpenMp implements Serializable {
        static final long serialVersionUID = 1L;

        /**
         * Defaults are 1 thread, 1 MPI thread and a 200M stack, with every flag off.
         */
        private boolean d_numThreadsFlag = false;
        private int d_numThreads = 1;
        private boolean d_numThreadsMPIFlag = false;
        private int d_numThreadsMPI = 1;
        private boolean d_stacksizeFlag = false;
        private String d_stacksize = "200M";

        public boolean getOmpNumThreadsFlag() { return d_numThreadsFlag; }
        public int getOmpNumThreads() { return d_numThreads; }
        public boolean getOmpNumThreadsMPIFlag() { return d_numThreadsMPIFlag; }
        public int getOmpNumThreadsMPI() { return d_numThreadsMPI; }
        public boolean getOmpStacksizeFlag() { return d_stacksizeFlag; }
        public String getOmpStacksize() { return d_stacksize; }
    }

    /** MISC record settings. */
    public static class Misc implements Serializable {
        static final long serialVersionUID = 1L;

        /**
         * Being transient, it reads back as false after deserialization, because field
         * initializers do not run then.
         */
        private transient boolean d_resume = false; // one run's, not the model's

        /** Resume (FDS RESTART) from the last run's restart files. */
        public boolean isResume() { return d_resume; }
        public void setResume(boolean b) { d_resume = b; }
    }

    /** RADI record settings. */
    public static class RadiationTransport implements Serializable {
        static final long serialVersionUID = 1L;

        /**
         * Range of 0 to 1 for the radiative fraction, built with both bound flags of
         * DoubleVR.between set to true.
         */
        public static final DoubleVR RADIATIVE_FRACTION_RANGE = DoubleVR.between(0.0, 1.0, true, true);

        /**
         * Radiation transport is on unless turned off.
         */
        private boolean d_enabled = true;

        public boolean isEnabled() { return d_enabled; }
        public void setEnabled(boolean b) { d_enabled = b; }
    }
}
