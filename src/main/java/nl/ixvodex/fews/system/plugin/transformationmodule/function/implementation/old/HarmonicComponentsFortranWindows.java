/*
 * Binds the Windows harmonic components library through JNA direct mapping when the class is first
 * initialized. A function mapper links HARMONIC_COMPONENTS_X64 to the native symbol
 * HARMONIC_COMPONENTS.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.SystemUtils;

public class HarmonicComponentsFortranWindows {

    static {
        // The check accepts Linux as well as Windows, so on Linux only the library loading below
        // decides whether initialization succeeds.
        if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX)
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        Map<String, Object> options = new HashMap<>();
        options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {
            // Only this name is renamed. getFunctionName falls back to the Java method name for
            // every other method, so HARMONIC_COMPONENTS binds to its own name.
            Map<String, String> map = Map.of("HARMONIC_COMPONENTS_X64", "HARMONIC_COMPONENTS");
            public String getFunctionName(NativeLibrary library, Method method) {
                String s = map.get(method.getName());
                if (s == null) {
                    s = method.getName();
                }
                return s;
            }
        });
        NativeLibrary nativeLibrary = NativeLibrary.getInstance(SystemUtils.loadLibrary(HarmonicComponentsFortranWindows.class.getClassLoader(),
                "harmonic_components_x64"), options);
        // Links the native methods declared in this class to the loaded library. Nothing catches a
        // load failure here, so it fails class initialization.
        Native.register(nativeLibrary);
    }

    private HarmonicComponentsFortranWindows() {
    }

    // not called by HarmonicComponentsFortranDll
    public static native int HARMONIC_COMPONENTS(byte[] component, int textLength, IntByReference NumberOfCompsRef,
                                                 float[] amplitude, float[] psi, IntByReference numberOfComps, IntByReference numberOfVals, IntByReference timeStepMinutes,
                                                 FloatByReference regressionStartTimeTwf, FloatByReference stepTimeUpAloneTwf, IntByReference diagnosticLogging,
                                                 float[] result);

    /**
     * Unlike HARMONIC_COMPONENTS, this variant takes textLength by reference and ends with the
     * packed string length, matching the call made in HarmonicComponentsFortranDll.
     */
    public static native int HARMONIC_COMPONENTS_X64(byte[] component, IntByReference textLength, float[] amplitude,
                                                     float[] psi, IntByReference numberOfComps, IntByReference numberOfVals, IntByReference timeStepMinutes,
                                                     FloatByReference regressionStartTimeTwf, FloatByReference stepTimeUpAloneTwf, IntByReference diagnosticLogging,
                                                     float[] result, int componentsLength);

}
