package eltabex.domain.devices;

/** Bits of a device's alarm: trip direction, initial state, latch. 0 is: trips going up, initially off, latches. */
public final class TripFlags {
    public static final int TRIP_DOWN = 1;
    public static final int INITIALLY_ON = 2;
    public static final int NO_LATCH = 4;

    public static boolean tripsDown(int flags) { return (flags & TRIP_DOWN) != 0; }
    public static boolean initiallyOn(int flags) { return (flags & INITIALLY_ON) != 0; }
    public static boolean latches(int flags) { return (flags & NO_LATCH) == 0; }

    public static int of(boolean tripDown, boolean initiallyOn, boolean latch) {
        return (tripDown ? TRIP_DOWN : 0) | (initiallyOn ? INITIALLY_ON : 0) | (latch ? 0 : NO_LATCH);
    }
}
