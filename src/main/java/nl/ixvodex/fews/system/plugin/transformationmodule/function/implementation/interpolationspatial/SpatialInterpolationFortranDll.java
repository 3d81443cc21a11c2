/*
 * Wraps a native Fortran spatial interpolation routine for Windows and Linux. interpolate checks
 * the array sizes and fills in defaults, replaces NaN observations with MISSING_VALUE, calls the
 * platform binding while holding one static lock, then turns the native missing markers in
 * interpolationData back into NaN. Results are written in place into the caller's
 * interpolationData, and observationData is also changed in place. On any other operating system
 * the static initialiser throws, so the class cannot be used there.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SpatialInterpolationFortranDll {

    private static final Logger log = LogManager.getLogger();
    /**
     * One lock for the whole JVM, so only one native interpolation runs at a time no matter how
     * many callers there are.
     */
    private static final AutoLock LOCK = new AutoLock();

    /**
     * Marker passed to the native code in place of NaN, which is also written into output arrays
     * before the call.
     */
    public static final float MISSING_VALUE = -999.99f;

    static {
        // Throwing here makes class initialisation fail with ExceptionInInitializerError, so no
        // call can reach an unsupported platform.
        if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }
    }

    private SpatialInterpolationFortranDll() {
    }

    public static int interpolate(int numberOfTimeSteps,
                                  int numberOfObservationPoints,
                                  int numberOfInterpolationPoints,
                                  float[] observationData,
                                  float[] observationPoints,
                                  float[] interpolationData,
                                  float[] interpolationPoints,
                                  float[] interpolationOptions,
                                  float[] distanceParameters,
                                  int showDebugFileFlag,
                                  String debugFileName,
                                  String gridCoordinateFileName,
                                  int status,
                                  float[] auxiliaryValues,
                                  int[] auxiliaryIndex,
                                  int auxiliaryVariables,
                                  int[] auxiliaryFlags) {

        // if there are no time steps there is no need to call Fortran interpolation code
        if (numberOfTimeSteps == 0) {
            // Returns before validation, so null arrays are accepted when there are no time steps.
            return 0;
        }

        validateInputParametes(
                observationData,
                observationPoints,
                interpolationData,
                interpolationPoints,
                interpolationOptions,
                distanceParameters);

        if (distanceParameters == null) {
            // Default when no distance parameters are given; validation accepts only null or
            // exactly four values.
            distanceParameters = new float[]{1.0f, 1.0f, 0.0f, 0.0f};
        }

        if (debugFileName == null) {
            // A null name turns debug output on under a default file name, overriding the flag the
            // caller passed.
            showDebugFileFlag = 1;
            debugFileName = "Interpolation.dbg";
        }

        // Sized as points times the value in option slot 11 cast to int; for example, 5 points and
        // 3.0 give 15 entries.
        int[] interpolationIndex = new int[numberOfInterpolationPoints * (int) interpolationOptions[11]];
        float[] observationResults = new float[observationPoints.length];

        // Each point has three coordinates, so 4 observation points need 12 floats.
        if (observationPoints.length != numberOfObservationPoints * 3) {
            throw new IllegalArgumentException("Length of 'observationPoints' array " + observationPoints.length + " does not equal ' " + numberOfObservationPoints + " x 3'");
        }

        // One value per time step per point; for example, 24 steps and 10 points need 240 floats.
        if (interpolationData.length != numberOfTimeSteps * numberOfInterpolationPoints) {
            throw new IllegalArgumentException("Length of 'interpolationData' array " + interpolationData.length + " does not equal '  " + numberOfTimeSteps + "  x " + numberOfInterpolationPoints);
        }

        if (interpolationPoints.length != numberOfInterpolationPoints * 3) {
            throw new IllegalArgumentException("Length of 'interpolationPoints' array " + interpolationPoints.length + "  does not equal ' + " + numberOfInterpolationPoints + " x 3'");
        }

        if (interpolationOptions.length != 22) {
            throw new IllegalArgumentException("Unexpected Length of 'interpolationOptions' array. Expected 22 found: " + interpolationOptions.length);
        }

        // The message ties option value 20 in slot 4 to grid cell averaging, which needs the
        // coordinate file.
        if ((gridCoordinateFileName == null) && (interpolationOptions[4] == (float) 20))
            throw new IllegalArgumentException("Coordinate File Name expected for Interpolation Option 20 = 'Grid Cell Averaging'");


        if (gridCoordinateFileName == null) {
            // Gives toByteArray a non-null string; the native side then receives an empty,
            // terminated name.
            gridCoordinateFileName = "";
        }

        // The caller's observationData is changed in place, and any earlier contents of
        // interpolationData are overwritten with the marker.
        FloatArrayUtils.replaceNaN(observationData, MISSING_VALUE);
        Arrays.fill(interpolationData, MISSING_VALUE);
        Arrays.fill(observationResults, MISSING_VALUE);

        ElapsedTime elapsedTime = ElapsedTime.start();
        int result = -1;
        try (AutoLock lock = LOCK.lockInterruptibly()) {
            if (SystemUtils.IS_MS_WINDOWS) {
                // The static check ensures that one of the two branches runs. The two trailing
                // ints pass the byte lengths of the name arrays, as Fortran character arguments
                // need, and each length includes the terminating NUL that toByteArray adds. status
                // is wrapped in a new IntByReference, so any value the native code writes to it is
                // not seen by the caller.
                result = SpatialInterpolationFortranWindows.INTERPOLATION(
                        new IntByReference(numberOfTimeSteps),
                        new IntByReference(numberOfObservationPoints),
                        new IntByReference(numberOfInterpolationPoints),
                        observationData,
                        observationPoints,
                        interpolationData,
                        interpolationPoints,
                        interpolationIndex,
                        interpolationOptions,
                        observationResults,
                        distanceParameters,
                        new IntByReference(showDebugFileFlag),
                        Native.toByteArray(debugFileName),
                        Native.toByteArray(gridCoordinateFileName),
                        new IntByReference(status),
                        auxiliaryValues,
                        auxiliaryIndex,
                        new IntByReference(auxiliaryVariables),
                        auxiliaryFlags,
                        (Native.toByteArray(debugFileName)).length,
                        (Native.toByteArray(gridCoordinateFileName)).length);
            }
            if (SystemUtils.IS_LINUX) {
                result = SpatialInterpolationFortranLinux.interpolation(
                        new IntByReference(numberOfTimeSteps),
                        new IntByReference(numberOfObservationPoints),
                        new IntByReference(numberOfInterpolationPoints),
                        observationData,
                        observationPoints,
                        interpolationData,
                        interpolationPoints,
                        interpolationIndex,
                        interpolationOptions,
                        observationResults,
                        distanceParameters,
                        new IntByReference(showDebugFileFlag),
                        Native.toByteArray(debugFileName),
                        Native.toByteArray(gridCoordinateFileName),
                        new IntByReference(status),
                        auxiliaryValues,
                        auxiliaryIndex,
                        new IntByReference(auxiliaryVariables),
                        auxiliaryFlags,
                        (Native.toByteArray(debugFileName)).length,
                        (Native.toByteArray(gridCoordinateFileName)).length);
            }
        }
        // Logged after the lock is released; the elapsed time includes any wait for the lock.
        log.debug("Call to fortran library executed in {} with {} time steps,  {} input points, {} output points", elapsedTime, numberOfTimeSteps, numberOfObservationPoints, numberOfInterpolationPoints);

        // Turns the native missing markers around MISSING_VALUE back into NaN, so callers see NaN
        // for missing results, just as NaN was used in the input before the call.
        FloatArrayUtils.replace(interpolationData, -1000.08997f, -999.89f, Float.NaN);
        return result;
    }

    /**
     * Only distanceParameters may be null, and if it is given it must have exactly four values.
     */
    private static void validateInputParametes(float[] observationData, float[] observationPoints,
                                               float[] interpolationData, float[] interpolationPoints,
                                               float[] interpolationOptions,
                                               float[] distanceParameters) {

        if (observationData == null) {
            throw new IllegalArgumentException("observationData == null");
        }

        if (observationPoints == null) {
            throw new IllegalArgumentException("observationPoints == null");
        }

        if (interpolationData == null) {
            throw new IllegalArgumentException("interpolationData == null");
        }

        if (interpolationPoints == null) {
            throw new IllegalArgumentException("interpolationPoints == null");
        }

        if (interpolationOptions == null) {
            throw new IllegalArgumentException("interpolationOptions == null");
        }

        if (distanceParameters != null && distanceParameters.length != 4) {
            throw new IllegalArgumentException("distanceParameters.length != 4");
        }
    }

}
