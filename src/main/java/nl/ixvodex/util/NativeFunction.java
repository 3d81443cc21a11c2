package nl.ixvodex.util;

import com.sun.jna.Function;

/**
 * A C function in a native library, called through JNA.
 */
public class NativeFunction {
    private final Function function;

    public NativeFunction(String libraryName, String functionName) {
        function = Function.getFunction(libraryName, functionName);
    }

    public int invokeInt(Object... args) {
        return function.invokeInt(args);
    }
}
