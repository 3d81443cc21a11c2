/*
 * Returns the output series as they already exist in storage instead of building empty ones, so
 * the calculation starts from the stored values and keeps their time steps. All matching headers
 * go to storage in one read, together with the stored extension value.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a time series set array and copies existing output data to it. The existing time steps will remain unaffected
 */
public class RetrieveExistingOutputDataBeforeCalculationOutputCreator implements TimeSeriesOutputCreator
{
    private static final Logger log = LogManager.getLogger(  );

    private final FewsTimeSeriesHeader[] matchingHeaders;
    private final VariableStorage variableStorage;
    private final long extensionRelativeViewPeriodInput;

    public RetrieveExistingOutputDataBeforeCalculationOutputCreator(FewsTimeSeriesHeader[] matchingHeaders, VariableStorage variableStorage, long extensionRelativeViewPeriodInput)
    {
        this.matchingHeaders = matchingHeaders;
        this.variableStorage = variableStorage;
        this.extensionRelativeViewPeriodInput = extensionRelativeViewPeriodInput;
    }

    @Override
    public TimeSeriesArray[] createTimeSeriesOutputArray() throws Exception
    {
        TimeSeriesArray[] timeSeriesOutputArrays;
            // One read covers every header, so the length and order of the result are whatever
            // VariableStorage returns, and any exception it raises reaches the caller unchanged.
            timeSeriesOutputArrays = variableStorage.readTimeSeriesArrays(new FewsTimeSeriesHeaders(matchingHeaders), extensionRelativeViewPeriodInput);
            return  timeSeriesOutputArrays;
    }
}
