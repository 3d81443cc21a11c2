/*
 * JNA direct-mapping binding for the Linux interpolation library. The static initializer loads
 * "interpolation" through SystemUtils.loadLibrary, passing the gfortran and quadmath runtime
 * library names. It then registers this class's native method against the loaded library.
 */
package nl.ixvodex.fews.adapter.floodmap;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public final class FloodMapSpatialInterpolationFortranLinux {

	static {
		NativeLibrary jnaLibraryInstance = NativeLibrary.getInstance(SystemUtils.loadLibrary(
				FloodMapSpatialInterpolationFortranLinux.class.getClassLoader(),
				"interpolation",
				new String[]{"libgfortran.so.5", "libquadmath.so.0"}));
		Native.register(jnaLibraryInstance);
	}


	private FloodMapSpatialInterpolationFortranLinux() {
		// pure static class
	}

	/**
	 * Counts and flags go by reference as IntByReference. The two string lengths are plain ints
	 * placed after all other arguments, and FloodMapSpatialInterpolationFortranDll must pass them
	 * in this order.
	 */
	public static native int interpolation(
			IntByReference pNumberOfTimeSteps,
			IntByReference pNumberOfInputLocations,
			IntByReference pNumberOfOutputLocations,
			float[] inputData,
			float[] inputLocationCoordinates,
			float[] outputData,
			float[] outputLocationCoordinates,
			int[] indexMapBufferOutput,
			float[] interpolationOptions,
			float[] X_Y_indexMapCoords,
			float[] distanceParameters,
			IntByReference pDebugFlag,
			byte[] debugFileName,
			byte[] coordinateFile,
			IntByReference pIndexMapCount,
			float[] IndexMapBufferValues,
			int[] indexMapBufferPointer,
			IntByReference pIndexMapBufferPointerSize,
			int[] indexMapBufferByte,
			int pDebugFileNameLength,
			int pCoordinateFileNameLength
	);
}
