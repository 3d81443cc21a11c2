/*
 * Checks each time series of a configured variable over a relative period and reports every series
 * that holds too few usable values. The run method asks the shared variable storage for the
 * variable's time series sets and reads their arrays for the check period. It then counts, per
 * array, the values that are reliable, doubtful, or unreliable but not missing. Any array whose
 * count falls below the configured minimum is passed to SecondaryValidationUtils.logMessage, which
 * throws when the configured log level is error or fatal.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * @noinspection WeakerAccess
 */
public class MinimumNumberOfNonMissingValuesCheck {

	private static final Logger log = Logger.getLogger(MinimumNumberOfNonMissingValuesCheck.class);

	public static void run(MinimumNumberOfNonMissingValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws WorkflowPluginException, ValidationException, DataStoreException {
		if (log.isDebugEnabled())
			log.debug("Starting minimum number of non-missing values check with id '" + checkComplexType.getId() + "'.");
		TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
		RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
		// The arrays are limited to the check period, so only time steps inside that window are
		// counted.
		TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);
		int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			int numberOfNonMissingValues = 0;
			for (int t = 0; t < timeSeriesArray.size(); t++) {
				// Reliable and doubtful values count without a missing test, but an unreliable
				// value counts only when it is not missing. For example, steps flagged reliable,
				// doubtful, unreliable-missing and unreliable-with-value give a count of 3.
				if (timeSeriesArray.isValueReliable(t) || timeSeriesArray.isValueDoubtful(t) || (timeSeriesArray.isValueUnreliable(t) && !timeSeriesArray.isMissingValue(t)))
					numberOfNonMissingValues++;
			}
			if (log.isDebugEnabled())
				log.debug(minRequiredNumberOfValues + " non-missing values required and " + numberOfNonMissingValues + " non-missing values found for time series " + timeSeriesArray.getHeader());
			// The comparison is strict, so a count equal to the minimum passes, and an empty array
			// fails any minimum above zero. An error or fatal level throws here, so arrays after
			// the first failing one are not checked.
			if (numberOfNonMissingValues < minRequiredNumberOfValues)
				SecondaryValidationUtils.logMessage(log, checkComplexType.getLogEventGroup(), timeSeriesArray.getHeader());
		}
	}

}
