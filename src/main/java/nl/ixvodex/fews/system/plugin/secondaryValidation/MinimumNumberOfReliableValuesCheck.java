/*
 * Checks each time series of a configured variable over a relative period and reports every series
 * with too few reliable values. The run method resolves the variable's time series sets through
 * the shared storage and loads their arrays for the check period. It counts, per array, the steps
 * flagged reliable and passes every array below the configured minimum to
 * SecondaryValidationUtils.logMessage. That call throws for error or fatal levels.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType;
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
public class MinimumNumberOfReliableValuesCheck {

	private static final Logger log = Logger.getLogger(MinimumNumberOfReliableValuesCheck.class);

	public static void run(MinimumNumberOfReliableValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws WorkflowPluginException, ValidationException, DataStoreException {
		if (log.isDebugEnabled())
			log.debug("Starting minimum number of reliable values check with id '" + checkComplexType.getId() + "'.");
		TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
		RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
		// The check period bounds the arrays, so the count covers only the configured window.
		TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);
		int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			int numberOfReliableValues = 0;
			for (int t = 0; t < timeSeriesArray.size(); t++) {
				// Doubtful and unreliable steps are ignored. For example, flags reliable,
				// doubtful, reliable, unreliable give a count of 2.
				if (timeSeriesArray.isValueReliable(t))
					numberOfReliableValues++;
			}
			if (log.isDebugEnabled())
				log.debug(minRequiredNumberOfValues + " reliable values required and " + numberOfReliableValues + " reliable values found for time series " + timeSeriesArray.getHeader());
			// The comparison is strict: with a minimum of 2, a count of 2 passes and a count of 1
			// is reported. An exception from logMessage stops processing of the remaining arrays.
			if (numberOfReliableValues < minRequiredNumberOfValues)
				SecondaryValidationUtils.logMessage(log, checkComplexType.getLogEventGroup(), timeSeriesArray.getHeader());
		}
	}
}
