/*
 * Holds one complex transformation: a variable, a formula string, the time series set it applies
 * to and a considered flag. All four fields are final and set once by the constructor.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public final class WhatIfScenarioComplexTransformationDataSet implements Cloneable {

    private final String variable;
    private final String formula;
    private final TimeSeriesSet timeSeriesSet;
    private final boolean considered;

    public WhatIfScenarioComplexTransformationDataSet(String variable, String formula, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.formula = formula;
        this.timeSeriesSet = timeSeriesSet;
        this.considered = considered;
    }

    public String getVariable() {
        return variable;
    }

    public String getFormula() {
        return formula;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public boolean isConsidered() {
        return considered;
    }

    @Override
    public WhatIfScenarioComplexTransformationDataSet clone() {
        try {
            // Object.clone copies the four field references, so the copy and the original share
            // the same TimeSeriesSet instance, and neither can be changed afterwards.
            return (WhatIfScenarioComplexTransformationDataSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Should never happen for known object's cloning
        }
    }
}
