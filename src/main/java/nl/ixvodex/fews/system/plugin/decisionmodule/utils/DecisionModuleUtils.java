/*
 * Provides stateless helpers that decision-module code calls on time series and configuration,
 * each working only on its arguments. The series helpers build new arrays: one keeps the trailing
 * stretch whose values equal the last value, and the other turns missing entries into flags of 1
 * and present ones into missing. The remaining helpers translate configured time units and locate
 * the barriers parameter file for a run.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.utils;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class DecisionModuleUtils {

    /**
     * Flag written by invertMissingValues at every time whose input value was missing.
     */
    public static final float TRUE_VALUE = 1.0f;

    /**
     * Finds the first index of the final block of equal values and keeps that block's time span.
     * Example: values 0,1,1,1 break at index 0, so startTimeIndex is 1 and times 1 to 3 are kept.
     * When all values are equal the loop never breaks and startTimeIndex stays 0.
     */
    public static TimeSeriesArray retrieveBarrierEvaluationArray(TimeSeriesArray allEvaluationSeries) {

        // A series with fewer than two values, or with every value missing, gives an empty array
        // with the same header.
        if (allEvaluationSeries.size() > 1 && !allEvaluationSeries.isEmpty() && !allEvaluationSeries.isCompletelyMissing()) {
            int lastIndex = allEvaluationSeries.size() - 1;
            float lastValue = allEvaluationSeries.getValue(lastIndex);
            long lastTime = allEvaluationSeries.getTime(lastIndex);
            int startTimeIndex = 0;
            for (int i = lastIndex - 1; i >= 0; i--) {
                if (allEvaluationSeries.getValue(i) != lastValue) {
                    startTimeIndex = i + 1;
                    break;
                }
            }
            long startTime = allEvaluationSeries.getTime(startTimeIndex);
            return allEvaluationSeries.subArray(new Period(startTime, lastTime));
        } else {
            return new TimeSeriesArray(allEvaluationSeries.getHeader());
        }
    }

    /**
     * Only week, day, hour, minute and second are mapped; any other value, null included, throws
     * IllegalArgumentException.
     */
    public static TimeUnit getUnit(TimeUnitEnumStringType timeUnit) {
        if (timeUnit == TimeUnitEnumStringType.WEEK) {
            return TimeUnit.WEEK;
        } else if (timeUnit == TimeUnitEnumStringType.DAY) {
            return TimeUnit.DAY;
        } else if (timeUnit == TimeUnitEnumStringType.HOUR) {
            return TimeUnit.HOUR;
        } else if (timeUnit == TimeUnitEnumStringType.MINUTE) {
            return TimeUnit.MINUTE;
        } else if (timeUnit == TimeUnitEnumStringType.SECOND) {
            return TimeUnit.SECOND;
        } else {
            throw new IllegalArgumentException("Unknown unit " + timeUnit);
        }
    }

    public static TimeSeriesArray invertMissingValues(TimeSeriesArray timeSeries) {
        // The input is duplicated first, so it keeps its values while the copy is rewritten.
        TimeSeriesArray invertedSeries = timeSeries.duplicate();
        for (int i = 0; i < timeSeries.size(); i++) {
            long time = timeSeries.getTime(i);
            if (invertedSeries.indexOfTime(time) > -1) {
                if (timeSeries.isMissingValue(i)) {
                    //missing values are converted to 1, other values become missing
                    invertedSeries.putOriginal(time, TRUE_VALUE);
                } else {
                    invertedSeries.putMissingValue(time);
                }
            }
        }
        return invertedSeries;
    }

    public static ConfigFile getBarriersConfigFile(
            DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
            String moduleParFileName) throws WorkflowPluginException {
        ConfigFile barriersParConfigFile;
        // With TaskRunDescriptor.NONE the default file for the module instance is taken; otherwise
        // the run's active file named moduleParFileName is used. Only the second lookup raises
        // WorkflowPluginException when nothing is found.
        if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            barriersParConfigFile = dataStore.getConfig().getModuleParFiles().getDefaults().get(moduleInstanceDescriptor);
        } else {
            barriersParConfigFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleParFiles().get(moduleParFileName);
            if (barriersParConfigFile == null) {
                throw new WorkflowPluginException("No " + moduleParFileName + " configuration file found");
            }
        }
        return barriersParConfigFile;
    }
}
