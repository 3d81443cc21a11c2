package nl.ixvodex.util;

import com.sun.jna.FunctionMapper;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Direct JNA binding of C library functions. They are registered only on Linux, so elsewhere any
 * call fails with UnsatisfiedLinkError.
 */
public final class LibcLib {
    static {
        final Map options = new HashMap();
        // the typed array variants of memcpy are bound to the one native memcpy
        options.put(Library.OPTION_FUNCTION_MAPPER, new FunctionMapper() {
            @Override
            public String getFunctionName(NativeLibrary library, Method method) {
                final String name = method.getName();
                return name.startsWith("memcpy") ? "memcpy" : name;
            }
        });
        if (SystemUtils.IS_LINUX) Native.register(NativeLibrary.getInstance(Platform.C_LIBRARY_NAME, options));
    }

    private LibcLib() {
    }

    public static native Pointer malloc(long size);
    public static native Pointer realloc(Pointer pointer, long size);
    /**
     * memcpy returns its destination; only the low bits reach the int result.
     */
    public static native int memcpyFromFloatArray(Pointer dest, float[] src, long numBytes);
    public static native int memcpyToFloatArray(float[] dest, Pointer src, long numBytes);
    /**
     * free returns nothing, so the result has no meaning.
     */
    public static native int free(Pointer pointer);
}
