/*
 * Reads application settings by key with three sources in order. A system property with the key's
 * name comes first, then the user's stored preference for this package, then a built-in default.
 * Missing keys and failures of the preference store fall through to the next source.
 */
package eltabex;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Settings: a system property of the key's name wins, then the user's stored preference, then the default.
 */
public final class PyroPrefs {
    private PyroPrefs() {}

    public static final String FDS_LOCATION = "eltabex.fds";
    public static final String MPIEXEC_LOCATION = "eltabex.mpiexec";
    public static final String CLOUD_URL = "eltabex.cloud.url";
    public static final String AUTOSAVE_ON_RUN_FDS = "eltabex.autosaveOnRunFds";
    public static final String PREF_MPI_PROC_COUNT = "eltabex.mpiProcCount";

    /**
     * Used when neither a system property nor a stored preference exists. The process-count
     * default is empty, which GridProcessUtil.getProcCountForString turns into one process per
     * grid.
     */
    private static final Map<String, String> s_defaults = new HashMap<>();
    static {
        s_defaults.put(FDS_LOCATION, "fds");
        s_defaults.put(MPIEXEC_LOCATION, "mpiexec");
        s_defaults.put(CLOUD_URL, "https://cloud.cfdfeaservice.it");
        s_defaults.put(AUTOSAVE_ON_RUN_FDS, "false");
        s_defaults.put(PREF_MPI_PROC_COUNT, "");
    }

    /**
     * Returns null when the preference store cannot be opened, and getString then skips to the
     * defaults.
     */
    private static Preferences prefs() {
        try {
            return Preferences.userNodeForPackage(PyroPrefs.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getString(String key) {
        // Checked first, so a system property given at launch overrides the user's stored value.
        String v = System.getProperty(key);
        if (v != null)
            return v;
        Preferences p = prefs();
        try {
            // A failed read counts as having no stored value.
            v = p == null ? null : p.get(key, null);
        } catch (RuntimeException e) {
            v = null;
        }
        // A key with no default, and no property or preference, gives an empty string, never null.
        return v != null ? v : s_defaults.getOrDefault(key, "");
    }

    /**
     * True only for "true" in any letter case, after trimming; any other text, including the empty
     * string, gives false.
     */
    public static boolean getBoolean(String key) { return Boolean.parseBoolean(getString(key).trim()); }

    public static String getFDSLocation() { return getString(FDS_LOCATION); }

    public static String getMpiexecLocation() { return getString(MPIEXEC_LOCATION); }

    public static String getCloudUrl() { return getString(CLOUD_URL); }
}
