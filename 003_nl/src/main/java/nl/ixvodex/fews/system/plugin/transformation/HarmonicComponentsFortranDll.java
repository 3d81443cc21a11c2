/*
 * Prepares arguments for a native routine that computes harmonic-component values, then dispatches
 * the call to the Windows or Linux binding depending on the operating system. generate pads every
 * component name to a fixed width of 20 characters and concatenates them into one byte buffer. It
 * wraps the scalar arguments in JNA by-reference holders and, after the call, turns the native
 * missing-value marker in result into NaN.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import com.sun.jna.Native;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SystemUtils;

public final class HarmonicComponentsFortranDll {
	/**
	* Missing value identifier used by the Fortran code
	*/
	public final static float MISSING_VALUE = -999.99f;
    public static int generate(String[] component, float[] amplitude, float[] phase,
                               int ncomp, int ntime, int istartpred, float mvt, float mvc, int lt, float[] result) {
        // Non-positive counts return 0 without calling native code, leaving result unchanged.
        if (lt <= 0) return 0;
        if (ntime <= 0) return 0;
        if (ncomp <= 0) return 0;
        if (component == null) throw new IllegalArgumentException("component == null");
        if (amplitude == null) throw new IllegalArgumentException("amplitude == null");
        if (phase == null) throw new IllegalArgumentException("phase == null");
        if (result == null) throw new IllegalArgumentException("result == null");

        int len_component = 20;
        StringBuffer b = new StringBuffer();
        String emptyStringOfLen_len_component = new String("                    ");
        b.ensureCapacity(len_component * ncomp);
        for (int i = 0; i < component.length; i ++) {
        	int diff = component[i].length();
            b.append(component[i]);
            // Each name is padded with spaces up to 20 characters, so "M2" gets 18 spaces; a name
            // longer than 20 makes the substring end negative and throws.
            b.append(emptyStringOfLen_len_component.substring(0, len_component - diff));
        }
    	int res = 0;
    	if (SystemUtils.IS_MS_WINDOWS) {
    		// The trailing int receives the total padded buffer length, 20 times ncomp.
    		res = HarmonicComponentsFortranWindows.HARMONIC_COMPONENTS_X64(Native.toByteArray(b.toString()), new IntByReference(len_component), amplitude, phase, new IntByReference(ncomp), new IntByReference(ntime),
    				new IntByReference(istartpred), new FloatByReference(mvt), new FloatByReference(mvc), new IntByReference(lt), result, len_component * ncomp);
    	} else {
    		res = HarmonicComponentsFortranLinux.harmonic_components(Native.toByteArray(b.toString()), new IntByReference(len_component), amplitude, phase, new IntByReference(ncomp), new IntByReference(ntime),
    				new IntByReference(istartpred), new FloatByReference(mvt), new FloatByReference(mvc), new IntByReference(lt), result, len_component * ncomp);
    	}
        // Values within 0.1 of the marker are replaced, so float rounding of the returned marker
        // still becomes NaN.
        FloatArrayUtils.replace(result, MISSING_VALUE - 0.1f, MISSING_VALUE + 0.1f, Float.NaN);
        return res;
    }
}
