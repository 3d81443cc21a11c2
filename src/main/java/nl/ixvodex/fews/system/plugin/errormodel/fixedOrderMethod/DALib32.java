/*
 * Binds the DARUN entry point of the dafews library to a Java method through JNA direct mapping.
 * The static initializer rejects non-Windows platforms and registers the library when the class
 * loads, so any failure shows up as an initialization error on first use. Integer arguments go as
 * IntByReference pointers, and each string length is passed by value right after its string.
 */
package nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public final class DALib32 {
    // ---------------------------------------- Static section -----------------

    static {
        if (!SystemUtils.IS_MS_WINDOWS) {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name")); //NON-NLS
        }
        // Native.register binds the native method of this class to the loaded library.
        Native.register(SystemUtils.loadLibrary(DALib32.class.getClassLoader(), "dafews", "Dforrt"));
    }

    // ---------------------------------------- Constructors -------------------

    private DALib32() {
    }

    // ---------------------------------------- Native methods -----------------

    public static native int DARUN(
            IntByReference firstTarget,
            IntByReference updateLength,
            IntByReference observationCount,
            IntByReference simulationCount,
            IntByReference stateCount,
            IntByReference updatedCount,
            double[] statevec,
            double[] simulations,
            double[] observations,
            double[] updated,
            double[] dataAssimilationPars,
            double[] minimum,
            double[] maximum,
            byte[] selectKalmanFilter,
            int selectKalmanFilterLength,
            IntByReference logLevel,
            byte[] logFilename,
            int logFilenameLength);
}
