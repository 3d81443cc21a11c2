/*
 * Binds the harmonic_components native method to the Linux shared library through JNA direct
 * mapping when the class is first initialized.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public class HarmonicComponentsFortranLinux {

    static {
        try {
            // Any failure here, including running on another system, is rethrown as a
            // RuntimeException. Because it is thrown from class initialization, the JVM reports it
            // as ExceptionInInitializerError at first use.
            if (!SystemUtils.IS_LINUX)
                throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
            // The Fortran runtime libraries named here are handed to SystemUtils.loadLibrary
            // together with the main library.
            NativeLibrary nativeLibrary = NativeLibrary.getInstance(SystemUtils.loadLibrary(HarmonicComponentsFortranLinux.class.getClassLoader(),
                    "harmonic_components", new String[]{"libgfortran.so.5", "libquadmath.so.0"}));

            Native.register(nativeLibrary);
        } catch (Exception e) {
            throw new RuntimeException("Harmonic components libraries couldn't be loaded " + e.getMessage(), e);
        }

    }

    public static native int harmonic_components(byte[] component, IntByReference textLength,
                                                 float[] amplitude, float[] phase, IntByReference numberOfComps, IntByReference numberOfVals, IntByReference timeStepMinutes,
                                                 FloatByReference regressionStartTimeTwf, FloatByReference stepTimeUpAloneTwf, IntByReference diagnosticLogging,
                                                 float[] result, int componentsLength);

}
