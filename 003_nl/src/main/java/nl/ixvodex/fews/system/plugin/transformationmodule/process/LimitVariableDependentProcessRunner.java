/*
 * Turns a map of limit-variable time series into function ranges: transform keeps the map in a
 * field, converts each series to a float array under the same id, takes the time stamps from one
 * series and hands times, reader and floats to FunctionRangeFactory. A factory failure is logged
 * and rethrown with its cause attached.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRange;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class LimitVariableDependentProcessRunner {

    private static final Logger log = Logger.getLogger(LimitVariableDependentProcessRunner.class);

    private Map<String, TimeSeriesArray> limitVariablesArrays;

    public void transform(FunctionReader reader, Map<String, TimeSeriesArray> limitVariablesArrays)
            throws Exception {

        this.limitVariablesArrays = limitVariablesArrays;

        FunctionRangeFactory functionRangeFactory = new FunctionRangeFactory();

        // convert limitVariables arrays to float arrays as the functionReader uses float arrays
        Map<String, float[]> limitVariablesFloat = convertTimeSeriesArraysToFloatArray(limitVariablesArrays);

        // the times are taken from the first time series array
        String id = limitVariablesArrays.keySet().iterator().next();
        // The key comes from the map's iteration order, so that order decides which series
        // supplies the times; an empty map makes next() throw NoSuchElementException before any
        // range is built.
        TimeSeriesArray timeSeriesArray = limitVariablesArrays.get(id);
        long[] times = timeSeriesArray.toTimesArray();

        ArrayList<FunctionRange> functionRanges;

        try {
            functionRanges = functionRangeFactory.createFunctionRanges(times, reader, limitVariablesFloat);
        } catch (Exception e) {
            log.error(e.getMessage());
            // The new message carries the ExceptionUtils text of the cause, and the cause itself
            // is kept so its stack trace is not lost.
            throw new Exception("Error while trying to create a functionRange " + ExceptionUtils.getMessage(e), e);
        }

        if (functionRanges == null) return;

    }

    /**
     * Builds a new HashMap with one float array per id, taken from each series' toFloatArray.
     */
    private Map<String, float[]> convertTimeSeriesArraysToFloatArray(Map<String, TimeSeriesArray> limitVariablesArrays) {
        Map<String, float[]> limitVariablesFloat = new HashMap<String, float[]>();
        Set<String> set = limitVariablesArrays.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String id = iter.next();
            TimeSeriesArray timeSeriesArray = limitVariablesArrays.get(id);
            limitVariablesFloat.put(id, timeSeriesArray.toFloatArray());
        }
        return limitVariablesFloat;
    }

}
