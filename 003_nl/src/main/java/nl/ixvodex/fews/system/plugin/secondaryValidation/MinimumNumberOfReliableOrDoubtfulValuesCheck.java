/*
 * Flags each time series of the configured variable that holds fewer reliable or doubtful values
 * than a configured minimum within the check's relative period. run resolves the variable to time
 * series sets through the storage, turns the configured period into a RelativePeriod, and fetches
 * the arrays for that period. It counts the qualifying values in each array and passes the header
 * of every array under the minimum to SecondaryValidationLogUtils.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

final class MinimumNumberOfReliableOrDoubtfulValuesCheck {
    private static final Logger log = Logger.getLogger(MinimumNumberOfReliableOrDoubtfulValuesCheck.class);

    public static void run(MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws Exception {
        if (log.isDebugEnabled()) log.debug("Starting minimum number of reliable or doubtful values check with id '" + checkComplexType.getId() + "'.");
        TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
        RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
        TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);

        // Passing true makes the message a TextAttributeFunction, read per location from a header
        // rather than as plain text.
        SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo( log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true );

        int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
        for (int n = timeSeriesArrays.size(), i = 0; i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            // Check amount of reliable or doubtful values
            int numberOfReliableOrDoubtfulValues = 0;
            for (int t = 0; t < timeSeriesArray.size(); ++t) {
                // Unreliable values are never counted, and the missing flag is not consulted, so a
                // reliable or doubtful value counts even if it is missing.
                if (timeSeriesArray.isValueReliable(t) ||
                    timeSeriesArray.isValueDoubtful(t)) {

                    ++numberOfReliableOrDoubtfulValues;
                }
            }

            if (log.isDebugEnabled())
                log.debug(minRequiredNumberOfValues + " reliable or doubtful values required and " + numberOfReliableOrDoubtfulValues + " reliable or doubtful values found for time series " + timeSeriesArray.getHeader());

            // The comparison is strict: with a minimum of 4, an array holding 3 reliable and 1
            // doubtful value passes, while 3 such values are logged. A minimum of 0 never logs.
            if (numberOfReliableOrDoubtfulValues < minRequiredNumberOfValues) {
                SecondaryValidationLogUtils.logMessage( loggerInfo, timeSeriesArray.getHeader() );
            }
        }
    }
}
