package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import org.apache.commons.math.stat.StatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This calculator only processes the data in a linear way.
 */
public class DataPreProcessor {
    private static final Logger log = LogManager.getLogger();

    private double[] means = null;
    private CalculationInput calculationInput = null;

    public CalculationInput getCalculationInput() {
        return this.calculationInput;
    }

    public void init(CalculationInput calculationInput) {
        // The stored input is the copy with unusable years removed; means gets one slot per column
        // of the matrix as passed in.
        this.calculationInput = PCAUtils.removeUnusableYears(calculationInput);
        this.means = new double[calculationInput.getMatrix()[0].length];
    }

    /**
     * This implementation does nothing
     *
     * @param observed: the set of observations for this gage
     * @return a copy of the observations
     */
    public double[] correctForNormalization(double[] observed) {
        // do nothing, just copy
        double[] yearVals = new double[observed.length];
        System.arraycopy(observed, 0, yearVals, 0, yearVals.length);
        return yearVals;
    }

    /**
     * This one subtracts the column offsets so that the relative weights will
     * be comparable.
     */
    public double[][] normalizeMatrix(double[][] rawData) {
        // Every row takes the width of row 0, so rawData needs at least one row; an empty array
        // throws here.
        double[][] result = new double[rawData.length][];
        for (int i = 0; i < rawData.length; i++) {
            result[i] = new double[rawData[0].length];
        }
        for (int section = 0; section < rawData[0].length; section++) {


            // Each column is shifted to mean zero; for example, a column 2, 4, 6 has mean 4 and
            // becomes -2, 0, 2.
            double mean = StatUtils.mean(PCAUtils.getColumn(rawData, section));
            // Before init is called, means is null, so the column means are used but not kept.
            if (means != null) {
                means[section] = mean;
            }
            if (log.isDebugEnabled()) {
                log.debug("column " + section + " mean is " + mean);
            }

            for (int gage = 0; gage < rawData.length; gage++) {
                result[gage][section] = rawData[gage][section] - mean;
            }
        }
        return result;
    }
}
