/*
 * Runs a Mann-Kendall trend test on one input series and, when a configured criterion detects a
 * trend, flags values in the output series and logs one message. The config, task run descriptor
 * and time zero come in through the setters before validate runs. validate turns each configured
 * threshold into a MannKendallCheckThresholdCriterion, sorts them and passes each in turn to
 * checkMannKendallTrend. That method computes the Kendall statistic S, Sen's slope, the drift and
 * a tie-corrected variance through MannKendallCheckUtils, then lets detectTrend decide. On a hit
 * it flags the output through updateOutputFlags, and the loop stops at the first criterion, in
 * sort order, that detects a trend.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.castor.MannKendallCheckComplexType;
import nl.ixvodex.fews.castor.MannKendallThresholdComplexType;
import nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice;
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSeriesValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.CheckPeriodProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExceptionMessageProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.InputOutputSchemaDefinitionProvider;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class MannKendallCheck implements SingleTimeSeriesValidator, TaskRunDescriptorConsumer, TimeZeroConsumer,
        ExceptionMessageProvider, SecondaryValidationComplexTypeConsumer<MannKendallCheckComplexType>, CheckPeriodProvider,
        InputOutputSchemaDefinitionProvider {
    
    private static final Logger log = LogManager.getLogger();

    /**
     * Direction a criterion tests for; compareTo sorts the larger sortIndex first, so DOWNWARD
     * comes before UPWARD, which comes before TWO_TAILED.
     */
    enum TrendType {
        TWO_TAILED(0), UPWARD(1), DOWNWARD(2);
        private final int sortIndex;

        TrendType(final int sortIndex) {

            this.sortIndex = sortIndex;
        }

        /**
         * TWO_TAILED tests both directions, so it answers true here and in testNegativeTrend.
         */
        public boolean testPositiveTrend() {
            return this == TWO_TAILED || this == UPWARD;
        }

        public boolean testNegativeTrend() {
            return this == TWO_TAILED || this == DOWNWARD;
        }

        public int getSortIndex() {
            return sortIndex;
        }
    }
    
    /**
     * Only used to resolve the check period for the debug log in validate; stays Long.MAX_VALUE if
     * setTimeZero is never called.
     */
    private long timeZero = Long.MAX_VALUE;
    /**
     * Returned by getExceptionMessage; starts null and only validate assigns it.
     */
    private String exceptionMessage = null;
    private MannKendallCheckComplexType checkComplexType = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    
    /**
     * validate reads this series and flags the output series; the strings returned by
     * provideNameInputElement and provideNameOutputElement equal these two field names.
     */
    @Input TimeSeriesArray input = null;
    @Output TimeSeriesArray output = null;
    
    @Override
    public String provideNameInputElement() {
        return "input";
    }

    @Override
    public String provideNameOutputElement() {
        return "output";
    }

    @Override
    public RelativePeriod providePeriod() throws Exception {
        return CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod(),
                "checkRelativePeriod", ConfigFile.NONE);
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void setTimeZero(long timeZero_) {
        this.timeZero = timeZero_;
    }

    @Override
    public void setSecondaryValidationComplexType(MannKendallCheckComplexType checkComplexType_) {
        this.checkComplexType = checkComplexType_;
    }

    /**
     * Decides whether one criterion fires. A configured maximum drift takes precedence, and the z
     * statistic is then never looked at; otherwise z is compared with delta. Both tests are
     * symmetric: a positive trend fires above the bound, a negative one below its negation, and
     * trendType picks which sides count. With neither test configured the result is false.
     * Example: maximumDrift 0.5, drift -0.7 and DOWNWARD gives -0.7 < -0.5, so true; UPWARD would
     * give false.
     */
    private static boolean detectTrend(String headerString,
            MannKendallCheckThresholdCriterion thresholdCriterion,
                                       double sensSlope,
            double drift,
            double zStatistic) {

        final TrendType trendType = thresholdCriterion.getTrendType();
        if (thresholdCriterion.testMaximumDrift()) {
            final double maximumDrift = thresholdCriterion.getMaximumDrift();
            if (trendType.testPositiveTrend() && drift > maximumDrift) {
                log.debug("drift %.3f > %.3f, slope %f, positive trend detected for %s", drift, maximumDrift, sensSlope, headerString);
                return true;
            }
            if (trendType.testNegativeTrend() && drift < -maximumDrift) {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("drift %.3f < %.3f, slope %f, negative trend detected for %s", drift, -maximumDrift, sensSlope, headerString));
                }
                return true;
            }
            log.debug("%.3f < %.3f < %.3f, no trend detected for %s", -maximumDrift, drift, maximumDrift, headerString);
            return false;
        } 
        if (thresholdCriterion.testZStatistic()) {
            
            final double delta = thresholdCriterion.getDelta();
            final double confidenceInterval = thresholdCriterion.getConfidenceInterval();
            
            if (trendType.testPositiveTrend() && zStatistic > delta) {
                log.debug("zStatistic %.3f > %.3f, positive trend, slope %f detected for confidence interval %.3f for %s", 
                        zStatistic, delta, sensSlope, confidenceInterval, headerString);
                return true;
            }
            if (trendType.testNegativeTrend() && zStatistic < -delta) {
                log.debug("zStatistic %.3f < %.3f, negative trend %f detected for confidence interval %.3f for %s",
                        zStatistic, -delta, sensSlope, confidenceInterval, headerString);
                return true;
            }
            log.debug("%.3f < %.3f < %.3f, no trend detected for confidence interval %.3f for %s", 
                    -delta, zStatistic, delta, confidenceInterval, headerString);
            
            return false;
        } 
        return false;
    }

    /**
     * Runs the full test for one criterion and returns whether it fired. Only reliable and
     * doubtful values enter the statistics, and with fewer than 10 of them nothing is computed or
     * flagged. On a hit the slope and drift are stored on the logger info, every eligible output
     * step is flagged, and one message is logged with the output location.
     */
    private static boolean checkMannKendallTrend(String id, TimeSeriesArray series, TimeSeriesArray output,
            MannKendallCheckThresholdCriterion currentThreshold, ComparisonCheckOutput comparisonCheckOutput,
            boolean logSensSlope, SecondaryValidationLoggerInfo logger, TaskRunDescriptor taskRunDescriptor)
            throws WorkflowPluginException {

        // This count also sizes the array of time/value pairs built below and is the n used in the
        // variance.
        final int nonMissings = series.countReliableAndDoubtfulValues();
        if (nonMissings < 10) {
            if (log.isDebugEnabled()) {
                log.debug("Skipping MannKendallTest for " + series.getHeader() + " since there are less than 10 values.");
            }
            return false;
        }
        final long period = series.getPeriod().getDuration();
        final MannKendallCheckUtils.TimeValuePair[] timeValues =
                MannKendallCheckUtils.getNonMissingTimeValuePairs(series, nonMissings);
        final MannKendallCheckUtils.MannKendallStatistics mannKendallStatistics =
                MannKendallCheckUtils.calculateMannKendallStatistics(period, timeValues, logSensSlope);
        final int kendallStatistic = mannKendallStatistics.getKendallStatistic();
        final double sensSlope = mannKendallStatistics.getSensSlope();
        final double drift = mannKendallStatistics.getDrift();

        // Group counts of tied times and tied values feed the tie correction in varianceS.
        final int[] timeTiesGroups = MannKendallCheckUtils.getTiedTimeOccurrences(timeValues);
        final int[] valueTiesGroups = MannKendallCheckUtils.getTiedValueOccurrences(timeValues);

        final double varS = MannKendallCheckUtils.varianceS(nonMissings, valueTiesGroups, timeTiesGroups);
        final double varSqrt = Math.sqrt(varS);
        // Continuity correction: S moves one step towards zero before it is divided by its
        // standard deviation, and S = 0 gives z = 0 without dividing. Example: S = 12 and varS =
        // 36 give z = 11 / 6 ≈ 1.83, and S = -12 gives -1.83.
        final double zStatistic = kendallStatistic == 0 ? 0.0 : (double) (kendallStatistic + (kendallStatistic > 0 ? -1 : 1)) / varSqrt;
        final double delta = currentThreshold.getDelta();
        final double maxSlope = currentThreshold.getMaximumDrift();
        
        final String location = series.getHeader().toString();
        if (log.isDebugEnabled()) {
            log.debug("%s n=%d nonMissings=%d kendallStatisticS=%d " +
                    "varS=%.5f, zStatistic=%.3f delta=%.3f, " +
                    "tiedGroups=%d groups=%d, Sen's estimated slope=%f, drift=%.8f maximumDrift=%.8f for %s",
                    id, series.size(), nonMissings, kendallStatistic, varS, zStatistic, delta,
                    valueTiesGroups.length, timeTiesGroups == null ? nonMissings : timeTiesGroups.length,
                    sensSlope, drift, maxSlope, location);
        }
        final boolean trendDetected = detectTrend(location, currentThreshold, sensSlope, drift, zStatistic);
        if (!trendDetected) {
            return false;
        }

        // Set before logMessage so the logger info carries this criterion's slope and drift when
        // the message is written.
        logger.setMannKendallSensSlopeEstimator(sensSlope);
        logger.setMannKendallDrift(drift);

        // Flags are only written when the criterion's output mode is FLAGS_AND_LOGS; otherwise the
        // affected times are still registered on comparisonCheckOutput for the log message.
        updateOutputFlags(output, currentThreshold.getOutputFlag(), currentThreshold.updateFlags(), comparisonCheckOutput);
        SecondaryValidationLogUtils.logMessage(logger, comparisonCheckOutput,
                ((FewsTimeSeriesHeader) output.getHeader()).getLocation(), taskRunDescriptor);
        return true;
    }

    /**
     * Converts each configured threshold into a criterion. A threshold must give a confidence
     * coefficient, a maximum drift or both; an absent value is stored as NaN, which testZStatistic
     * and testMaximumDrift later read as not configured. The coefficient must lie in [0, 1]. Both
     * rules raise their error through configFile.error.
     */
    private static MannKendallCheckThresholdCriterion[] createThresholdCriteria(final String id,
            final MannKendallCheckComplexType checkComplexType, final nl.ixvodex.fews.system.data.config.files.ConfigFile configFile)
            throws Exception {

        final List<MannKendallCheckThresholdCriterion> thresholds = new ArrayList<MannKendallCheckThresholdCriterion>();
        for (final MannKendallThresholdComplexType test : checkComplexType.getThreshold()) {

            final MannKendallThresholdComplexTypeChoice thresholdChoice =
                    test.getMannKendallThresholdComplexTypeChoice();
            final double confidenceCoefficient =
                    thresholdChoice.hasConfidenceCoefficient() ? thresholdChoice.getConfidenceCoefficient() : Double.NaN;
            final double maximumDrift = thresholdChoice.hasMaximumDrift() ? thresholdChoice.getMaximumDrift() : Double.NaN;
            if (Double.isNaN(confidenceCoefficient) && Double.isNaN(maximumDrift)) {
                throw configFile.error("No valid maxDrift and confidenceCoefficient in %s", id);
            }
            final TrendType trendType = MannKendallCheckUtils.getTrendType(test.getTestTrend());
            final String outputFlagString = test.getOutputFlag().toString();
            if (!Double.isNaN(confidenceCoefficient) && (confidenceCoefficient < 0 || confidenceCoefficient > 1)) {
                throw configFile.error("Illegal confidenceInterval %s in %s", confidenceCoefficient, id);
            }
            final int outputFlag = test.getOutputFlag().getType();
            // delta is the z bound for the coefficient: TWO_TAILED uses inverseCDF(1 - c) and the
            // one-sided types use inverseCDF(1 - c/2), so c = 0.05 asks inverseCDF for 0.95 or
            // 0.975 respectively. Without a coefficient delta stays NaN, which switches the z test
            // off.
            final double delta = Double.isNaN(confidenceCoefficient) ? Double.NaN :
                            (trendType == TrendType.TWO_TAILED ?
                            MannKendallCheckUtils.inverseCDF(1 - confidenceCoefficient)
                            : MannKendallCheckUtils.inverseCDF(1 - confidenceCoefficient / 2));

            // Only FLAGS_AND_LOGS lets this criterion change flags; any other mode only logs.
            final boolean updateFlags =
                    test.getOutputMode() == SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS;
            thresholds.add(new MannKendallCheckThresholdCriterion(trendType, confidenceCoefficient,
                                                                  delta, maximumDrift,
                                                                  outputFlag, updateFlags,
                            outputFlagString, test.getLogEventGroup()));
        }

        return thresholds.toArray(new MannKendallCheckThresholdCriterion[thresholds.size()]);
    }

    /**
     * Returns whether time step index counts as affected. Values already unreliable, and values
     * whose flag source is 1 or 3, are left alone. Output flag 0 makes the value unreliable and 1
     * makes it doubtful, both with flag source 15, but only when updateFlags is set; the step is
     * reported as affected either way. A value that is already doubtful is not affected by flag 1,
     * and any other output flag affects nothing.
     */
    private static boolean updateOutputFlag(TimeSeriesArray series,
                                            int outputFlag,
                                            boolean updateFlags,
                                            int index) {
        final byte flag = series.getFlag(index);
        if (TimeSeriesArray.isUnreliable(flag)) {
            return false;
        }

        final byte flagSource = series.getFlagSource(index);
        if (flagSource == 1 || flagSource == 3) {
            return false;
        }
        switch (outputFlag) {
            // unreliable
            case 0:
                if (updateFlags) {
                    series.setValueUnreliable(index);
                    series.setFlagSource(index, (byte) 15);
                }
                return true;
            // doubtful
            case 1:
                if (!TimeSeriesArray.isDoubtful(flag)) {
                    if (updateFlags) {
                        series.setValueDoubtful(index);
                        series.setFlagSource(index, (byte) 15);
                    }
                    return true;
                }
                break;
            default:
                return false;
        }

        return false;
    }

    private static boolean updateOutputFlags(TimeSeriesArray series,
                                             int outputFlag,
                                             boolean updateFlags,
                                             ComparisonCheckOutput comparisonCheckOutput) {
        final int count = series.size();
        // Each affected step is registered with its time on comparisonCheckOutput, which
        // checkMannKendallTrend then passes to logMessage.
        for (int index = 0; index < count; ++index) {
            if (updateOutputFlag(series, outputFlag, updateFlags, index)) {
                comparisonCheckOutput.registerLog(series.getTime(index), series, null, null, null);
            }
        }

        return false;
    }

    @Override
    public void validate() throws Exception {
        final String id = "MannKendallCheck with id '" + checkComplexType.getId() + "'";
        if (log.isInfoEnabled()) {
            log.info("SecondaryValidation: Starting " + id);
        }
        
        // Sen's slope logging is on when the option is absent and off only when it is explicitly
        // false.
        final boolean logSensSlope = (!checkComplexType.hasLogSensSlope()) || checkComplexType.getLogSensSlope();

        final RelativePeriod checkPeriod = CastorUtils.createRelativePeriodFromCastor(
                checkComplexType.getCheckRelativePeriod(),
                "checkRelativePeriod", nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);

        final MannKendallCheckThresholdCriterion[] thresholds =
                createThresholdCriteria(id, checkComplexType, nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);

        // Sorting decides which criterion is tried first, and because the loop ends at the first
        // hit, it also decides which criterion flags the output; see compareTo for the order.
        Arrays.sort(thresholds);

        final TimeSeriesArray series = input;
        final TimeSeriesArray output = this.output;

        // One instance is shared by all criteria in this run, so the times registered while
        // flagging collect in one place.
        final ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
        for (final MannKendallCheckThresholdCriterion currentThreshold : thresholds) {
            if (log.isDebugEnabled()) {
                log.debug("SecondaryValidation: Starting " + id + " for " + series.getHeader() + " and validating array " + output.getHeader() + " with threshold " + currentThreshold + " for period " + checkPeriod.getPeriod(timeZero));
            }
            // A fresh logger info per criterion carries its trend type, output flag string and log
            // event group into the message.
            SecondaryValidationLoggerInfo loggerInfo =
                    new SecondaryValidationLoggerInfo(log, checkComplexType.getId(),
                            currentThreshold.getTrendType().toString(),
                            currentThreshold.getOutputFlagString(),
                            currentThreshold.getLogEventGroup(),
                            false, taskRunDescriptor);

            // exceptionMessage is still null at the first hit, so the loop breaks there and later
            // criteria are not evaluated.
            if (checkMannKendallTrend(id, series, output, currentThreshold, comparisonCheckOutput, logSensSlope, loggerInfo, taskRunDescriptor)) {
                if (exceptionMessage == null) {
                    break;
                }

                exceptionMessage = loggerInfo.getExceptionMessage();
            }
        }
        
        if (log.isInfoEnabled()) {
            log.info("SecondaryValidation: Completed " + id);
        }
    }

    @Override
    public boolean updateFlags() {
        final int thresholdCount = checkComplexType.getThresholdCount();
        for (int index = 0; index < thresholdCount; ++index) {
            if (checkComplexType.getThreshold(index).getOutputMode() ==
                    SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getExceptionMessage() {
        return exceptionMessage;
    }
}
