/*
 * Runs an expression-based comparison check over time series and flags values as doubtful or
 * unreliable wherever the expression evaluates to 1.0. The public run method parses the
 * expression, builds a variable map and a parameter object, then chooses one of two passes. In the
 * per-location pass every variable is read at the same location; in the comparison pass one
 * location is set against each location of a second set. At every time of the merged time axis the
 * expression variables are filled from the nearest value within tolerance, the expression is
 * evaluated, and matching validating series are flagged through updateOutputFlag. A fresh
 * ComparisonCheckOutput per location or location pair drives log messages, while one shared
 * ComparisonCheckOutput collects all updates that are finally written back.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.nfunk.jep.Node;

/**
 * All members are static; state moves between them only through the parameter objects, the JepPlus
 * instance whose variables are overwritten at each time step, and the two output collectors.
 */
public class SeriesComparisonCheck {

    /**
     * Shared logger; it is handed to every SecondaryValidationLoggerInfo built in run, and its
     * debug level decides whether a pair with no registrations is still logged.
     */
    private static final Logger log = Logger.getLogger(SeriesComparisonCheck.class);

    /**
     * Flags one value of a validating series and records it in both outputs, returning true only
     * when the value was registered. A null series, or a value whose flag source is 1 or 3, is
     * left alone. An output flag of 1 selects doubtful and any other value selects unreliable.
     * location1Flag is the flag captured before any comparison ran and counts only when
     * isLocation1Variable is true; single-location callers pass -1 and false, so there only the
     * current flag decides. Flags are written only when updateFlags is set, but registration
     * happens either way.
     */
    private static boolean updateOutputFlag(TimeSeriesArray validatingTimeSeriesArray, int outputFlag,
            boolean updateFlags, int closestTimeIndexWithinTolerance, byte location1Flag, boolean isLocation1Variable,
            long time, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput,
            String validatingVariableId) {
        if (validatingTimeSeriesArray != null) {
            // The flag source is read at the same index that would be changed, so flag source 1 or
            // 3 blocks both the flag change and the log entry.
            byte flagSource = validatingTimeSeriesArray.getFlagSource(closestTimeIndexWithinTolerance);
            // values with these flag sources keep their flags
            if (flagSource == 1
                    || flagSource == 3) {
                return false;
            }
            switch (outputFlag) {
                case 1:
                    // The value is processed when it is not yet doubtful, so an already doubtful
                    // value is not registered again; for the location-1 variable it is also
                    // processed when its pre-comparison flag was doubtful, whatever its current
                    // flag is.
                    if ((isLocation1Variable && TimeSeriesArray.isDoubtful(location1Flag)) ||
                            !TimeSeriesArray.isDoubtful(validatingTimeSeriesArray.getFlag(closestTimeIndexWithinTolerance))) {
                        if (updateFlags) {
                            validatingTimeSeriesArray.setValueDoubtful(closestTimeIndexWithinTolerance);
                            // The new flag is paired with flag source 12, which is neither 1 nor
                            // 3, so a later comparison in the same run can still reach this value.
                            validatingTimeSeriesArray.setFlagSource(closestTimeIndexWithinTolerance,
                                    (byte) 12);
                        }
                        // Both collectors receive the same registration: the per-pair or
                        // per-location one for the log message, the shared one for writing the
                        // series back.
                        loggerCheckOutput.registerLog(time, validatingTimeSeriesArray, validatingVariableId);
                        comparisonCheckOutput.registerLog(time, validatingTimeSeriesArray, validatingVariableId);
                        return true;
                    }
                    break;
                default:
                    // Same rule as the doubtful branch, tested and applied with the unreliable
                    // flag instead.
                    if ((isLocation1Variable && TimeSeriesArray.isUnreliable(location1Flag)) ||
                            !TimeSeriesArray.isUnreliable(validatingTimeSeriesArray.getFlag(closestTimeIndexWithinTolerance))) {
                        if (updateFlags) {
                            validatingTimeSeriesArray.setValueUnreliable(closestTimeIndexWithinTolerance);
                            validatingTimeSeriesArray.setFlagSource(closestTimeIndexWithinTolerance,
                                    (byte) 12);
                        }
                        loggerCheckOutput.registerLog(time, validatingTimeSeriesArray, validatingVariableId);
                        comparisonCheckOutput.registerLog(time, validatingTimeSeriesArray, validatingVariableId);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Fills the expression variables for one time when comparing two locations and returns false
     * as soon as one variable has no comparable value. The loop stops there, so later variables
     * keep the values an earlier time step left, but the caller then skips evaluation. The
     * location-1 variable is read at the index the caller already found and is judged by the
     * captured flag, so flags set by earlier pairs do not exclude it. Every other variable is
     * looked up at location 2 first and at location 1 only when it has no series there.
     */
    private static boolean setJepVariablesIfReliableDataPresentMultipleLocations(JepPlus jepPlus,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            TimeSeriesArray location1TimeSeriesArray,
            String locationVariableId, byte[] location1Flags, String locationId1,
            String locationId2, long time, int indexOfTime, int closestTimeIndexWithinTolerance) {
        boolean hasComparableData = true;

        Iterator<String> it = seriesComparisonCheckParameters.getVariableMap().keySet().iterator();
        while (hasComparableData && it.hasNext()) {
            String variableId = it.next();

            if (variableId.equals(locationVariableId)) {
                // indexOfTime indexes the captured flag array, which has one entry per merged
                // time, while closestTimeIndexWithinTolerance indexes the series itself; the two
                // differ whenever the series holds fewer times than the merged axis.
                hasComparableData &= !TimeSeriesArray.isUnreliable(location1Flags[indexOfTime]) &&
                        !location1TimeSeriesArray.isMissingValue(closestTimeIndexWithinTolerance);
                if (hasComparableData) {
                    jepPlus.setVarValue(variableId, location1TimeSeriesArray.getValue(closestTimeIndexWithinTolerance));
                }
                // continue skips the location-2 lookup; the while condition then ends the loop if
                // this variable was not comparable.
                continue;
            }
            TimeSeriesArray timeSeriesArray = seriesComparisonCheckParameters
                    .getTimeSeriesArray(variableId, locationId2);
            if (timeSeriesArray == null) {
                timeSeriesArray = seriesComparisonCheckParameters.getTimeSeriesArray(variableId, locationId1);
            }
            // Each other series is matched to the time on its own, since its times may differ from
            // those of the location-1 series.
            int closestTimeIndexWithinTolerance2 = ComparisonCheckUtils
                    .getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
            if (!SeriesComparisonCheckJepUtils.hasComparableData(timeSeriesArray, closestTimeIndexWithinTolerance2)) {
                hasComparableData = false;
                continue;
            }
            jepPlus.setVarValue(variableId, timeSeriesArray.getValue(closestTimeIndexWithinTolerance2));
        }

        return hasComparableData;
    }

    /**
     * Flags one validating variable at one location for the time at indexOfTime, after the
     * expression matched. A variable without a series at this location, or without a value within
     * tolerance of that time, is skipped without any log entry.
     */
    private static void updateOutputSingleLocation(int variableIndex, String locationId, int indexOfTime,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput) {
        String[] validatingVariableIds = seriesComparisonCheckParameters.getValidatingVariableIds();
        long[] allTimes = seriesComparisonCheckParameters.getAllTimes();
        int outputFlag = seriesComparisonCheckParameters.getOutputFlag();
        boolean updateFlags = seriesComparisonCheckParameters.updateFlags();

        String validatingVariableId = validatingVariableIds[variableIndex];
        TimeSeriesArray validatingTimeSeriesArray = seriesComparisonCheckParameters
                .getTimeSeriesArray(validatingVariableId, locationId);
        if (validatingTimeSeriesArray != null) {
            int closestTimeIndexWithinTolerance = ComparisonCheckUtils
                    .getClosestTimeIndexWithinTolerance(validatingTimeSeriesArray, allTimes[indexOfTime]);
            if (closestTimeIndexWithinTolerance != -1) {
                // -1 and false tell updateOutputFlag there is no pre-comparison flag to consider,
                // so only the current flag of the value decides.
                updateOutputFlag(validatingTimeSeriesArray, outputFlag, updateFlags, closestTimeIndexWithinTolerance,
                        (byte) -1, false, allTimes[indexOfTime], loggerCheckOutput, comparisonCheckOutput,
                        validatingVariableId);
            }
        }
    }

    /**
     * Flags one validating variable for one time of a location pair. The series is taken from
     * location 1 when it exists there and from location 2 otherwise; only the location-1 case
     * passes isLocation1Variable as true, so the captured flag at indexOfTime is honoured just for
     * that series.
     */
    private static void updateOutputMultipleLocations(int variableIndex, byte[] location1Flags, String locationId1,
            String locationId2, int indexOfTime, SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput) {
        long[] allTimes = seriesComparisonCheckParameters.getAllTimes();
        int outputFlag = seriesComparisonCheckParameters.getOutputFlag();
        boolean updateFlags = seriesComparisonCheckParameters.updateFlags();

        String validatingVariableId = seriesComparisonCheckParameters.getValidatingVariableIds()[variableIndex];
        boolean isLeftHandSideVariableId = true;
        TimeSeriesArray validatingTimeSeriesArray = seriesComparisonCheckParameters
                .getTimeSeriesArray(validatingVariableId, locationId1);
        if (validatingTimeSeriesArray == null) {
            validatingTimeSeriesArray = seriesComparisonCheckParameters
                    .getTimeSeriesArray(validatingVariableId, locationId2);
            isLeftHandSideVariableId = false;
        }
        // The index is looked up in the chosen series itself, so a series at location 2 may be
        // flagged at a different position than the location-1 series for the same merged time.
        int closestTimeIndexWithinTolerance2 = ComparisonCheckUtils
                .getClosestTimeIndexWithinTolerance(validatingTimeSeriesArray, allTimes[indexOfTime]);
        if (closestTimeIndexWithinTolerance2 != -1) {
            updateOutputFlag(validatingTimeSeriesArray, outputFlag, updateFlags, closestTimeIndexWithinTolerance2,
                    location1Flags[indexOfTime], isLeftHandSideVariableId, allTimes[indexOfTime], loggerCheckOutput,
                    comparisonCheckOutput, validatingVariableId);
        }
    }

    /**
     * Writes the log message for one location pair once all its times are processed. A positive
     * log counter produces a message with the flag argument true; with no registrations a message
     * is written only when debug logging is enabled, with the flag false.
     */
    private static void updateOutputFlagsPerVariableMultipleLocations(SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            String locationId1, String locationId2, ComparisonCheckOutput loggerCheckOutput)
            throws WorkflowPluginException {

        String[] validatingVariableIds = seriesComparisonCheckParameters.getValidatingVariableIds();

        for (int i = 0; i < validatingVariableIds.length; i++) {
            String validatingVariableId = validatingVariableIds[i];
            TimeSeriesArray validatingTimeSeriesArray = seriesComparisonCheckParameters
                    .getTimeSeriesArray(validatingVariableId, locationId1);
            if (validatingTimeSeriesArray == null) {
                validatingTimeSeriesArray = seriesComparisonCheckParameters
                        .getTimeSeriesArray(validatingVariableId, locationId2);
            }
        }
        if (loggerCheckOutput.getLogCounter() > 0) {
            SecondaryValidationLogUtils.logMessage(loggerInfo, true,
                    loggerCheckOutput.getUpdatedTimeSeriesArrays(),
                    loggerCheckOutput.getLogCounter(),
                    loggerCheckOutput.getStart(), loggerCheckOutput.getEnd());
        } else if (log.isDebugEnabled()) {
            SecondaryValidationLogUtils.logMessage(loggerInfo, false,
                    loggerCheckOutput.getUpdatedTimeSeriesArrays(),
                    loggerCheckOutput.getLogCounter(),
                    loggerCheckOutput.getStart(), loggerCheckOutput.getEnd());
        }
    }

    /**
     * Compares the location-1 series with one location of the second set over every time of the
     * merged axis. Times at which the location-1 series has no value within tolerance are skipped
     * before any variable is set. When all variables are comparable the parsed node is evaluated
     * and, on a match, every validating variable is flagged for that time. The caller creates
     * loggerCheckOutput for this pair only, so its counter and its start and end describe just
     * this comparison.
     */
    private static void doMultipleLocationSeriesComparisonCheck(SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckJepParameters jepParameters,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters, TimeSeriesArray location1TimeSeriesArray,
            String locationVariableId, String locationId1, byte[] location1Flags,
            String locationId2, ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput)
            throws WorkflowPluginException {
        String[] validatingVariableIds = seriesComparisonCheckParameters.getValidatingVariableIds();
        long[] allTimes = seriesComparisonCheckParameters.getAllTimes();
        JepPlus jepPlus = jepParameters.getJepPlus();
        Node node = jepParameters.getNode();

        int n = allTimes.length;
        for (int indexOfTime = 0; indexOfTime < n; indexOfTime++) {
            int closestTimeIndexWithinTolerance = ComparisonCheckUtils
                    .getClosestTimeIndexWithinTolerance(location1TimeSeriesArray, allTimes[indexOfTime]);
            if (closestTimeIndexWithinTolerance != -1) {
                if (setJepVariablesIfReliableDataPresentMultipleLocations(jepPlus, seriesComparisonCheckParameters,
                        location1TimeSeriesArray,
                        locationVariableId, location1Flags, locationId1, locationId2, allTimes[indexOfTime], indexOfTime,
                        closestTimeIndexWithinTolerance)) {
                    // The error info is read before hasError is tested so it can go into the
                    // exception message; an error stops the whole check.
                    String errorInfo = jepPlus.getErrorInfo();
                    if (jepPlus.hasError()) {
                        throw new WorkflowPluginException(errorInfo + " see in equation " + loggerInfo.getExpression());
                    }
                    try {
                        // evaluate returns an Object, so equals(1.0) compares it with a Double of
                        // 1.0; any other value or type, a Boolean included, leaves the flags
                        // untouched.
                        boolean updateFlagsToOutputFlag = jepPlus.evaluate(node).equals(1.0);
                        if (updateFlagsToOutputFlag) {
                            for (int variableIndex = 0; variableIndex < validatingVariableIds.length; variableIndex++) {
                                updateOutputMultipleLocations(variableIndex, location1Flags, locationId1, locationId2,
                                        indexOfTime, seriesComparisonCheckParameters, loggerCheckOutput,
                                        comparisonCheckOutput);
                            }
                        }
                    } catch (InterruptedException e) {
                        // The interrupt status is restored before wrapping, so code further up the
                        // call chain can still see that the thread was interrupted.
                        Thread.currentThread().interrupt();
                        throw new WorkflowPluginException("Problem during secondary validation of multiple locations",
                                e);
                    } catch (Exception e) {
                        // Any other failure during evaluation or flagging is wrapped with the same
                        // message, and the remaining times of this pair are not processed.
                        throw new WorkflowPluginException("Problem during secondary validation of multiple locations",
                                e);
                    }
                }
            }
        }
        // Logged once per pair, after the time loop, so one message covers all flagged times of
        // that pair.
        updateOutputFlagsPerVariableMultipleLocations(loggerInfo, seriesComparisonCheckParameters, locationId1,
                locationId2, loggerCheckOutput);
    }

    /**
     * Fills the expression variables for one time at a single location and returns false at the
     * first variable that has no value within tolerance of the time or no comparable value there.
     * The outer map must hold every variable id of variableMap, because its lookup result is used
     * directly.
     */
    private static boolean setJepVariablesIfReliableDataPresentSingleLocation(JepPlus jepPlus,
            Map<String, TimeSeriesArrays> variableMap,
            Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, String locationId,
            long time) {
        boolean hasComparableData = true;
        Iterator<String> it = variableMap.keySet().iterator();

        while (hasComparableData && it.hasNext()) {
            String variableId = it.next();
            TimeSeriesArray timeSeriesArray = variableLocationTimeSeriesArrayMap.get(variableId).get(locationId);
            int closestTimeIndexWithinTolerance = ComparisonCheckUtils
                    .getClosestTimeIndexWithinTolerance(timeSeriesArray, time);
            if (closestTimeIndexWithinTolerance != -1 && SeriesComparisonCheckJepUtils
                    .hasComparableData(timeSeriesArray, closestTimeIndexWithinTolerance)) {
                jepPlus.setVarValue(variableId, timeSeriesArray.getValue(closestTimeIndexWithinTolerance));
            } else {
                hasComparableData = false;
            }
        }

        return hasComparableData;
    }

    /**
     * Checks before the time loop that the check can run at this location, so a missing variable
     * or location fails with a message naming the check id. Only the first key of variableMap is
     * examined: it must have an entry in the nested map, and that entry must contain locationId.
     */
    private static void validateSingleLocationInput(SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters, String locationId)
            throws WorkflowPluginException {
        Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = seriesComparisonCheckParameters
                .getVariableLocationTimeSeriesArrayMap();
        Map<String, TimeSeriesArrays> variableMap = seriesComparisonCheckParameters.getVariableMap();
        // variableMap must not be empty here, since next() on an empty key set throws
        // NoSuchElementException.
        String tmpVariableId = variableMap.keySet().iterator().next();
        Map<String, TimeSeriesArray> locationTimeSeriesArrayMap = variableLocationTimeSeriesArrayMap
                .get(tmpVariableId);
        if (locationTimeSeriesArrayMap == null) {
            throw new WorkflowPluginException(
                    "Cannot find variable '" + tmpVariableId + "' in " + loggerInfo.getId());
        }
        if (!locationTimeSeriesArrayMap.containsKey(locationId)) {
            throw new WorkflowPluginException(
                    "Cannot find location '" + locationId + "' for variable '" + tmpVariableId + "' in "
                            + loggerInfo.getId());
        }
    }

    /**
     * Runs the expression over every merged time at one location and flags all validating
     * variables there whenever it evaluates to 1.0. An InterruptedException is passed on unchanged
     * while any other exception is wrapped in a WorkflowPluginException.
     */
    private static void doSingleLocationSeriesComparisonCheck(SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckJepParameters jepParameters,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters, String locationId,
            ComparisonCheckOutput loggerCheckOutput, ComparisonCheckOutput comparisonCheckOutput)
            throws WorkflowPluginException, InterruptedException {
        validateSingleLocationInput(loggerInfo, seriesComparisonCheckParameters, locationId);

        long[] allTimes = seriesComparisonCheckParameters.getAllTimes();
        String[] validatingVariableIds = seriesComparisonCheckParameters.getValidatingVariableIds();
        Map<String, TimeSeriesArrays> variableMap = seriesComparisonCheckParameters.getVariableMap();
        Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = seriesComparisonCheckParameters
                .getVariableLocationTimeSeriesArrayMap();
        JepPlus jepPlus = jepParameters.getJepPlus();
        Node node = jepParameters.getNode();

        int n = allTimes.length;
        for (int indexOfTime = 0; indexOfTime < n; indexOfTime++) {
            if (setJepVariablesIfReliableDataPresentSingleLocation(jepPlus, variableMap,
                    variableLocationTimeSeriesArrayMap, locationId, allTimes[indexOfTime])) {
                String errorInfo = jepPlus.getErrorInfo();
                if (jepPlus.hasError()) {
                    throw new WorkflowPluginException(
                            errorInfo + ", see in expression " + loggerInfo.getExpression() + " in "
                                    + loggerInfo.getId());
                }

                try {
                    boolean updateFlagsToOutputFlag = jepPlus.evaluate(node).equals(1.0);

                    // On a match every validating variable is processed, each at its own nearest
                    // time index within tolerance.
                    if (updateFlagsToOutputFlag) {
                        for (int variableIndex = 0; variableIndex < validatingVariableIds.length; variableIndex++) {
                            updateOutputSingleLocation(variableIndex, locationId, indexOfTime,
                                    seriesComparisonCheckParameters, loggerCheckOutput, comparisonCheckOutput);
                        }
                    }
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WorkflowPluginException(e);
                }
            }
        }

        // Logged once per location, so the message covers only the registrations made for this
        // location.
        SecondaryValidationLogUtils.logMessage(loggerInfo, loggerCheckOutput);
    }

    /**
     * Handles the case with two location sets: the single location of one set is compared with
     * every location of the other. The variable that has a series at that single location becomes
     * the location-1 variable, and its flags are captured over the merged axis before any
     * comparison, so changes made by one pair do not alter what later pairs see. All updates
     * gather in comparisonCheckOutput and are written back once after all pairs.
     */
    private static void seriesComparisonCheckPerLocation(
            SecondaryValidationVariableStorage variableStorage,
            Map<String, TimeSeriesArrays> variableMap, SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckJepParameters jepParameters,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            ComparisonCheckOutput comparisonCheckOutput) throws Exception {
        String[] locationIdSet1 = seriesComparisonCheckParameters.getLocationsIds1();
        String[] locationIdSet2 = seriesComparisonCheckParameters.getLocationsIds2();
        Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = seriesComparisonCheckParameters
                .getVariableLocationTimeSeriesArrayMap();
        long[] allTimes = seriesComparisonCheckParameters.getAllTimes();

        // the set holding a single location is compared against every location of the other set
        if (locationIdSet1.length != 1) {
            String[] tmpLocationIdSet = locationIdSet1;
            locationIdSet1 = locationIdSet2;
            locationIdSet2 = tmpLocationIdSet;
        }
        // After the swap the first set is expected to hold exactly one location; this assert is
        // checked only when Java assertions are enabled.
        assert 1 == locationIdSet1.length;

        for (int i = 0; i < locationIdSet1.length; i++) {
            String locationId = locationIdSet1[i];
            String locationVariableId = null;
            byte[] originalLocation1Flags = null;

            Iterator<Map.Entry<String, Map<String, TimeSeriesArray>>> it = variableLocationTimeSeriesArrayMap.entrySet()
                    .iterator();
            boolean found = false;

            // Only the first entry, in the nested map's iteration order, that has a series at this
            // location is used; found ends the search after it. That map is the HashMap built in
            // createSeriesComparisonCheckParameters, whose iteration order is unspecified.
            while (!found && it.hasNext()) {
                Map.Entry<String, Map<String, TimeSeriesArray>> entry = it.next();
                TimeSeriesArray timeSeriesArray = entry.getValue().get(locationId);
                if (timeSeriesArray != null) {
                    locationVariableId = entry.getKey();
                    // One flag per merged time; for example, with five merged times and a series
                    // that has values within tolerance at only three of them, the other two
                    // entries get flag 9.
                    originalLocation1Flags = new byte[allTimes.length];
                    for (int indexOfTime = 0; indexOfTime < allTimes.length; indexOfTime++) {
                        int closestTimeIndexWithinTolerance = ComparisonCheckUtils
                                .getClosestTimeIndexWithinTolerance(timeSeriesArray, allTimes[indexOfTime]);
                        originalLocation1Flags[indexOfTime] = closestTimeIndexWithinTolerance != -1 ? timeSeriesArray
                                .getFlag(closestTimeIndexWithinTolerance) : (byte) 9;
                    }

                    for (int j = 0; j < locationIdSet2.length; j++) {
                        String locationFromLocationSet = locationIdSet2[j];
                        // A fresh logger output per pair keeps counters and the logged period
                        // separate for each pair, while comparisonCheckOutput is shared and
                        // accumulates across pairs.
                        ComparisonCheckOutput loggerCheckOutput = new ComparisonCheckOutput();
                        doMultipleLocationSeriesComparisonCheck(loggerInfo, jepParameters,
                                seriesComparisonCheckParameters, timeSeriesArray, locationVariableId, locationId,
                                originalLocation1Flags, locationFromLocationSet, loggerCheckOutput,
                                comparisonCheckOutput);
                    }
                    found = true;
                }
            }
        }
        // Written once after all pairs, through the writeUpdatedTimeSeries variant that takes no
        // location id.
        ComparisonCheckUtils.writeUpdatedTimeSeries(loggerInfo, variableStorage,
                seriesComparisonCheckParameters.getTimeSeriesGroupLastUpdateSet(), variableMap,
                comparisonCheckOutput);
    }

    /**
     * Handles the case where the second location set is empty: each location of the first set is
     * checked on its own, with every variable taken at that location. After each location the
     * updated series are written with that location id. comparisonCheckOutput is shared across the
     * loop, so it still holds registrations from earlier locations when later ones are written.
     */
    private static void seriesComparisonCheckPerParameter(SecondaryValidationVariableStorage secondaryValidationVariableStorage,
            Map<String, TimeSeriesArrays> variableMap, SecondaryValidationLoggerInfo loggerInfo,
            SeriesComparisonCheckJepParameters jepParameters,
            SeriesComparisonCheckParameters seriesComparisonCheckParameters,
            ComparisonCheckOutput comparisonCheckOutput) throws Exception {
        String[] locationIdSet1 = seriesComparisonCheckParameters.getLocationsIds1();

        for (int i = 0; i < locationIdSet1.length; i++) {
            String locationId1 = locationIdSet1[i];
            ComparisonCheckOutput loggerCheckOutput = new ComparisonCheckOutput();
            doSingleLocationSeriesComparisonCheck(loggerInfo, jepParameters,
                    seriesComparisonCheckParameters, locationId1, loggerCheckOutput, comparisonCheckOutput);
            ComparisonCheckUtils.writeUpdatedTimeSeries(loggerInfo, secondaryValidationVariableStorage,
                    seriesComparisonCheckParameters.getTimeSeriesGroupLastUpdateSet(),
                    locationId1, variableMap, comparisonCheckOutput);
        }
    }

    /**
     * Builds the parameter object from the variable map. The merged time axis comes from all
     * series of all variables, and hashVariablesLocationTimeSeriesArrays fills the
     * variable-to-location map and the two location sets. The sets are TreeSets, so the resulting
     * location arrays are sorted and free of duplicates, which fixes the order in which locations
     * are processed.
     */
    private static SeriesComparisonCheckParameters createSeriesComparisonCheckParameters(String checkName,
            int outputFlag, int outputMode, String[] validatingVariableIds,
            Map<String, TimeSeriesArrays> variableMap, Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet)
            throws WorkflowPluginException {
        Collection<TimeSeriesArrays> timeSeriesArraysCollection = variableMap.values();
        TimeSeriesArrays[] arrays = variableMap.values()
                .toArray(new TimeSeriesArrays[timeSeriesArraysCollection.size()]);
        long[] allTimes = ComparisonCheckUtils.getAllTimes(arrays);
        TreeSet<String> locationIdSet1 = new TreeSet<String>();
        TreeSet<String> locationIdSet2 = new TreeSet<String>();
        Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap = new HashMap<String, Map<String, TimeSeriesArray>>();
        ComparisonCheckUtils.hashVariablesLocationTimeSeriesArrays(variableMap, variableLocationTimeSeriesArrayMap,
                locationIdSet1, locationIdSet2, checkName);

        return new SeriesComparisonCheckParameters(outputFlag, outputMode, validatingVariableIds,
                variableMap,
                variableLocationTimeSeriesArrayMap,
                allTimes,
                locationIdSet1.toArray(new String[locationIdSet1.size()]),
                locationIdSet2.toArray(new String[locationIdSet2.size()]),
                timeSeriesGroupsLastUpdateSet);
    }

    /**
     * Entry point for one check. It builds the logger info and parses the expression, then derives
     * the variable ids from the parsed expression with the validating ids passed along. It builds
     * and validates the variable map, then runs one of the two passes.
     * timeSeriesGroupsLastUpdateSet only travels through the parameter object to the write step.
     */
    public static void run(SeriesComparisonCheckComplexType checkComplexType,
            SecondaryValidationVariableStorage secondaryValidationVariableStorage,
            Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
        String checkId = checkComplexType.getId();
        String checkName = "SeriesComparisoncheck with id '" + checkId + "'";
        LogEventGroup logEventGroup = checkComplexType.getLogEventGroup();
        SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo(log, checkId, checkName,
                checkComplexType.getExpression(), checkComplexType.getOutputFlag().toString(),
                logEventGroup, false);
        if (log.isDebugEnabled()) {
            log.debug("SecondaryValidation: Starting " + checkName);
        }
        // The expression is parsed once here; the resulting JepPlus instance and node are reused
        // for every location, pair and time.
        SeriesComparisonCheckJepParameters jepParameters = SeriesComparisonCheckJepUtils
                .createJepParameters(loggerInfo);

        String[] validatingVariableIds = checkComplexType.getValidatingVariableId();
        String[] variableIds = SeriesComparisonCheckJepUtils.getVariableIdsFromNode(jepParameters, loggerInfo,
                validatingVariableIds);

        Map<String, TimeSeriesArrays> variableMap = secondaryValidationVariableStorage
                .createVariableMap(variableIds, checkComplexType.getVariableDefinition());
        // The variable map is validated before the parameter object is built, because building it
        // derives the time axis and location sets from this map.
        ComparisonCheckUtils.validateVariableMap(variableMap, checkName);

        SeriesComparisonCheckParameters seriesComparisonCheckParameters = createSeriesComparisonCheckParameters(
                checkName, checkComplexType.getOutputFlag().getType(), checkComplexType.getOutputMode().getType(),
                validatingVariableIds, variableMap, timeSeriesGroupsLastUpdateSet);
        ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
        String[] locationIdSet2 = seriesComparisonCheckParameters.getLocationsIds2();
        // An empty second location set leaves nothing to compare across locations, so each
        // location is checked on its own; otherwise the pairwise comparison runs.
        if (locationIdSet2.length == 0) {
            seriesComparisonCheckPerParameter(secondaryValidationVariableStorage, variableMap, loggerInfo, jepParameters,
                    seriesComparisonCheckParameters,
                    comparisonCheckOutput);
        } else {
            seriesComparisonCheckPerLocation(secondaryValidationVariableStorage, variableMap, loggerInfo, jepParameters,
                    seriesComparisonCheckParameters,
                    comparisonCheckOutput);
        }
    }

}
