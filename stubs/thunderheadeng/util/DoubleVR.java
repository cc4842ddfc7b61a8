// Stand-in replacement for thunderheadeng.util.DoubleVR (the maker's utility library): called members only.
package thunderheadeng.util;

// A range of valid double values.
public final class DoubleVR {
    private final double d_min, d_max;
    private final boolean d_minIncl, d_maxIncl;

    public DoubleVR(double min, double max, boolean minInclusive, boolean maxInclusive) {
        d_min = min;
        d_max = max;
        d_minIncl = minInclusive;
        d_maxIncl = maxInclusive;
    }

    public static DoubleVR above(double min, boolean inclusive) {
        return new DoubleVR(min, Double.POSITIVE_INFINITY, inclusive, true);
    }

    public static DoubleVR between(double min, double max, boolean minInclusive, boolean maxInclusive) {
        return new DoubleVR(min, max, minInclusive, maxInclusive);
    }

    public boolean contains(double v) {
        return (d_minIncl ? v >= d_min : v > d_min) && (d_maxIncl ? v <= d_max : v < d_max);
    }

    @Override
    public String toString() {
        String lo = (d_minIncl ? "at least " : "greater than ") + Global.format(d_min);
        String hi = (d_maxIncl ? "at most " : "less than ") + Global.format(d_max);
        return d_max == Double.POSITIVE_INFINITY ? lo : lo + " and " + hi;
    }
}
