/*
 * Checks each time series of a configured variable over a relative period and reports every series
 * with too few time steps. The run method resolves the variable's time series sets through the
 * shared storage and loads their arrays for the check period. It compares each array's size with
 * the configured minimum and passes shortfalls to SecondaryValidationUtils.logMessage, which
 * throws for error or fatal levels.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType;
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
public class MinimumNumberOfValuesCheck {

	private static final Logger log = Logger.getLogger(MinimumNumberOfValuesCheck.class);

	public static void run(MinimumNumberOfValuesCheckComplexType checkComplexType, SecondaryValidationVariableStorage timeSeriesStorage) throws WorkflowPluginException, ValidationException, DataStoreException {
		if (log.isDebugEnabled())
			log.debug("Starting minimum number of values check with id '" + checkComplexType.getId() + "'.");
		TimeSeriesSets timeSeriesSets = timeSeriesStorage.getTimeSeriesSets(checkComplexType.getVariable());
		RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod());
		TimeSeriesArrays timeSeriesArrays = timeSeriesStorage.getTimeSeriesArrays(timeSeriesSets, checkRelativePeriod);
		int minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			// The array size counts every time step in the period, whatever its flag and whether
			// or not it is missing. Unlike the other minimum checks, no per-step loop is needed.
			int numberOfValues = timeSeriesArray.size();
			if (log.isDebugEnabled())
				log.debug(minRequiredNumberOfValues + " values required and " + numberOfValues + " values found for time series " + timeSeriesArray.getHeader());
			// A size equal to the minimum passes, and an empty array fails any minimum above zero.
			// A throw from logMessage ends the check before the remaining arrays are looked at.
			if (numberOfValues < minRequiredNumberOfValues)
				SecondaryValidationUtils.logMessage(log, checkComplexType.getLogEventGroup(), timeSeriesArray.getHeader());
		}
	}
}
