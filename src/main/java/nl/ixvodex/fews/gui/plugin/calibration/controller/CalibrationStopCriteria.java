/*
 * Holds the limits for ending a calibration: a maximum run count, default 1, and minimum changes
 * in performance and in the parameter vector, both default 0; MISSINGVALUE is the same -999 that
 * CalibrationDataSet.getIndicatorValue returns for an unknown owner.
 */
package nl.ixvodex.fews.gui.plugin.calibration.controller;

public class CalibrationStopCriteria
{
    private int maxNumberofRuns = 1;
    private double minChangeinPerformance = 0., minChangeinParameterVector = 0.;
    public static final double MISSINGVALUE = -999;

    public int getMaxNumberofRuns()
    {
        return maxNumberofRuns;
    }

    public void setMaxNumberofRuns(int runNumber)
    {
        maxNumberofRuns = runNumber;
    }

    public double getMinChangeinPerformance()
    {
        return minChangeinPerformance;
    }

    public void setMinChangeinPerformance(double value)
    {
        minChangeinPerformance = value;
    }

    public double getMinChangeinParameterVector()
    {
        return minChangeinParameterVector;
    }

    public void setMinChangeinParameterVector(double value)
    {
        minChangeinParameterVector = value;
    }
}
