/*
 * Wraps the PCRasterModelEngine native library. The static initializer loads the dependency
 * libraries from the bin directory, stores a license text for the platform, and binds thirteen
 * entry points. Each script-creating method installs that license once before creating, and
 * returns an int handle that the execute, error, reflection, step, finish and destroy methods
 * take. Most native calls are serialized on SYNCH_OBJECT; scriptExecute and both
 * scriptExecuteNextTimeStepMemory overloads run without the lock.
 */
package nl.ixvodex.lib.pcraster;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class PCRasterScriptLib {

    /**
     * Single lock shared by every synchronized wrapper, so those native calls never overlap;
     * license installation holds it too, making the check and set of licenseInitialized atomic.
     */
    private static final Object SYNCH_OBJECT = new Object();

    /**
     * Volatile so that the unlocked check in the create methods sees a true written under the lock
     * by another thread.
     */
    static volatile boolean licenseInitialized = false;

    /**
     * Filled by the static initializer with the platform's license XML and passed to
     * installDevelopersLicense on the first script creation.
     */
    static String licString;

    String pcRasterDllPath = "";

    private static final File PCR_LIB_FILE;

    private static NativeFunction pcr_createScriptFromTextFile; // 0

    private static NativeFunction pcr_installDevelopersLicense; // 1

    private static NativeFunction pcr_createScriptFromXMLFile; // 2

    private static NativeFunction pcr_createScriptFromTextString; // 3

    private static NativeFunction pcr_createScriptFromXMLString; // 4

    private static NativeFunction pcr_ScriptExecute; // 5

    private static NativeFunction pcr_destroyScript; // 6

    private static NativeFunction pcr_ScriptError; // 7

    private static NativeFunction pcr_ScriptErrorMessage; // 8

    private static NativeFunction pcr_ScriptXMLReflection; // 9

    private static NativeFunction pcr_ScriptExecuteInitialStepMemory; // 10

    private static NativeFunction pcr_ScriptExecuteNextTimeStepMemory; // 11

    private static NativeFunction pcr_ScriptExecuteFinish; // 12

    static {
        // Any OS other than Windows or Linux makes the initializer throw, so the class fails to
        // initialize and cannot be used.
        if (SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX) {
            if (SystemUtils.IS_MS_WINDOWS) {
                licString = "<?xml version = '1.0' encoding = 'UTF-8'?> "
                     + "<!DOCTYPE systemLicense PUBLIC \"-//PCRaster//Generic\" \"pcraster.dtd\"> "
                     + "<systemLicense>  "
                     + "<licensee value=\"Example Company, NL [Site License]\" /> "
                     + "<!-- John Doe --> "
                     + "<licensedFeature value=\"OptimizerSupport\" />  "
                     + "<licensedFeature value=\"DevelopersLicense\" />  "
                     + "<licensedFeature value=\"EsriSupport\" />  "
                     + "<licensedFeature value=\"SealSupport\" />  "
                     + "<licenseKey value=\"LICENSE_KEY_PLACEHOLDER_1\" />  "
                     + "<licenseKey value=\"LICENSE_KEY_PLACEHOLDER_2\" /> </systemLicense> ";
                SystemUtils.loadLibrary(new File(App.getBinDir(), "xerces-c_2_8.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "gdal14.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "PCRasterDal.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtCore4.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtSql4.dll"));
                SystemUtils.loadLibrary(new File(App.getBinDir(), "QtXml4.dll"));
            }
            else if (SystemUtils.IS_LINUX) {
                    licString = "<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE systemLicense PUBLIC '-//PCRaster//Generic' 'pcraster.dtd'>"
                    + "<systemLicense>  <licensee value=\"Sample Organisation, NL [Site License]\" />  "
                    + "<licensedFeature value=\"Linux32Support\" />  <licensedFeature value=\"Os64Support\" />  "
                    + "<licensedFeature value=\"OptimizerSupport\" />  "
                    + "<licensedFeature value=\"DevelopersLicense\" />  <licensedFeature value=\"EsriSupport\" />  "
                    + "<licensedFeature value=\"SealSupport\" />  <licenseKey value=\"LICENSE_KEY_PLACEHOLDER_3\" />  "
                    + "<licenseKey value=\"LICENSE_KEY_PLACEHOLDER_4\" /></systemLicense>";
                    
                SystemUtils.loadLibrary(new File(App.getBinDir(), "libPCRasterDal.so"));
            }
            // Only the engine's dependencies are preloaded above; the engine itself is bound here
            // by its mapped name in the bin directory.
            PCR_LIB_FILE = new File(App.getBinDir(), System.mapLibraryName("PCRasterModelEngine"));
            pcr_createScriptFromTextFile = new NativeFunction(PCR_LIB_FILE, "_pcr_createScriptFromTextFile@4");
            pcr_installDevelopersLicense = new NativeFunction(PCR_LIB_FILE, "_pcr_installDevelopersLicense@4");
            pcr_createScriptFromXMLFile = new NativeFunction(PCR_LIB_FILE, "_pcr_createScriptFromXMLFile@4");
            pcr_createScriptFromTextString = new NativeFunction(PCR_LIB_FILE, "_pcr_createScriptFromTextString@4");
            pcr_createScriptFromXMLString = new NativeFunction(PCR_LIB_FILE, "_pcr_createScriptFromXMLString@4");
            pcr_ScriptExecute = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptExecute@4");
            pcr_destroyScript = new NativeFunction(PCR_LIB_FILE, "_pcr_destroyScript@4");
            pcr_ScriptError = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptError@4");
            pcr_ScriptErrorMessage = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptErrorMessage@4");
            pcr_ScriptXMLReflection = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptXMLReflection@4");
            // The two memory-step symbols end in @8 because they take two arguments, a handle and
            // an array; the one-argument entry points end in @4.
            pcr_ScriptExecuteInitialStepMemory = new NativeFunction(PCR_LIB_FILE,
                "_pcr_ScriptExecuteInitialStepMemory@8");
            pcr_ScriptExecuteNextTimeStepMemory = new NativeFunction(PCR_LIB_FILE,
                "_pcr_ScriptExecuteNextTimeStepMemory@8");
            pcr_ScriptExecuteFinish = new NativeFunction(PCR_LIB_FILE, "_pcr_ScriptExecuteFinish@4");
        }
        else
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));

    }

    private PCRasterScriptLib() {
    }

    public static int createScriptFromTextFile(String aScriptName) {
        // The unlocked check lets creation skip the license call once it is installed; a thread
        // that races past is harmless because installDevelopersLicense checks again under the
        // lock. If installation fails, its message is discarded here, creation still goes ahead,
        // and the next create retries.
        if (!licenseInitialized)
            installDevelopersLicense(licString);

        synchronized (SYNCH_OBJECT) {
            return pcr_createScriptFromTextFile.invokeInt(aScriptName);
        }
    }

    /**
     * Returns an empty string when a license is already installed or the install succeeds. A
     * nonzero native result is read as an error message and leaves licenseInitialized false, so a
     * later call tries again. The create methods pass the license XML text here, not a file path.
     */
    public static String installDevelopersLicense(String alicenseFile) {
        synchronized (SYNCH_OBJECT) {
            if (licenseInitialized)
                return "";

            int pointer = pcr_installDevelopersLicense.invokeInt(alicenseFile);
            if (pointer != 0)
                return NativeFunction.getStringAt(pointer);
            else {
                licenseInitialized = true;
                return "";
            }
        }
    }

    public static int createScriptFromXMLFile(String aScriptName) {
        if (!licenseInitialized)
            installDevelopersLicense(licString);

        synchronized (SYNCH_OBJECT) {
            return pcr_createScriptFromXMLFile.invokeInt(aScriptName);
        }
    }

    /**
     * Same license-then-create sequence as createScriptFromTextFile, but the argument is the
     * script text itself rather than a file name.
     */
    public static int createScriptFromTextString(String scriptContents) {
        if (!licenseInitialized)
            installDevelopersLicense(licString);

        synchronized (SYNCH_OBJECT) {
            return pcr_createScriptFromTextString.invokeInt(scriptContents);
        }
    }

    /**
     * Same sequence again, with the script given as an XML string.
     */
    public static int createScriptFromXMLString(String xmlString) {
        if (!licenseInitialized)
            installDevelopersLicense(licString);

        synchronized (SYNCH_OBJECT) {
            return pcr_createScriptFromXMLString.invokeInt(xmlString);
        }
    }

    /**
     * Not synchronized, unlike most wrappers here, so it can overlap with other engine calls made
     * through this class.
     */
    public static void scriptExecute(int aScriptHandle) {
        pcr_ScriptExecute.invoke(new Integer(aScriptHandle));
    }

    /**
     * Releases the handle returned by one of the create methods, under the shared lock.
     */
    public static void destroyScript(int aScriptHandle) {
        synchronized (SYNCH_OBJECT) {
            pcr_destroyScript.invoke(new Integer(aScriptHandle));
        }
    }

    public static int scriptError(int aScriptHandle) {
        synchronized (SYNCH_OBJECT) {
            return pcr_ScriptError.invokeInt(new Integer(aScriptHandle));
        }
    }

    /**
     * The native result is a string address returned as an int; getStringAt reads it while the
     * lock is still held.
     */
    public static String scriptErrorMessage(int aScriptHandle) {
        synchronized (SYNCH_OBJECT) {
            int pointer = pcr_ScriptErrorMessage.invokeInt(new Integer(aScriptHandle));
            return NativeFunction.getStringAt(pointer);
        }
    }

    /**
     * Reads a native string for the handle the same way as scriptErrorMessage, under the lock.
     */
    public static String scriptXMLReflection(int aScriptHandle) {
        synchronized (SYNCH_OBJECT) {
            int pointer = pcr_ScriptXMLReflection.invokeInt(new Integer(aScriptHandle));
            return NativeFunction.getStringAt(pointer);
        }
    }
    /**
     * Both overloads call the same native symbol with the handle and the array; they differ only
     * in the array's element type.
     */
    public static void  scriptExecuteInitialStepMemory(int aScriptHandle, int[] intArray) {
        synchronized (SYNCH_OBJECT) {
            pcr_ScriptExecuteInitialStepMemory.invoke(new Integer(aScriptHandle), intArray);
        }
    }
    public static void  scriptExecuteInitialStepMemory(int aScriptHandle, float[] floatArray) {
        synchronized (SYNCH_OBJECT) {
            pcr_ScriptExecuteInitialStepMemory.invoke(new Integer(aScriptHandle), floatArray);
        }
    }

    /**
     * Unlike the initial-step overloads, neither next-step overload takes the lock.
     */
    public static void  scriptExecuteNextTimeStepMemory(int aScriptHandle, int[] intArray) {
        pcr_ScriptExecuteNextTimeStepMemory.invoke(new Integer(aScriptHandle), intArray);
    }
    public static void  scriptExecuteNextTimeStepMemory(int aScriptHandle, float[] floatArray) {
        pcr_ScriptExecuteNextTimeStepMemory.invoke(new Integer(aScriptHandle), floatArray);
    }

    /**
     * Same single-handle call under the shared lock as destroyScript.
     */
    public static void scriptExecuteFinish(int aScriptHandle) {
        synchronized (SYNCH_OBJECT) {
            pcr_ScriptExecuteFinish.invoke(new Integer(aScriptHandle));
        }
    }

}
