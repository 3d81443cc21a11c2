package nl.ixvodex.util;

import java.io.File;

import com.sun.jna.Function;
import com.sun.jna.Pointer;

/**
 * A C function in a native library, called through JNA.
 */
public class NativeFunction {
    private final Function function;

    public NativeFunction(String libraryName, String functionName) {
        function = Function.getFunction(libraryName, functionName);
    }

    /**
     * A function of the library in the given file.
     */
    public NativeFunction(File libraryFile, String functionName) {
        this(libraryFile.getAbsolutePath(), functionName);
    }

    public int invokeInt(Object... args) {
        return function.invokeInt(args);
    }

    public void invoke(Object... args) {
        function.invokeVoid(args);
    }

    /**
     * The NUL-terminated C string at the given native address.
     */
    public static String getStringAt(int address) {
        return new Pointer(address).getString(0);
    }
}
