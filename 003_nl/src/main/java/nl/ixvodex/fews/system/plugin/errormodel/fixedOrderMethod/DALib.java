/*
 * Connects a Java caller to the native DARUN routine. daRun checks its inputs and flattens each
 * two-dimensional array into one double array. It switches the process working directory to
 * tempDir, calls DALib64.DARUN, then switches back, and copies the flat updated values into the
 * caller's updated rows. No state is kept between calls.
 */
package nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod;

import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.lang.reflect.Array;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Kernel32Lib;
import nl.ixvodex.util.SystemUtils;

public final class DALib {
    // ---------------------------------------- Static section -----------------

    static {
        // Throwing here makes class initialization fail, so the first use of DALib on another
        // platform ends in an ExceptionInInitializerError.
        if (!SystemUtils.IS_MS_WINDOWS) {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name")); //NON-NLS
        }
    }

    // ---------------------------------------- Constructors -------------------

    private DALib() {
    }

    // ---------------------------------------- Public methods -----------------

    public static int daRun(final int firstTarget,
                            final double[][] statevecArray,
                            final double[][] simulations,
                            final double[][] observations,
                            final double[][] updated,
                            final double[] daParameters,
                            final double minimum,
                            final double maximum,
                            final String scenId,
                            final int logLevel,
                            final File logFile,
                            final File tempDir) {

        // The native side gets daParameters as a bare array with no count, so exactly six entries
        // are required.
        if (daParameters.length != 6)
            throw new IllegalArgumentException("dataAssimilationPars.length != 6");

        // Only the first row of each array is compared; leadTime is that common row length.
        final int leadTime = statevecArray[0].length;
        if (leadTime != simulations[0].length || leadTime != observations[0].length || leadTime != updated[0].length)
            throw new IllegalArgumentException("The length of all arrays must be the same");

        final double[] flatStateVectors = DoubleArrayUtils.join(statevecArray);
        final double[] flatSimulations = DoubleArrayUtils.join(simulations);
        final double[] flatObservations = DoubleArrayUtils.join(observations);
        final double[] flatUpdated = DoubleArrayUtils.join(updated);

        // The current directory is saved in a 256-character buffer and restored after the call, so
        // the switch to tempDir does not outlast daRun.
        final char[] directoryBuffer = new char[256];
        Kernel32Lib.GetCurrentDirectoryW(directoryBuffer.length, directoryBuffer);
        Kernel32Lib.SetCurrentDirectoryW(new WString(tempDir.getPath()));

        // The update length is the flat simulation length minus firstTarget: one simulation row of
        // 10 values with firstTarget 4 gives 6.
        final int result = DALib64.DARUN(new IntByReference(firstTarget),
                new IntByReference(flatSimulations.length - firstTarget),
                new IntByReference(statevecArray.length),
                new IntByReference(simulations.length),
                new IntByReference(observations.length),
                new IntByReference(updated.length),
                flatStateVectors,
                flatSimulations,
                flatObservations,
                flatUpdated,
                daParameters,
                new double[]{minimum},
                new double[]{maximum},
                Native.toByteArray(scenId),
                new IntByReference(logLevel),
                Native.toByteArray(logFile.getPath()),
                scenId.length(),
                logFile.getPath().length());

        // Native.toString reads the buffer up to its first zero character, which gives back the
        // saved path.
        Kernel32Lib.SetCurrentDirectoryW(new WString(Native.toString(directoryBuffer)));

        // The native routine writes into flatUpdated, so its results reach the caller's updated
        // rows only through this copy.
        copy1Dto2D(flatUpdated, updated);
        return result;
    }

    /**
     * Fills the rows of dest in order with consecutive slices of src. Rows of lengths 3 and 2
     * receive src[0..2] and src[3..4], and empty rows take no source values.
     */
    private static void copy1Dto2D(final Object src, final Object dest) {
        final int length = Array.getLength(dest);
        int i = 0;
        for (int j = 0; j < length; j++) {
            final Object source = Array.get(dest, j);
            final int len = Array.getLength(source);
            if (len != 0) {
                System.arraycopy(src, i, source, 0, len);
                i += len;
            }
        }
    }
}
