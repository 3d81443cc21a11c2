package nl.ixvodex.fews.adapter.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import Jama.Matrix;

import org.junit.jupiter.api.Test;

class DudTest {
    private static final double[] TIMES = {0, 1, 2, 3, 4, 5};

    private static double[] model(double a, double b) {
        double[] values = new double[TIMES.length];
        for (int i = 0; i < TIMES.length; i++) values[i] = a * Math.exp(-b * TIMES[i]);
        return values;
    }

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
        double[] observed = model(2.0, 0.5);
        Matrix measured = new Matrix(observed, observed.length);
        double[][] sets = {{1.0, 0.3}, {1.5, 0.3}, {1.0, 0.8}};
        double[] best = sets[0];
        for (int iteration = 0; iteration < 20 && sse(model(best[0], best[1]), observed) > 1e-16; iteration++) {
            Arrays.sort(sets, Comparator.comparingDouble((double[] p) -> sse(model(p[0], p[1]), observed)));
            double[][] parameters = new double[2][3];
            double[][] values = new double[TIMES.length][3];
            for (int j = 0; j < 3; j++) {
                double[] modelValues = model(sets[j][0], sets[j][1]);
                parameters[0][j] = sets[j][0];
                parameters[1][j] = sets[j][1];
                for (int i = 0; i < TIMES.length; i++) values[i][j] = modelValues[i];
            }
            Matrix estimate = new Dud(new Matrix(parameters), new Matrix(values), measured).getEstimatedModelParaMatrix();
            best = new double[]{estimate.get(0, 0), estimate.get(1, 0)};
            sets[2] = best;
        }
        assertEquals(2.0, best[0], 1e-6);
        assertEquals(0.5, best[1], 1e-6);
    }
}
