package nl.ixvodex.util;

/**
 * Hands out single-bit flag values one after the other: 1, 2, 4, 8, ... Used to declare flag
 * constants without writing the values by hand. Throws when the type has no bit left.
 */
public final class Bits {
    private int next = 0;

    public synchronized short nextShort() {
        if (next >= 16) throw new IllegalStateException("no more bits for a short");
        return (short) (1 << next++);
    }

    public synchronized int nextInt() {
        if (next >= 32) throw new IllegalStateException("no more bits for an int");
        return 1 << next++;
    }

    public synchronized long nextLong() {
        if (next >= 64) throw new IllegalStateException("no more bits for a long");
        return 1L << next++;
    }
}
