/*
 * Wraps the Windows-only native routine DARUN from the dafews library. The float overload converts
 * its inputs to double rows and calls the double overload. It then copies the corrected results
 * back into the caller's float rows. The double overload checks the inputs and flattens each
 * two-dimensional array into one buffer. It calls the native routine with tempDir as the process
 * working directory and scatters the flattened corrected buffer back into the caller's rows.
 */
package nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod;

import java.io.File;
import java.lang.reflect.Array;

import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class DALib {

	/**
	 * Base path of the native library, resolved against the application bin directory.
	 */
	private static final File LIB_FILE;
	private static NativeFunction dllDaRun;

	static {
		// Failing here makes class initialization fail, so on any other OS every use of DALib
		// throws.
		if (!SystemUtils.IS_MS_WINDOWS) {
			throw new UnsupportedOperationException("Not implemented for " +
					System.getProperty("os.name"));
		}
		if (SystemUtils.IS_MS_WINDOWS) {
			// Loads the Dforrt.dll runtime before the dafews library is bound.
			SystemUtils.loadLibrary(new File(App.getBinDir(), "Dforrt.dll"));
		}

		LIB_FILE = new File(App.getBinDir(), "dafews");
		dllDaRun = new NativeFunction(LIB_FILE, "DARUN", 1, 1);
	}

	private DALib() {
	}

	public static int daRun(int nrValuesUpdate, float[][] externalForcingData,
	                        float[][] modelledData, float[][] observedData, float[][] correctedData,
	                        double[] dataAssimulationPars, double observedMissingValue, double externalForcingMissingValue,
	                        String daModelName, int debugLevel, File debugFile, File tempDir) {

		// The corrected rows are converted separately and kept, because the native call writes
		// results into them that must be copied back.
		double[][] correctedArrays = ArrayConversionUtils.toDoubleArrays(correctedData);
		int res = daRun(nrValuesUpdate,
				ArrayConversionUtils.toDoubleArrays(externalForcingData),
				ArrayConversionUtils.toDoubleArrays(modelledData),
				ArrayConversionUtils.toDoubleArrays(observedData),
				correctedArrays,
				dataAssimulationPars,
				observedMissingValue,
				externalForcingMissingValue,
				daModelName,
				debugLevel,
				debugFile,
				tempDir);

		// Each double row is narrowed to float and copied into the caller's row of the same index.
		for (int i = 0; i < correctedArrays.length; i++) {
			float[] newArray = ArrayConversionUtils.toFloatArray(correctedArrays[i]);
			FloatArrayUtils.copy(newArray, correctedData[i]);
		}

		return res;
	}

	public static int daRun(int nrValuesUpdate, double[][] externalForcingData,
	                        double[][] modelledData, double[][] observedData, double[][] correctedData,
	                        double[] dataAssimulationPars, double observedMissingValue, double externalForcingMissingValue,
	                        String modelName, int debugLevel, File debugFile, File tempDir) {

		// The native routine expects exactly six assimilation parameters.
		if (dataAssimulationPars.length != 6) {
			throw new IllegalArgumentException("dataAssimilationPars.length != 6");
		}
		// Only the first row of each array is compared, and an empty outer array fails here with
		// ArrayIndexOutOfBoundsException.
		int nrValues = externalForcingData[0].length;
		if (nrValues != modelledData[0].length || nrValues != observedData[0].length ||
				nrValues != correctedData[0].length) {
			throw new IllegalArgumentException("The length of all arrays must be the same");
		}
		// copy1Dto2D later reads the corrected buffer back row by row in order, so the joined
		// layout must keep rows consecutive.
		double[] joinedExternalForcingData = DoubleArrayUtils.join(externalForcingData);
		double[] joinedModelledData = DoubleArrayUtils.join(modelledData);
		double[] joinedObservedData = DoubleArrayUtils.join(observedData);
		double[] joinedCorrectedData = DoubleArrayUtils.join(correctedData);

		// run the native call with the temp dir as current work dir and restore the old dir afterwards
		StringBuffer oldDir = new StringBuffer(256);
		// Saves the current directory into a 256-character buffer so it can be restored after the
		// call.
		new NativeFunction("kernel32", "GetCurrentDirectoryA").invokeInt(new Integer(256), oldDir);
		new NativeFunction("kernel32", "SetCurrentDirectoryA").invokeInt(tempDir.getPath());

		// The second count is the per-row modelled length minus the update count. One row of
		// 100 values with nrValuesUpdate 40 gives 60. The missing values are passed as one-element
		// arrays.
		int res = dllDaRun.invokeInt(
				new Integer(nrValuesUpdate),
				new Integer(nrValues - nrValuesUpdate),
				new Integer(externalForcingData.length),
				new Integer(modelledData.length),
				new Integer(observedData.length),
				new Integer(correctedData.length),
				joinedExternalForcingData,
				joinedModelledData,
				joinedObservedData,
				joinedCorrectedData,
				dataAssimulationPars,
				new double[]{observedMissingValue},
				new double[]{externalForcingMissingValue},
				modelName,
				new Integer(debugLevel),
				debugFile.getPath());
		// Restores the saved directory before the results are copied out.
		new NativeFunction("kernel32", "SetCurrentDirectoryA").invokeInt(oldDir.toString());
		copy1Dto2D(joinedCorrectedData, correctedData);
		return res;
	}

	/**
	 * Scatters a flat buffer into the rows of a two-dimensional array, starting each row where the
	 * previous one ended. With rows of length 3 and 2, the first row gets elements 0–2 and the
	 * second gets 3–4. Empty rows take nothing.
	 */
	private static void copy1Dto2D(Object oneDArray, Object twoDArray) {
		int arrayCount = Array.getLength(twoDArray);
		int start = 0;
		for (int i = 0; i < arrayCount; i++) {
			Object array = Array.get(twoDArray, i);
			int length = Array.getLength(array);
			if (length == 0) continue;
			System.arraycopy(oneDArray, start, array, 0, length);
			start += length;
		}
	}
}
