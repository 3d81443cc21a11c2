/*
 * JNA direct-mapping binding for the Windows library "Interpolation_x64", loaded through
 * SystemUtils.loadLibrary and registered in the static initializer. The upper-case method name is
 * the symbol that registration binds.
 */
package nl.ixvodex.fews.adapter.floodmap;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

public final class FloodMapSpatialInterpolationFortranWindows {

	private FloodMapSpatialInterpolationFortranWindows() {
		// pure static class
	}

	static {
		NativeLibrary jnaLibraryInstance =
			NativeLibrary.getInstance(SystemUtils.loadLibrary(
				FloodMapSpatialInterpolationFortranWindows.class.getClassLoader(),
				"Interpolation_x64"));
		Native.register(jnaLibraryInstance);
	}

	/**
	 * Each string's byte length follows its bytes directly, unlike the Linux binding where both
	 * lengths come last.
	 */
	public static native int INTERPOLATION(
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
		int pDebugFileNameLength,
		byte[] coordinateFile,
		int pCoordinateFileNameLength,
		IntByReference pIndexMapCount,
		float[] IndexMapBufferValues,
		int[] indexMapBufferPointer,
		IntByReference pIndexMapBufferPointerSize,
		int[] indexMapBufferByte);
}
