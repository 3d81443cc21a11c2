/*
 * Exposes the PCRaster model engine to Java: creating scripts from text or XML files and strings,
 * running them in one go or step by step with caller-supplied memory, querying errors and
 * destroying them. The static block loads the dependencies for the OS, installs a function mapper
 * and registers the native methods against pcraster_model_engine. On Windows a developers license
 * is installed before scripts are created; each create method does this lazily with the fixed
 * license string, guarded by the volatile flag and the lock. Most calls into the engine are
 * serialised through LOCK.
 */
package nl.ixvodex.lib.pcraster;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.JnaUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PCRasterScriptLib {
    private static final Logger log = LogManager.getLogger();
    /**
     * One lock is shared by every engine call that takes it, so those native calls never overlap
     * across threads.
     */
    private final static AutoLock LOCK = new AutoLock();
    /**
     * The field is volatile so that a thread which sees true can skip the license step without
     * taking the lock.
     */
    static volatile boolean licenseInitialized;
    /**
     * This is set only on Windows and stays null on Linux, where installDevelopersLicense returns
     * before using it.
     */
    static String licString;
    static {
        if (SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX) {
            licenseInitialized = false;
            File binaryDir = PCRasterUtils.getValidatedPCRasterBinaryDir();
            try {
                if (SystemUtils.IS_MS_WINDOWS) {
                    licString = PCRasterUtils.getLicenseString();
                    PCRasterUtils.loadPcrasterX64Windows(binaryDir);
                }
                if (SystemUtils.IS_LINUX) {
                    PCRasterUtils.loadPcrasterX64Linux(binaryDir);
                }

                Map<String, Object> options = new HashMap<String, Object>();
                // Each mapper method checks the OS itself, so at most one of them adds a mapper to
                // options.
                mapWindowsFunctions(options);
                mapLinuxFunctions(options);
                NativeLibrary instance = NativeLibrary.getInstance(new File(binaryDir, System.mapLibraryName(
                    "pcraster_model_engine")).getAbsolutePath(), options);
                Native.register(instance);

            } catch (UnsatisfiedLinkError ex) {
                PCRasterUtils.handlePcrasterBinariesNotFound(ex, binaryDir);
            }
        } else {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    private static void mapLinuxFunctions(Map<String, Object> options) {
        if (SystemUtils.IS_LINUX) {
            // getFunctionName is overridden entirely, so the superclass adds no stdcall
            // decoration; each name is used as declared unless map lists it.
            options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {
                HashMap<String, String> map = new HashMap<String, String>() {
                    {
                        // The 64-bit Java declarations take long[] but bind to the same native
                        // symbol as the int[] ones, so that entry point receives an array with
                        // 64-bit elements.
                        put("pcr_64_ScriptExecuteInitialStepMemory", "pcr_ScriptExecuteInitialStepMemory");
                        put("pcr_64_ScriptExecuteNextTimeStepMemory", "pcr_ScriptExecuteNextTimeStepMemory");
                        put("pcr_installDevelopersLicense", "pcr_createScriptFromXMLFile" );
                    }
                };

                // For example, pcr_64_ScriptExecuteNextTimeStepMemory resolves to
                // pcr_ScriptExecuteNextTimeStepMemory, while pcr_destroyScript is not in map and
                // is returned unchanged.
                @Override
                public String getFunctionName(NativeLibrary library, Method method) {
                    String funcname = method.getName();
                    if ( map.get(funcname) != null){
                        return map.get(funcname);
                    }

                    return funcname;
                }
            });
        }
    }

    private static void mapWindowsFunctions(Map<String, Object> options)
    {
        if (SystemUtils.IS_MS_WINDOWS) {
            // This does the same renaming as the Linux mapper; only the null test is written the
            // other way round.
            options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {
                HashMap<String, String> map = new HashMap<String, String>() {
                    {
                        put("pcr_64_ScriptExecuteInitialStepMemory", "pcr_ScriptExecuteInitialStepMemory");
                        put("pcr_64_ScriptExecuteNextTimeStepMemory", "pcr_ScriptExecuteNextTimeStepMemory");
                        put("pcr_installDevelopersLicense", "pcr_createScriptFromXMLFile" );
                    }
                };

                @Override
                public String getFunctionName(NativeLibrary library, Method method) {
                    String funcname = method.getName();
                    if ( map.get(funcname) == null){
                        return funcname;
                    }
                    else {
                        return map.get(funcname);
                    }
                }
            });
        }
    }

    private PCRasterScriptLib() {}

    public native static int pcr_createScriptFromTextFile(byte[] databytes);

    private static native Pointer pcr_installDevelopersLicense(byte[] licString);

    private static native Pointer pcr_createScriptFromXMLFile(byte[] databytes);

    private static native int pcr_createScriptFromTextString(byte[] statement);

    private static native Pointer pcr_createScriptFromXMLString(byte[] statement);

    private static native int pcr_ScriptExecute(Pointer scriptPointer);

    private static native int pcr_destroyScript(Pointer scriptPointer);

    private static native int pcr_ScriptError(Pointer scriptPointer);

    private static native Pointer pcr_ScriptErrorMessage(Pointer scriptPointer);

    private static native Pointer pcr_ScriptXMLReflection(Pointer scriptPointer);

    /**
     * Nothing here calls this method; the stepping wrappers use the pcr_64_ variant instead.
     */
    private static native int pcr_ScriptExecuteNextTimeStepMemory(Pointer scriptPointer, int[] memory);

    /**
     * It is declared with long[] so each element is 64 bits wide, and the mapper binds it to the
     * unprefixed native symbol.
     */
    private static native int pcr_64_ScriptExecuteNextTimeStepMemory(Pointer scriptPointer, long[] memory);

    private static native int pcr_ScriptExecuteFinish(Pointer scriptPointer);

    private static native int pcr_ScriptExecuteInitialStepMemory(Pointer scriptPointer, int[] memory);

    private static native int pcr_64_ScriptExecuteInitialStepMemory(Pointer scriptPointer, long[] memory);

    public static int createScriptFromTextFile(String filename){
        // This is checked without the lock as a fast path; installDevelopersLicense checks again
        // under the lock, so threads racing here still install the license only once. Its returned
        // error string is not read here.
        if ( !licenseInitialized)
        {
            installDevelopersLicense(licString);
        }
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_createScriptFromTextFile(Native.toByteArray(filename));
        }
    }

    public static String installDevelopersLicense(String developersLicense){
        // On Linux no license call is made and the flag is simply set, so later create calls skip
        // this method.
        if (SystemUtils.IS_LINUX){
            licenseInitialized = true;
            return "";
        }

        try (AutoLock locked = LOCK.lockInterruptibly()) {
            // This second check runs under the lock because another thread may have installed the
            // license after this caller's unlocked check.
            if (licenseInitialized){
                return "";
            }
            // a non-null result is an error message
            Pointer errorMsg = pcr_installDevelopersLicense(Native.toByteArray(developersLicense));
            // On failure the flag stays false, so the next create call tries the installation
            // again.
            if (errorMsg != null) {
                return errorMsg.getString(0);
            } else {
                licenseInitialized = true;
                return "";
            }
        }
    }

    public static Pointer createScriptFromXMLFile(String filename){
        if ( !licenseInitialized)
        {
            installDevelopersLicense(licString);
        }
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_createScriptFromXMLFile(Native.toByteArray(filename));
        }
    }

    public static int createScriptFromTextString(String statement){
        if ( !licenseInitialized)
        {
            installDevelopersLicense(licString);
        }
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_createScriptFromTextString(Native.toByteArray(statement));
        }
    }

    public static Pointer createScriptFromXMLString(String statement){
        if ( !licenseInitialized)
        {
            installDevelopersLicense(licString);
        }
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_createScriptFromXMLString(Native.toByteArray(statement));
        }
    }

    /**
     * The native return code is discarded; scriptError tells whether execution failed.
     */
    public static void scriptExecute(Pointer scriptPointer){
        pcr_ScriptExecute(scriptPointer);
    }

    public static void destroyScript(Pointer scriptPointer){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            pcr_destroyScript(scriptPointer);
        }
    }

    public static int scriptError(Pointer scriptPointer){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_ScriptError(scriptPointer);
        }
    }

    public static String scriptErrorMessage(Pointer scriptPointer){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            return pcr_ScriptErrorMessage(scriptPointer).getString(0);
        }
    }

    public static String scriptXMLReflection(Pointer scriptPointer){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            Pointer pointer = pcr_ScriptXMLReflection(scriptPointer);
            // A null pointer from the engine becomes a null String instead of a read from address
            // zero.
            if (pointer == null) {
                return null;
            }
            return pointer.getString(0);
        }
    }

    public static void scriptExecuteInitialStepMemory(Pointer scriptPointer, Pointer[] memory){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            // memory is turned into a long[] by JnaUtils.pointerArrayToLong before the call, and
            // the native return code is discarded.
            pcr_64_ScriptExecuteInitialStepMemory(scriptPointer, JnaUtils.pointerArrayToLong(memory));
        }
    }

    public static void scriptExecuteNextTimeStepMemory(Pointer scriptPointer, Pointer[] memory){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            // This uses the same long[] conversion as the initial step, and its return code is
            // also discarded.
            pcr_64_ScriptExecuteNextTimeStepMemory(scriptPointer, JnaUtils.pointerArrayToLong(memory));
        }
    }

    public static void scriptExecuteFinish(Pointer scriptPointer){
        try (AutoLock locked = LOCK.lockInterruptibly()) {
            // The native return code is discarded here as well.
            pcr_ScriptExecuteFinish(scriptPointer);
        }
    }

}
