/*
 * Merges several synoptic precipitation inputs into one output by passing them, with per-input
 * view-period extensions, to HydroMeteoTransformator.mergeSynoptic. init must run before
 * calculate, because it fills the extension arrays. Each input's extensions come from its
 * aggregation period, or from its time step when no aggregation period is set. init then rejects
 * the inputs if any aggregation period is shorter than the one before it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.HydroMeteoTransformator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class MergeSynopticFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput {

    private static final Logger log = Logger.getLogger(MergeSynopticFunction.class);
    TimeSeriesArray[] synopticPrecipitation = null;
    TimeSeriesArray output = null;
    int[] sortedTimeSteps = null;
    long[] extensionStartViewPeriod = null;
    long[] extensionEndViewPeriod = null;

    public void calculate() throws Exception {
        HydroMeteoTransformator.mergeSynoptic(output, extensionStartViewPeriod, extensionEndViewPeriod, synopticPrecipitation, false);
        if (log.isDebugEnabled()) {
            log.debug("End of calculation");
        }
    }

    public void init() throws WorkflowPluginException {
        calculateViewPeriodExtensions();
        verifyIfAggregationPeriodsAreAscending();
    }

    /**
     * The period length is the end extension minus the start extension. Equal lengths on
     * neighbouring inputs pass, so only a strictly shorter later input fails. With fewer than two
     * inputs the loop does not run.
     */
    private void verifyIfAggregationPeriodsAreAscending() throws WorkflowPluginException {
        for (int i = 1; i < extensionEndViewPeriod.length; i++) {
            long aggregationPeriod = extensionEndViewPeriod[i] - extensionStartViewPeriod[i];
            long previousAggregationPeriod = extensionEndViewPeriod[i - 1] - extensionStartViewPeriod[i - 1];

            if (previousAggregationPeriod > aggregationPeriod) {
                throw new WorkflowPluginException("The aggregation period of input " + (i - 1) + " is larger than the input of " + i + ", the aggregation periods of the inputs should be ascending");
            }
        }
    }

    private void calculateViewPeriodExtensions() {
        extensionStartViewPeriod = new long[synopticPrecipitation.length];
        extensionEndViewPeriod = new long[synopticPrecipitation.length];

        for (int i = 0; i < synopticPrecipitation.length; i++) {
            TimeSeriesHeader timeSeriesHeader = synopticPrecipitation[i].getHeader();
            // Without an aggregation period, the input's negative time step becomes the start
            // extension and the end extension stays zero.
            boolean hasAggregationPeriod = !timeSeriesHeader.getAggregationPeriod().equals(RelativePeriod.NEVER);
            extensionStartViewPeriod[i] = hasAggregationPeriod ? timeSeriesHeader.getAggregationPeriod().getRelativeStartTime() :
                                          getTimeStepLenght(synopticPrecipitation[i]);
            extensionEndViewPeriod[i] = hasAggregationPeriod ? timeSeriesHeader.getAggregationPeriod().getRelativeEndTime() : 0;

            if (log.isDebugEnabled()) {
                // Logged in whole hours; integer division drops any remainder.
                log.debug("Aggregation period is " + (extensionStartViewPeriod[i] / SimpleEquidistantTimeStep.HOUR.getStepMillis()) + " - " + (extensionEndViewPeriod[i] / SimpleEquidistantTimeStep.HOUR.getStepMillis()));
            }
        }
    }

    /**
     * Start time minus the second time, so ascending hourly data gives -3600000 ms, a backward
     * extension of one step. The array must hold at least two times.
     */
    public long getTimeStepLenght(TimeSeriesArray timeSeriesArray) {
        long start = timeSeriesArray.getStartTime();
        long firstTimeAfterStart = timeSeriesArray.getTime(1);
        return start - firstTimeAfterStart;
    }
}
