/*
 * Wraps native heap memory behind one API: on Windows calls go to the process heap through
 * Kernel32Lib, and on Linux to malloc, realloc and free through LibcLib. Float arrays can be
 * copied into and out of native blocks. The static block fixes the platform once, and on any other
 * OS class initialisation fails, so no method can be reached there. A block from heapAlloc or
 * heapReAlloc is released with heapFree through the same platform path.
 */
package nl.ixvodex.lib.pcraster;

import com.sun.jna.Pointer;

import nl.ixvodex.util.Kernel32Lib;
import nl.ixvodex.util.LibcLib;
import nl.ixvodex.util.SystemUtils;

/**
 * Native heap allocation and float array copying for Windows and Linux.
 *
 */
public final class HeapMemLib {

    /**
     * Both flags are set once in the static block, and at most one of the two is true.
     */
    private static boolean isWindows = false;
    private static boolean isLinux = false;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    static {
        if (SystemUtils.IS_MS_WINDOWS) {
            isWindows = true;
        } else if (SystemUtils.IS_LINUX) {
            isLinux = true;
        } else {
            // Throwing here makes class initialisation fail, so every later use of the class on
            // such a system fails too.
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    private HeapMemLib() {
    }

    /**
     * Only the Windows path uses this; the Linux branches go to libc directly and never call it.
     */
    private static Pointer getProcessHeap() {
        if (isWindows) {
            return Kernel32Lib.GetProcessHeap();
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    public static Pointer heapAlloc(int numberOfBytes) {
        if (isWindows) {
            // Neither branch zeroes the block: with flags 0 and with malloc, the content of the
            // new memory is undefined.
            return Kernel32Lib.HeapAlloc(getProcessHeap(), 0, numberOfBytes);
        } else if (isLinux) {
            return LibcLib.malloc(numberOfBytes);
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    /**
     * On both paths the block may move, so the returned pointer must be used from then on instead
     * of the old one.
     */
    public static Pointer heapReAlloc(Pointer pointer, int newSize) {
        if (isWindows) {
            return Kernel32Lib.HeapReAlloc(getProcessHeap(), 0, pointer, newSize);
        } else if (isLinux) {
            return LibcLib.realloc(pointer, newSize);
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    /**
     * The byte count is four bytes per float, so 250 floats copy 1000 bytes; the target block must
     * hold at least that many bytes, and an empty array copies nothing.
     */
    public static int copyMemoryPut(Pointer writetothis, float[] values) {
        if (isWindows) {
            return Kernel32Lib.RtlMoveMemoryFromFloatArray(writetothis, values, values.length * 4);
        } else if (isLinux) {
            return LibcLib.memcpyFromFloatArray(writetothis, values, values.length * 4);
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    /**
     * This mirrors copyMemoryPut: it fills values from native memory and reads values.length * 4
     * bytes, so the array's length decides how much is read.
     */
    public static int copyMemoryRead(Pointer readfromthis, float[] values) {

        if (isWindows) {
            return Kernel32Lib.RtlMoveMemoryToFloatArray(values, readfromthis, values.length * 4);
        } else if (isLinux) {
            return LibcLib.memcpyToFloatArray(values, readfromthis, values.length * 4);
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    /**
     * The pointer must come from heapAlloc or heapReAlloc of this class, because each OS frees it
     * with the allocator that made it.
     */
    public static int heapFree(Pointer pointer) {
        if (isWindows) {
            return Kernel32Lib.HeapFree(getProcessHeap(), 0, pointer);
        } else if (isLinux) {
            return LibcLib.free(pointer);
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

}
