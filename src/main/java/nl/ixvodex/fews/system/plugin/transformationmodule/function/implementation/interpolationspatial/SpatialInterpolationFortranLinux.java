/*
 * JNA direct-mapped binding to the Linux build of the Fortran interpolation library, used only
 * through SpatialInterpolationFortranDll. The native method is bound when the class is first
 * initialised, which happens on the first call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public final class SpatialInterpolationFortranLinux
{

    static {
        // Loads the "interpolation" library along with the gfortran and quadmath runtime libraries
        // it is given; if loading fails, class initialisation fails and no call can be made.
        Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(SpatialInterpolationFortranLinux.class.getClassLoader(), "interpolation", new String[]{"libgfortran.so.5", "libquadmath.so.0"})));
    }

    private SpatialInterpolationFortranLinux() {
    }

    /**
     * The parameter order and types must match the native routine exactly. Scalars go by reference
     * as Fortran expects, arrays go as pointers the native code writes into, and the last two ints
     * are the hidden string lengths.
     */
    public static native int interpolation(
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
