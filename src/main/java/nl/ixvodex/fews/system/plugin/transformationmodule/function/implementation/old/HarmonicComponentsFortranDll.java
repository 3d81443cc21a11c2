/*
 * Packs the component names into one fixed-width byte string and passes it, with amplitudes,
 * phases and timing values, to the native harmonic components routine for the current platform,
 * which fills result. The Windows or Linux binding class is initialized, and its library loaded,
 * on the first call to its method. The native status code is returned after result is
 * post-processed.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import com.sun.jna.Native;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SystemUtils;

// Generates a time series from harmonic components through the native harmonic components library
public final class HarmonicComponentsFortranDll {

    public static final float MISSING_VALUE = -999.99F;

    static public int generate(String[] component, float[] amplitude, float[] phase,
                               int numberOfComps, int numberOfVals, int timeStepMinutes,
                               float regressionStartTimeTwf, float stepTimeUpAloneTwf,
                               int diagnosticLogging, float[] result) {

        // A nonpositive diagnosticLogging, value count or component count returns 0 without
        // calling native code and leaves result unchanged.
        if (diagnosticLogging <= 0) return 0;
        if (numberOfVals <= 0) return 0;
        if (numberOfComps <= 0) return 0;
        if (component == null) throw new IllegalArgumentException("component == null");
        if (amplitude == null) throw new IllegalArgumentException("amplitude == null");
        if (phase == null) throw new IllegalArgumentException("phase == null");
        if (result == null) throw new IllegalArgumentException("result == null");

        // pads each component name with spaces up to textLength characters
        int textLength = 20;
        StringBuffer components = new StringBuffer();
        String bigString = new String("                    ");
        components.ensureCapacity(textLength * numberOfComps);
        // Each name must be at most 20 characters, or the substring end turns negative and throws.
        // For example, a 3-character name gets 17 spaces.
        for (int i = 0; i < component.length; i++) {
            int len = component[i].length();
            components.append(component[i]);
            components.append(bigString.substring(0, textLength - len));
        }

        int ncode = 0;
        if (SystemUtils.IS_MS_WINDOWS) {
            // Scalars go by reference as the native routine expects, and the last argument is the
            // total length of the packed name string.
            ncode = HarmonicComponentsFortranWindows.HARMONIC_COMPONENTS_X64(Native.toByteArray(components.toString()),
                    new IntByReference(textLength),
                    amplitude,
                    phase,
                    new IntByReference(numberOfComps),
                    new IntByReference(numberOfVals),
                    new IntByReference(timeStepMinutes),
                    new FloatByReference(regressionStartTimeTwf),
                    new FloatByReference(stepTimeUpAloneTwf),
                    new IntByReference(diagnosticLogging),
                    result,
                    textLength * numberOfComps);
        } else {
            ncode = HarmonicComponentsFortranLinux.harmonic_components(Native.toByteArray(components.toString()),
                    new IntByReference(textLength),
                    amplitude,
                    phase,
                    new IntByReference(numberOfComps),
                    new IntByReference(numberOfVals),
                    new IntByReference(timeStepMinutes),
                    new FloatByReference(regressionStartTimeTwf),
                    new FloatByReference(stepTimeUpAloneTwf),
                    new IntByReference(diagnosticLogging),
                    result,
                    textLength * numberOfComps);
        }

        // FloatArrayUtils.replace turns matching result entries into NaN before the native status
        // code is returned.
        FloatArrayUtils.replace(result, -1000.08997F, -999.89F, Float.NaN);
        return ncode;
    }

}
