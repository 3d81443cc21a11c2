/*
 * Builds a lead-time accuracy performance indicator from its configuration and runs it for one
 * forecast time. createFromCastor turns the configured criteria, class breaks and either a list of
 * lead times or a list of lead-time periods into a PerformanceIndicatorDataSet, and derives an
 * optional time window from the criteria. The public assessPerformance fetches calculated,
 * observed and output series through that data set. For each flagged output location it hands that
 * location's series to an IndicatorFunction chosen by indicator type. The function's result values
 * are copied into the output series, either per lead time or relative to the forecast time, and
 * extra series it produced are appended to the data set's collections.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType;
import nl.ixvodex.fews.castor.LeadTimeComplexType;
import nl.ixvodex.fews.castor.LeadTimePeriodComplexType;
import nl.ixvodex.fews.castor.LeadTimePeriodsComplexType;
import nl.ixvodex.fews.castor.LeadTimesComplexType;
import nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lead Time Accuracy - Performance Indicator.
 */
public class LeadTimeAccuracyIndicator implements PerformanceIndicator {
    private static final Logger log = LogManager.getLogger();
    private final String performanceIndicatorSetId;
    /**
     * Holds the parsed configuration and resolves the configured variable ids to time series;
     * every evaluation step reads lead times, step and criteria from it.
     */
    private PerformanceIndicatorDataSet dataSet;
    /**
     * Relative window taken from the TIMEWINDOWINSECONDS criterion, or NEVER when that criterion
     * is absent; in this class it only appears in a debug message.
     */
    private final RelativePeriod timeWindow;

    /**
     * Leaves the set id and data set null and the window NEVER.
     */
    protected LeadTimeAccuracyIndicator() {
        performanceIndicatorSetId = null;
        dataSet = null;
        timeWindow = RelativePeriod.NEVER;
    }

    /**
     * The data set and window must be non-null, while the set id may be null because it is only
     * used in messages.
     */
    public LeadTimeAccuracyIndicator(PerformanceIndicatorDataSet dataSet, String performanceIndicatorSetId, RelativePeriod timeWindow) {
        if (dataSet == null)
            throw new IllegalArgumentException("dataSet == null");

        if (timeWindow == null)
            throw new IllegalArgumentException("timeWindow == null");

        this.performanceIndicatorSetId = performanceIndicatorSetId;
        this.dataSet = dataSet;
        this.timeWindow = timeWindow;
    }

    /**
     * Reads the configuration in one pass: criteria first, then class breaks, then one of the two
     * lead-time layouts, and finally the data set and window. A null config is rejected, and
     * unknown time units or inverted periods throw IllegalArgumentException.
     */
    public static LeadTimeAccuracyIndicator createFromCastor(String performanceIndicatorSetId, LeadTimeAccuracyComplexType config) {
        if (config == null)
            throw new IllegalArgumentException("config == null");

        // Both maps are keyed by the criterion name; one holds the configured value and the other
        // how a violation is flagged. A repeated criterion overwrites the earlier entry in both
        // maps.
        HashMap additionalCriteria = new HashMap();
        HashMap violationCriteria = new HashMap();
        String value;
        String key;
        String violation;
        CriteriaComplexType castorCriteria;

        for (Enumeration e = config.enumerateAdditionalCriteria(); e.hasMoreElements(); ) {
            castorCriteria = (CriteriaComplexType) e.nextElement();
            key = castorCriteria.getCriteria().toString();
            value = castorCriteria.getValue();
            violation = castorCriteria.getViolationOfCriteriaFaggedAs().toString();
            additionalCriteria.put(key, value);
            violationCriteria.put(key, violation);
        }

        // Stays null when no class breaks are configured, or when the break element lists neither
        // values nor threshold ids.
        float[] thresholdClassBreaks = null;
        if (config.getClassBreaks() != null) {
            ThresholdClassBreaksComplexType thresholdClassBreaksComplefType = config.getClassBreaks();
            if (thresholdClassBreaksComplefType.getClassValueCount() > 0) {
                thresholdClassBreaks = thresholdClassBreaksComplefType.getClassValue();
            } else if (thresholdClassBreaksComplefType.getThresholdIdCount() > 0) {
                throw new RuntimeException(" Using Threshold ID not implemented ");
            }
        }

        String intermediateValuesVariableId = null;
        ArrayList sampleOutputIds = null;
        ArrayList leadTimes = null;
        ArrayList leadTimePeriodList = null;
        SimpleEquidistantTimeStep leadTimeSeriesStep = null;

        ArrayList outputPerLeadTimeIds;
        // Only one of two layouts is used: explicit lead times when present, otherwise lead-time
        // periods. With lead times, sampleOutputIds and leadTimePeriodList stay null; with
        // periods, leadTimes stays null.
        if (config.getLeadTimeAccuracyComplexTypeChoice().getLeadTimes() != null) {
            outputPerLeadTimeIds = new ArrayList();
            leadTimes = new ArrayList();
            LeadTimesComplexType leadTimesComplexType = config.getLeadTimeAccuracyComplexTypeChoice().getLeadTimes();
            // For a non-equidistant unit no step is computed, leadTimeSeriesStep stays null and
            // IrregularTimeStep.INSTANCE becomes the first element of leadTimes, ahead of the
            // configured lead times.
            if (leadTimesComplexType.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
                leadTimes.add(IrregularTimeStep.INSTANCE);
            } else {
                String timeStepUnit = leadTimesComplexType.getUnit().toString();
                TimeUnit unit = TimeUnit.get(timeStepUnit);
                if (unit == null) {
                    throw new IllegalArgumentException("None existing time unit specified;" + timeStepUnit);
                }
                long timeStepMillis = unit.getMillis();
                // The divider is applied before the multiplier, with integer division: an hour
                // unit (3600000 ms) with divider 4 and multiplier 3 gives 3600000 / 4 = 900000,
                // then 900000 * 3 = 2700000 ms. A divider of 0 throws ArithmeticException.
                if (leadTimesComplexType.hasDivider())
                    timeStepMillis = timeStepMillis / leadTimesComplexType.getDivider();
                if (leadTimesComplexType.hasMultiplier())
                    timeStepMillis = timeStepMillis * leadTimesComplexType.getMultiplier();
                leadTimeSeriesStep = SimpleEquidistantTimeStep.getInstance(timeStepMillis);
            }
            LeadTimeComplexType leadTime;
            for (Enumeration e = leadTimesComplexType.enumerateLeadTime(); e.hasMoreElements(); ) {
                leadTime = (LeadTimeComplexType) e.nextElement();
                String outPutId = leadTime.getOutputVariableId();
                if (outPutId != null) {
                    outputPerLeadTimeIds.add(outPutId);
                } else {
                    // An empty string keeps this list index-aligned with leadTimes, so lead time i
                    // always maps to output id i even when no id is configured.
                    outputPerLeadTimeIds.add("");
                }
                leadTimes.add(leadTime.getTime());
            }
        } else {
            outputPerLeadTimeIds = new ArrayList();
            sampleOutputIds = new ArrayList();
            leadTimePeriodList = new ArrayList();
            LeadTimePeriodsComplexType leadTimePeriods = config.getLeadTimeAccuracyComplexTypeChoice().getLeadTimePeriods();
            // Lead-time periods need a fixed step, so a non-equidistant unit is rejected here
            // rather than falling back to an irregular step.
            if (leadTimePeriods.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
                throw new IllegalArgumentException("leadTimePeriods does not support non-equidistant time steps !");
            } else {
                String timeStepUnit = leadTimePeriods.getUnit().toString();
                TimeUnit unit = TimeUnit.get(timeStepUnit);
                if (unit == null) {
                    throw new IllegalArgumentException("None existing time unit specified;" + timeStepUnit);
                }
                long timeStepMillis = unit.getMillis();
                if (leadTimePeriods.hasDivider())
                    timeStepMillis = timeStepMillis / leadTimePeriods.getDivider();
                if (leadTimePeriods.hasMultiplier())
                    timeStepMillis = timeStepMillis * leadTimePeriods.getMultiplier();
                leadTimeSeriesStep = SimpleEquidistantTimeStep.getInstance(timeStepMillis);
            }

            LeadTimePeriodComplexType leadTimePeriod;
            for (Enumeration e = leadTimePeriods.enumerateLeadTimePeriod(); e.hasMoreElements(); ) {
                leadTimePeriod = (LeadTimePeriodComplexType) e.nextElement();
                // A period whose start equals its end is accepted; only a start greater than the
                // end is rejected.
                if (leadTimePeriod.getStart() > leadTimePeriod.getEnd())
                    throw new IllegalArgumentException("leadTimePeriod start > end (" + leadTimePeriod.getStart() + " > " + leadTimePeriod.getEnd());
                String outPutId = leadTimePeriod.getOutputVariableId();
                if (outPutId != null) {
                    outputPerLeadTimeIds.add(outPutId);
                } else {
                    // As with lead times, empty strings keep the output-id and sample-id lists
                    // aligned index by index with leadTimePeriodList.
                    outputPerLeadTimeIds.add("");
                }
                outPutId = leadTimePeriod.getSampleOutputVariableId();
                if (outPutId != null) {
                    sampleOutputIds.add(outPutId);
                } else {
                    sampleOutputIds.add("");
                }
                leadTimePeriodList.add(leadTimePeriod);
            }
        }

        String outputVariableId = null;

        if (config.getOutputVariableId() != null)
            outputVariableId = config.getOutputVariableId();

        // The data set receives whichever lead-time list was filled above and null for the other,
        // together with both criteria maps, the class breaks and the computed step.
        PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(config.getIndicatorType().toString(),
                config.getCalculatedVariableId(), config.getObservedVariableId(), outputVariableId,
                config.getSampleOutputVariableId(), config.getIntermediateValuesVariableId(), config.getAnalysedCalculatedVariableId(),
                config.getAnalysedObservedVariableId(),
                additionalCriteria, violationCriteria, thresholdClassBreaks, leadTimeSeriesStep, leadTimes, leadTimePeriodList,
                outputPerLeadTimeIds, sampleOutputIds);

        RelativePeriod timeWindow = RelativePeriod.NEVER;

        // The window is looked up in the data set's criteria map, so it applies only when
        // TIMEWINDOWINSECONDS was configured; otherwise the indicator keeps RelativePeriod.NEVER.
        if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null) {
            timeWindow = PerformanceIndicatorUtils.getRelativePeriod(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString(), dataSet, performanceIndicatorSetId);
        }

        return new LeadTimeAccuracyIndicator(dataSet, performanceIndicatorSetId, timeWindow);
    }

    @Override
    public double assessPerformance(Map timeSeriesIds, long time) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }


    /**
     * Evaluates one forecast made at time for every flagged output location and writes the results
     * into output series. The return value is always NaN, so callers must read the output series.
     * The flagged output locations and the quantitative reference sites must have the same count.
     */
    @Override
    public double assessPerformance(Map inputTimeSeriesIds, ArrayList referenceLocations, ArrayList quantitativeSiteIds, Map outputTimeSeriesIds, ArrayList outputSiteIds, ArrayList flaggedOutputLocations, long time, boolean missingLeadTimeFlag) throws WorkflowPluginException {
        Location[] flaggedLocations = PerformanceIndicatorUtils.getLocations(flaggedOutputLocations);

        Location[] referenceSites = PerformanceIndicatorUtils.getLocations(quantitativeSiteIds);

        if (referenceSites.length != flaggedLocations.length)
            throw new WorkflowPluginException("Lead Time Accuracy Function, set Id " + performanceIndicatorSetId + " : number of Locations for output as well as for input must be the same. Number of locations in/out =  " + referenceSites.length + " / " + flaggedLocations.length);

        // Input Series Arrays
        TimeSeriesArrays calculatedSeriesArrays;
        TimeSeriesArrays referenceSeriesArrays;

        // Output Series Arrays
        TimeSeriesArrays outputSeriesArrays;
        TimeSeriesArrays sampleSeriesArrays;
        TimeSeriesArrays intermediateValuesSeriesArrays;
        TimeSeriesArrays analysedCalculatedSeriesArrays;

        TimeSeriesArrays analysedObservedSeriesArrays;
        TimeSeriesArrays[] perLeadTimeSeriesArrays = null;
        TimeSeriesArrays[] perSampleLeadTimeSeriesArrays = null;

        try {
            // All series are resolved before any location is processed; any exception here is
            // rewrapped as WorkflowPluginException with the same message.
            calculatedSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(inputTimeSeriesIds);
            referenceSeriesArrays = dataSet.getObservedTimeSeriesArrays(inputTimeSeriesIds);
            outputSeriesArrays = dataSet.getOutputTimeSeriesArrays(outputTimeSeriesIds);
            sampleSeriesArrays = dataSet.getSampleOutputTimeSeriesArrays(outputTimeSeriesIds);
            intermediateValuesSeriesArrays = dataSet.getIntermediateOutputTimeSeriesArrays(outputTimeSeriesIds);
            analysedCalculatedSeriesArrays = dataSet.getAnalysedCalculatedTimeSeriesArrays(outputTimeSeriesIds);
            analysedObservedSeriesArrays = dataSet.getAnalysedObservedTimeSeriesArrays(outputTimeSeriesIds);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // Per-lead-time series are fetched only when the data set has both a lead-time step and
        // lead times; index i of each array corresponds to lead time i of the data set.
        if ((dataSet.getLeadTimeStep() != null) && dataSet.isLeadTimesAvailable()) {
            if (dataSet.isOutputperLeadTimeAvailable()) {
                try {
                    perLeadTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrLeadTimes()];
                    for(int leadtime = 0, lenNrLT = dataSet.nrLeadTimes(); leadtime < lenNrLT; leadtime++) {
                        perLeadTimeSeriesArrays[leadtime] = dataSet.getLeadTimeSeriesArrays(outputTimeSeriesIds, leadtime);
                    }
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            }
            if (dataSet.isSampleOutputPerLeadTimeAvailable()) {
                try {
                    perSampleLeadTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrLeadTimes()];
                    for(int leadtime = 0, lenNrLT = dataSet.nrLeadTimes(); leadtime < lenNrLT; leadtime++) {
                        perSampleLeadTimeSeriesArrays[leadtime] = dataSet.getSampleOutputTimeSeriesPerLeadTime(outputTimeSeriesIds, leadtime);
                    }
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Nr of Locations -  " + flaggedLocations.length);
        }

        TimeSeriesArrays resultTimeSeriesArrays;
        Location location;
        TimeSeriesArray analysedCalculatedArrays;
        TimeSeriesArray analysedObservedArrays;
        // Locations are processed in the order of the flagged output list.
        for (int forecastloc = 0, len = flaggedLocations.length; forecastloc < len; forecastloc++) {
            location = flaggedLocations[forecastloc];
            TimeSeriesArray referenceArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(referenceSeriesArrays, referenceSites.length, location);
            // A missing or empty reference series, or estimated series, for any location ends the
            // whole call with NaN, so later locations in the list are not evaluated.
            if (referenceArray == null || referenceArray.size() == 0) {
                log.warn("No Reference Series Found for Location " + location);
                return Double.NaN;
            }

            TimeSeriesArrays estimatedArrays = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculatedSeriesArrays, location);
            if (estimatedArrays == null || estimatedArrays.size() == 0) {
                log.warn("No Estimated Series Found for Location " + location);
                return Double.NaN;
            }

            TimeSeriesArray outputArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(outputSeriesArrays, flaggedLocations.length, location);
            TimeSeriesArray sampleArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(sampleSeriesArrays, flaggedLocations.length, location);
            // Intermediate and analysed arrays are looked up with the extra true argument and may
            // be null; the matching header then stays null and is passed on as null.
            TimeSeriesArray intermediateValuesArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(intermediateValuesSeriesArrays, flaggedLocations.length, location, true);
            // Fresh, empty containers sized to the number of estimated series, which the indicator
            // function may fill; they are merged into the data set's collections below only if
            // non-empty.
            TimeSeriesArrays intermediateTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, estimatedArrays.size());
            FewsTimeSeriesHeader intermediateTimeSeriesHeader = null;
            if (intermediateValuesArray != null) {
                intermediateTimeSeriesHeader = (FewsTimeSeriesHeader) intermediateValuesArray.getHeader();
            }

            analysedCalculatedArrays = PerformanceIndicatorUtils.getFloatArrayPerLocation(analysedCalculatedSeriesArrays, flaggedLocations.length, location, true);
            TimeSeriesArrays analysedCalculatedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, estimatedArrays.size());
            FewsTimeSeriesHeader analysedCalculatedTimeSeriesHeader = null;
            if (analysedCalculatedArrays != null) {
                analysedCalculatedTimeSeriesHeader = (FewsTimeSeriesHeader) analysedCalculatedArrays.getHeader();
            }

            analysedObservedArrays = PerformanceIndicatorUtils.getFloatArrayPerLocation(analysedObservedSeriesArrays, flaggedLocations.length, location, true);
            TimeSeriesArrays analysedObservedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, estimatedArrays.size());
            FewsTimeSeriesHeader analysedObservedTimeSeriesHeader = null;
            if (analysedObservedArrays != null) {
                analysedObservedTimeSeriesHeader = (FewsTimeSeriesHeader) analysedObservedArrays.getHeader();
            }

            resultTimeSeriesArrays = assessPerformance(estimatedArrays, referenceArray, intermediateTimeSeriesArrays, intermediateTimeSeriesHeader,
                    analysedCalculatedTimeSeriesArrays, analysedCalculatedTimeSeriesHeader, analysedObservedTimeSeriesArrays,
                    analysedObservedTimeSeriesHeader, missingLeadTimeFlag);

            // A null or empty result skips this location without writing output or merging extra
            // series. This can happen on the lead-time-period path, which returns the function
            // result without the check made in the private assessPerformance.
            if (resultTimeSeriesArrays == null || resultTimeSeriesArrays.isEmpty()) continue;
            if (!intermediateTimeSeriesArrays.isEmpty()) {
                intermediateValuesSeriesArrays.addAll(intermediateTimeSeriesArrays);
            }
            if (!analysedCalculatedTimeSeriesArrays.isEmpty()) {
                analysedCalculatedSeriesArrays.addAll(analysedCalculatedTimeSeriesArrays);
            }
            if (!analysedObservedTimeSeriesArrays.isEmpty()) {
                analysedObservedSeriesArrays.addAll(analysedObservedTimeSeriesArrays);
            }

            // The function's arrays are keyed by the shared output and sample headers of
            // IndicatorFunction; either lookup may yield null if the function did not produce that
            // series.
            TimeSeriesArray resultOutputArray = resultTimeSeriesArrays.get(IndicatorFunction.outputTimeSeriesHeader);
            TimeSeriesArray resultSampleArray = resultTimeSeriesArrays.get(IndicatorFunction.sampleOutputTimeSeriesHeader);

            // Each per-lead-time series gets one value per lead time, placed at the forecast time,
            // so that series follows a single lead time across successive forecasts.
            if ((dataSet.getLeadTimeStep() != null) && dataSet.isLeadTimesAvailable()) {
                if (dataSet.isOutputperLeadTimeAvailable() && perLeadTimeSeriesArrays != null) {
                    TimeSeriesArray[] perLeadTimeSeriesArray = new TimeSeriesArray[dataSet.nrLeadTimes()];
                    for(int leadtime = 0, lenNrLt = dataSet.nrLeadTimes(); leadtime < lenNrLt; leadtime++) {
                        perLeadTimeSeriesArray[leadtime] = PerformanceIndicatorUtils.getFloatArrayPerLocation(perLeadTimeSeriesArrays[leadtime], flaggedLocations.length, location);
                    }
                    setValuetoOutputTimeSeriesperLeadTime(resultOutputArray, perLeadTimeSeriesArray, time);
                }
                if (dataSet.isSampleOutputPerLeadTimeAvailable() && perSampleLeadTimeSeriesArrays != null) {
                    TimeSeriesArray[] perLeadTimeSeriesArray = new TimeSeriesArray[dataSet.nrLeadTimes()];
                    for(int leadtime = 0, lenNrLt = dataSet.nrLeadTimes(); leadtime < lenNrLt; leadtime++) {
                        perLeadTimeSeriesArray[leadtime] = PerformanceIndicatorUtils.getFloatArrayPerLocation(perSampleLeadTimeSeriesArrays[leadtime], flaggedLocations.length, location);
                    }
                    setValuetoOutputTimeSeriesperLeadTime(resultSampleArray, perLeadTimeSeriesArray, time);
                }
            }
            // The main output series instead gets the values at time plus each lead-time offset,
            // so one forecast fills a run of future times.
            if (outputArray != null) {
                setValuetoOutputTimeSeries(resultOutputArray, outputArray, time);
            }
            if(sampleArray != null){
                setValuetoOutputTimeSeries(resultSampleArray, sampleArray, time);
            }

        }
        return Double.NaN;
    }

    @Override
    public double assessPerformance(Map timeSeriesIds, ArrayList referenceLocations, ArrayList quantitativeSiteIds, Map outputTimeSeriesIds, ArrayList outputSiteIds, ArrayList flaggedOutputLocations, Period period) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Picks the IndicatorFunction for the configured type and runs either the time-window variant
     * (lead-time periods configured) or the plain lead-time variant. The intermediate and analysed
     * arrays are passed only to the time-window variant.
     */
    private TimeSeriesArrays assessPerformance(TimeSeriesArrays calculatedTimeSeriesArrays, TimeSeriesArray referenceTimeSeriesArray,
                                               TimeSeriesArrays outputSeriesArrays, FewsTimeSeriesHeader outputSeriesHeader, TimeSeriesArrays analysedCalculatedArrays, FewsTimeSeriesHeader analysedCalculatedTimeSeriesHeader,
                                               TimeSeriesArrays analysedSeriesArrays, FewsTimeSeriesHeader analysedSeriesHeader, boolean nanSkipping) throws WorkflowPluginException {
        TimeSeriesArrays resultTimeSeriesArrays = null;

        IndicatorFunction indFunction = IndicatorFunction.instance(dataSet.getIndicatorType());
        if (indFunction == null) {
            throw new WorkflowPluginException(" Lead Time Accuracy Indicator Function " + dataSet.getIndicatorType() + " not supported ");
        }
        // Defaults for types without a specific criterion: 0.01 as the extra value and no class
        // breaks; these values are still passed to every function.
        float additionalCriteriaValue = 0.01f;
        float[] thresholdClassBreaks = null;
        // Only RootMeanSquareFactor reads the MINIMUMVALUE criterion, parsed from its string form;
        // only BrierScore and RankedProbabilityScore receive the class breaks.
        if (indFunction instanceof RootMeanSquareFactor) {
            if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null) {
                additionalCriteriaValue = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));
            }
        } else if (indFunction instanceof BrierScore || indFunction instanceof RankedProbabilityScore) {
            thresholdClassBreaks = dataSet.getClassBreakValues();
        }

        if (dataSet.isLeadTimePeriodAvailable()) {
            if (log.isDebugEnabled()) {
                log.debug("performanceIndicatorSet Id " + performanceIndicatorSetId + ", leadTimeAccuracyIndicator  " + dataSet.getIndicatorType() + "   timeWindow=" + timeWindow.toString() + "  additionalValue=" + additionalCriteriaValue);
            }
            // This path returns the function's result directly, so a null or empty result reaches
            // the caller instead of raising the exception below.
            return indFunction.evaluateLeadTimeAccuracyInTimeWindowFunction(calculatedTimeSeriesArrays, referenceTimeSeriesArray, outputSeriesArrays, outputSeriesHeader, analysedCalculatedArrays,
                    analysedCalculatedTimeSeriesHeader, analysedSeriesArrays, analysedSeriesHeader, dataSet.getLeadTimeStep(), dataSet.getLeadTimes(), additionalCriteriaValue);
        } else {
            resultTimeSeriesArrays = indFunction.evaluateLeadTimeAccuracyFunction(calculatedTimeSeriesArrays, referenceTimeSeriesArray, dataSet.getLeadTimeStep(), dataSet.getLeadTimes(),
                    additionalCriteriaValue, thresholdClassBreaks, nanSkipping);
        }

        // On the plain lead-time path a null or empty result is treated as invalid input series
        // and fails the evaluation.
        if (resultTimeSeriesArrays == null || resultTimeSeriesArrays.isEmpty()) {
            throw new WorkflowPluginException(" Lead Time Performance Failed due to invalid timeSeries");
        }
        return resultTimeSeriesArrays;
    }

    /**
     * For each lead time, copies the result value at that lead time's offset into that lead time's
     * own series, stamped with the forecast time.
     */
    private void setValuetoOutputTimeSeriesperLeadTime(TimeSeriesArray outputTimeSeriesArray, TimeSeriesArray[] outputTimeSeriesArray_per,
                                                       long time) {
        TimeStep timeSeriesStep = dataSet.getLeadTimeStep();
        int timeIndex;
        long eventTime;
        for(int leadtime = 0, lenNrLt = dataSet.nrLeadTimes(); leadtime < lenNrLt; leadtime++) {
                // The offset is step length times lead time: a step of 3600000 ms and lead time 6
                // give 21600000, which is then looked up as a time in the result series.
                eventTime = timeSeriesStep.getStepMillis() * dataSet.getLeadTime(leadtime);
                timeIndex = outputTimeSeriesArray.indexOfTime(eventTime);
                // Lead times missing from the result, or with no target series for this location,
                // are skipped without any message.
                if (timeIndex >= 0 && outputTimeSeriesArray_per[leadtime] != null)
                    outputTimeSeriesArray_per[leadtime].putValue(time, outputTimeSeriesArray.getValue(timeIndex));
        }
    }

    /**
     * Uses the same offset lookup as the per-lead-time copy, but every value goes into one series
     * at time plus offset: for a forecast at time T and offset 21600000, the value lands at T +
     * 21600000.
     */
    private void setValuetoOutputTimeSeries(TimeSeriesArray outputTimeSeriesArray, TimeSeriesArray outputTimeSeriesArray_per,
                                            long time) {
        TimeStep timeSeriesStep = dataSet.getLeadTimeStep();
        int timeIndex;
        long eventTime;
        for(int leadtime = 0, lenNrLt = dataSet.nrLeadTimes(); leadtime < lenNrLt; leadtime++) {
                eventTime = timeSeriesStep.getStepMillis() * dataSet.getLeadTime(leadtime);
                timeIndex = outputTimeSeriesArray.indexOfTime(eventTime);
                if (timeIndex >= 0)
                    outputTimeSeriesArray_per.putValue(time + eventTime, outputTimeSeriesArray.getValue(timeIndex));
        }
    }

    @Override
    public void setAdditionalCriterias(String key, Object value, String failFlagAs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String getIndicatorType() {
        return dataSet.getIndicatorType();
    }

    @Override
    public String toString() {
        return "Lead Time Accuracy Function";
    }
}
