/*
 * Flags each time series of the configured variable whose number of time steps within the check's
 * relative period is below a configured minimum. run resolves the variable to time series sets,
 * builds the period and fetches the arrays for it from the storage. It then compares each array's
 * size with the minimum and hands the header of any shorter array to SecondaryValidationLogUtils.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

final class MinimumNumberOfValuesCheck {
    private static final Logger log = Logger.getLogger(MinimumNumberOfValuesCheck.class);

    public static void run(MinimumNumberOfValuesCheckComplexType checkComplexType,
                           SecondaryValidationVariableStorage timeSeriesStorage) throws Exception {
        if (log.isDebugEnabled()) log.debug("Starting minimum number of values check with id '" + checkComplexType.getId() + "'.");
        TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
        RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
        TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);

        // The final true turns the message into a TextAttributeFunction, read per location from a
        // header.
        SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo( log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true );

        int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
        for (int n = timeSeriesArrays.size(), i = 0; i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            // Check amount of values
            int numberOfValues = timeSeriesArray.size();

            if (log.isDebugEnabled())
                log.debug(minRequiredNumberOfValues + " values required and " + numberOfValues + " values found for time series " + timeSeriesArray.getHeader());

            // The comparison is strict: a minimum of 10 with 9 steps is logged, while 10 steps
            // pass.
            if (numberOfValues < minRequiredNumberOfValues) {
                SecondaryValidationLogUtils.logMessage( loggerInfo, timeSeriesArray.getHeader() );
            }
        }
    }
}
