/*
 * Binds the Java native method harmonic_components to the harmonic_components shared library
 * through JNA direct mapping when the class is first loaded. The static block refuses any system
 * other than Linux. Any failure during loading is rethrown as a RuntimeException, so the class
 * fails to initialize and the native method is never reached.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public class HarmonicComponentsFortranLinux {
        static {
            try {
                if (!SystemUtils.IS_LINUX)throw new UnsupportedOperationException("Not implemented for "+System.getProperty("os.name"));
				Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(HarmonicComponentsFortranLinux.class.getClassLoader(), "harmonic_components", "libgfortran.so.3")));
            } catch(Exception e) {
                throw new RuntimeException("Harmonic components libraries couldn't be loaded "+e.getMessage(), e);
            }
        }
        
        public static native int harmonic_components(byte[] component, IntByReference len_component, float[] amplitude, 
				float[] phase, IntByReference ncomp, IntByReference ntime, IntByReference istartpred, 
				FloatByReference mvt, FloatByReference mvc, IntByReference lt, float[] result, int lc);
        
}
