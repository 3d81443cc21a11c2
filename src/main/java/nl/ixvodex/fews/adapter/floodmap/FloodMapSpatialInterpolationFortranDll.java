/*
 * Checks and prepares arrays for a native spatial interpolation routine, then calls the Windows or
 * Linux binding under one static lock, so only one call runs at a time across threads. NaN inputs
 * are replaced by MISSING_VALUE before the call, and the output is filled with MISSING_VALUE
 * first. After the call, output values in a band around that marker are turned into NaN. Loading
 * the class on any other operating system fails in the static initializer.
 */
package nl.ixvodex.fews.adapter.floodmap;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FloodMapSpatialInterpolationFortranDll {
	private static final Logger log = LogManager.getLogger();
	private static final AutoLock LOCK = new AutoLock();
	/**
	 * Missing-data marker exchanged with the native routine; it is also the fill value for
	 * outputData before each call.
	 */
	public static final float MISSING_VALUE = -999.99f;

	static {
		// An exception in a static initializer fails class initialization, so any first use on
		// another OS throws ExceptionInInitializerError.
		if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX)
			throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
	}

	private FloodMapSpatialInterpolationFortranDll() {
		// pure static class
	}

	/**
	 * Required lengths: inputLocationCoordinates is inputs × 3, outputData is time steps ×
	 * outputs, outputLocationCoordinates is outputs × 3, and interpolationOptions has 22 entries.
	 * For 2 time steps and 5 output points, outputData needs 10 values and the output coordinates
	 * 15. Returns the native result code.
	 */
	public static int interpolate(
			int numberOfTimeSteps,
			int numberOfInputLocations,
			int numberOfOutputLocations,
			float[] inputData,
			float[] inputLocationCoordinates,
			float[] outputData,
			float[] outputLocationCoordinates,
			float[] interpolationOptions,
			float[] distanceParameters,
			int debugFlag,
			String debugFileName,
			String coordinateFileName,
			int indexMapCount,
			float[] indexMapBufferValues,
			int[] indexMapBufferPointer,
			int indexMapBufferPointerSize,
			int[] indexMapBufferByte) {

		// Returning here comes before validation, so with zero time steps even null arrays are
		// accepted.
		if (numberOfTimeSteps == 0)
			return 0; // Nothing to be done

		validateInputParametes(inputData, inputLocationCoordinates, outputData, outputLocationCoordinates, interpolationOptions, distanceParameters);

		if (distanceParameters == null)
			distanceParameters = new float[]{1f, 1f, 0f, 0f};

		// A missing debug file name also turns debugging on, with a default file name.
		if (debugFileName == null) {
			debugFlag = 1;
			debugFileName = "Interpolation.dbg";
		}

		// Sized as outputs × option 11, with the cast truncating: 5 outputs and option 11 = 3 give
		// 15 ints. This runs before the 22-length check, so an options array shorter than 12
		// throws ArrayIndexOutOfBoundsException here.
		int[] indexMapBufferOutput = new int[numberOfOutputLocations * (int) interpolationOptions[11]];
		int numberOfInputLocationsTimesThree = numberOfInputLocations * 3;
		if (inputLocationCoordinates.length != numberOfInputLocationsTimesThree) {
			throw new IllegalArgumentException("Length of 'observationPoints' array " + inputLocationCoordinates.length
					+ " does not equal ' " + numberOfInputLocations + " x 3'");
		}

		int numberOfTimeStepsTimesNumberOfOutputLocations = numberOfTimeSteps * numberOfOutputLocations;
		if (outputData.length != numberOfTimeStepsTimesNumberOfOutputLocations) {
			throw new IllegalArgumentException("Length of 'interpolationData' array " + outputData.length
				+ " does not equal '  " + numberOfTimeSteps + "  x " + numberOfOutputLocations);
		}
		int numberOfOutputLocationsTimesThree = numberOfOutputLocations * 3;
		if (outputLocationCoordinates.length != numberOfOutputLocationsTimesThree) {
			throw new IllegalArgumentException("Length of 'interpolationPoints' array " + outputLocationCoordinates.length
				+ "  does not equal ' + " + numberOfOutputLocations + " x 3'");
		}
		if (interpolationOptions.length != 22) {
			throw new IllegalArgumentException("Unexpected Length of 'interpolationOptions' array. Expected 22 found: "
				+ interpolationOptions.length);
		}
		// Option 4 set to 20 needs a coordinate file, as the message says.
		if (coordinateFileName == null && interpolationOptions[4] == 20) {

			throw new IllegalArgumentException(
				"Coordinate File Name expected for Interpolation Option 20 = 'Grid Cell Averaging'");
		}

		// An empty name still gives Native.toByteArray a string, so both bindings always receive a
		// byte array.
		if (coordinateFileName == null)
			coordinateFileName = "";

		// The native code receives missing inputs as MISSING_VALUE instead of NaN.
		FloatArrayUtils.replaceNaN(inputData, MISSING_VALUE);
		Arrays.fill(outputData, MISSING_VALUE);

		// Buffer with the same length as the input coordinates, pre-filled with the missing marker
		// before the native call.
		float[] X_Y_indexMapCoords = new float[inputLocationCoordinates.length];
		Arrays.fill(X_Y_indexMapCoords, -999.99F);

		int result = -1;
		ElapsedTime time = ElapsedTime.start();
		// Try-with-resources releases the lock when the block ends, including when the native call
		// throws.
		try (AutoLock lock = LOCK.lockInterruptibly()) {
			// Argument order differs per binding. Windows takes each string's byte length right
			// after its bytes, while Linux takes both lengths last. The lengths come from
			// Native.toByteArray, whose result ends with a NUL byte that is counted.
			if (SystemUtils.IS_MS_WINDOWS)
				result =
					FloodMapSpatialInterpolationFortranWindows.INTERPOLATION(
						new IntByReference(numberOfTimeSteps),
						new IntByReference(numberOfInputLocations),
						new IntByReference(numberOfOutputLocations),
						inputData,
						inputLocationCoordinates,
						outputData,
						outputLocationCoordinates,
						indexMapBufferOutput,
						interpolationOptions,
						X_Y_indexMapCoords,
						distanceParameters,
						new IntByReference(debugFlag),
						Native.toByteArray(debugFileName),
						Native.toByteArray(debugFileName).length,
						Native.toByteArray(coordinateFileName),
						Native.toByteArray(coordinateFileName).length,
						new IntByReference(indexMapCount),
						indexMapBufferValues,
						indexMapBufferPointer,
						new IntByReference(indexMapBufferPointerSize),
						indexMapBufferByte);

			if (SystemUtils.IS_LINUX)
				result =
					FloodMapSpatialInterpolationFortranLinux.interpolation(
						new IntByReference(numberOfTimeSteps),
						new IntByReference(numberOfInputLocations),
						new IntByReference(numberOfOutputLocations),
						inputData,
						inputLocationCoordinates,
						outputData,
						outputLocationCoordinates,
						indexMapBufferOutput,
						interpolationOptions,
						X_Y_indexMapCoords,
						distanceParameters,
						new IntByReference(debugFlag),
						Native.toByteArray(debugFileName),
						Native.toByteArray(coordinateFileName),
						new IntByReference(indexMapCount),
						indexMapBufferValues,
						indexMapBufferPointer,
						new IntByReference(indexMapBufferPointerSize),
						indexMapBufferByte,
						Native.toByteArray(debugFileName).length,
						Native.toByteArray(coordinateFileName).length
						);
		}

		log.debug("Call to fortran library executed in {} with {} time steps,  {} input points, {} output points",
				time,
				numberOfTimeSteps,
				numberOfInputLocations,
				numberOfOutputLocations);

		// The bounds -1000.08997 and -999.89 enclose MISSING_VALUE. Missing results, including
		// positions left at the fill value, therefore come back as NaN.
		FloatArrayUtils.replace(outputData, -1000.08997F, -999.89F, Float.NaN);

		return result;
	}

	private static void validateInputParametes(float[] inputData,
											   float[] inputLocationCoordinates,
											   float[] outputData,
											   float[] outputLocationCoordinates,
											   float[] interpolationOptions,
											   float[] distanceParameters) {
		if (inputData == null)
			throw new IllegalArgumentException("observationData == null");
		if (inputLocationCoordinates == null)
			throw new IllegalArgumentException("observationPoints == null");
		if (outputData == null)
			throw new IllegalArgumentException("interpolationData == null");
		if (outputLocationCoordinates == null)
			throw new IllegalArgumentException("interpolationPoints == null");
		if (interpolationOptions == null)
			throw new IllegalArgumentException("interpolationOptions == null");
		// distanceParameters may be null, in which case the caller supplies four defaults; when
		// given, it must hold exactly four values.
		if (distanceParameters != null && distanceParameters.length != 4)
			throw new IllegalArgumentException("distanceParameters.length != 4");
	}
}
