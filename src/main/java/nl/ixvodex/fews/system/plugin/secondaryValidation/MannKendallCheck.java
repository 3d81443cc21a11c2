/*
 * Runs the Mann-Kendall check for each location and each pairing of an input array with a
 * validating array. run reads the configuration, builds the threshold criteria and sorts them. It
 * then tries each criterion in turn on the pair until one detects a trend; that criterion flags
 * the validating array, logs the result and writes the updated series. checkMannKendallTrend gets
 * the statistics from MannKendallCheckUtils, derives a z statistic and asks detectTrend whether
 * the drift or the z statistic crosses the criterion's limit. One ComparisonCheckOutput per pair
 * gathers every flagged time for the write step.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.MannKendallCheckComplexType;
import nl.ixvodex.fews.castor.MannKendallThresholdComplexType;
import nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice;
import nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of the Mann-Kendall trend test.
 * Computes Sen's estimated slope (drift).
 */
final class MannKendallCheck {
    private static final Logger log = LogManager.getLogger(MannKendallCheck.class);

    /**
     * The test methods tell detectTrend which directions to check: TWO_TAILED checks both, UPWARD
     * only positive trends and DOWNWARD only negative ones.
     */
    enum TrendType {
        TWO_TAILED(0), UPWARD(1), DOWNWARD(2);

        private final int sortIndex;

        TrendType(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public boolean testPositiveTrend() {
            return this == TWO_TAILED || this == UPWARD;
        }

        public boolean testNegativeTrend() {
            return this == TWO_TAILED || this == DOWNWARD;
        }

        public boolean testTwoTail() {
            return this == TWO_TAILED;
        }

        public int getSortIndex() {
            return sortIndex;
        }
    }

    /**
     * When a criterion tests maximum drift, that test decides and the z statistic is never looked
     * at. When it tests neither, no trend is reported.
     */
    private static boolean detectTrend(String headerName,
                                       MannKendallCheckThresholdCriterion mannKendallCheckThresholdCriterion,
                                       double sensSlopeEstimator, double drift, double zStatistic) {
        TrendType trendType = mannKendallCheckThresholdCriterion.getTrendType();
        if (mannKendallCheckThresholdCriterion.testMaximumDrift()) {
            double maximumDrift = mannKendallCheckThresholdCriterion.getMaximumDrift();
            // Example: with maximumDrift 0.5 and drift 0.7, UPWARD and TWO_TAILED report a trend,
            // but DOWNWARD goes on to the negative test, which fails because 0.7 is not below
            // -0.5.
            if (trendType.testPositiveTrend() && drift > maximumDrift) {
                if (log.isDebugEnabled())
                    log.debug(String.format("drift %.3f > %.3f, slope %f, positive trend detected for %s", drift, maximumDrift, sensSlopeEstimator, headerName));
                return true;
            }
            if (trendType.testNegativeTrend() && drift < -maximumDrift) {
                if (log.isDebugEnabled())
                    log.debug(String.format("drift %.3f < %.3f, slope %f, negative trend detected for %s", drift, -maximumDrift, sensSlopeEstimator, headerName));
                return true;
            }
            if (log.isDebugEnabled())
                log.debug(String.format("%.3f < %.3f < %.3f, no trend detected for %s", -maximumDrift, drift, maximumDrift, headerName));
            return false;
        } else if (mannKendallCheckThresholdCriterion.testZStatistic()) {
            double delta = mannKendallCheckThresholdCriterion.getDelta();
            double confidenceInterval = mannKendallCheckThresholdCriterion.getConfidenceInterval();
            if (trendType.testPositiveTrend() && zStatistic > delta) {
                if (log.isDebugEnabled())
                    log.debug(String.format("zStatistic %.3f > %.3f, positive trend, slope %f detected for confidence interval %.3f for %s", zStatistic, delta, sensSlopeEstimator, confidenceInterval, headerName));
                return true;
            }
            // Example: with delta 2.0 and zStatistic -2.3, TWO_TAILED and DOWNWARD report a trend,
            // while UPWARD does not.
            if (trendType.testNegativeTrend() && zStatistic < -delta) {
                if (log.isDebugEnabled())
                    log.debug(String.format("zStatistic %.3f < %.3f, negative trend %f detected for confidence interval %.3f for %s", zStatistic, -delta, sensSlopeEstimator, confidenceInterval, headerName));
                return true;
            }
            log.debug(String.format("%.3f < %.3f < %.3f, no trend detected for confidence interval %.3f for %s", -delta, zStatistic, delta, confidenceInterval, headerName));
            return false;
        } else return false;
    }
    /**
     * Returns true only when a trend is detected. The validating array is then flagged and logged,
     * and the Sen's slope and drift are stored on loggerInfo. Below 10 usable values, or when no
     * trend is found, it returns false and changes nothing.
     */
    private static boolean checkMannKendallTrend(String checkName, TimeSeriesArray array,
                                                 TimeSeriesArray validatingArray,
                                                 MannKendallCheckThresholdCriterion thresholdCriterion, String validatingVariableId,
                                                 ComparisonCheckOutput comparisonCheckOutput, boolean logSensSlope, SecondaryValidationLoggerInfo loggerInfo, TaskRunDescriptor taskRunDescriptor) throws WorkflowPluginException {

        // Created fresh on each call, so the log message covers only the times flagged by this
        // criterion. The shared comparisonCheckOutput, in contrast, gathers flagged times across
        // calls for the same pair.
        final ComparisonCheckOutput loggingCheckOutput = new ComparisonCheckOutput();

        // the test needs at least 10 reliable or doubtful values
        final int reliableAndDoubtfulAmount = array.countReliableValues() + array.countDoubtfulValues();
        if (reliableAndDoubtfulAmount < 10) {
            if (log.isDebugEnabled()) {
                log.debug("Skipping MannKendallTest for " + array.getHeader() + " since there are less than 10 values.");
            }
            return false;
        }
        long duration = array.getPeriod().getDuration();
        // Only values flagged reliable or doubtful enter the statistics; the count computed above
        // is passed along with the array.
        MannKendallCheckUtils.TimeValuePair[] nonMissingTimeValuePairs = MannKendallCheckUtils.getNonMissingTimeValuePairs(array, reliableAndDoubtfulAmount);
        MannKendallCheckUtils.MannKendallStatistics mannKendallStatistics = MannKendallCheckUtils.calculateMannKendallStatistics(duration, nonMissingTimeValuePairs, logSensSlope);
        int kendallStatisticS = mannKendallStatistics.getKendallStatistic();
        double sensSlopeEstimator = mannKendallStatistics.getSensSlope();
        double drift = mannKendallStatistics.getDrift();
        int[] tiedTimeOccurrences = MannKendallCheckUtils.getTiedTimeOccurrences(nonMissingTimeValuePairs);
        int[] tiedValueOccurrences = MannKendallCheckUtils.getTiedValueOccurrences(nonMissingTimeValuePairs);
        // The variance of S takes into account groups of tied values and tied times among the
        // retained pairs.
        double varS = MannKendallCheckUtils.varianceS(reliableAndDoubtfulAmount, tiedValueOccurrences, tiedTimeOccurrences);
        double sqrtVarS = Math.sqrt(varS);
        // Moves S one step toward zero before dividing, and S = 0 gives 0 without dividing.
        // Example: S = 5 and varS = 16 give (5 - 1) / 4 = 1.0, and S = -5 gives -1.0.
        double zStatistic = (kendallStatisticS == 0 ? 0 : (kendallStatisticS + (kendallStatisticS > 0 ? -1 : 1)) / sqrtVarS);
        double delta = thresholdCriterion.getDelta();
        double maximumDrift = thresholdCriterion.getMaximumDrift();
        String headerName = array.getHeader().toString();

        if (log.isDebugEnabled()) {
             // A null tiedTimeOccurrences is logged as one group per retained value.
             log.debug(String.format("%s n=%d nonMissings=%d kendallStatisticS=%d varS=%.5f, zStatistic=%.3f delta=%.3f, tiedGroups=%d groups=%d, Sen's estimated slope=%f, drift=%.8f maximumDrift=%.8f for %s", checkName, array.size(), reliableAndDoubtfulAmount, kendallStatisticS, varS, zStatistic, delta, tiedValueOccurrences.length, (tiedTimeOccurrences == null ? reliableAndDoubtfulAmount : tiedTimeOccurrences.length), sensSlopeEstimator, drift, maximumDrift, headerName));
        }
        if(!detectTrend(headerName, thresholdCriterion, sensSlopeEstimator, drift, zStatistic)){
            return false;
        }
        // The slope and drift are recorded on loggerInfo only after a trend is detected, so they
        // appear only in messages for flagged series.
        loggerInfo.setMannKendallSensSlopeEstimator(sensSlopeEstimator);
        loggerInfo.setMannKendallDrift(drift);
        // The trend is measured on the input array, but the flags are set on the validating array.
        updateOutputFlags(validatingArray, thresholdCriterion.getOutputFlag(), thresholdCriterion.updateFlags(), validatingVariableId, loggingCheckOutput, comparisonCheckOutput);
        SecondaryValidationLogUtils.logMessage(loggerInfo, loggingCheckOutput, ((FewsTimeSeriesHeader) validatingArray.getHeader()).getLocation(), taskRunDescriptor);
        return true;
    }

    /**
     * Builds one criterion per configured threshold. NaN marks a confidence coefficient or maximum
     * drift that is not configured. A threshold with neither one, or with a coefficient outside 0
     * to 1, stops the whole check with an exception.
     */
    private static MannKendallCheckThresholdCriterion[] createThresholdCriteria(String checkName,
                                                                                MannKendallCheckComplexType checkComplexType,
                                                                                Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
        ArrayList<MannKendallCheckThresholdCriterion> result = new ArrayList<>();

        for (MannKendallThresholdComplexType thresholdComplexType : checkComplexType.getThreshold()) {
            MannKendallThresholdComplexTypeChoice mannKendallThresholdComplexTypeChoice = thresholdComplexType.getMannKendallThresholdComplexTypeChoice();
            double confidenceCoefficient = mannKendallThresholdComplexTypeChoice.hasConfidenceCoefficient() ? mannKendallThresholdComplexTypeChoice.getConfidenceCoefficient() : Double.NaN;
            double maximumDrift = mannKendallThresholdComplexTypeChoice.hasMaximumDrift() ? mannKendallThresholdComplexTypeChoice.getMaximumDrift() : Double.NaN;
            if (Double.isNaN(confidenceCoefficient) && Double.isNaN(maximumDrift)) {
                throw new Exception("Config.Error No valid maxDrift and confidenceCoefficient in " + checkName);
            }
            TrendType trendType = MannKendallCheckUtils.getTrendType(thresholdComplexType.getTestTrend());
            String outputFlagString = thresholdComplexType.getOutputFlag().toString();

            if (!Double.isNaN(confidenceCoefficient) && (confidenceCoefficient < 0 || confidenceCoefficient > 1))
                throw new Exception("Config.Error Illegal confidenceInterval " + confidenceCoefficient + " in " + checkName);
            int outputFlag = thresholdComplexType.getOutputFlag().getType();
            // The coefficient is used as a tail probability: two-tailed criteria split it over
            // both tails. Example: 0.05 gives inverseCDF(0.975) for TWO_TAILED and
            // inverseCDF(0.95) for UPWARD or DOWNWARD. Without a coefficient, delta stays NaN.
            double delta = Double.isNaN(confidenceCoefficient) ? Double.NaN : (trendType == TrendType.TWO_TAILED ? MannKendallCheckUtils.inverseCDF(1 - confidenceCoefficient / 2) : MannKendallCheckUtils.inverseCDF(1 - confidenceCoefficient));
            // Only the FLAGS_AND_LOGS output mode lets a criterion change flags; other modes only
            // log.
            boolean updateFlags = thresholdComplexType.getOutputMode() == SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS;
            result.add(new MannKendallCheckThresholdCriterion(trendType, confidenceCoefficient, delta, maximumDrift, outputFlag, updateFlags, outputFlagString, thresholdComplexType.getLogEventGroup(), timeSeriesGroupsLastUpdateSet));
        }
        return result.toArray(new MannKendallCheckThresholdCriterion[result.size()]);
    }

    /**
     * Decides whether the value at one index counts as flagged by this check, and changes the flag
     * only when updateFlags is set. Values already unreliable, and values whose flag source is 1
     * or 3, are left alone and return false.
     */
    private static boolean updateOutputFlag(TimeSeriesArray timeSeriesArray, int outputFlag,
                                            boolean updateFlags, int index) {
        byte flag = timeSeriesArray.getFlag(index);
        if (TimeSeriesArray.isUnreliable(flag)) return false;
        byte flagSource = timeSeriesArray.getFlagSource(index);
        if (flagSource == 1 || flagSource == 3) return false;
        // Output flag 0 marks the value unreliable. Output flag 1 marks it doubtful unless it
        // already is; an already doubtful value drops out of the switch and returns false. Any
        // other output flag returns false.
        switch (outputFlag) {
            case 0:
                // Returns true even when updateFlags is off, so the value is still logged although
                // its flag stays unchanged.
                if (updateFlags) {
                    timeSeriesArray.setValueUnreliable(index);
                    timeSeriesArray.setFlagSource(index, (byte) 15);
                }
                return true;
            case 1:
                if (!TimeSeriesArray.isDoubtful(flag)) {
                    if (updateFlags) {
                        timeSeriesArray.setValueDoubtful(index);
                        timeSeriesArray.setFlagSource(index, (byte) 15);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Walks every index of the array and registers each time that updateOutputFlag accepts in both
     * outputs: the per-criterion logging output and the per-pair output used to write the series.
     */
    private static boolean updateOutputFlags(TimeSeriesArray timeSeriesArray, int outputFlag, boolean updateFlags,
                                             String validatingVariableId,
                                             ComparisonCheckOutput loggingCheckOutput,
                                             ComparisonCheckOutput comparisonCheckOutput) {
        int count = 0;
        for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
            if (updateOutputFlag(timeSeriesArray, outputFlag, updateFlags, i)) {
                long time = timeSeriesArray.getTime(i);
                loggingCheckOutput.registerLog(time, timeSeriesArray, validatingVariableId, null, null);
                comparisonCheckOutput.registerLog(time, timeSeriesArray, validatingVariableId, null, null);
            }
        }
        return count > 0;
    }

    static void run(MannKendallCheckComplexType checkComplexType, SecondaryValidationVariableStorage variableStorage, Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
        String checkId = checkComplexType.getId();
        String checkName = "MannKendallCheck with id '" + checkId + "'";
        if (log.isInfoEnabled())
            log.info("SecondaryValidation: Starting " + checkName);
        // Logging of Sen's slope is on unless the configuration explicitly sets it to false.
        boolean logSensSlope = !checkComplexType.hasLogSensSlope() || checkComplexType.getLogSensSlope();
        RelativePeriod checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod(), "checkRelativePeriod", ConfigFile.NONE);
        SecondaryValidationVariableDefinitionComplexType[] variableDefinition =
                checkComplexType.getVariableDefinition();
        Locations locations = variableStorage.createLocations(checkComplexType.getInputVariableId(), variableDefinition);
        MannKendallCheckThresholdCriterion[] thresholdCriteria = createThresholdCriteria(checkName, checkComplexType, timeSeriesGroupsLastUpdateSet);
        // Sorting fixes the order in which criteria are tried. Because the loop below stops at the
        // first criterion that detects a trend, this order decides which criterion's flag and log
        // apply.
        Arrays.sort(thresholdCriteria);

        for (int p = 0, q = locations.size(); p < q; p++) {
            Location location = locations.get(p);
            // Both maps are built for the current location over the check's relative period: one
            // from the input variable, the other from the validating variable ids.
            Map<String, TimeSeriesArrays> inputVariableMap = variableStorage.createVariableMap(checkComplexType.getInputVariableId(), checkComplexType.getVariableDefinition(), checkRelativePeriod, location);
            Map<String, TimeSeriesArrays> outputVariableMap = variableStorage.createVariableMap(MannKendallCheckUtils.getValidationVariableIds(checkComplexType), checkComplexType.getVariableDefinition(), checkRelativePeriod, location);
            for (Map.Entry<String, TimeSeriesArrays> entry : inputVariableMap.entrySet()) {
                TimeSeriesArrays timeSeriesArrays = entry.getValue();
                for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
                    TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                    for (Map.Entry<String, TimeSeriesArrays> validatingArrayEntry : outputVariableMap.entrySet()) {
                        String validatingVariableId = validatingArrayEntry.getKey();
                        TimeSeriesArrays validatingArrays = validatingArrayEntry.getValue();
                        for (int k = 0, l = validatingArrays.size(); k < l; k++) {
                            TimeSeriesArray validatingArray = validatingArrays.get(k);
                            // One output per pair of input and validating array, shared by all
                            // criteria tried on that pair.
                            ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
                            for (int j = 0, m = thresholdCriteria.length; j < m; j++) {
                                MannKendallCheckThresholdCriterion thresholdCriterion = thresholdCriteria[j];
                                if (log.isDebugEnabled()) {
                                    log.debug("SecondaryValidation: Starting " + checkName + " for " + timeSeriesArray.getHeader() + " and validating array " + validatingArray.getHeader() + " id " + validatingVariableId + " with threshold " + thresholdCriterion + " for period " + checkRelativePeriod.getPeriod(variableStorage.getTime0()));
                                }
                                // A new logger info per criterion carries that criterion's trend
                                // type, output flag text and log event group into the log message.
                                SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo(log, checkComplexType.getId(), thresholdCriterion.getTrendType().toString(), thresholdCriterion.getOutputFlagString(), thresholdCriterion.getLogEventGroup(), false, variableStorage.getRunningTaskRunDescriptor());
                                if (checkMannKendallTrend(checkName, timeSeriesArray, validatingArray, thresholdCriterion, validatingVariableId, comparisonCheckOutput, logSensSlope, loggerInfo, variableStorage.getRunningTaskRunDescriptor()))
                                {
                                    // Writes the validating series, which now carry the updated
                                    // flags, using the criterion's set of time series groups.
                                    ComparisonCheckUtils.writeUpdatedTimeSeries(loggerInfo, variableStorage, thresholdCriterion.getTimeSeriesGroupLastUpdateSet(), timeSeriesArray.getHeader().getLocationId(), outputVariableMap, comparisonCheckOutput);
                                    // The remaining criteria are skipped for this pair once one
                                    // has flagged it.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (log.isInfoEnabled())
            log.info("SecondaryValidation: Completed " + checkName);
    }
}
