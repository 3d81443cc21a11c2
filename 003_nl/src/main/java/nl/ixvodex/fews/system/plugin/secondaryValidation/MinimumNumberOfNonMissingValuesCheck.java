/*
 * Flags each time series of the configured variable that holds fewer usable values than a
 * configured minimum within the check's relative period. run resolves the variable to time series
 * sets through the storage and builds the period from the configuration. It then fetches the
 * arrays for that period and counts the qualifying values of each array in turn. The header of
 * each array below the minimum goes to SecondaryValidationLogUtils, once per failing array.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

final class MinimumNumberOfNonMissingValuesCheck {
    private static final Logger log = Logger.getLogger(MinimumNumberOfNonMissingValuesCheck.class);

    public static void run(MinimumNumberOfNonMissingValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws Exception {
        if (log.isDebugEnabled()) log.debug("Starting minimum number of non-missing values check with id '" + checkComplexType.getId() + "'.");
        TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
        RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
        TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);

        // The final true builds the log message as a TextAttributeFunction, so it can only be read
        // through getLogMessage with a header, per location.
        SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo( log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true );

        int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
        for (int n = timeSeriesArrays.size(), i = 0; i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            // Check amount of non-missing values
            int numberOfNonMissingValues = 0;
            for (int t = 0; t < timeSeriesArray.size(); ++t) {
                // Because && binds tighter than ||, reliable or doubtful values count even when
                // flagged missing, while unreliable values count only when they are not missing.
                if (timeSeriesArray.isValueReliable(t) ||
                    timeSeriesArray.isValueDoubtful(t) ||
                    timeSeriesArray.isValueUnreliable(t) && !timeSeriesArray.isMissingValue(t)) {

                    ++numberOfNonMissingValues;
                }
            }

            if (log.isDebugEnabled())
                log.debug(minRequiredNumberOfValues + " non-missing values required and " + numberOfNonMissingValues + " non-missing values found for time series " + timeSeriesArray.getHeader());

            // The comparison is strict: with a minimum of 3, an array with 3 counted values passes
            // and one with 2 is logged. An empty array counts 0 and is logged for any minimum
            // above 0.
            if (numberOfNonMissingValues < minRequiredNumberOfValues) {
                SecondaryValidationLogUtils.logMessage( loggerInfo, timeSeriesArray.getHeader() );
            }
        }
    }
}
