/*
 * Propagates bad quality flags from input variables to output variables as a secondary validation
 * check. run builds one parameter set holding the input and output variable maps, the sorted union
 * of all times, two sorted location-id sets and a variable→location→array lookup. It then takes
 * one of two paths. With no second location set, each location is checked on its own. Otherwise
 * the single location of one set is paired with each location of the other. At every time the most
 * unreliable input flag is found and, if it is not reliable, output flags at that time are only
 * ever made worse, never better. Changed points get flag source 13. Each change is registered in a
 * per-location ComparisonCheckOutput used for logging and in a shared one used to write the
 * updated series.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state. Every method is static, and run is the only entry point.
 */
final class FlagsComparisonCheck {
	private static final Logger log = LogManager.getLogger(FlagsComparisonCheck.class);
	

	private static void replaceOutputFlagsByMoreUnreliableFlags(boolean updateFlags, String variableId, TimeSeriesArray timeSeriesArray, long time, byte newFlag, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput) {
		if (TimeSeriesArray.isReliable(newFlag)) {
			return;
		}
		int indexOfTime = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
		if (indexOfTime == -1) { // Check if there is exactly a corresponding value on the time in the time series
			return;
		}
		byte flagSource = timeSeriesArray.getFlagSource(indexOfTime);
		if (flagSource == 1 || flagSource == 3) { // flags from these sources are left untouched
			return;
		}
		byte flag = timeSeriesArray.getFlag(indexOfTime);
		if (flag == newFlag) {
			return; // flags are the same
		}
		if (TimeSeriesArray.isUnreliable(flag)) { // point is already flagged as unreliable
			return;
		}
		if (TimeSeriesArray.isUnreliable(newFlag)) {
			// With updateFlags false the array is left as is, but the point is still registered in
			// both outputs, so logging and writing still see it.
			if (updateFlags) {
				timeSeriesArray.setFlag(indexOfTime, TimeSeriesArray.toUnreliableFlag(flag));
				timeSeriesArray.setFlagSource(indexOfTime, (byte) 13);
			}
			loggerCheckOutput.registerLog(time, timeSeriesArray, variableId, null, null);
			comparisonCheckOutput.registerLog(time, timeSeriesArray, variableId, null, null);
		} else {
			// Any non-reliable, non-unreliable flag must be doubtful here. The assert is only
			// evaluated when assertions are enabled.
			assert TimeSeriesArray.isDoubtful(newFlag);
			if (!TimeSeriesArray.isDoubtful(flag)) {
				if (updateFlags) {
					timeSeriesArray.setFlag(indexOfTime, TimeSeriesArray.toDoubtfulFlag(flag));
					timeSeriesArray.setFlagSource(indexOfTime, (byte) 13);
				}
				loggerCheckOutput.registerLog(time, timeSeriesArray, variableId, null, null);
				comparisonCheckOutput.registerLog(time, timeSeriesArray, variableId, null, null);
			}
		}
	}
	
	/**
	 * Applies newFlag to every output variable's array at locationId. Each output variable id must
	 * have an entry in the lookup, because get(variableId) is used without a null check. The
	 * tolerance check before the call repeats the one inside the callee, so it only saves the
	 * call.
	 */
	private static void replaceOutputFlagsByMoreUnreliableFlagsForLocation(boolean updateFlags,
			Map<String, TimeSeriesArrays> outputVariableMap, Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, String locationId, long time, byte newFlag, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput) {
		if (TimeSeriesArray.isReliable(newFlag)) {
			return; // if new flag is reliable, no use to continue
		}
		for (Iterator<String> iterator = outputVariableMap.keySet().iterator(); iterator.hasNext();) {
			String variableId = iterator.next();
			TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId);
			if (timeSeriesArray == null) { // Check if there is exactly a corresponding location in the time series
				continue;
			}
			int indexOfTime = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
			if (indexOfTime == -1) { // Check if there is exactly a corresponding value on the time in the time series
				continue;
			}
			replaceOutputFlagsByMoreUnreliableFlags(updateFlags, variableId, timeSeriesArray, time, newFlag, loggerCheckOutput, comparisonCheckOutput);
		}
	}

	/**
	 * Same as the single-location variant, but per variable it takes the array at locationId1 and
	 * falls back to locationId2 only when there is none. The time-tolerance check is left to the
	 * callee.
	 */
	private static void replaceOutputFlagsByMoreUnreliableFlagsMultipleLocations(boolean updateFlags,
			Map<String, TimeSeriesArrays> outputVariableMap, Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, String locationId1, String locationId2, long time, byte newFlag, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput) {
		if (TimeSeriesArray.isReliable(newFlag)) {
			return; // if new flag is reliable, no use to continue
		}
		for (Iterator<String> iterator = outputVariableMap.keySet().iterator(); iterator.hasNext();) {
			String variableId = iterator.next();
			TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId1);
			if (null == timeSeriesArray) {
				timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId2);
			}
			if (timeSeriesArray == null) { 	// Check if there is exactly a corresponding location in the time series
				continue;
			}
			replaceOutputFlagsByMoreUnreliableFlags(updateFlags, variableId, timeSeriesArray, time, newFlag, loggerCheckOutput, comparisonCheckOutput);
		}
	}
	
	
	
	/**
	 * Scans the input variables at one location and time and returns the worst flag found. The
	 * first unreliable, non-deleted flag in key order is returned at once. Failing that, a deleted
	 * flag anywhere gives flag 6, otherwise the first doubtful flag found, otherwise 0. Example:
	 * with input A doubtful and B deleted, A's flag becomes result, B sets foundDeleted and 6 is
	 * returned. With A doubtful and B unreliable but not deleted, B's flag is returned
	 * immediately.
	 */
	private static byte determineMostUnreliableInputFlagForLocation(Map<String, TimeSeriesArrays> inputVariableMap,
			 Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, String locationId, long time) {
		byte result = (byte) 0;
		boolean foundDeleted = false;
		for (Iterator<String>  iterator = inputVariableMap.keySet().iterator(); iterator.hasNext();) {
			String variableId = iterator.next();
			TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId);
			if (timeSeriesArray == null) { // Check if there is exactly a corresponding location in the time series
				continue;
			}
			int indexOfTime = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
			if (indexOfTime == -1) { // Check if there is exactly a corresponding value on the time in the time series
				continue;
			}
			byte flag = timeSeriesArray.getFlag(indexOfTime);
			// Skips flags equal to the current result, which includes the starting value 0 and a
			// doubtful flag equal to the one already kept.
			if (flag == result) {
				continue;
			}
			if (TimeSeriesArray.isReliable(flag)) { //We skip reliable flags
				continue;
			}
			if (TimeSeriesArray.isUnreliable(flag)) {
				// on this time index there is a flag that indicates that the value is not ok 
				if (!TimeSeriesArray.isDeleted(flag)) {
                    return flag; // if there is good reason to be unreliable this flag is chosen for all
				}
				foundDeleted = true;
			}
			if (TimeSeriesArray.isDoubtful(flag)) {
				// Once a doubtful flag is kept, later doubtful flags do not replace it.
				if (!TimeSeriesArray.isDoubtful(result)) {
					result = flag; // better than nothing
				}
			}
		}
		// A deleted input outranks a doubtful result, which is replaced by 6.
		if (foundDeleted && !TimeSeriesArray.isUnreliable(result)) {
			result = (byte) 6; // found deleted value but no unreliable value, then use deleted
		}
		return result;
	}
	
	
	/**
	 * Same ranking as determineMostUnreliableInputFlagForLocation, except that each variable's
	 * array is taken at locationId1 and, when missing there, at locationId2.
	 */
	private static byte determineMostUnreliableInputFlagForMultipleLocations(Map<String, TimeSeriesArrays> inputVariableMap,
			 Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, String locationId1, String locationId2, long time) {
		byte result = (byte) 0;
		boolean foundDeleted = false;
		for (Iterator<String>  iterator = inputVariableMap.keySet().iterator(); iterator.hasNext();) {
			String variableId = iterator.next();
			TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId1);
			if (null == timeSeriesArray) {
				timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId2);
			}
			if (timeSeriesArray == null) { // Check if there is exactly a corresponding location in the time series
				continue;
			}
			int indexOfTime = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
			if (indexOfTime == -1) { // Check if there is exactly a corresponding value on the time in the time series
				continue;
			}
			byte flag = timeSeriesArray.getFlag(indexOfTime);
			if (flag == result) {
				continue;
			}
			if (TimeSeriesArray.isReliable(flag)) { //We skip reliable flags
				continue;
			}
			if (TimeSeriesArray.isUnreliable(flag)) {
				// on this time index there is a flag that indicates that the value is not ok 
				if (!TimeSeriesArray.isDeleted(flag)) {
                    return flag; // if there is good reason to be unreliable this flag is chosen for all
				}
				foundDeleted = true;
			}
			if (TimeSeriesArray.isDoubtful(flag)) {
				if (!TimeSeriesArray.isDoubtful(result)) {
					result = flag; // better than nothing
				}
			}
		}
		if (foundDeleted && !TimeSeriesArray.isUnreliable(result)) {
			result = (byte) 6; // found deleted value but no unreliable value, then use deleted
		}
		return result;
	}

	
	
	/**
	 * Walks the parameter set's full union of times. It acts only where location1's array has a
	 * point within tolerance, and there pushes the worst input flag of the location pair onto the
	 * outputs. It then logs what loggerCheckOutput holds under location1's header location.
	 */
	private static void doMultipleLocationFlagsComparisonCheck(SecondaryValidationLoggerInfo loggerInfo, 
			FlagsComparisonCheckParameters flagsComparisonCheckParameters,
			TimeSeriesArray location1TimeSeriesArray, String locationId1, 
			String locationId2, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput, TaskRunDescriptor taskRunDescriptor) throws WorkflowPluginException {

		long[] allTimes = flagsComparisonCheckParameters.getAllTimes();
		Map<String, TimeSeriesArrays> outputVariableMap = flagsComparisonCheckParameters.getOutputVariableMap();
		Map<String, TimeSeriesArrays> inputVariableMap = flagsComparisonCheckParameters.getInputVariableMap();
		Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = flagsComparisonCheckParameters.getVariableLocationTimeSeriesArrayMap();
		int n = allTimes.length;
		for (int indexOfTime = 0; indexOfTime < n; indexOfTime++) {
			long time = allTimes[indexOfTime];
			// location1's array only decides which times are considered. Flags themselves come
			// from the lookup map.
			int closestTimeIndexWithinTolerance = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(location1TimeSeriesArray, time);
			if (closestTimeIndexWithinTolerance != -1) {
				byte mostUnreliableInputFlag = determineMostUnreliableInputFlagForMultipleLocations(inputVariableMap, variableLocationTimeSeriesArrayMap, locationId1, locationId2, time);
				if (!TimeSeriesArray.isReliable(mostUnreliableInputFlag)) {
					replaceOutputFlagsByMoreUnreliableFlagsMultipleLocations(flagsComparisonCheckParameters.updateFlags(), outputVariableMap, variableLocationTimeSeriesArrayMap, locationId1, locationId2, time, mostUnreliableInputFlag, loggerCheckOutput, comparisonCheckOutput);
				}
			}
		}
		SecondaryValidationLogUtils.logMessage(loggerInfo, loggerCheckOutput, ((FewsTimeSeriesHeader) location1TimeSeriesArray.getHeader()).getLocation(), taskRunDescriptor);
	}
	
	/**
	 * Handles the two-set case. The sets are swapped when needed so that the first holds exactly
	 * one location: set1 {A,B,C} with set2 {X} becomes set1 {X} with set2 {A,B,C}. That location
	 * is then compared with each location of the other set. All changes collect in one
	 * comparisonCheckOutput, which is written once at the end.
	 */
	private static void flagsComparisonCheckPerLocation(SecondaryValidationVariableStorage secondaryValidationVariableStorage, SecondaryValidationLoggerInfo loggerInfo, FlagsComparisonCheckParameters flagsComparisonCheckParameters) throws Exception  {
		
		ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
		
		String[] locationIdSet1 = flagsComparisonCheckParameters.getLocationsIds1();
		String[] locationIdSet2 = flagsComparisonCheckParameters.getLocationsIds2();
		Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = flagsComparisonCheckParameters.getVariableLocationTimeSeriesArrayMap();
	
			
		if (1 != locationIdSet1.length) {
			//swap sets
			String[] tmpLocationIdSet = locationIdSet1;
			locationIdSet1 = locationIdSet2;
			locationIdSet2 = tmpLocationIdSet;
		}
		// When neither set has exactly one location, this assert only fails with assertions
		// enabled. Otherwise the loop below simply runs over every location of the first set.
		assert 1 == locationIdSet1.length;
		for (int i = 0; i < locationIdSet1.length; i++) {
			String locationId = locationIdSet1[i];
			ComparisonCheckOutput loggerCheckOutput = new ComparisonCheckOutput();
			boolean found = false;
			// Stops at the first variable whose map holds an array for the location. That array is
			// used for its times and header, and the location-pair checks run only once per
			// location.
			for (Iterator<Map.Entry<String, Map<String, TimeSeriesArray>>> it = variableLocationTimeSeriesArrayMap.entrySet().iterator(); !found && it.hasNext();) {
				Map.Entry<String, Map<String, TimeSeriesArray>> entry = it.next();
				TimeSeriesArray timeSeriesArray = entry.getValue().get(locationId);
				if (null != timeSeriesArray) {
					for (int j = 0; j < locationIdSet2.length; j++) {
						String locationFromLocationSet =  locationIdSet2[j];
						doMultipleLocationFlagsComparisonCheck(loggerInfo, flagsComparisonCheckParameters, timeSeriesArray, locationId, locationFromLocationSet, loggerCheckOutput, comparisonCheckOutput, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
					}
					found = true;
				}
			}
		}

		 ComparisonCheckUtils.writeUpdatedTimeSeries(loggerInfo, secondaryValidationVariableStorage, flagsComparisonCheckParameters.getTimeSeriesGroupLastUpdateSet(), flagsComparisonCheckParameters.getOutputVariableMap(), comparisonCheckOutput);
	}

	
    /**
     * Checks one location at a time. The first input variable's array at the location must exist,
     * or a WorkflowPluginException is thrown, and its header supplies the logged location. Unlike
     * the two-location path, times here are recomputed from the input variables only, not taken
     * from the parameter set's union, which also covers outputs.
     */
    private static void doSingleLocationFlagComparisonCheck(SecondaryValidationLoggerInfo loggerInfo, 
                    FlagsComparisonCheckParameters flagsComparisonCheckParameters,
                    String locationId, ComparisonCheckOutput loggerCheckOutput,
                    ComparisonCheckOutput comparisonCheckOutput, TaskRunDescriptor taskRunDescriptor) throws WorkflowPluginException {
        
        Map<String, TimeSeriesArrays> inputVariableMap = flagsComparisonCheckParameters.getInputVariableMap();
        Map<String, TimeSeriesArrays> outputVariableMap = flagsComparisonCheckParameters.getOutputVariableMap();
        // Needs at least one input variable, because next() on an empty key set throws
        // NoSuchElementException.
        String tmpVariableId = inputVariableMap.keySet().iterator().next();
        TimeSeriesArray timeSeriesArray = flagsComparisonCheckParameters.getTimeSeriesArray(tmpVariableId, locationId);
        if (timeSeriesArray == null) {
            throw new WorkflowPluginException("Cannot find location '" + locationId + "' for variable '" + tmpVariableId + "' in " + loggerInfo.getId());
        }
        
        // Check all times
        TimeSeriesArrays[] arrays = inputVariableMap.values().toArray(new TimeSeriesArrays[inputVariableMap.values().size()]);
        final long[] allTimes = ComparisonCheckUtils.getAllTimes(arrays);
        
        Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = flagsComparisonCheckParameters.getVariableLocationTimeSeriesArrayMap();
        final int n = allTimes.length;
        for (int indexOfTime = 0; indexOfTime < n; indexOfTime++) {
            long time = allTimes[indexOfTime];
            byte mostUnreliableInputFlag = determineMostUnreliableInputFlagForLocation(inputVariableMap, variableLocationTimeSeriesArrayMap, locationId, time);
            if (!TimeSeriesArray.isReliable(mostUnreliableInputFlag)) {
                replaceOutputFlagsByMoreUnreliableFlagsForLocation(flagsComparisonCheckParameters.updateFlags(), outputVariableMap, variableLocationTimeSeriesArrayMap, locationId, time, mostUnreliableInputFlag, loggerCheckOutput, comparisonCheckOutput);
            }
        }
        SecondaryValidationLogUtils.logMessage(loggerInfo, loggerCheckOutput, ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation(), taskRunDescriptor);
    }



    /**
     * Handles the single-set case. Each location in the first set gets a fresh loggerCheckOutput,
     * while comparisonCheckOutput is shared across locations and written after each one using the
     * overload that takes the location id.
     */
    private static void flagsComparisonCheckPerParameter(SecondaryValidationVariableStorage secondaryValidationVariableStorage, 
                    SecondaryValidationLoggerInfo loggerInfo,
                    FlagsComparisonCheckParameters flagsComparisonCheckParameters) throws Exception {
        
        Map<String, TimeSeriesArrays> outputVariableMap = flagsComparisonCheckParameters.getOutputVariableMap();
                
        String[] locationIdSet1 = flagsComparisonCheckParameters.getLocationsIds1();
        ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
        for (int i = 0; i < locationIdSet1.length; i++) {
            String locationId1 = locationIdSet1[i];
            ComparisonCheckOutput loggerCheckOutput = new ComparisonCheckOutput();
            doSingleLocationFlagComparisonCheck(loggerInfo, flagsComparisonCheckParameters, locationId1, loggerCheckOutput, comparisonCheckOutput, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
            ComparisonCheckUtils.writeUpdatedTimeSeries(loggerInfo, secondaryValidationVariableStorage, flagsComparisonCheckParameters.getTimeSeriesGroupLastUpdateSet(), locationId1, outputVariableMap, comparisonCheckOutput);
        }
    }

    /**
     * Builds the parameter set. Input and output maps are merged into one map, where an id present
     * in both keeps the output map's entry because it is put second. The union of times is taken
     * over all merged arrays. hashVariablesLocationTimeSeriesArrays fills the
     * variable→location→array lookup and both location-id sets.
     */
    private static FlagsComparisonCheckParameters createFlagsComparisonCheckParameters(String checkName,
                    SecondaryValidationVariableStorage secondaryValidationVariableStorage,
                    FlagsComparisonCheckComplexType checkComplexType, Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
        Map<String, TimeSeriesArrays> inputVariableMap = secondaryValidationVariableStorage.createVariableMap(checkComplexType.getInputVariableId(), checkComplexType.getVariableDefinition());
        Map<String, TimeSeriesArrays> outputVariableMap = secondaryValidationVariableStorage.createVariableMap(checkComplexType.getOutputVariableId(), checkComplexType.getVariableDefinition());
        Map<String, TimeSeriesArrays> variableMap = new HashMap<String, TimeSeriesArrays>();
        variableMap.putAll(inputVariableMap);
        variableMap.putAll(outputVariableMap);
        Collection<TimeSeriesArrays> timeSeriesArraysCollection = variableMap.values();
        // The array is sized from timeSeriesArraysCollection, which is the same view as
        // variableMap.values(), so the sizes match.
        TimeSeriesArrays[] arrays = variableMap.values().toArray(new TimeSeriesArrays[timeSeriesArraysCollection.size()]);
        // The combined collection of all times will be used to iterate over
        final long[] allTimes = ComparisonCheckUtils.getAllTimes(arrays);
        
        //use for iteration a TreeSet, a keySet always gives the same order of elements, so don't use a HashMap!
        TreeSet<String> locationIdSet1 = new TreeSet<String>();
        TreeSet<String> locationIdSet2 = new TreeSet<String>();
        
        // Create a lookup time series table for the time series in the given variables
        HashMap<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = new HashMap<String, Map<String, TimeSeriesArray>>();
        ComparisonCheckUtils.hashVariablesLocationTimeSeriesArrays(variableMap, variableLocationTimeSeriesArrayMap, locationIdSet1, locationIdSet2, checkName);

                
        // Find ids of variables to be validated
        Set<String> outputKeySet = outputVariableMap.keySet();
        // Only output variable ids are passed as the variables being validated.
        String[] validatingVariableIds = outputKeySet.toArray(new String[outputKeySet.size()]);
        
        // The output mode is passed on as its integer type.
        int outputModeType = checkComplexType.getOutputMode().getType();
        return new FlagsComparisonCheckParameters(
                outputModeType,
                inputVariableMap, 
                outputVariableMap, 
                validatingVariableIds, 
                variableLocationTimeSeriesArrayMap, 
                allTimes, 
                locationIdSet1.toArray(new String[locationIdSet1.size()]), 
                locationIdSet2.toArray(new String[locationIdSet2.size()]), 
                timeSeriesGroupsLastUpdateSet);
    }

		
	public static void run(FlagsComparisonCheckComplexType checkComplexType, SecondaryValidationVariableStorage secondaryValidationVariableStorage, Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
	    String checkId = checkComplexType.getId();
        // checkName is shown in log messages and passed to the lookup builder.
        String checkName = "FlagsComparisoncheck with id '" + checkId + "'";
	    SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo(log, checkId, checkName, "another flag", 
                        checkComplexType.getLogEventGroup(), false, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
       
        if ( log.isDebugEnabled() ) {
		    log.debug("SecondaryValidation: Starting "+checkName);
		}
		FlagsComparisonCheckParameters flagsComparisonCheckParameters = createFlagsComparisonCheckParameters(checkName, secondaryValidationVariableStorage, checkComplexType, timeSeriesGroupsLastUpdateSet);
                
        // A non-empty second set selects the pairing path, which needs one of the two sets to hold
        // exactly one location.
        if (flagsComparisonCheckParameters.getLocationsIds2().length == 0) {
            // no second location set: compare the flags of the variables at each location
                flagsComparisonCheckPerParameter(secondaryValidationVariableStorage, loggerInfo, flagsComparisonCheckParameters);
	    } else {
	        flagsComparisonCheckPerLocation(secondaryValidationVariableStorage, loggerInfo, flagsComparisonCheckParameters);
	    }
	}

}
