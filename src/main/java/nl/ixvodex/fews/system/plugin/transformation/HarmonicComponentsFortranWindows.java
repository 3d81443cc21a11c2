/*
 * Registers JNA direct-mapped native methods against the harmonic_components_x64 library when the
 * class is first loaded. A StdCall function mapper translates Java method names into exported
 * symbol names. The class cannot be instantiated and is used only through its static native
 * methods.
 */
package nl.ixvodex.fews.system.plugin.transformation;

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
        // Linux is also let through here, although the library name registered below is the same
        // on every platform.
        if (!(SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX))throw new UnsupportedOperationException("Not implemented for "+System.getProperty("os.name"));
        
        Map functionMappers = new HashMap();
		functionMappers.put(com.sun.jna.Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {
			// Only HARMONIC_COMPONENTS_X64 is renamed, to the symbol HARMONIC_COMPONENTS; any
			// other method name is looked up as it stands.
			Map<String, String> map = Map.of("HARMONIC_COMPONENTS_X64", "HARMONIC_COMPONENTS");
									
			@Override
			public String getFunctionName(NativeLibrary library, Method method) {
				String newName = map.get(method.getName());
				if (newName == null)
					newName = method.getName();
				return newName;
			}
		});
		Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(HarmonicComponentsFortranWindows.class.getClassLoader(), "harmonic_components_x64"), functionMappers));
	} 
    
	private HarmonicComponentsFortranWindows() {  	
    }
    
	/**
	 * This declaration and the one below resolve to the same symbol, but they differ in where the
	 * int total buffer length lc is placed.
	 */
	public static native int HARMONIC_COMPONENTS(byte[] component, int lc, IntByReference len_component, float[] amplitude, 
			float[] phase, IntByReference ncomp, IntByReference ntime, IntByReference istartpred, 
			FloatByReference mvt, FloatByReference mvc, IntByReference lt, float[] result);
    
	public static native int HARMONIC_COMPONENTS_X64(byte[] component, IntByReference len_component, float[] amplitude, 
			float[] phase, IntByReference ncomp, IntByReference ntime, IntByReference istartpred, 
			FloatByReference mvt, FloatByReference mvc, IntByReference lt, float[] result, int lc);
    
}
