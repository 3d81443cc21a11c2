/*
 * Flags each time series of the configured variable that holds fewer reliable values than a
 * configured minimum within the check's relative period. run resolves the variable to time series
 * sets through the storage, builds the period from the configuration and fetches the arrays for
 * it. It counts reliable values per array and hands the header of any array below the minimum to
 * SecondaryValidationLogUtils.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

final class MinimumNumberOfReliableValuesCheck {
    private static final Logger log = Logger.getLogger(MinimumNumberOfReliableValuesCheck.class);

    public static void run(MinimumNumberOfReliableValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws Exception {
        if (log.isDebugEnabled()) log.debug("Starting minimum number of reliable values check with id '" + checkComplexType.getId() + "'.");
        TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
        RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
        TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);

        // With true, the message becomes a TextAttributeFunction and must be read through
        // getLogMessage with a header.
        SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo( log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true );

        int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
        for (int n = timeSeriesArrays.size(), i = 0; i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            // Check amount of reliable values
            int numberOfReliableValues = 0;
            for (int t = 0; t < timeSeriesArray.size(); ++t) {
                // Only reliable values count; doubtful and unreliable ones are skipped, and the
                // missing flag is not looked at.
                if (timeSeriesArray.isValueReliable(t)) {

                    ++numberOfReliableValues;
                }
            }

            if (log.isDebugEnabled())
                log.debug(minRequiredNumberOfValues + " reliable values required and " + numberOfReliableValues + " reliable values found for time series " + timeSeriesArray.getHeader());

            // The comparison is strict: a minimum of 5 with 5 reliable values passes, and 4 is
            // logged; an empty array is logged for any minimum above 0.
            if (numberOfReliableValues < minRequiredNumberOfValues) {
                SecondaryValidationLogUtils.logMessage( loggerInfo, timeSeriesArray.getHeader() );
            }
        }
    }
}
