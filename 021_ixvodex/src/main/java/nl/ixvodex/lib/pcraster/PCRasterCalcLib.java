/*
 * Wraps the script functions of the PCRasterOldCalc native library. The static initializer first
 * loads the dependency libraries from the application's bin directory, then binds five entry
 * points by their decorated symbol names. createScript turns a script name into an int handle,
 * which scriptExecute, scriptError, scriptErrorMsg and detroyScript then take. None of these calls
 * is synchronized.
 */
package nl.ixvodex.lib.pcraster;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class PCRasterCalcLib {

    String pcRasterDllPath = "";

    private static final File PCR_LIB_FILE;

    private static NativeFunction dll_createScript; // 0

    private static NativeFunction dll_scriptExecute; // 1

    private static NativeFunction dll_destroyScr; //2

    private static NativeFunction dll_scriptError; // 3

    private static NativeFunction dll_scriptErrorMsg; // 4

    static {
        // Any OS other than Windows or Linux makes the initializer throw, so the class fails to
        // initialize and cannot be used.
        if (SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX) {
            if (SystemUtils.IS_MS_WINDOWS) {
                // Dependencies are loaded from the bin directory, one by one in the order written,
                // before PCRasterOldCalc itself is bound below.
                SystemUtils.loadLibrary(new File(App.getBinDir(), "xerces-c_2_8.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "gdal14.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "PCRasterDal.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtCore4.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtSql4.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtXml4.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "PCRasterModelEngine.dll"));
            }
            else if (SystemUtils.IS_LINUX) {
                SystemUtils.loadLibrary(new File(App.getBinDir(), "libPCRasterDal.so"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "libPCRasterModelEngine.so"));
            }
            // System.mapLibraryName yields PCRasterOldCalc.dll on Windows and
            // libPCRasterOldCalc.so on Linux, both looked up in the bin directory.
            PCR_LIB_FILE = new File(App.getBinDir(), System.mapLibraryName("PCRasterOldCalc"));
            // Symbols are looked up by these exact decorated names, including the leading
            // underscore and the @4 suffix, on both platforms.
            dll_createScript = new NativeFunction(PCR_LIB_FILE, "_pcr_createScript@4");
            dll_scriptExecute = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptExecute@4");
            dll_destroyScr = new NativeFunction(PCR_LIB_FILE, "_pcr_destroyScript@4");
            dll_scriptError = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptError@4");
            dll_scriptErrorMsg = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptErrorMessage@4");
        }
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));

    }

    private PCRasterCalcLib() {
    }

    /**
     * Returns the native int handle for the script; every other method here expects such a handle.
     */
    public static int createScript(String aScriptName) {
        return dll_createScript.invokeInt(aScriptName);
    }

    public static void scriptExecute(int aScriptHandle) {
        dll_scriptExecute.invoke(new Integer(aScriptHandle));
    }

    public static void detroyScript(int aScriptHandle) {
        dll_destroyScr.invoke(new Integer(aScriptHandle));
    }

    public static int scriptError(int aScriptHandle) {
        return dll_scriptError.invokeInt(new Integer(aScriptHandle));
    }

    /**
     * The native call returns the message's address as an int, and getStringAt reads the string at
     * that address into a Java String.
     */
    public static String scriptErrorMsg(int aScriptHandle) {
        int pointer = dll_scriptErrorMsg.invokeInt(new Integer(aScriptHandle));
        return NativeFunction.getStringAt(pointer);
    }

}
