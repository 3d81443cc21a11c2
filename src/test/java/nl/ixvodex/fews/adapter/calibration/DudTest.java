/*
 * Tests the DUD estimator and the calibration classes around it without an external model. The
 * first test fits a two-parameter decay model written in Java, feeding each estimate back as a new
 * parameter set. The others check the parameter transform of CalibrationDataSet and the step
 * shortening of CalibrationController. Dud receives the parameter sets as matrix columns, each
 * set's model values as the matching columns, and the observations as one column, and returns the
 * estimate as a column.
 */
package nl.ixvodex.fews.adapter.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import Jama.Matrix;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.junit.jupiter.api.Test;

class DudTest {
    /**
     * Six sample times shared by the model and the observations; every value array has this
     * length.
     */
    private static final double[] TIMES = {0, 1, 2, 3, 4, 5};

    /**
     * Returns a · e^(−b·t) at each sample time. For example, model(2.0, 0.5) at t = 2 gives 2 ·
     * e^−1 ≈ 0.7358.
     */
    private static double[] model(double a, double b) {
        double[] values = new double[TIMES.length];
        for (int i = 0; i < TIMES.length; i++) values[i] = a * Math.exp(-b * TIMES[i]);
        return values;
    }

    /**
     * Sum of squared differences, indexed over values, so observed must be at least as long.
     */
    private static double sse(double[] values, double[] observed) {
        double sum = 0;
        for (int i = 0; i < values.length; i++) sum += (values[i] - observed[i]) * (values[i] - observed[i]);
        return sum;
    }

    /**
     * As in a calibration run: the parameter sets are sorted best first (column 0), each DUD
     * estimate is run through the model and takes the place of the worst set.
     */
    @Test
    void fitsAnExponentialDecayFromThreeParameterSets() {
        // The observations come from the model itself at a = 2 and b = 0.5, so an exact fit with a
        // sum of zero exists.
        double[] observed = model(2.0, 0.5);
        Matrix measured = new Matrix(observed, observed.length);
        // Three starting sets, one more than the two parameters. best starts as the first set only
        // so that the loop condition has something to evaluate.
        double[][] sets = {{1.0, 0.3}, {1.5, 0.3}, {1.0, 0.8}};
        double[] best = sets[0];
        // The loop stops after 20 estimates, or once the latest estimate's squared error is at
        // most 1e-16.
        for (int iteration = 0; iteration < 20 && sse(model(best[0], best[1]), observed) > 1e-16; iteration++) {
            Arrays.sort(sets, Comparator.comparingDouble((double[] p) -> sse(model(p[0], p[1]), observed)));
            // Column j of both matrices holds set j: its two parameter values in parameters, its
            // six model values in values.
            double[][] parameters = new double[2][3];
            double[][] values = new double[TIMES.length][3];
            for (int j = 0; j < 3; j++) {
                double[] modelValues = model(sets[j][0], sets[j][1]);
                parameters[0][j] = sets[j][0];
                parameters[1][j] = sets[j][1];
                for (int i = 0; i < TIMES.length; i++) values[i][j] = modelValues[i];
            }
            // The estimate is a 2 × 1 column, read below as rows 0 and 1.
            Matrix estimate = new Dud(new Matrix(parameters), new Matrix(values), measured).getEstimatedModelParaMatrix();
            best = new double[]{estimate.get(0, 0), estimate.get(1, 0)};
            // The estimate always replaces the worst set, even when it is worse still; the next
            // sort moves it to its rank.
            sets[2] = best;
        }
        assertEquals(2.0, best[0], 1e-6);
        assertEquals(0.5, best[1], 1e-6);
    }

    /** A parameter set goes through the transform that Dud works in and back unchanged. */
    @Test
    void integerParameterKeepsItsValueThroughTheTransform() {
        // One parameter named n with value 3 between bounds 0 and 10.
        PiParameters original = new PiParameters("original", new PiParameter[]{new PiParameter("n", 3, 0, 10, 1, true)});
        CalibrationDataSet dataSet = new CalibrationDataSet(original);

        // The set's transformed value is mapped back through getPiParameters, which must give 3
        // again.
        PiParameters back = dataSet.getPiParameters("estimate", new double[]{dataSet.getTransformedParametersValue()[0][0]});
        assertEquals(3, back.getPiParameterCopy()[0].getValue());
    }

    /** An integer parameter whose bounds are one apart still maps to a finite value in both transforms. */
    @Test
    void integerParameterWithBoundsOneApartTransformsToAFiniteValue() {
        PiParameters original = new PiParameters("original", new PiParameter[]{new PiParameter("n", 0, 0, 1, 1, true)});
        CalibrationDataSet dataSet = new CalibrationDataSet(original);

        // Both the set's transform and the transform of its original data are checked for the
        // narrow bounds.
        assertTrue(Double.isFinite(dataSet.getTransformedParametersValue()[0][0]));
        assertTrue(Double.isFinite(dataSet.getOriginalCalibrationData().getTransformedParametersValue()[0][0]));
    }

    /**
     * A set with a single parameter a between bounds 0 and 10.
     */
    private static PiParameters parameters(String owner, double a) {
        return new PiParameters(owner, new PiParameter[]{new PiParameter("a", a, 0.0, 10.0, 1.0, true)});
    }

    /**
     * Values a · t at t = 1, 2 and 3 with an irregular time step; the header text is the value of
     * a.
     */
    private static TimeSeriesArray series(double a) {
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader(String.valueOf(a)), IrregularTimeStep.INSTANCE, 0);
        for (int t = 1; t <= 3; t++) array.put(t, (float) (a * t));
        return array;
    }

    /** A model y = a * t observed with a = 4: each rejected estimate retries with -(-0.5)^k times the Dud step. */
    @Test
    void stepShorteningScalesTheDudStepPerRetry() throws Exception {
        // The observed series comes from a = 4; the original set has a = 2 and the second set a =
        // 3.
        CalibrationDataSet dataSet = new CalibrationDataSet(parameters("original", 2.0));
        dataSet.getOriginalCalibrationData().setTimeSeriesArray(CalibrationDataSet.OBSERVEDSERIES, series(4.0));
        for (CalibrationData data : new CalibrationData[]{dataSet.getOriginalCalibrationData(),
                dataSet.addCalibrationData(new CalibrationData(parameters("second", 3.0)))}) {
            double a = (Double) data.getPiParameters().getPiParameterCopy()[0].getValue();
            data.setTimeSeriesArray(CalibrationDataSet.CALCULATEDSERIES, series(a));
            // The indicator is the distance from the observed a, giving 2 for the original set and
            // 1 for the second.
            data.setIndicatorValue(Math.abs(a - 4));
        }
        CalibrationController controller = new CalibrationController(dataSet);
        // runDud stores the Dud step, which the loop below uses as its reference.
        controller.runDud(0);
        double step = controller.getDeltaModelParameterMatrix()[0][0];
        // An indicator of 100 is worse than both sets, so each step-short call treats this set as
        // rejected.
        CalibrationData worse = new CalibrationData(parameters("worse", 9.0));
        worse.setIndicatorValue(100);
        // The factors are −(−0.5)^k for k = 1, 2, 3: 0.5, −0.25 and 0.125. Each call changes the
        // factor, so the controller carries the retry count from one call to the next.
        for (double factor : new double[]{0.5, -0.25, 0.125}) {
            controller.runStepShort(worse);
            assertEquals(factor * step, controller.getDeltaModelParameterMatrix()[0][0], 1e-12);
        }
    }
}
