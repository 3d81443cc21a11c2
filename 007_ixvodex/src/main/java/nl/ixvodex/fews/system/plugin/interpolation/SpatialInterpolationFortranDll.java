package nl.ixvodex.fews.system.plugin.interpolation;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility that runs the native spatial interpolation library. All threads share one static lock,
 * so only one native call runs at a time in this JVM.
 */
public final class SpatialInterpolationFortranDll {
	private static final Logger log = LogManager.getLogger();
    private static final AutoLock LOCK = new AutoLock();

    /**
     * Marker the native library reads as a missing value. NaN inputs are rewritten to this before
     * the call.
     */
    public static final float MISSING_VALUE = -999.99f;

    static {
        // The class fails to initialize on any other OS. Because of this, one of the two platform
        // branches in interpolate always runs.
        if(!(SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX))
           throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }

    /**
     * Static methods only; never instantiated.
     */
    private SpatialInterpolationFortranDll() {
    }

    /**
    * Interpolates the observations of the input points to the output points using the fortran interpolation library.
    * the input observation data has the following structure:
    * "inputDataArray" = [t1p1, t1p2, t1p3, ..., t1pn, t2p1, t2p2, t2p3, ..., t2pn, ..., tmp1, tmp2, ..., tmpn]
    * where tip is the value at time step i for point p
    * hence this array is of length (the number of input points n  x the number of time steps m)
    *
    * @param timeStepCount number of time steps (=m)
    * @param inputPointCount number of input points (=n)
    * @param outputCount number of output points to compute values for (=l)
    * @param inputDataArray input array containing observations for input points, NaN values are passed as -999.99
    * @param inputCoords coordinate location of each input point
    * the input location data has the following structure:
    * "inputCoords" = [x1, y1, z1, x2, y2, z2, ..., xn, yn, zn]
    * @param outputDataArray receives the interpolated values, missing values are returned as NaN
    * the output data has the following structure:
    * "outputDataArray" = [t1p1, t1p2, ..., t1pl, t2p1, t2p2, ..., t2pl, tm1, tm2, ..., tmpl]
    * @param outputCoords coordinate location of each output point
    * "outputCoords" = [x1, y1, z1, x2, y2, z2, ..., xl, yl, zl]
    * @param metaData interpolation options array of length 22
    * @param debugFlag debug flag passed to the library, set to 1 when no debug file name is specified
    * @param dllParams array of length 4 with distance parameters, defaults to {1, 1, 0, 0}
    * the array of dllParams has the following structure: dllParams[1] = specialPar1, dllParams[2] = specialPar2,
    * dllParams[3] = minWeight, dllParams[4] = maxDist
    * @param debugFileName filename of the debug file, defaults to "Interpolation.dbg"
    * @param coordinateFileName filename of the coordinate file in case of grid averaging
    * @param coordinateFlag indicates if the coordinateFileName has as value 'c' = coordinates or 'z' = zone
    * @param interpolationParameters additional interpolation parameters
    * @param interpolationOptionalParameters additional parameters
    * @param length length passed to the library
    * @param optionalIntegerParameters optional integer parameters
    * @return the result of the library call, 0 when there are no time steps
    */
    public static int interpolate(int timeStepCount, int inputPointCount, int outputCount, float[] inputDataArray,
                                  float[] inputCoords, float[] outputDataArray, float[] outputCoords,
                                  float[] metaData, float[] dllParams, int debugFlag, String debugFileName,
                                  String coordinateFileName, int coordinateFlag, float[] interpolationParameters,
                                  int[] interpolationOptionalParameters, int length, int[] optionalIntegerParameters) {

        // consistency / parameter checks
       if(timeStepCount == 0)
           return 0;

        // Null checks run before dllParams is defaulted, so a null dllParams passes here.
        validateInputParametes(inputDataArray, inputCoords, outputCoords, outputDataArray, metaData, dllParams);

        if (dllParams == null) {
            dllParams = new float[] {1.0f, 1.0f, 0.0f, 0.0f};
        }

        if (debugFileName == null) {
			// This overrides whatever debugFlag the caller passed, whenever no file name is given.
			debugFlag = 1; // default if no DebugFile File is specified.
            debugFileName = "Interpolation.dbg";
        }

        // The Fortran Interpolation java wrapper needs locations with indices
        int[] locationIndexArray = new int[(int)metaData[11] * outputCount];

        // argument validation
        if (inputCoords.length != inputPointCount * 3) {
            throw new IllegalArgumentException("Length of 'observationPoints' array " + inputCoords.length +
                    " does not equal ' " + inputPointCount + " x 3'");
        }

        // Output holds one value per time step per output point, for example 24 steps x 5 points =
        // 120 floats.
        if (outputDataArray.length != timeStepCount * outputCount) {
            throw new IllegalArgumentException("Length of 'interpolationData' array " + outputDataArray.length +
                    " does not equal '  " + timeStepCount + "  x " + outputCount);
        }

        // Three coordinates (x, y, z) per output point, for example 5 points = 15 floats.
        if (outputCoords.length != outputCount * 3) {
            throw new IllegalArgumentException("Length of 'interpolationPoints' array " + outputCoords.length +
                    "  does not equal ' + " + outputCount + " x 3'");
        }
        if(metaData.length != 22) {
            throw new IllegalArgumentException("Unexpected Length of 'interpolationOptions' array. Expected 22 found: " + metaData.length);
        }
        // Interpolation : ID=20 is Grid Cell Averaging
        if(coordinateFileName == null && metaData[4] == 20)
        {
            throw new IllegalArgumentException("Coordinate File Name expected for Interpolation Option 20 = 'Grid Cell Averaging'");
        }
        else if(coordinateFileName == null){
               // The native call needs a non-null name to convert to bytes, so an empty name is
               // passed when no grid averaging is requested.
               coordinateFileName = "";
        }

        // Map all NaN values to the java wrapper for fortran to treat as missing values -999.99
        FloatArrayUtils.replaceNaN(inputDataArray, MISSING_VALUE);
        // Output is prefilled with the missing marker, so cells the library does not write still
        // read as missing.
        Arrays.fill(outputDataArray, MISSING_VALUE);
        float[] outputSeries = new float[inputCoords.length];
        Arrays.fill(outputSeries, MISSING_VALUE);

        int result;
        // Timing starts before the lock is taken, so the logged duration includes any wait for
        // another thread's call.
        long t0 = System.nanoTime();
        // execute the dll/so according to platform
        // lock a reentrant lock to prevent concurrency issues with the fortran implementation
        try(AutoLock ignored = LOCK.lockInterruptibly()) {
            // Overwritten by exactly one platform branch below.
            result = -1;
            // The trailing arguments are the byte lengths of the converted name arrays. They are
            // recomputed from the same strings so they match the arrays passed.
            if (SystemUtils.IS_MS_WINDOWS)
                result = SpatialInterpolationFortranWindows.INTERPOLATION(new IntByReference(timeStepCount), new IntByReference(inputPointCount), new IntByReference(outputCount),
                        inputDataArray, inputCoords, outputDataArray, outputCoords, locationIndexArray, metaData, outputSeries,
                        dllParams, new IntByReference(debugFlag), Native.toByteArray(debugFileName), Native.toByteArray(coordinateFileName), new IntByReference(coordinateFlag),
                        interpolationParameters, interpolationOptionalParameters, new IntByReference(length), optionalIntegerParameters,
                        Native.toByteArray(debugFileName).length, Native.toByteArray(coordinateFileName).length);
            if (SystemUtils.IS_LINUX)
                result =  SpatialInterpolationFortranLinux.interpolation(new IntByReference(timeStepCount), new IntByReference(inputPointCount), new IntByReference(outputCount),
                        inputDataArray, inputCoords, outputDataArray, outputCoords, locationIndexArray, metaData, outputSeries,
                        dllParams, new IntByReference(debugFlag), Native.toByteArray(debugFileName), Native.toByteArray(coordinateFileName), new IntByReference(coordinateFlag),
                        interpolationParameters, interpolationOptionalParameters, new IntByReference(length), optionalIntegerParameters, Native.toByteArray(debugFileName).length,
                        Native.toByteArray(coordinateFileName).length);

        }

        if(log.isDebugEnabled()) {
            // Nanoseconds to seconds, for example 2,500,000,000 ns gives 2.5 s.
            float t = .000000001f * (System.nanoTime() - t0);
            log.debug("Call to fortran library executed in " + t + " seconds with " + timeStepCount + " time steps,  " +
                    inputPointCount +" input points, " + outputCount +" output points");
        }

        // Map the missing values returned by the java wrapper function from fortran back to NaN
        FloatArrayUtils.replace(outputDataArray, -1000.08997f, -999.89f, Float.NaN);

        return result;
   }

    /**
     * Only null and length checks. dllParams may be null because interpolate replaces it with
     * defaults afterwards, but if given it must have exactly 4 entries.
     */
    private static void validateInputParametes(float[] inputDataArray, float[] inputCoords, float[] outputCoords,
                                               float[] outputDataArray, float[] metaData, float[] dllParams) {
        if (inputDataArray == null)
            throw new IllegalArgumentException("observationData == null");
        if (inputCoords == null)
            throw new IllegalArgumentException("observationPoints == null");
        if (outputDataArray == null)
            throw new IllegalArgumentException("interpolationData == null");
        if (outputCoords == null)
            throw new IllegalArgumentException("interpolationPoints == null");
        if (metaData == null)
            throw new IllegalArgumentException("interpolationOptions == null");
        if (dllParams != null && dllParams.length != 4)
            throw new IllegalArgumentException("distanceParameters.length != 4");
    }

}
