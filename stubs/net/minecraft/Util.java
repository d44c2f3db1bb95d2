// Stand-in for Minecraft's Util: here only the game's millisecond clock.
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {

    /** Where the milliseconds come from; the host may replace it to move time forward. */
    public static LongSupplier timeSource = () -> System.nanoTime() / 1_000_000;

    public static long getMillis() {
        return timeSource.getAsLong();
    }
}
