/*
 * Applies a configured comparison expression to sets of time series and flags values as doubtful
 * or unreliable at the time steps where the comparison holds. The public run method parses the
 * expression with a JEP evaluator and collects its variables. It then fetches their time series
 * from the variable storage, checks that all series share one time definition, and indexes them by
 * variable and location. The work is split either per single location, where every variable is
 * read at the same location, or between one fixed location and each location of a second set.
 * Flags change in place on the fetched arrays, and only variables whose arrays changed are written
 * back to the storage.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.junit.Assert;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.function.Comparative;

/**
 * Holds no state besides the logger; everything a check needs is passed down through parameters
 * from run, so separate runs share nothing but the logger.
 */
public class SeriesComparisonCheck {
	private static final Logger log = Logger.getLogger(SeriesComparisonCheck.class);

	/**
	 * Walks the parse tree depth first, children before the node itself, and appends each variable
	 * name in the order met. A variable used twice is added twice, so for "a > a * 2" the list is
	 * [a, a].
	 */
	private static void collectVariables(ArrayList<String> variableIds, Node node) {
		if (node != null) {
			int n = node.jjtGetNumChildren();
			for (int i = 0; i < n; i++) {
				collectVariables(variableIds, node.jjtGetChild(i));
			}

			if (node instanceof ASTVarNode) {
				String variableId = ((ASTVarNode) node).getName();
				variableIds.add(variableId);
			}
		}
	}

	/**
	 * Two variables are comparable only when neither has zero arrays, every array within each
	 * variable shares the same times, and the first arrays of both also share those times. An
	 * empty variable on either side always yields false.
	 */
	private static boolean timesDefinitionEquals(TimeSeriesArrays timeSeriesArrays1, TimeSeriesArrays timeSeriesArrays2) {
		if (timeSeriesArrays1.isEmpty() || timeSeriesArrays2.isEmpty()) {
			return false;
		}

		boolean timeStepEquals = true;
		if (!timeSeriesArrays1.timesEqualsForAll() || !timeSeriesArrays2.timesEqualsForAll()) {
			timeStepEquals = false;
		} else if (!TimeSeriesUtils.timesEquals(timeSeriesArrays1.get(0), timeSeriesArrays2.get(0))) {
			timeStepEquals = false;
		}

		return timeStepEquals;
	}

	/**
	 * Only the root of the parsed expression is tested, so it must be an operator node whose
	 * function object is a JEP Comparative. A bare variable or constant, or any other top
	 * operator, is rejected by run.
	 */
	private static boolean isComparison(Node node) {
		if (node instanceof ASTFunNode) {
			return ((ASTFunNode) node).isOperator() && ((ASTFunNode) node).getPFMC() instanceof Comparative;
		} else {
			return false;
		}
	}

	/**
	 * A time step is usable only when its value is neither flagged unreliable nor missing;
	 * doubtful values still take part in the comparison.
	 */
	private static boolean hasComparableData(TimeSeriesArray timeSeriesArray, int timeIndex) {
		return !timeSeriesArray.isValueUnreliable(timeIndex) && !timeSeriesArray.isMissingValue(timeIndex);
	}

	/**
	 * Compares each entry only with the one before it in the map's iteration order, relying on the
	 * chain A matches B, B matches C to put all variables on one time definition. An empty map
	 * throws. A map with one entry passes without any time check because the loop body never runs;
	 * an empty single variable is caught later by the location check.
	 */
	private static void validateVariableMap(SecondaryValidationVariableStorage timeSeriesStorage, Map<String, TimeSeriesArrays> variableMap, String checkName) throws WorkflowPluginException {
		Iterator<Map.Entry<String, TimeSeriesArrays>> it = variableMap.entrySet().iterator();
		if (!it.hasNext()) {
			throw new WorkflowPluginException("No variables available in " + checkName);
		}
		Map.Entry<String, TimeSeriesArrays> timeSeriesArrayEntry1 = it.next();
		Map.Entry<String, TimeSeriesArrays> timeSeriesArrayEntry2 = null;
		boolean timesDefinitionEquals;
		while (it.hasNext()) {
			timeSeriesArrayEntry2 = it.next();
			timesDefinitionEquals = timesDefinitionEquals(timeSeriesArrayEntry1.getValue(), timeSeriesArrayEntry2.getValue());
			if (!timesDefinitionEquals) {
				throw new WorkflowPluginException("Incomparable time step definitions for '" + timeSeriesArrayEntry1.getKey() + "' and '" + timeSeriesArrayEntry2.getKey() + "' in " + checkName);
			} else {
				timeSeriesArrayEntry1 = timeSeriesArrayEntry2;
			}
		}
	}

	/**
	 * Fills the nested map variable -> location -> array and sorts the variables into at most two
	 * distinct location sets: the first set seen goes into locationIdSet1, the first different one
	 * into locationIdSet2, and a third distinct set throws. For example, a at {L1}, b at {L1} and
	 * c at {L2, L3} give set1 {L1} and set2 {L2, L3}. At least one of the two sets must hold a
	 * single location, which the pairing in splitSeriesComparisonCheckPerLocationOrLocationPair
	 * needs.
	 */
	private static void hashVariablesLocationTimeSeriesArrays(Map<String, TimeSeriesArrays> variableMap,
	                                                          HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                          Set<String> locationIdSet1,
	                                                          Set<String> locationIdSet2,
	                                                          String checkName) throws WorkflowPluginException {
		// check existence of same locations for all variables
		for (Map.Entry<String, TimeSeriesArrays> entry : variableMap.entrySet()) {
			String variableId = entry.getKey();
			TimeSeriesArrays timeSeriesArrays = entry.getValue();
			String locationId;
			HashMap<String, TimeSeriesArray> locationTimeSeriesArrayMap;
			// Collects this variable's locations so they can be compared as a whole set against
			// the sets already recorded.
			HashSet<String> tmpLocationIdSet = new HashSet<String>();

			// check for duplicate location ids
			for (int arrayIndex = 0, n = timeSeriesArrays.size(); arrayIndex < n; arrayIndex++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(arrayIndex);
				locationId = timeSeriesArray.getHeader().getLocationId();
				tmpLocationIdSet.add(locationId);
				locationTimeSeriesArrayMap = variableLocationTimeSeriesArrayMap.get(variableId);
				// The inner map is created lazily on the first array, so a variable with no arrays
				// gets no entry; that case throws just below.
				if (locationTimeSeriesArrayMap == null) {
					locationTimeSeriesArrayMap = new HashMap<String, TimeSeriesArray>(timeSeriesArrays.size());
					variableLocationTimeSeriesArrayMap.put(variableId, locationTimeSeriesArrayMap);
				}
				// A location appearing twice for one variable would leave it unclear which array
				// to compare, so it is rejected rather than overwritten.
				if (locationTimeSeriesArrayMap.containsKey(locationId)) {
					throw new WorkflowPluginException("Duplicate location '" + locationId + "' at variable '" + variableId + " in " + checkName);
				}
				locationTimeSeriesArrayMap.put(locationId, timeSeriesArray);
			}

			if (tmpLocationIdSet.isEmpty()) {
				throw new WorkflowPluginException("Variable '" + variableId + "' has no locations in " + checkName);
			}

			// Set equality ignores order and implementation, so this HashSet compares correctly
			// with the TreeSet arguments.
			if (locationIdSet1.isEmpty()) {
				locationIdSet1.addAll(tmpLocationIdSet);
			} else if (!locationIdSet1.equals(tmpLocationIdSet)) {
				if (locationIdSet2.isEmpty()) {
					locationIdSet2.addAll(tmpLocationIdSet);
				} else if (!locationIdSet2.equals(tmpLocationIdSet)) {
					throw new WorkflowPluginException("Too many different locations at '" + variableId + "' in " + checkName);
				}
			}
		}

		// Reached only when the map had no variables, because each variable either adds a
		// non-empty set or has already thrown.
		if (locationIdSet1.size() == 0 && locationIdSet2.size() == 0) {
			throw new WorkflowPluginException("No locations in " + checkName);
		}

		// With two sets of several locations each there is no single fixed location to pair with,
		// so this is refused; two one-location sets pass.
		if (locationIdSet1.size() > 1 && locationIdSet2.size() > 1) {
			throw new WorkflowPluginException("Cannot compare different location sets in " + checkName);
		}
	}

	/**
	 * Flags one time step of a validating array: output flag type 1 means doubtful, any other type
	 * means unreliable. Because && binds before ||, the flag is set and true returned when the
	 * step was already doubtful (or unreliable) in the location-1 snapshot for a location-1
	 * variable, or when the array's current flag is not yet doubtful (or unreliable). With
	 * isLocation1Variable false the snapshot is never read, so callers may pass null flags. A null
	 * array returns false.
	 */
	private static boolean updateOutputFlag(TimeSeriesArray validatingTimeSeriesArray, int outputFlag, int timeIndex, byte[] location1Flags, boolean isLocation1Variable) {
		if (validatingTimeSeriesArray != null) {
			switch (outputFlag) {
				case 1:
					if (isLocation1Variable && TimeSeriesArray.isDoubtful(location1Flags[timeIndex]) || !TimeSeriesArray.isDoubtful(validatingTimeSeriesArray.getFlag(timeIndex))) {
						validatingTimeSeriesArray.setValueDoubtful(timeIndex);
						return true;
					}
					break;
				default:
					if (isLocation1Variable && TimeSeriesArray.isUnreliable(location1Flags[timeIndex]) || !TimeSeriesArray.isUnreliable(validatingTimeSeriesArray.getFlag(timeIndex))) {
						validatingTimeSeriesArray.setValueUnreliable(timeIndex);
						return true;
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Loads every variable's value at one time step into the JEP instance and reports whether the
	 * comparison can be evaluated there. It stops at the first unreliable or missing value,
	 * leaving values from earlier steps in place, and the caller then skips the step. The
	 * location-1 variable is judged by the flag snapshot instead of its live flags, so flags set
	 * while comparing against an earlier location 2 do not hide the step from later location-2
	 * comparisons.
	 */
	private static boolean hasComparableData(JepPlus jepPlus,
	                                         Map<String, TimeSeriesArrays> variableMap,
	                                         HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                         String locationVariableId, String locationId1, TimeSeriesArray location1TimeSeriesArray, byte[] location1Flags,
	                                         String locationId2, int timeIndex) {
		boolean hasComparableData = true;
		Iterator<String> it = variableMap.keySet().iterator();
		while (hasComparableData && it.hasNext()) {
			String variableId = it.next();
			if (variableId.equals(locationVariableId)) {
				// get the value from the location1 time series array
				hasComparableData &= !TimeSeriesArray.isUnreliable(location1Flags[timeIndex]) && !location1TimeSeriesArray.isMissingValue(timeIndex);
				if (hasComparableData) {
					jepPlus.setVarValue(variableId, location1TimeSeriesArray.getValue(timeIndex));
				}
			} else {
				// get the value from the other time series array (belonging to location2 if available otherwise to location 1)
				TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId2);
				if (timeSeriesArray == null) {
					timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId1);
				}
				if (!hasComparableData(timeSeriesArray, timeIndex)) {
					hasComparableData = false;
				} else {
					jepPlus.setVarValue(variableId, timeSeriesArray.getValue(timeIndex));
				}
			}
		}
		return hasComparableData;
	}

	/**
	 * Runs only at debug level and checks through JUnit assertions that no validating variable
	 * reaches evaluation with an unreliable or missing value. A failure throws AssertionError, an
	 * Error, which passes through the caller's catch of Exception unwrapped. For a variable found
	 * at location 1 the snapshot flags are checked, matching how hasComparableData judged it.
	 */
	private static void logDebugStepMultipleLocations(HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                  String locationId1,
	                                                  String locationId2,
	                                                  String expression,
	                                                  String[] validatingVariableIds,
	                                                  int[] updatedOutputFlagCounter,
	                                                  byte[] location1Flags,
	                                                  int timeIndex,
	                                                  boolean updateFlagsToOutputFlag) {
		if (log.isDebugEnabled()) {
			TimeSeriesArray validatingTimeSeriesArray;
			for (int i = 0; i < validatingVariableIds.length; i++) {
				String validatingVariableId = validatingVariableIds[i];
				validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId1);
				if (validatingTimeSeriesArray != null) {
					Assert.assertFalse("Illegal to have unreliable value here! " + validatingVariableId + " " + timeIndex, TimeSeriesArray.isUnreliable(location1Flags[timeIndex]));
					Assert.assertFalse("Illegal to have missing value here!" + validatingVariableId + " " + timeIndex, validatingTimeSeriesArray.isMissingValue(timeIndex));
				} else {
					validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId2);
					Assert.assertFalse("Illegal to have unreliable value here! " + validatingVariableId + " " + timeIndex, TimeSeriesArray.isUnreliable(validatingTimeSeriesArray.getFlag(timeIndex)));
					Assert.assertFalse("Illegal to have missing value here!" + validatingVariableId + " " + timeIndex, validatingTimeSeriesArray.isMissingValue(timeIndex));
				}
			}
		}
	}

	/**
	 * Runs the comparison for the fixed location 1 against one location 2 over every time step of
	 * the location-1 array. At each usable step the expression is evaluated; when it holds, each
	 * validating variable is flagged at location 1 if it has an array there, otherwise at location
	 * 2. Per validating variable it counts changed steps and tracks the first and last changed
	 * index for logging. It adds changed variable ids to updatedVariableIds for write-back and
	 * returns the total number of changes.
	 */
	private static int doMultipleLocationSeriesComparisonCheck(SeriesComparisonCheckComplexType checkComplexType,
	                                                           JepPlus jepPlus,
	                                                           Node node,
	                                                           String expression,
	                                                           int outputFlag,
	                                                           String[] validatingVariableIds,
	                                                           Map<String, TimeSeriesArrays> variableMap,
	                                                           HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                           String locationVariableId, String locationId1, TimeSeriesArray location1TimeSeriesArray,
	                                                           byte[] location1Flags, String locationId2, HashSet<String> updatedVariableIds) throws WorkflowPluginException {
		int totalUpdatedOutputFlagCounter = 0;
		int[] updatedOutputFlagCounter = new int[validatingVariableIds.length];
		int[] updatedStartTimeIndex = new int[validatingVariableIds.length];
		int[] updatedEndTimeIndex = new int[validatingVariableIds.length];
		TimeSeriesArray validatingTimeSeriesArray;
		boolean updateFlagsToOutputFlag;
		Arrays.fill(updatedOutputFlagCounter, 0);
		// Start indices begin at Integer.MAX_VALUE and end indices at Integer.MIN_VALUE so the
		// first change sets both through min and max; a variable with no change keeps these
		// values, which still reach the debug log.
		Arrays.fill(updatedStartTimeIndex, Integer.MAX_VALUE);
		Arrays.fill(updatedEndTimeIndex, Integer.MIN_VALUE);
		for (int timeIndex = 0, n = location1TimeSeriesArray.size(); timeIndex < n; timeIndex++) {
			if (hasComparableData(jepPlus, variableMap, variableLocationTimeSeriesArrayMap, locationVariableId, locationId1, location1TimeSeriesArray, location1Flags, locationId2, timeIndex)) {
				// The error state is read after the variable values are loaded and before
				// evaluation, so a reported error stops the whole check with the expression in the
				// message.
				String errorInfo = jepPlus.getErrorInfo();
				if (jepPlus.hasError()) {
					throw new WorkflowPluginException(errorInfo + " see in equation " + expression);
				}
				try {
					// Double.equals is true only for a Double result of exactly 1.0, so a false
					// comparison (0.0) or a result of another type leaves the flags alone; a null
					// result throws NullPointerException, which the catch below wraps.
					updateFlagsToOutputFlag = jepPlus.evaluate(node).equals(1.);
					logDebugStepMultipleLocations(variableLocationTimeSeriesArrayMap, locationId1, locationId2, expression, validatingVariableIds, updatedOutputFlagCounter,
							location1Flags, timeIndex, updateFlagsToOutputFlag);
					if (updateFlagsToOutputFlag) {
						for (int i = 0; i < validatingVariableIds.length; i++) {
							String validatingVariableId = validatingVariableIds[i];
							// Tells updateOutputFlag whether the location-1 snapshot applies; it
							// becomes false when the variable lives only at location 2.
							boolean isLeftHandSideVariableId = true;
							validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId1);
							if (validatingTimeSeriesArray == null) {
								validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId2);
								isLeftHandSideVariableId = false;
							}
							if (updateOutputFlag(validatingTimeSeriesArray, outputFlag, timeIndex, location1Flags, isLeftHandSideVariableId)) {
								totalUpdatedOutputFlagCounter++;
								updatedOutputFlagCounter[i]++;
								updatedStartTimeIndex[i] = Math.min(updatedStartTimeIndex[i], timeIndex);
								updatedEndTimeIndex[i] = Math.max(updatedEndTimeIndex[i], timeIndex);
							}
						}
					}
				} catch (Exception e) {
					// Any exception from evaluation or flag setting is wrapped in a
					// WorkflowPluginException, so the check aborts at the first failing step.
					throw new WorkflowPluginException(e);
				}
			}
		}
		// Reports per validating variable after all steps: changed variables are always logged and
		// recorded for write-back, unchanged ones are logged only at debug level.
		for (int i = 0; i < validatingVariableIds.length; i++) {
			String validatingVariableId = validatingVariableIds[i];
			validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId1);
			if (validatingTimeSeriesArray == null) {
				validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId2);
			}
			if (updatedOutputFlagCounter[i] > 0) {
				updatedVariableIds.add(validatingVariableId);
				SecondaryValidationUtils.logMessage(log, false, checkComplexType, validatingTimeSeriesArray, updatedOutputFlagCounter[i], updatedStartTimeIndex[i], updatedEndTimeIndex[i]);
			} else if (log.isDebugEnabled()) {
				SecondaryValidationUtils.logMessage(log, false, checkComplexType, validatingTimeSeriesArray, updatedOutputFlagCounter[i], updatedStartTimeIndex[i], updatedEndTimeIndex[i]);
			}
		}

		return totalUpdatedOutputFlagCounter;
	}

	/**
	 * Single-location counterpart of hasComparableData: every variable is read at the same
	 * location from its live flags, because no fixed location is shared across several
	 * comparisons. It stops at the first unusable variable.
	 */
	private static boolean hasComparableDataSingleComparison(JepPlus jepPlus,
	                                                         Map<String, TimeSeriesArrays> variableMap,
	                                                         HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                         String locationId, int timeIndex) {
		boolean hasComparableData = true;
		Iterator<String> it = variableMap.keySet().iterator();
		while (hasComparableData && it.hasNext()) {
			String variableId = it.next();
			TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId);
			if (!hasComparableData(timeSeriesArray, timeIndex)) {
				hasComparableData = false;
			} else {
				jepPlus.setVarValue(variableId, timeSeriesArray.getValue(timeIndex));
			}
		}
		return hasComparableData;
	}

	/**
	 * Debug-only check through JUnit assertions that validating variables at this location are
	 * neither unreliable nor missing at the evaluated step; the AssertionError is not caught by
	 * the caller's catch of Exception.
	 */
	private static void logDebugStepSingleLocation(String[] validatingVariableIds,
	                                               HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                               String locationId,
	                                               String expression,
	                                               int[] updatedOutputFlagCounter,
	                                               int timeIndex,
	                                               boolean updateFlagsToOutputFlag) {
		if (log.isDebugEnabled()) {
			for (int i = 0; i < validatingVariableIds.length; i++) {
				String validatingVariableId = validatingVariableIds[i];
				TimeSeriesArray validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId);
				Assert.assertFalse("Illegal to have unreliable value here! " + validatingVariableId + " " + timeIndex, TimeSeriesArray.isUnreliable(validatingTimeSeriesArray.getFlag(timeIndex)));
				Assert.assertFalse("Illegal to have missing value here!" + validatingVariableId + " " + timeIndex, validatingTimeSeriesArray.isMissingValue(timeIndex));
			}
		}
	}

	/**
	 * Runs the comparison at one location for all variables, which share this location set. The
	 * step count comes from the array of whichever variable the map iterates first, and the two
	 * lookups throw if that variable or its array at this location is absent. Evaluation, counting
	 * and logging follow doMultipleLocationSeriesComparisonCheck, but only live flags decide.
	 */
	private static int doSingleLocationSeriesComparisonCheck(SeriesComparisonCheckComplexType checkComplexType,
	                                                         JepPlus jepPlus,
	                                                         Node node,
	                                                         String expression,
	                                                         int outputFlag,
	                                                         String[] validatingVariableIds,
	                                                         Map<String, TimeSeriesArrays> variableMap,
	                                                         HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                         String locationId, HashSet<String> updatedVariableIds) throws WorkflowPluginException {
		int totalUpdatedOutputFlagCounter = 0;
		// An empty map would make next() throw, but run has already rejected an empty variable map
		// through validateVariableMap.
		String tmpVariableId = variableMap.keySet().iterator().next();
		HashMap<String, TimeSeriesArray> locationTimeSeriesArrayMap = variableLocationTimeSeriesArrayMap.get(tmpVariableId);
		if (locationTimeSeriesArrayMap == null) {
			throw new WorkflowPluginException("Cannot find variable '" + tmpVariableId + "' in " + checkComplexType.getId());
		}
		TimeSeriesArray tmpSeriesArray = locationTimeSeriesArrayMap.get(locationId);
		if (tmpSeriesArray == null) {
			throw new WorkflowPluginException("Cannot find location '" + locationId + "' for variable '" + tmpVariableId + "' in " + checkComplexType.getId());
		}

		int[] updatedOutputFlagCounter = new int[validatingVariableIds.length];
		int[] updatedStartTimeIndex = new int[validatingVariableIds.length];
		int[] updatedEndTimeIndex = new int[validatingVariableIds.length];
		TimeSeriesArray validatingTimeSeriesArray;
		boolean updateFlagsToOutputFlag;
		Arrays.fill(updatedOutputFlagCounter, 0);
		Arrays.fill(updatedStartTimeIndex, Integer.MAX_VALUE);
		Arrays.fill(updatedEndTimeIndex, Integer.MIN_VALUE);
		for (int timeIndex = 0, n = tmpSeriesArray.size(); timeIndex < n; timeIndex++) {
			if (hasComparableDataSingleComparison(jepPlus, variableMap, variableLocationTimeSeriesArrayMap, locationId, timeIndex)) {
				String errorInfo = jepPlus.getErrorInfo();
				if (jepPlus.hasError()) {
					throw new WorkflowPluginException(errorInfo + ", see in expression " + expression + " in " + checkComplexType.getId());
				}
				try {
					updateFlagsToOutputFlag = jepPlus.evaluate(node).equals(1.);
					logDebugStepSingleLocation(validatingVariableIds, variableLocationTimeSeriesArrayMap, locationId, expression, updatedOutputFlagCounter,
							timeIndex, updateFlagsToOutputFlag);
					if (updateFlagsToOutputFlag) {
						for (int i = 0; i < validatingVariableIds.length; i++) {
							String validatingVariableId = validatingVariableIds[i];
							validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId);
							// Passing null flags with false means the snapshot is never indexed;
							// only the array's current flag decides whether the step changes.
							if (validatingTimeSeriesArray != null && updateOutputFlag(validatingTimeSeriesArray, outputFlag, timeIndex, null, false)) {
								totalUpdatedOutputFlagCounter++;
								updatedOutputFlagCounter[i]++;
								updatedStartTimeIndex[i] = Math.min(updatedStartTimeIndex[i], timeIndex);
								updatedEndTimeIndex[i] = Math.max(updatedEndTimeIndex[i], timeIndex);
							}
						}
					}
				} catch (Exception e) {
					throw new WorkflowPluginException(e);
				}
			}
		}
		for (int i = 0; i < validatingVariableIds.length; i++) {
			String validatingVariableId = validatingVariableIds[i];
			validatingTimeSeriesArray = variableLocationTimeSeriesArrayMap.get(validatingVariableId).get(locationId);
			if (updatedOutputFlagCounter[i] > 0) {
				SecondaryValidationUtils.logMessage(log, false, checkComplexType, validatingTimeSeriesArray, updatedOutputFlagCounter[i], updatedStartTimeIndex[i], updatedEndTimeIndex[i]);
				updatedVariableIds.add(validatingVariableId);
			} else if (log.isDebugEnabled()) {
				SecondaryValidationUtils.logMessage(log, false, checkComplexType, validatingTimeSeriesArray, updatedOutputFlagCounter[i], updatedStartTimeIndex[i], updatedEndTimeIndex[i]);
			}
		}

		return totalUpdatedOutputFlagCounter;
	}

	/**
	 * Chooses the mode from the location sets built by hashVariablesLocationTimeSeriesArrays.
	 * Without a second set every location is checked on its own. With two sets, the one holding a
	 * single location becomes the fixed location 1 and is compared against each location of the
	 * other set. Counts from all calls are summed.
	 */
	private static int splitSeriesComparisonCheckPerLocationOrLocationPair(SeriesComparisonCheckComplexType checkComplexType,
	                                                                       JepPlus jepPlus,
	                                                                       Node node,
	                                                                       String expression,
	                                                                       int outputFlag,
	                                                                       String[] validatingVariableIds,
	                                                                       Map<String, TimeSeriesArrays> variableMap,
	                                                                       HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
	                                                                       String[] locationIdSet1,
	                                                                       String[] locationIdSet2,
	                                                                       HashSet<String> updatedVariableIds) throws WorkflowPluginException {
		int totalUpdatedOutputFlagCounter = 0;
		if (locationIdSet2.length == 0) {
			// a series comparison check at one location
			for (int i = 0; i < locationIdSet1.length; i++) {
				String locationId1 = locationIdSet1[i];
				totalUpdatedOutputFlagCounter += doSingleLocationSeriesComparisonCheck(checkComplexType, jepPlus, node, expression, outputFlag, validatingVariableIds,
						variableMap, variableLocationTimeSeriesArrayMap, locationId1, updatedVariableIds);
			}
		} else {
			// a series comparison check between two sets of locations
			String[] tmpLocationIdSet;
			// One set always holds a single location at this point; swapping puts it first, so
			// set1 {L2, L3} with set2 {L1} gives the pairs L1-L2 and L1-L3.
			if (locationIdSet1.length != 1) {
				tmpLocationIdSet = locationIdSet1;
				locationIdSet1 = locationIdSet2;
				locationIdSet2 = tmpLocationIdSet;
			}
			// A Java assert, checked only when assertions are enabled at run time.
			assert 1 == locationIdSet1.length;

			TimeSeriesArray timeSeriesArray;
			// After the swap this loop runs exactly once.
			for (int i = 0; i < locationIdSet1.length; i++) {
				String locationId1 = locationIdSet1[i];
				String locationVariableId = null;
				byte[] originalLocation1Flags = null;
				// Searches for the first variable, in HashMap iteration order, that has an array
				// at location 1; its array drives the step count and its flags are snapshotted. If
				// several variables sit at location 1, only this one is judged by the snapshot.
				Iterator<Map.Entry<String, HashMap<String, TimeSeriesArray>>> it = variableLocationTimeSeriesArrayMap.entrySet().iterator();
				boolean found = false;
				while (!found && it.hasNext()) {
					Map.Entry<String, HashMap<String, TimeSeriesArray>> entry = it.next();
					timeSeriesArray = entry.getValue().get(locationId1);
					if (timeSeriesArray != null) {
						locationVariableId = entry.getKey();
						// The flags are copied before any comparison so that every location-2
						// comparison sees location 1 as it was before this check changed it.
						originalLocation1Flags = new byte[timeSeriesArray.size()];
						for (int timeIndex = 0; timeIndex < originalLocation1Flags.length; timeIndex++) {
							originalLocation1Flags[timeIndex] = timeSeriesArray.getFlag(timeIndex);
						}

						for (int j = 0; j < locationIdSet2.length; j++) {
							String locationId2 = locationIdSet2[j];
							totalUpdatedOutputFlagCounter += doMultipleLocationSeriesComparisonCheck(checkComplexType, jepPlus, node, expression, outputFlag, validatingVariableIds,
									variableMap, variableLocationTimeSeriesArrayMap, locationVariableId, locationId1, timeSeriesArray, originalLocation1Flags, locationId2, updatedVariableIds);
						}

						// Stops the search so location 1 is compared against the location-2 set
						// only once.
						found = true;
					}
				}
			}
		}
		return totalUpdatedOutputFlagCounter;
	}

	/**
	 * Sets up the evaluator with standard constants and functions, assignment disabled, undeclared
	 * names accepted so the expression's variables need no prior declaration, and implicit
	 * multiplication on.
	 */
	private static JepPlus createJepInstance() {
		JepPlus jepPlus = new JepPlus();
		jepPlus.addStandardConstants();
		jepPlus.addStandardFunctions();
		jepPlus.setAllowAssignment(false);
		jepPlus.setAllowUndeclared(true);
		jepPlus.setImplicitMul(true);
		jepPlus.setTraverse(false);
		return jepPlus;
	}

	/**
	 * Throws before any flag changes when the expression does not parse, is not a comparison at
	 * its root, or has no variables. It also throws when validating variables are absent or not in
	 * the expression, and when the series fail the time or location checks.
	 */
	public static void run(SeriesComparisonCheckComplexType checkComplexType, SecondaryValidationVariableStorage secondaryValidationVariableStorage)
			throws WorkflowPluginException, ValidationException, DataStoreException {
		String checkId = checkComplexType.getId();
		String checkName = "SeriesComparisoncheck with id '" + checkId + "'";
		if (log.isDebugEnabled()) {
			log.debug("Starting " + checkName);
		}

		JepPlus jepPlus = createJepInstance();
		// The preprocessed text is what gets parsed and what appears in error messages.
		String expression = jepPlus.preprocessXmlOperators(checkComplexType.getExpression());
		Node node = null;
		try {
			node = jepPlus.parse(expression);
		} catch (Throwable e) {
			// Any parse failure, including an Error, ends the check; the message names the
			// expression but not the parser's reason.
			throw new WorkflowPluginException("Cannot process expression '" + expression + "' for " + checkName);
		}

		// check for comparison of time series arrays
		if (!isComparison(node)) {
			throw new WorkflowPluginException("Expression is not a comparison in " + checkName);
		}

		// determine the variables used in the comparison expression
		ArrayList<String> variableIdList = new ArrayList<String>();
		collectVariables(variableIdList, node);
		String[] variableIds = variableIdList.toArray(new String[variableIdList.size()]);
		if (variableIds.length == 0) {
			throw new WorkflowPluginException("No variables found in expression '" + expression + "' for comparison " + checkName);
		}

		// The id array passed here can contain repeats when a name occurs more than once in the
		// expression.
		Map<String, TimeSeriesArrays> variableMap = secondaryValidationVariableStorage.createSeriesComparisonVariableMap(variableIds, checkComplexType);

		validateVariableMap(secondaryValidationVariableStorage, variableMap, checkName);

		// Type 1 selects doubtful flags in updateOutputFlag; every other type selects unreliable.
		int outputFlag = checkComplexType.getOutputFlag().getType();

		// check set of/read out validatingVariableIds
		String[] validatingVariableIds = checkComplexType.getValidatingVariableId();
		if (validatingVariableIds.length == 0) {
			throw new WorkflowPluginException("No validatingVariableIds found in " + checkName);
		}
		// Each validating variable must occur in the expression, so only variables the comparison
		// reads can be flagged.
		for (int i = 0; i < validatingVariableIds.length; i++) {
			if (!StringArrayUtils.contains(variableIds, validatingVariableIds[i])) {
				throw new WorkflowPluginException("Invalid validatingVariableId " + validatingVariableIds[i] + " in " + checkName);
			}
		}

		// TreeSets keep the location ids sorted, so locations are processed and logged in a fixed
		// order.
		TreeSet<String> locationIdSet1 = new TreeSet<String>();
		TreeSet<String> locationIdSet2 = new TreeSet<String>();
		HashMap<String, HashMap<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = new HashMap<String, HashMap<String, TimeSeriesArray>>();

		hashVariablesLocationTimeSeriesArrays(variableMap, variableLocationTimeSeriesArrayMap, locationIdSet1, locationIdSet2, checkName);

		HashSet<String> updatedVariableIdSet = new HashSet<String>();
		int totalUpdatedOutputFlagCounter = splitSeriesComparisonCheckPerLocationOrLocationPair(checkComplexType, jepPlus, node, expression, outputFlag, validatingVariableIds,
				variableMap, variableLocationTimeSeriesArrayMap, locationIdSet1.toArray(new String[locationIdSet1.size()]), locationIdSet2.toArray(new String[locationIdSet2.size()]),
				updatedVariableIdSet);

		// write time series to data store
		String[] updatedVariableIds = updatedVariableIdSet.toArray(new String[updatedVariableIdSet.size()]);
		// Arrays were flagged in place, so writing a variable's whole TimeSeriesArrays stores its
		// new flags; variables without changes are not written.
		for (Map.Entry<String, TimeSeriesArrays> variableMapEntry : variableMap.entrySet()) {
			if (StringArrayUtils.contains(updatedVariableIds, variableMapEntry.getKey())) {
				try {
					secondaryValidationVariableStorage.writeTimeSeriesArrays(variableMapEntry.getValue());
				} catch (DataStoreException e) {
					throw new WorkflowPluginException("Error while writing time series array to data store: " + ExceptionUtils.getMessage(e), e);
				}
			}
		}

		// The summary is always logged when anything changed, otherwise only at debug level; the
		// null array and zero indices mark it as the whole-check total.
		if (totalUpdatedOutputFlagCounter > 0) {
			SecondaryValidationUtils.logMessage(log, true, checkComplexType, null, totalUpdatedOutputFlagCounter, 0L, 0L);
		} else if (log.isDebugEnabled()) {
			SecondaryValidationUtils.logMessage(log, false, checkComplexType, null, totalUpdatedOutputFlagCounter, 0L, 0L);
		}
	}
}
