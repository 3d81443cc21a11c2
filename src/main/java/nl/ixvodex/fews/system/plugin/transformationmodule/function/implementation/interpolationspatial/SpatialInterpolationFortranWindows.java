/*
 * JNA direct-mapped binding to the 64-bit Windows build of the Fortran interpolation library, used
 * only through SpatialInterpolationFortranDll and bound on first class initialisation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public final class SpatialInterpolationFortranWindows
{
    static {
        // Registers the loaded "Interpolation_x64" library; if loading fails, class initialisation
        // fails and calls from the wrapper on Windows fail too.
        Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(SpatialInterpolationFortranWindows.class.getClassLoader(), "Interpolation_x64")));
    }

    private SpatialInterpolationFortranWindows() {
    }

    /**
     * Direct mapping binds by method name, so the upper-case name must match the exported symbol.
     * The parameters mirror the Linux binding in the same order.
     */
    public static native int INTERPOLATION(
            IntByReference nInputTimeSteps,
            IntByReference nInputPoints,
            IntByReference nOutputPoints,
            float[] inputData,
            float[] inputXyz,
            float[] outputData,
            float[] outputXyz,
            int[] outputIndex,
            float[] optionsReal10,
            float[] outputMinInputMaxReal3,
            float[] distanceDampInterReal4,
            IntByReference showDebug,
            byte[] debugFileName,
            byte[] gridCoor,
            IntByReference status,
            float[] aux,
            int[] auxIndex,
            IntByReference nAuxVariables,
            int[] auxFlags,
            int debugFileNameSize,
            int gridCoorSize);
}
