/*
 * Turns a map of limit-variable time series into per-id float arrays and passes them to
 * FunctionRangeFactory together with the time steps of one of those series. transform stores the
 * map, calls convertTimeSeriesArraysToFloatArray, then asks the factory for function ranges; a
 * factory failure is logged and rethrown wrapped with its message.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRange;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class LimitVariableDependentProcessRunner {

	private static final Logger log = Logger.getLogger(LimitVariableDependentProcessRunner.class);
	/**
	 * Holds the map from the last transform call; it is replaced on every call.
	 */
	private Map<String, TimeSeriesArray> limitVariablesArrays;

	public void transform(FunctionReader reader, Map<String, TimeSeriesArray> limitVariablesArrays) throws WorkflowPluginException {
		this.limitVariablesArrays = limitVariablesArrays;
		FunctionRangeFactory functionRangeFactory = new FunctionRangeFactory();
		Map<String, float[]> limitVariablesFloat = convertTimeSeriesArraysToFloatArray(limitVariablesArrays);
		// The times come from whichever id the map's key iterator yields first; an empty map makes
		// next() throw NoSuchElementException before the factory is reached.
		String id = limitVariablesArrays.keySet().iterator().next();
		TimeSeriesArray timeSeriesArray = limitVariablesArrays.get(id);
		long[] times = timeSeriesArray.toTimesArray();
		ArrayList<FunctionRange> functionRanges;
		try {
			functionRanges = functionRangeFactory.createFunctionRanges(times, reader, limitVariablesFloat);
		} catch (WorkflowPluginException e) {
			log.error(e.getMessage());
			// The original exception is kept as the cause, so its stack trace survives the wrap.
			throw new WorkflowPluginException("Error while trying to create a functionRange " + ExceptionUtils.getMessage(e), e);
		}
		if (functionRanges == null) {
			return;
		}
	}

	/**
	 * Builds a new HashMap with the same ids as keys, each mapped to the values of its series from
	 * toFloatArray.
	 */
	private Map<String, float[]> convertTimeSeriesArraysToFloatArray(Map<String, TimeSeriesArray> limitVariablesArrays) {
		Map<String, float[]> limitVariablesFloat = new HashMap<String, float[]>();
		Set<String> set = limitVariablesArrays.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			TimeSeriesArray timeSeriesArray = limitVariablesArrays.get(id);
			limitVariablesFloat.put(id, timeSeriesArray.toFloatArray());
		}
		return limitVariablesFloat;
	}
}
