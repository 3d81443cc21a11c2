/*
 * Splits a series of time steps into consecutive FunctionRanges, each covering a run of steps
 * where every limit variable keeps its value inside the limits that were matched at the run's
 * first step. A run starts at a step with no NaN in any variable and takes the first
 * transformation that FunctionReader accepts for that step's values. It ends just before the first
 * step with a NaN or an out-of-limit value, and scanning then resumes at the next step with no
 * NaN. Steps before the first match, or after the last matchable step, are left out.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory used to split up different ranges according to the limitVariable valueRanges within which they true.
 */
public class FunctionRangeFactory {
    private static final Logger log = LogManager.getLogger();
    /**
     * Because this is a field, a further call on the same factory appends to the ranges returned
     * by earlier calls.
     */
    private ArrayList<FunctionRange> list = new ArrayList<FunctionRange>();
    /**
     * For the j-th key of the limit map, rangeArray[j] holds the matched Limits and limitArray[j]
     * holds that key's value series; both are refilled at each range start.
     */
    private Limits[] rangeArray = null;
    private float[][] limitArray = null;
    /**
     * Create FunctionRanges On time stamps where the valueRange within which the times are checked changes. And where the valueRanges within which the timestams are true change all missing values are taken into account.
     * @param times
     * @param reader
     * @param limitValues
     */
    public ArrayList<FunctionRange> createFunctionRanges(final long[] times, final FunctionReader reader, final Map<String, float[]> limitValues) throws Exception{
        int index = findFirstIndexWithoutNan(limitValues, 0);

        if(index == -1)
            return list;

        FunctionRange functionRange = null;

        // Tries each step in turn until some transformation accepts that step's values; steps with
        // a NaN here still reach the reader.
        while (index < times.length && functionRange == null){
            functionRange = reader.retrieveValidFunction(createLimitParameter(limitValues, index));

            if(functionRange == null)
                index++;
        }

        if(functionRange == null) {
            log.debug("Found limitVariable values do not validate the range conditions in any of the defined rangeTransformations, transformation will be aborted");
            return list;
        }
        functionRange.setStartTime(times[index]);
        convertMapToArray(limitValues, functionRange.getLimitVariablesRange(), index);

        // Example: if the values are [NaN,1,2,5,6], transformation A's limit holds 1 to 2 and B's
        // holds 5 to 6, then A starts at t1, fails at t3 and ends at t2, and B covers t3 to t4.
        for (int i = index; i < times.length; i++) {
            for (int j = 0; j < rangeArray.length; j++) {
                Limits limit = rangeArray[j];
                float value = limitArray[j][i];
                if(Float.isNaN(value) || !limit.containsUntill(value)) {
                    //finish current range set endTime and start new range
                    functionRange.setEndTime(times[i-1]);
                    list.add(functionRange);

                    int nextI = findFirstIndexWithoutNan(limitValues, i);

                    if(nextI == -1)
                        return list;

                    functionRange = null;

                    while (nextI < times.length && functionRange == null){
                        functionRange = reader.retrieveValidFunction(createLimitParameter(limitValues, nextI));

                        if(functionRange == null)
                            nextI++;
                    }

                    if(functionRange == null)
                        return list;

                    functionRange.setStartTime(times[nextI]);
                    convertMapToArray(limitValues, functionRange.getLimitVariablesRange(), nextI);

                    // The loop's i++ then continues at nextI+1, and the limits for the new range
                    // were picked from the values at nextI.
                    i = nextI;
                    break;
                }
            }
        }

        // A range that is still open when the scan finishes ends at the last time step.
        functionRange.setEndTime(times[times.length-1]);
        list.add(functionRange);

        return list;
    }

    private void convertMapToArray(final Map<String, float[]> limitValues, final Map<String, ArrayList<Limits>> limitVariablesRange, final int index) {
        rangeArray = new Limits[limitVariablesRange.size()];

        int i = 0;
        for(String key : limitValues.keySet()){
            final float[] limitVariableValues = limitValues.get(key);

            // Allocated only once per factory; each row is then replaced by the caller's own array
            // rather than copied.
            if(limitArray == null)
                limitArray = new float[limitValues.size()][limitVariableValues.length];

            limitArray[i] = limitVariableValues;
            for(final Limits limits : limitVariablesRange.get(key)){
                // If more than one Limits contains the value, the last one in the list is kept.
                if(limits.containsUntill(limitVariableValues[index])) {
                    rangeArray[i] = limits;
                }
            }
            i++;
        }
    }

    private static int findFirstIndexWithoutNan(final Map<String, float[]> limitValues, final int start) {
        float[][] limits = new float[limitValues.size()][];

        int i = 0;
        for(String key : limitValues.keySet()){
            limits[i] = limitValues.get(key);
            i++;
        }

        // The map needs at least one entry because limits[0] sets the scan length; the method
        // returns the first index at or after start with no NaN in any series, or -1.
        outer:
        for (int index = start; index < limits[0].length; index++) {
            for (int j = 0; j < limits.length; j++) {
                if(Float.isNaN(limits[j][index]))
                    continue outer;
            }
            return index;
        }
        return -1;
    }

    private static Map<String, float[]> createLimitParameter(final Map<String, float[]> limitValues, final int index) {
        Iterator<String> iterator = limitValues.keySet().iterator();
        Map<String, float[]> hashmap = new HashMap<String, float[]>();
        while(iterator.hasNext()){
            String variable = iterator.next();
            float[] value = limitValues.get(variable);
            // Each variable gets a one-element array holding its value at index, which is the
            // shape that retrieveValidFunction reads through [0].
            hashmap.put(variable, new float[] {value[index]});
        }
        return hashmap;
    }
}
