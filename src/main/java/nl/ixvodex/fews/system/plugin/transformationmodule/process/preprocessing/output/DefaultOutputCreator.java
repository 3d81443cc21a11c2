/*
 * Produces empty output arrays covering the run period for functions that need neither cyclic,
 * previous-value nor already stored output. The constructor only stores its arguments, and the
 * work happens in the shared utility when the arrays are requested.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Output creator for the default case.
 */
public class DefaultOutputCreator implements TimeSeriesOutputCreator
{
    private final Period runPeriod;
    private final FewsTimeSeriesHeader[] matchingHeaders;
    private final boolean skipLastTime;
    private final boolean ensurePeriod;
    private final TimeStep cardinalTimeStepForAligningRunPeriod;

    public DefaultOutputCreator(Period runPeriod, FewsTimeSeriesHeader[] matchingHeaders, boolean skipLastTime, boolean ensurePeriod, TimeStep cardinalTimeStepForAligningRunPeriod)
    {
        this.runPeriod = runPeriod;
        this.matchingHeaders = matchingHeaders;
        this.skipLastTime = skipLastTime;
        this.ensurePeriod = ensurePeriod;
        this.cardinalTimeStepForAligningRunPeriod = cardinalTimeStepForAligningRunPeriod;
    }

    @Override
    public TimeSeriesArray[] createTimeSeriesOutputArray()
    {
        // New arrays are built from the stored headers on each call, and skipLastTime only takes
        // effect downstream when no cardinal time step for alignment was given.
        return TimeSeriesOutputCreatorUtil.createEmptyOutputArrays(matchingHeaders, runPeriod, skipLastTime, ensurePeriod, cardinalTimeStepForAligningRunPeriod);
    }
}
