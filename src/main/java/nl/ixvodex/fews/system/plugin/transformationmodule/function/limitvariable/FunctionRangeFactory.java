/*
 * Splits a time series into consecutive FunctionRanges, each tied to the function that
 * FunctionReader selects from the limit variable values at its first step. Steps where any limit
 * variable is NaN or no function matches are skipped. A range stays open while every limit
 * variable stays inside the Limits it matched at the start step, and the search starts again from
 * the step where one leaves. convertMapToArray refreshes the shared rangeArray and limitArray each
 * time a range opens, and the scan loop reads them.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.converter.Limits;

import org.apache.log4j.Logger;

public class FunctionRangeFactory {
    private static final Logger log = Logger.getLogger(FunctionRangeFactory.class);

    /**
     * Ranges are appended here during the scan and the field is never cleared, so a second call on
     * the same factory adds to the first call's list.
     */
    private ArrayList<FunctionRange> list = new ArrayList<FunctionRange>();
    private Limits[] rangeArray = null;
    private float[][] limitArray = null;

    /**
     * Example: times t0..t4 and one limit variable [NaN, 1, 2, 5, 6]; if function A's limits hold
     * 1 and 2 but not 5, and B's hold 5 and 6, the result is A from t1 to t3 and B from t3 to t4.
     * Returns null when no step is free of NaN or when no step matches.
     */
    public ArrayList<FunctionRange> createFunctionRanges(long[] times, FunctionReader functionReader,
                                                         Map<String, float[]> limitValuesMap) throws WorkflowPluginException {
        int startIndex = findFirstIndexWithoutNan(limitValuesMap, 0);
        if (startIndex == -1)
            return null;

        FunctionRange functionRange = null;

        // Tries one step after another until a function matches; the bound stops the search at the
        // end of the series.
        while (startIndex < times.length && functionRange == null) {
            functionRange = functionReader.retrieveValidFunction(createLimitParameter(limitValuesMap, startIndex));
            if (functionRange == null) {
                startIndex++;
            }
        }
        if (functionRange == null) {
            log.info("No valid range found for function, transformation will be aborted");
            return null;
        }

        functionRange.setStartTime(times[startIndex]);
        Map<String, ArrayList<Limits>> rangeMap = functionRange.getLimitVariablesRange();

        convertMapToArray(limitValuesMap, rangeMap, startIndex);


        for (int i = startIndex; i < times.length; i++) {
            for (int j = 0; j < rangeArray.length; j++) {
                Limits limits = rangeArray[j];
                float currentValueLimitVar = limitArray[j][i];

                // the current range ends as soon as a limit variable leaves its range; look for the next valid range
                if (Float.isNaN(currentValueLimitVar) || !limits.containsUntill(currentValueLimitVar)) {
                    functionRange.setEndTime(times[i]);
                    list.add(functionRange);
                    int index = findFirstIndexWithoutNan(limitValuesMap, i);
                    if (index == -1)
                        return list;

                    functionRange = null;

                    while (index < times.length && functionRange == null) {
                        functionRange = functionReader.retrieveValidFunction(createLimitParameter(limitValuesMap, index));
                        if (functionRange == null) {
                            index++;
                        }
                    }
                    if (functionRange == null) {
                        return list;
                    }

                    functionRange.setStartTime(times[index]);
                    rangeMap = functionRange.getLimitVariablesRange();
                    convertMapToArray(limitValuesMap, rangeMap, index);
                    // The outer loop's increment then resumes the check at index + 1, since the
                    // new range's own start step already matched its limits.
                    i = index;
                    break;
                }
            }
        }
        // Reached when the last range stays valid through the final step, which becomes its end
        // time.
        functionRange.setEndTime(times[times.length - 1]);
        list.add(functionRange);

        return list;
    }

    /**
     * Fills limitArray with each limit variable's values and rangeArray with the Limits from
     * rangeMap that contains its value at timeIndex, both in the map's key iteration order so the
     * scan loop can pair them by row; if several contain it, the last one in the list wins.
     */
    private void convertMapToArray(Map<String, float[]> limitsValueMap,
                                   Map<String, ArrayList<Limits>> rangeMap, int timeIndex) {
        rangeArray = new Limits[rangeMap.size()];
        Set<String> keySet = limitsValueMap.keySet();
        Iterator<String> iter = keySet.iterator();
        int index = 0;
        while (iter.hasNext()) {
            String id = iter.next();

            float[] limitVariables = limitsValueMap.get(id);
            // Allocated only on the first call; its rows are then replaced by references to the
            // caller's value arrays.
            if (limitArray == null) {
                limitArray = new float[limitsValueMap.size()][limitVariables.length];
            }
            limitArray[index] = limitVariables;

            ArrayList<Limits> rangeList = rangeMap.get(id);
            for (Limits range : rangeList) {
                //check membership of specific time step
                if (range.containsUntill(limitVariables[timeIndex])) {
                    rangeArray[index] = range;
                }
            }
            index++;
        }
    }


    /**
     * Returns the first step at or after startIndex where no limit variable is NaN, or -1 if there
     * is none; the number of steps is taken from the first variable's array.
     */
    private int findFirstIndexWithoutNan(Map<String, float[]> limits, int startIndex) {
        float[][] limitsArray = new float[limits.size()][];
        Set<String> keySet = limits.keySet();
        Iterator<String> iter = keySet.iterator();
        HashMap<String, Limits> map = new HashMap<String, Limits>();
        int counter = 0;
        while (iter.hasNext()) {
            String id = iter.next();
            limitsArray[counter] = limits.get(id);
            counter++;
        }
        loop:
        for (int i = startIndex; i < limitsArray[0].length; i++) {
            int j;
            for (j = 0; j < limitsArray.length; j++) {
                float value = limitsArray[j][i];
                if (Float.isNaN(value)) {
                    continue loop;
                }
            }
            return i;

        }
        return -1;
    }

    /**
     * Builds the shape retrieveValidFunction expects: for each limit variable id, a one-element
     * array holding its value at the given step.
     */
    private Map<String, float[]> createLimitParameter(Map<String, float[]> limits, int index) {
        Set<String> keySet = limits.keySet();
        Iterator<String> iter = keySet.iterator();
        Map<String, float[]> map = new HashMap<String, float[]>();
        while (iter.hasNext()) {
            String id = iter.next();
            float[] limit = limits.get(id);
            float[] parameter = new float[1];
            parameter[0] = limit[index];
            map.put(id, parameter);
        }
        return map;
    }
}
