package nl.ixvodex.util;

import com.sun.jna.Pointer;

/**
 * Helpers for passing JNA pointers to native code.
 */
public final class JnaUtils {
    private JnaUtils() {
    }

    /**
     * The native addresses of the pointers; a null pointer gives 0.
     */
    public static long[] pointerArrayToLong(Pointer[] pointers) {
        final long[] res = new long[pointers.length];
        for (int i = 0; i < pointers.length; i++)
            res[i] = Pointer.nativeValue(pointers[i]);
        return res;
    }
}
