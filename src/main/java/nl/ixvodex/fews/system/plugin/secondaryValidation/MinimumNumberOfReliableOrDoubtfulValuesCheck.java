/*
 * Checks each time series of a configured variable over a relative period and reports every series
 * with too few reliable or doubtful values. The run method resolves the variable's time series
 * sets through the shared storage and reads their arrays for the check period. It counts the
 * flagged values in each array and hands every array below the configured minimum to
 * SecondaryValidationUtils.logMessage. That call throws for error or fatal log levels, which ends
 * the check early.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType;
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
public class MinimumNumberOfReliableOrDoubtfulValuesCheck {

	private static final Logger log = Logger.getLogger(MinimumNumberOfReliableOrDoubtfulValuesCheck.class);

	public static void run(MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws WorkflowPluginException, ValidationException, DataStoreException {
		if (log.isDebugEnabled())
			log.debug("Starting minimum number of reliable or doubtful values check with id '" + checkComplexType.getId() + "'.");
		TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
		RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
		// Only time steps inside the check period are present in these arrays, so steps outside
		// the window never add to the count.
		TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);
		int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			int numberOfReliableOrDoubtfulValues = 0;
			for (int t = 0; t < timeSeriesArray.size(); t++) {
				// Unreliable values are never counted here, whether or not they are missing. For
				// example, steps flagged reliable, doubtful, unreliable and doubtful give a count
				// of 3.
				if (timeSeriesArray.isValueReliable(t) || timeSeriesArray.isValueDoubtful(t))
					numberOfReliableOrDoubtfulValues++;
			}
			if (log.isDebugEnabled())
				log.debug(minRequiredNumberOfValues + " reliable or doubtful values required and " + numberOfReliableOrDoubtfulValues + " reliable or doubtful values found for time series " + timeSeriesArray.getHeader());
			// A count exactly equal to the minimum passes, and an empty array fails any minimum
			// above zero. Because logMessage can throw, any remaining arrays are skipped once an
			// error-level or fatal-level message is raised.
			if (numberOfReliableOrDoubtfulValues < minRequiredNumberOfValues)
				SecondaryValidationUtils.logMessage(log, checkComplexType.getLogEventGroup(), timeSeriesArray.getHeader());
		}
	}

}
