/*
 * Binds the old calculator entry points of the PCRaster native library to Java through JNA direct
 * mapping and offers thin wrappers around them. The static block gets the validated binary
 * directory, loads the dependency libraries for the OS, then registers this class's native methods
 * against pcraster_old_calc in that directory. A script handle from createScript is passed to
 * scriptExecute, scriptError and scriptErrorMsg, and released with detroyScript.
 */
package nl.ixvodex.lib.pcraster;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PCRasterCalcLib {
    private static final Logger log = LogManager.getLogger();


    static {
        if (SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX) {
            // This call sits outside the try, so a missing directory's UnsatisfiedLinkError
            // propagates straight away without the second log from handlePcrasterBinariesNotFound.
            File binaryDir = PCRasterUtils.getValidatedPCRasterBinaryDir();

            try {
                if (SystemUtils.IS_MS_WINDOWS) {
                    PCRasterUtils.loadPcrasterX64Windows(binaryDir);
                }
                if (SystemUtils.IS_LINUX) {
                    PCRasterUtils.loadPcrasterX64Linux(binaryDir);
                }


                Map<String, Object> options = new HashMap<>();
                // System.mapLibraryName turns the base name into the platform file name, such as
                // pcraster_old_calc.dll on Windows or libpcraster_old_calc.so on Linux; options is
                // empty, so the default JNA name mapping applies.
                NativeLibrary instance = NativeLibrary.getInstance(new File(binaryDir, System.mapLibraryName(
                    "pcraster_old_calc")).getAbsolutePath(), options);
                // Without a class argument, Native.register binds the native methods of the
                // calling class, here the private pcr_ declarations below.
                Native.register(instance);
            } catch (UnsatisfiedLinkError ex) {
                // This logs and then rethrows ex, so class initialisation still fails.
                PCRasterUtils.handlePcrasterBinariesNotFound(ex, binaryDir);
            }
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    private static native Pointer pcr_createScript(byte[] script);

    private static native Pointer pcr_ScriptExecute(Pointer scriptPointer);

    private static native int pcr_destroyScript(Pointer scriptPointer);

    private static native int pcr_ScriptError(Pointer scriptPointer);

    private static native Pointer pcr_ScriptErrorMessage(Pointer scriptPointer);

    private PCRasterCalcLib() {}

    public static Pointer createScript(String statement) {
        // Native.toByteArray yields the string's bytes with a trailing NUL, which is the C string
        // form the native side reads.
        return pcr_createScript(Native.toByteArray(statement));
    }

    public static void scriptExecute(Pointer scriptPointer) {
        // The pointer returned by the native call is discarded.
        pcr_ScriptExecute(scriptPointer);
    }

    public static void detroyScript(Pointer pointer) {
        pcr_destroyScript(pointer);
    }

    public static int scriptError(Pointer scriptPointer) {
        return pcr_ScriptError(scriptPointer);
    }

    public static String scriptErrorMsg(Pointer scriptPointer) {
        // This reads a NUL-terminated C string starting at offset 0 of the native message buffer.
        return pcr_ScriptErrorMessage(scriptPointer).getString(0);
    }

}
