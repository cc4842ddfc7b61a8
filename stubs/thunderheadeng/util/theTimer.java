// Stand-in replacement for thunderheadeng.util.theTimer (the maker's utility library): called members only.
package thunderheadeng.util;

// Measures elapsed time from its creation.
public class theTimer {
    private final long d_start = System.nanoTime();

    // seconds since creation
    public double curr() { return (System.nanoTime() - d_start) * 1e-9; }
}
