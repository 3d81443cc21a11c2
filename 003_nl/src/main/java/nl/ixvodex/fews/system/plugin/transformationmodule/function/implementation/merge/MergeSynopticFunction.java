/*
 * Merges synoptic precipitation inputs with different aggregation periods into one output through
 * SynopticUtils.mergeSynoptic. init must run before calculate: it derives, per input, the start
 * and end offsets of its aggregation window relative to a time, then rejects configurations whose
 * window lengths shrink from one input to the next. calculate passes those offsets and the inputs
 * to the merge.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.SynopticUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeSynopticFunction implements Calculation, Initializable {

    private static final Logger log = LogManager.getLogger();

    // input
    @Input TimeSeriesArray[] synopticPrecipitation = null;

    // output
    @Output TimeSeriesArray output = null;

    /**
     * Relative start offset per input, usually negative; paired by index with
     * extensionEndViewPeriod and null until init runs.
     */
    private long[] extensionStartViewPeriod = null;
    private long[] extensionEndViewPeriod = null;

    public MergeSynopticFunction() {
    }

    public void calculate() throws Exception {

        SynopticUtils.mergeSynoptic(output, extensionStartViewPeriod, extensionEndViewPeriod, synopticPrecipitation, false);

        if (log.isDebugEnabled())
            log.debug("End of calculation");
    }

    public void init() throws Exception {
        calculateViewPeriodExtensions();
        verifyIfAggregationPeriodsAreAscending();
    }

    private void verifyIfAggregationPeriodsAreAscending() throws Exception {

        // Window length is end minus start; e.g. offsets -6h..0 followed by -3h..0 compare 6h with
        // 3h and throw, while equal lengths pass.
        for (int i = 1; i < extensionEndViewPeriod.length; i++) {
            long previousPeriodLength = extensionEndViewPeriod[i - 1] - extensionStartViewPeriod[i - 1];
            long periodLength = extensionEndViewPeriod[i] - extensionStartViewPeriod[i];

            if (previousPeriodLength > periodLength) {
                throw new Exception("The aggregation period of input " + (i - 1) + " is larger than the input of " + i +
                        ", the aggregation periods of the inputs should be ascending");
            }
        }
    }

    private void calculateViewPeriodExtensions() {

        extensionStartViewPeriod = new long[synopticPrecipitation.length];
        extensionEndViewPeriod = new long[synopticPrecipitation.length];
        for (int i = 0; i < synopticPrecipitation.length; i++) {
            TimeSeriesHeader header = synopticPrecipitation[i].getHeader();

            // Without an aggregation period the window is one time step ending at the time itself:
            // start is the negated step length and end is 0.
            boolean aggPeriodDefined = !header.getAggregationPeriod().equals(RelativePeriod.NEVER);

            extensionStartViewPeriod[i] = aggPeriodDefined ? header.getAggregationPeriod().getRelativeStartTime() : getTimeStepLenght(synopticPrecipitation[i]);
            extensionEndViewPeriod[i] = aggPeriodDefined ? header.getAggregationPeriod().getRelativeEndTime() : 0;
            // Offsets are logged in hours by dividing milliseconds by one hour's step length.
            if (log.isDebugEnabled())
                log.debug("Aggregation period is " + (extensionStartViewPeriod[i] / SimpleEquidistantTimeStep.HOUR.getStepMillis()) + " - "
                        + (extensionEndViewPeriod[i] / SimpleEquidistantTimeStep.HOUR.getStepMillis()));
        }
    }

    /**
     * Get timeStep of specified time seriesArray.
     */
    public static long getTimeStepLenght(TimeSeriesArray seriesArray) {
        // With fewer than two values a regular step gives its negated maximum step length and an
        // irregular one gives 0; otherwise first time minus second time, e.g. values at 00:00 and
        // 01:00 give -3600000 ms, negative for ascending times.
        if (seriesArray.size() < 2) {
            TimeStep timeStep = seriesArray.getTimeStep();
            return timeStep.isRegular() ? -timeStep.getMaximumStepMillis() : 0;
        } else {
            return seriesArray.getStartTime() - seriesArray.getTime(1);
        }
    }

}
