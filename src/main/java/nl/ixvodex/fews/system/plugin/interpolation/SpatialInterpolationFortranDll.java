/*
 * Wraps a native spatial interpolation routine behind one static method. The static initializer
 * loads Dforrt.dll on Windows and picks the value handed to NativeFunction before the function
 * handle is built. Class loading fails on any other system than Windows or Linux. interpolate
 * checks array sizes against the given counts and turns NaN observations into MISSING_VALUE. It
 * then prefills the output with that value, calls the native routine and maps its missing band
 * back to NaN.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.util.App;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class SpatialInterpolationFortranDll {

    /**
     * Handed to NativeFunction as its last constructor argument: 1 on Windows, 2 on Linux.
     */
    private final static int STR_LEN_PASS;
    /**
     * Missing-value marker on the native side; NaN observations are replaced by it before each
     * call.
     */
    public final static float MISSING_VALUE = -999.99f;

    static {

        // Only Windows and Linux get past this check, so the final else below never runs. It is
        // there so the final field is definitely assigned on every path.
        if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
            throw new UnsupportedOperationException("Not implemented for" + System.getProperty("os.name"));
        }
        if (SystemUtils.IS_MS_WINDOWS)
            SystemUtils.loadLibrary(new File(App.getBinDir(), "Dforrt.dll"));

        if (SystemUtils.IS_MS_WINDOWS)
            STR_LEN_PASS = 1;
        else if (SystemUtils.IS_LINUX)
            STR_LEN_PASS = 2;
        else
            STR_LEN_PASS = 2;
    }

    /**
     * Declared after the static block on purpose: static initializers run in textual order, so
     * STR_LEN_PASS is already set when this handle is built.
     */
    private final static NativeFunction nativeFunction =
            new NativeFunction("interpolation", "INTERPOLATION",
                    1,
                    STR_LEN_PASS
            );

    private SpatialInterpolationFortranDll() {
    }

    /**
     * Returns the native routine's integer result, or 0 without any call when nrTimesteps is 0.
     * Arrays are flat: the XYZ arrays hold three floats per point, and interpolationData holds
     * nrTimesteps times nrInterpolationPoints values. interpolationData is overwritten with the
     * results, and observationData is changed in place.
     */
    public static int interpolate(int nrTimesteps,
                                  int nrObservationPoints,
                                  int nrInterpolationPoints,
                                  float[] observationData,
                                  float[] observationXYZs,
                                  float[] interpolationData,
                                  float[] interpolationXYZs,
                                  // options
                                  float[] interpolationOptions,
                                  float[] distanceParameters,
                                  int debugLevel,
                                  String debugFile,
                                  String coordinateFile,
                                  int nBasins,
                                  float[] basinCenterLocs,
                                  int[] basinCellsPosition,
                                  int nCells,
                                  int[] cells) {

        if (nrTimesteps == 0) {
            return 0;
        }

        if (observationData == null) {
            throw new IllegalArgumentException("observationData == null");
        }
        if (observationXYZs == null) {
            throw new IllegalArgumentException("observationPoints == null");
        }
        if (interpolationData == null) {
            throw new IllegalArgumentException("interpolationData == null");
        }
        if (interpolationXYZs == null) {
            throw new IllegalArgumentException("interpolationPoints == null");
        }
        if (interpolationOptions == null) {
            throw new IllegalArgumentException("interpolationOptions == null");
        }
        // distanceParameters is optional; null becomes {1, 1, 0, 0}, the same default
        // SpatialInterpolationOptions uses.
        if (distanceParameters != null && distanceParameters.length != 4) {
            throw new IllegalArgumentException("distanceParameters.length != 4");
        }
        if (distanceParameters == null) {
            distanceParameters = new float[]{1, 1, 0, 0};
        }
        // A null debugFile also forces debugLevel to 1, writing to Interpolation.dbg.
        if (debugFile == null) {
            debugLevel = 1;
            debugFile = "Interpolation.dbg";
        }


        // Work array of option 11 (support stations) entries per interpolation point, e.g. 100
        // points with 8 stations gives 800 ints. It is sized before the options-length check, so
        // an options array with fewer than 12 entries throws ArrayIndexOutOfBoundsException here.
        int[] obsStationsForIntPoints = new int[nrInterpolationPoints * (int) interpolationOptions[11]];

        if (observationXYZs.length != nrObservationPoints * 3) {
            throw new IllegalArgumentException("Length of 'observationPoints' array " +
                    observationXYZs.length + " does not equal ' " +
                    nrObservationPoints + " x 3'");
        }

        if (interpolationData.length != nrTimesteps * nrInterpolationPoints) {
            throw new IllegalArgumentException("Length of 'interpolationData' array " +
                    interpolationData.length + " does not equal '  " +
                    nrTimesteps + "  x " + nrInterpolationPoints);
        }

        if (interpolationXYZs.length != nrInterpolationPoints * 3) {
            throw new IllegalArgumentException("Length of 'interpolationPoints' array " +
                    interpolationXYZs.length + "  does not equal ' + " +
                    nrInterpolationPoints + " x 3'");
        }

        if (interpolationOptions.length != 22) {
            throw new IllegalArgumentException("Unexpected Length of 'interpolationOptions' array. Expected 22 found: " +
                    interpolationOptions.length);
        }

        // Option 4 equal to 20 is grid cell averaging from a coordinate file, so a file name is
        // required. In every other case a null name becomes an empty string.
        if (coordinateFile == null && interpolationOptions[4] == 20.0f) {
            throw new IllegalArgumentException("Coordinate File Name expected for Interpolation Option 20 = 'Grid Cell Averaging'");
        } else if (coordinateFile == null) {
            coordinateFile = "";
        }

        FloatArrayUtils.replaceNaN(observationData, MISSING_VALUE);
        // The output starts as all missing, so any cell the routine does not write stays missing.
        Arrays.fill(interpolationData, MISSING_VALUE);

        // One marker per coordinate value, which is three per observation point.
        float[] observationMissing = new float[observationXYZs.length];
        Arrays.fill(observationMissing, MISSING_VALUE);

        // Scalars are boxed into Integer objects. The arguments go in the order the native routine
        // takes them, and the results arrive in interpolationData.
        final int res = nativeFunction.invokeInt(
                new Integer(nrTimesteps),
                new Integer(nrObservationPoints),
                new Integer(nrInterpolationPoints),
                observationData,
                observationXYZs,
                interpolationData,
                interpolationXYZs,
                obsStationsForIntPoints,
                interpolationOptions,
                observationMissing,
                distanceParameters,
                new Integer(debugLevel),
                debugFile,
                coordinateFile,
                new Integer(nBasins),
                basinCenterLocs,
                basinCellsPosition,
                new Integer(nCells),
                cells);

        // Output values in the band from -1000.0899 to -999.89, which contains MISSING_VALUE, are
        // turned back into NaN for Java callers.
        FloatArrayUtils.replace(interpolationData, -1000.089900f, -999.89f, Float.NaN);
        return res;
    }

}
