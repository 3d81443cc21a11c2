/*
 * Allocates, resizes, fills, reads and frees native memory blocks addressed by int pointers. At
 * class load it picks either the Windows process-heap functions of kernel32 or the libc malloc
 * family on Linux. The static initializer binds the NativeFunction fields once, and every
 * platform-dependent method then branches on the isWindows and isLinux flags it set. A caller gets
 * a pointer from heapAlloc, may resize it with heapReAlloc, moves float data in or out with the
 * copy methods, and releases it with heapFree.
 */
package nl.ixvodex.lib.pcraster;

import java.io.File;

import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class HeapMemLib {
    /**
     * At most one of the two flags is set by the static initializer; the public methods test them
     * to choose the argument list for the bound native call.
     */
    private static boolean isWindows = false;

    private static boolean isLinux = false;

    private static NativeFunction heapAlloc;

    private static NativeFunction heapReAlloc;

    /**
     * Bound to RtlMoveMemory on Windows and memcpy on Linux; both take destination, source and
     * byte count, so the copy methods use the same argument order on either platform.
     */
    private static NativeFunction rtlMoveMemory;

    private static NativeFunction heapFree;

    /**
     * Stays null on Linux, where malloc, realloc and free need no heap handle.
     */
    private static NativeFunction getProcessHeap;

    private static File MEM_LIB_FILE;

// ------------------------------------------------------------------------

    static {
        // Any OS other than Windows or Linux makes the initializer throw, so the class fails to
        // initialize and every later use of it fails as well.
        if (SystemUtils.IS_MS_WINDOWS) {
            isWindows = true;
            MEM_LIB_FILE = new File(System.mapLibraryName("kernel32"));
            heapAlloc = new NativeFunction(MEM_LIB_FILE, "HeapAlloc");
            heapReAlloc = new NativeFunction(MEM_LIB_FILE, "HeapReAlloc");
            rtlMoveMemory = new NativeFunction(MEM_LIB_FILE, "RtlMoveMemory");
            heapFree = new NativeFunction(MEM_LIB_FILE, "HeapFree");
            getProcessHeap = new NativeFunction(MEM_LIB_FILE, "GetProcessHeap");
        }
        else if (SystemUtils.IS_LINUX) {
            isLinux = true;
        
            // The libc path can be overridden with the libc system property, for example
            // -Dlibc=/lib64/libc.so.6; without it the default path is used.
            String libc = System.getProperty("libc", "/lib/libc.so.6"); 
            MEM_LIB_FILE = new File(libc);
            heapAlloc = new NativeFunction(MEM_LIB_FILE, "malloc");
            heapReAlloc = new NativeFunction(MEM_LIB_FILE, "realloc");
            rtlMoveMemory = new NativeFunction(MEM_LIB_FILE, "memcpy");
            heapFree = new NativeFunction(MEM_LIB_FILE, "free");
            getProcessHeap = null;
        }
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }

// ------------------------------------------------------------------------

    private HeapMemLib() {
    }

// ------------------------------------------------------------------------

    private static int getProcessHeap() {
        // The handle is fetched again on every allocation, reallocation and free rather than
        // cached; only Windows has this call.
        if (isWindows)
            return getProcessHeap.invokeInt();
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }

    public static int heapAlloc(int nBytes) {
        // On Windows this is HeapAlloc(processHeap, 0, nBytes) with flags 0; on Linux it is
        // malloc(nBytes); either way the address comes back as an int.
        if (isWindows)
            return heapAlloc.invokeInt(new Integer(getProcessHeap()), Integer.valueOf(0), new Integer(nBytes));
        else if (isLinux)
            return heapAlloc.invokeInt(new Integer(nBytes));
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }

    /**
     * The pointer must come from heapAlloc or an earlier heapReAlloc, since each platform resizes
     * only blocks from its own allocator; callers should keep the returned pointer, because the
     * block may move.
     */
    public static int heapReAlloc(int heapMemoryPtr, int nBytes) {
        if (isWindows)
            return heapReAlloc.invokeInt(new Integer(getProcessHeap()), Integer.valueOf(0),
                                         new Integer(heapMemoryPtr), new Integer(nBytes));
        else if (isLinux)
            return heapReAlloc.invokeInt(new Integer(heapMemoryPtr), new Integer(nBytes));
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }

    /**
     * Copies the whole array to heapMemoryPtr; the byte count is length times 4, the size of a
     * Java float, so 100 floats move 400 bytes and the block must be at least that large.
     */
    public static int copyMemoryPut(int heapMemoryPtr, float[] floatArray) {
        return rtlMoveMemory.invokeInt(new Integer(heapMemoryPtr), floatArray, new Integer(floatArray.length * 4));
    }

    /**
     * Reverse direction: the native block is the source and the array the destination, filling all
     * floatArray.length elements.
     */
    public static int copyMemoryRead(int heapMemoryPtr, float[] floatArray) {
        return rtlMoveMemory.invokeInt(floatArray, new Integer(heapMemoryPtr), new Integer(floatArray.length * 4));
    }

    /**
     * On Windows the call is HeapFree(processHeap, 0, ptr) and on Linux free(ptr); the pointer
     * must come from heapAlloc or heapReAlloc.
     */
    public static int heapFree(int heapMemoryPtr) {
        if (isWindows)
            return heapFree.invokeInt(new Integer(getProcessHeap()), Integer.valueOf(0), new Integer(heapMemoryPtr));
        else if (isLinux)
            return heapFree.invokeInt(new Integer(heapMemoryPtr));
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }
}
