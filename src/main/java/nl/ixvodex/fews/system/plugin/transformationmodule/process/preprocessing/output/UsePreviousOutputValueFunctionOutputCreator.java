/*
 * Prepares output arrays for functions that continue from their last stored result. It first
 * builds empty arrays over the run period through the shared utility. Then, for each header with a
 * regular step, it reads the stored value at the step before the run start and merges it into the
 * matching array. Headers and arrays are paired by index, so the arrays must come back in
 * matchingHeaders order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates empty output arrays for the run period and fills in the previous output value at the time step before the run period start.
 */
public class UsePreviousOutputValueFunctionOutputCreator implements TimeSeriesOutputCreator
{
    private static final Logger log = LogManager.getLogger(  );

    private final Period runPeriod;
    private final Period periodWithConstantAttributesAndPolygons;
    private final boolean skipLastTime;
    private final FewsTimeSeriesHeader[] matchingHeaders;
    private final boolean ensurePeriod;
    private final String id;
    private final VariableStorage variableStorage;
    private final TimeStep cardinalTimeStepForAligningRunPeriod;

    public UsePreviousOutputValueFunctionOutputCreator(Period runPeriod, Period periodWithConstantAttributesAndPolygons, boolean skipLastTime,
        FewsTimeSeriesHeader[] matchingHeaders, boolean ensurePeriod, String id, VariableStorage variableStorage, TimeStep cardinalTimeStepForAligningRunPeriod)
    {
        this.runPeriod = runPeriod;
        this.periodWithConstantAttributesAndPolygons = periodWithConstantAttributesAndPolygons;
        this.skipLastTime = skipLastTime;
        this.matchingHeaders = matchingHeaders;
        this.ensurePeriod = ensurePeriod;
        this.id = id;
        this.variableStorage = variableStorage;
        this.cardinalTimeStepForAligningRunPeriod = cardinalTimeStepForAligningRunPeriod;
    }

    @Override
    public TimeSeriesArray[] createTimeSeriesOutputArray()
    {
        TimeSeriesArray[] outputArrays = TimeSeriesOutputCreatorUtil.createEmptyOutputArrays(matchingHeaders, runPeriod, skipLastTime, ensurePeriod, cardinalTimeStepForAligningRunPeriod);
        for (int i = 0; i < outputArrays.length; i++)
        {
            FewsTimeSeriesHeader header = matchingHeaders[i];
            // Previous values are looked up only along a regular step. An irregular header is
            // skipped, and its array is returned without a previous value.
            if (!header.getTimeStep().isRegular())
            {
                log.warn("UsePreviousOutputValueFunction not supported for output time series with an irregular time step. Please configure output time series with a regular time step.");
                continue;
            }
            // The lookup time comes from each header's own time step, so headers with different
            // steps look back different distances from the same run start.
            long previousTime = header.getTimeStep().previousTime(runPeriod.getStartTime());
            // Giving the copied header a view period that starts and ends at the same instant
            // narrows the storage read to that single time.
            FewsTimeSeriesHeader previousSeriesHeader = header.createCopyNewViewPeriod(new Period(previousTime, previousTime));
            TimeSeriesArray[] previousOutputArrays;
            try
            {
                // The second argument of the storage read is
                // periodWithConstantAttributesAndPolygons, not the run period.
                previousOutputArrays = variableStorage.readTimeSeriesArrays(new FewsTimeSeriesHeaders(previousSeriesHeader), periodWithConstantAttributesAndPolygons);
            }
            catch (Exception e)
            {
                // The failure is logged at debug level with the transformation id and then
                // rethrown, so the caller still receives the original exception.
                if (log.isDebugEnabled())
                {
                    log.debug("Error while retrieving TimeSeriesArrays with previous output for transformation: " + id, e);
                }
                throw e;
            }
            // Exactly one header is requested, so exactly one array is expected back; this check
            // runs only when assertions are enabled.
            assert previousOutputArrays.length == 1;
            TimeSeriesArray previousOutputArray = previousOutputArrays[0];
            TimeSeriesArray outputArray = outputArrays[i];
            // putAll merges the retrieved value into the array created for the same header index.
            outputArray.putAll(previousOutputArray);
        }
        return outputArrays;
    }
}
