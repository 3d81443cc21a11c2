/*
 * Applies a recursive low-pass filter to a scalar or grid time series: each output value at time t
 * is the sum of b[j] times the input j steps back plus a[j] times the output j+1 steps back, with
 * a and b taken from the coefficient set valid at t. The setters supply the run period and the
 * coefficient-set provider, and calculate needs both. calculate checks that input and output
 * match, walks the output times, and for each time with an input value gathers the lagged terms,
 * marks the missing ones, rescales the remaining coefficients and writes the result. The a terms
 * read earlier output indices, so a value written for one time feeds the following times and the
 * order of output times changes the results.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class FilterLowPassFunction implements Calculation, CoefficientSetProviderConsumer, RetrieveExistingOutputDataBeforeCalculation, ExtendViewPeriodWithTimeStepFunction, TransformationRunPeriodConsumer {

    /**
     * Source of the b terms; the index of the current time in this series is lag zero.
     */
    @Input
    TimeSeriesArray input = null;

    /**
     * Both written and read: the a terms take its values at indices before the current one, so it
     * acts as the filter's memory.
     */
    @Output
    TimeSeriesArray output = null;

    private CoefficientSetProvider coefficientSetProvider = null;
    /**
     * Limits which times calculate visits; it is set by setTransformationRunPeriod.
     */
    private Period runPeriod = null;

    /**
     * A fixed count of 25, whatever lengths the configured coefficient arrays have.
     */
    public int getNumberOfTimeSteps() {
        return 25;
    }

    public void setTransformationRunPeriod(Period runPeriod) {
        this.runPeriod = runPeriod;
    }

    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) {
        this.coefficientSetProvider = coefficientSetProvider;
    }

    /**
     * Looks up the set valid at one time and casts its configuration to the low-pass type. A null
     * set or a null configuration stops the whole calculation with an exception, and a
     * configuration of another type fails the cast.
     */
    private FilterLowPassCoefficientSetComplexType getCoefficientSet(long time) throws Exception {
        final CoefficientSet coefficientSet = this.coefficientSetProvider.retrieveValidCoefficientSet(time);

        if (coefficientSet == null) {
            throw new Exception("No coefficientSet valid for time " + new Date(time) +
                    ". Please make sure that in the configuration there is a coefficientSet valid for this time.");
        }

        final CoefficientSetBaseComplexType coefficientSetComplexType = coefficientSet.getCoefficientSetComplexType();
        if (coefficientSetComplexType == null) {
            throw new Exception("No coefficientSet valid for time " + new Date(time) +
                    ". Please make sure that in the configuration there is a coefficientSet valid for this time.");
        }

        return (FilterLowPassCoefficientSetComplexType) coefficientSetComplexType;
    }

    public void calculate() throws Exception {

        // Both checks come first, so a mismatch fails before any output is written.
        validateTimeSteps(input, output);
        TransformationModuleUtils.validateScalarsOrGrids(input, output);

        // Input and output kinds have just been checked to match, so the output's kind alone
        // chooses the grid or the scalar path.
        final boolean grids = output.isCoverage();

        final long[] outputTimes = createOutputTimes();
        for (int i = 0; i < outputTimes.length; i++) {
            final long time = outputTimes[i];

            // Times with no input sample are skipped and their output is left as it was.
            final int inputIx = this.input.indexOfTime(time);
            if (inputIx != -1) {

                final int outputIx = this.output.indexOfTime(time);

                // Coefficients are fetched per time, so different sets can apply within one run
                // period.
                final FilterLowPassCoefficientSetComplexType coefficientSet = getCoefficientSet(time);

                // Each time step starts at flag 0; both calculation paths use 9 when every term is
                // missing.
                byte flag = 0;
                if (grids) {
                    calculateGrids(time, inputIx, outputIx, coefficientSet, flag);
                } else {
                    calculateScalar(time, inputIx, outputIx, coefficientSet, flag);
                }

            }
        }
    }

    /**
     * Computes one scalar output value. Example with b = [0.3, 0.2], a = [0.5], input 10 at lag 0,
     * the input at lag 1 missing and a previous output of 8: rescaling gives b0 = 0.375 and a0 =
     * 0.625, so the value is 0.375*10 + 0.625*8 = 8.75.
     */
    private void calculateScalar(long time, int inputIx, int outputIx, FilterLowPassCoefficientSetComplexType coefficientSet, byte flag) {
        final float[] acs = coefficientSet.getA();
        final float[] bcs = coefficientSet.getB();

        final boolean[] aMissing = new boolean[acs.length];
        final boolean[] bMissing = new boolean[bcs.length];
        // y holds lagged inputs sized to b and x holds lagged outputs sized to a; slots that are
        // never read stay 0 but are marked missing, so they are left out of the sums.
        final float[] y = new float[bcs.length];
        final float[] x = new float[acs.length];
        findMissingValues(inputIx, outputIx, acs, bcs, aMissing, bMissing, y, x);

        // recalculateCoefficients
        recalculateCoefficients(acs, bcs, aMissing, bMissing);

        // do calculation
        float sum = 0;
        // With no usable term the result is NaN with flag 9 rather than an empty sum of 0.
        if (allMissing(aMissing, bMissing)) {
            sum = Float.NaN;
            flag = 9;
        } else {
            // first calculate input values
            for (int j = 0; j < bcs.length; j++) {
                if (!bMissing[j]) {
                    sum += bcs[j] * y[j];
                }
            }
            // now add original output values
            for (int j = 0; j < acs.length; j++) {
                if (!aMissing[j]) {
                    sum += acs[j] * x[j];
                }
            }
        }

        // The flag written is this method's parameter, so it is 9 only in the all-missing case.
        this.output.putValue(time, sum, flag);
    }

    /**
     * Grid form of calculateScalar: the coefficients become per-cell copies, so each cell is
     * rescaled by its own pattern of missing terms, and the values of each lagged grid are read
     * once for all cells.
     */
    private void calculateGrids(long time, int inputIx, int outputIx, FilterLowPassCoefficientSetComplexType coefficientSet, byte flag) throws Exception {
        final int gridSize = output.getRequiredGeometry().size();
        final float[] outputValues = new float[gridSize];
        final float[] acs = coefficientSet.getA();
        final float[] bcs = coefficientSet.getB();

        final float[][] as = new float[acs.length][];
        final float[][] bs = new float[bcs.length][];
        final boolean[][] aMissing = new boolean[acs.length][];
        final boolean[][] bMissing = new boolean[bcs.length][];
        final Coverage[] yGridCoverages = new Coverage[bs.length];
        final Coverage[] xGridCoverages = new Coverage[as.length];
        final float[][] yGridValues = new float[bs.length][];
        final float[][] xGridValues = new float[as.length][];
        findMissingValuesInGrid(gridSize, outputValues, inputIx, outputIx, acs, bcs, as, bs, aMissing, bMissing, yGridCoverages, xGridCoverages, yGridValues, xGridValues);

        // recalculateCoefficients
        recalculateCoefficients(as, bs, aMissing, bMissing);

        // do calculation
        flag = calculateOutputCoverage(gridSize, outputValues, flag, as, bs, aMissing, bMissing, yGridValues, xGridValues);

        // Infinities become NaN first, so they count as missing in the check that follows; a grid
        // with no real value is stored as a missing value instead of a grid.
        FloatArrayUtils.replaceInfinity(outputValues, Float.NaN);
        if (FloatArrayUtils.containsNonNaN(outputValues)) {
            this.output.putValue(time, outputValues, this.output.getRequiredGeometry());
        } else {
            this.output.putMissingValue(time);
        }
        // The flag is set by index after the value, so it lands on the step just written.
        this.output.setFlag(outputIx, flag);
    }

    /**
     * Lag j of the input is index inputIx - j and lag j of the output is outputIx - 1 - j, so the
     * a terms never use the output at the current time. An index before the start of a series
     * counts as missing, and so does a NaN value.
     */
    private void findMissingValues(int inputIx, int outputIx, float[] acs, float[] bcs, boolean[] aMissing, boolean[] bMissing, float[] y, float[] x) {
        for (int j = 0; j < bcs.length; j++) {
            int ix = inputIx - j;
            if (ix < 0) {
                bMissing[j] = true;
            } else {
                y[j] = this.input.getValue(ix);
                if (Float.isNaN(y[j])) {
                    bMissing[j] = true;
                }
            }
        }

        for (int j = 0; j < acs.length; j++) {
            int ix = outputIx - 1 - j;
            if (ix < 0) {
                aMissing[j] = true;
            } else {
                x[j] = this.output.getValue(ix);
                if (Float.isNaN(x[j])) {
                    aMissing[j] = true;
                }
            }
        }
    }

    //------ methods used in calculate

    private static byte calculateOutputCoverage(int size, float[] outputValues, byte flag, float[][] as, float[][] bs, boolean[][] aMissing, boolean[][] bMissing, float[][] yGridValues, float[][] xGridValues) {
        // Only when every term in every cell is missing is the whole grid NaN with flag 9;
        // otherwise each cell sums just its own present terms, and a cell with no present term is NaN.
        if (allMissing(aMissing, bMissing)) {
            for (int i = 0; i < size; i++) {
                outputValues[i] = Float.NaN;
            }
            flag = 9;
        } else {
            // first calculate input values
            for (int j = 0; j < bs.length; j++) {
                for (int i = 0; i < size; i++) {
                    if (!bMissing[j][i]) {
                        outputValues[i] += bs[j][i] * yGridValues[j][i];
                    }
                }
            }
            // now add original output values
            for (int j = 0; j < as.length; j++) {
                for (int i = 0; i < size; i++) {
                    if (!aMissing[j][i]) {
                        outputValues[i] += as[j][i] * xGridValues[j][i];
                    }
                }
            }
            // Cells with no present term still hold the 0 they started from, so they are reset
            // here.
            for (int i = 0; i < size; i++) {
                boolean cellMissing = true;
                for (int j = 0; j < as.length; j++) cellMissing &= aMissing[j][i];
                for (int j = 0; j < bs.length; j++) cellMissing &= bMissing[j][i];
                if (cellMissing) outputValues[i] = Float.NaN;
            }
        }
        return flag;
    }

    /**
     * Builds per-cell missing masks and caches the lagged grid values. The coverage and its value
     * array for a lag are loaded by the first cell that needs them and reused by every later cell.
     * A null coverage marks that lag missing in the cell, and the fetch is tried again for the
     * next cell.
     */
    private void findMissingValuesInGrid(int size, float[] outputValues, int inputIx, int outputIx, float[] acs, float[] bcs, float[][] as, float[][] bs, boolean[][] aMissing, boolean[][] bMissing, Coverage[] yGridCoverages, Coverage[] xGridCoverages, float[][] yGridValues, float[][] xGridValues) throws Exception {
        // copy the configured coefficients to every grid cell
        initMissingsAndCoefficients(size, acs, bcs, as, bs, aMissing, bMissing);

        // get Observation Data
        for (int i = 0; i < size; i++) {
            // The sums are added into outputValues later, so each cell must start from zero.
            outputValues[i] = 0;

            // get New Data
            for (int j = 0; j < bs.length; j++) {
                int ix = inputIx - j;
                if (ix < 0) {
                    bMissing[j][i] = true;
                } else {
                    if (yGridCoverages[j] == null) yGridCoverages[j] = this.input.getCoverage(ix);
                    if (yGridCoverages[j] == null) {
                        bMissing[j][i] = true;
                    } else {
                        if (yGridValues[j] == null) {
                            yGridValues[j] = new float[size];
                            readCoverageValues(yGridCoverages[j], yGridValues[j]);
                        }
                        if (Float.isNaN(yGridValues[j][i])) {
                            bMissing[j][i] = true;
                        }
                    }
                }
            }

            // get Old Data
            for (int j = 0; j < as.length; j++) {
                int ix = outputIx - 1 - j;
                if (ix < 0) {
                    aMissing[j][i] = true;
                } else {
                    if (xGridCoverages[j] == null) xGridCoverages[j] = this.output.getCoverage(ix);
                    if (xGridCoverages[j] == null) {
                        aMissing[j][i] = true;
                    } else {
                        if (xGridValues[j] == null) {
                            xGridValues[j] = new float[size];
                            readCoverageValues(xGridCoverages[j], xGridValues[j]);
                        }
                        if (Float.isNaN(xGridValues[j][i])) {
                            aMissing[j][i] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Allocates the masks and copies each configured coefficient into every cell; the missing
     * flags start false and are set true only by the loading loops.
     */
    private static void initMissingsAndCoefficients(int size, float[] acs, float[] bcs, float[][] as, float[][] bs, boolean[][] aMissing, boolean[][] bMissing) {
        for (int j = 0; j < acs.length; j++) {
            aMissing[j] = new boolean[size];
            as[j] = new float[size];
            for (int i = 0; i < size; i++) {
                as[j][i] = acs[j];
            }
        }

        for (int j = 0; j < bcs.length; j++) {
            bMissing[j] = new boolean[size];
            bs[j] = new float[size];
            for (int i = 0; i < size; i++) {
                bs[j][i] = bcs[j];
            }
        }
    }

    /**
     * True only when every mask in every group is entirely true.
     */
    private static boolean allMissing(boolean[][]... missings) {
        for (int i = 0; i < missings.length; i++) {
            if (!allMissing(missings[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every entry of every mask is true; a single present term returns false at
     * once.
     */
    private static boolean allMissing(boolean[]... missings) {
        for (int j = 0; j < missings.length; j++) {
            for (int i = 0; i < missings[j].length; i++) {
                if (!missings[j][i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Per-cell form of the scalar rescaling below. A cell with no missing term or with no present
     * term keeps its coefficients unchanged.
     */
    private static void recalculateCoefficients(float[][] as, float[][] bs, boolean[][] aMissing, boolean[][] bMissing) {
        final int size = as[0].length;
        for (int i = 0; i < size; i++) {
            float sumMissing = 0;
            float sumAllowed = 0;
            for (int j = 0; j < as.length; j++) {
                if (aMissing[j][i]) {
                    sumMissing += as[j][i];
                } else {
                    sumAllowed += as[j][i];
                }
            }
            for (int j = 0; j < bs.length; j++) {
                if (bMissing[j][i]) {
                    sumMissing += bs[j][i];
                } else {
                    sumAllowed += bs[j][i];
                }
            }

            if (sumMissing == 0) continue;
            if (sumAllowed == 0) continue;

            float correctionFactor = 1 + sumMissing / sumAllowed;
            for (int j = 0; j < as.length; j++) {
                if (aMissing[j][i]) {
                    as[j][i] = 0;
                } else {
                    as[j][i] *= correctionFactor;
                }
            }
            for (int j = 0; j < bs.length; j++) {
                if (bMissing[j][i]) {
                    bs[j][i] = 0;
                } else {
                    bs[j][i] *= correctionFactor;
                }
            }
        }
    }

    /**
     * Shifts the weight of missing terms onto the present ones. Present coefficients are
     * multiplied by 1 + sumMissing / sumAllowed, so their new sum equals the original total, and
     * missing ones are set to 0. Example: a = [0.5] and b = [0.3, 0.2] with b[1] missing give
     * sumMissing 0.2, sumAllowed 0.8 and a factor of 1.25.
     */
    private static void recalculateCoefficients(float[] as, float[] bs, boolean[] aMissing, boolean[] bMissing) {
        float sumMissing = 0;
        float sumAllowed = 0;
        for (int i = 0; i < as.length; i++) {
            if (aMissing[i]) {
                sumMissing += as[i];
            } else {
                sumAllowed += as[i];
            }
        }
        for (int i = 0; i < bs.length; i++) {
            if (bMissing[i]) {
                sumMissing += bs[i];
            } else {
                sumAllowed += bs[i];
            }
        }

        // With nothing missing, no change is needed. With nothing present, the factor would divide
        // by zero, and the caller writes NaN for that case anyway.
        if (sumMissing == 0) return;
        if (sumAllowed == 0) return;

        float correctionFactor = 1 + sumMissing / sumAllowed;
        for (int i = 0; i < as.length; i++) {
            if (aMissing[i]) {
                as[i] = 0;
            } else {
                as[i] *= correctionFactor;
            }
        }
        for (int i = 0; i < bs.length; i++) {
            if (bMissing[i]) {
                bs[i] = 0;
            } else {
                bs[i] *= correctionFactor;
            }
        }
    }

    /**
     * Wraps a read failure in a plain Exception that keeps the cause, the same exception type that
     * calculate declares.
     */
    private static void readCoverageValues(Coverage coverage, float[] yGridValues) throws Exception {
        try {
            coverage.read(yGridValues);
        } catch (IOException ex) {
            throw new Exception("IOException while trying to read coverage values in FilterLowPassFunction. Message was "+ex.getMessage(),ex);
        }
    }

    /**
     * A regular output step gives the output's own times within the run period; otherwise the
     * input's times within the run period are used.
     */
    private long[] createOutputTimes() {
        if (output.getTimeStep().isRegular()) {
            return output.toTimesArray(this.runPeriod);
        } else {
            return input.toTimesArray(this.runPeriod);
        }
    }

    /**
     * The steps are compared with equals, so input and output share one time step and a lag of j
     * means j steps of that same step.
     */
    private static void validateTimeSteps(TimeSeriesArray array1, TimeSeriesArray array2) throws Exception {
        if (!array1.getTimeStep().equals(array2.getTimeStep())) {
            throw new Exception("Invalid configuration: this transformation can only handle input and output variables with the same time step.");
        }
    }

}
