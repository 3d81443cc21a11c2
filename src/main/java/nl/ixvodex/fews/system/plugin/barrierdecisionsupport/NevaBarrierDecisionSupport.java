/*
 * Builds a plan of closing and reopening times for each barrier gate and writes it as gate
 * operation time series. The run reads the gates' in-service state, then applies the configured
 * decision rules in a fixed order. The rules cover keeping an existing closure, closing at the
 * action level, moving a closure earlier from inflow data, and reopening on head loss. Each rule
 * returns one closure period per gate, and mergeDecisions folds it into a shared map. The
 * head-loss rule reads that map, so it has to run last. storeDecisions then turns each merged
 * period into ramped open and closed values across the forecast period, using each gate's
 * configured closing and opening sequences.
 */
package nl.ixvodex.fews.system.plugin.barrierdecisionsupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType;
import nl.ixvodex.fews.castor.NevaGateComplexType;
import nl.ixvodex.fews.castor.NevaSetPointComplexType;
import nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/*
 * Actions performed by this class:
 *    1.   read parameter values
 *    2.   check if a decision needs to be made based on the current situation
 *    3.   check if a decision needs to be made on closing based on the action level
 *    4.   if a closure is needed, try to optimize this with respect to inflow
 *    5.   check if the gate can be opened according to the gate gradients, this needs the prior decisions because we may optimize the closing
 *    6.   check if a flood cannot be prevented
 *    7.   store the closing and opening in the time series
 */
public class NevaBarrierDecisionSupport extends AbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(NevaBarrierDecisionSupport.class);

    public static final int IN_SERVICE_VALUE_FALSE = 0;
    public static final int IN_SERVICE_VALUE_TRUE = 1;

    public static final String GATE_LEVEL_CLOSING_PARAMETER = "GATE.level.closing";
    public static final String GATE_LEVEL_OPENING_PARAMETER = "GATE.level.opening";
    public static final String GATE_IN_SERVICE_PARAMETER = "GATE.inservice";

    // Configuration
    private static final Long OPENING_THRESHOLD_MSEC = 4 * 3600 * 1000L; // four hours

    /**
     * Each call builds a new view, so reads and the per-gate writes in storeDecisions go through
     * separate view objects of the same data store, which storeDecisions flushes once after all
     * gates are written.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        // The view of this module instance in the task run, at the run's time zero; it shows the
        // current and selected runs. The periods read are those of the configured time series sets.
        TimeSeriesView timeSeriesView = getDataStore().createTimeSeriesView(getTaskRunDescriptor(), getModuleInstanceDescriptor(), getEnsemble());
        timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        return timeSeriesView;
    }


    /**
     * The steps run in a fixed order, whatever order the configuration lists the rules in. Each
     * rule that is switched on yields gate-to-period decisions, and its merge flags pick which end
     * of an existing period it may pull earlier.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
            throws WorkflowPluginException, DataStoreException {

        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration = getNevaDSSConfiguration();

        // Must come before any rule: every rule and the head-loss check read
        // getInitialServiceState, which this call sets from the first value of each gate's
        // in-service series.
        updateServiceStates(nevaDSSConfiguration);

        // A set, so a rule listed twice still fires once, and whether a rule runs depends only on
        // whether it is present.
        Set<DecisionRuleEnumStringType> decisionRules = new HashSet(Arrays.asList(nevaDSSConfiguration.getDecisionRule()));

        // One closure period per gate, shared by all rules. A gate absent from the map at the end
        // is written as open for the whole forecast.
        Map<NevaGateComplexType, Period> finalDecisions = new HashMap();

        TimeSeriesSet waterLevelsAtSetPoints = getWaterLevelsAtSetPoints(nevaDSSConfiguration);
        TimeSeriesSet waterLevelsAtSetPointsReferenceRun = getWaterLevelsAtSetPointsReferenceRun(nevaDSSConfiguration);
        TimeSeriesSet gateOperations = getGateOperations(nevaDSSConfiguration);

        //Use current situation ?
        if(decisionRules.contains(DecisionRuleEnumStringType.USEPREVIOUSDECISIONS)) {
            Map<NevaGateComplexType, Period> decisions = fireCurrentSituationRule(nevaDSSConfiguration.getGate(), gateOperations);
            // The map is still empty here, so the merge simply copies each gate's earliest closure
            // found in its existing operation series.
            mergeDecisions(finalDecisions, decisions, true, true);
        }

        // Read before the rule checks, so a null first set point stops the run even when only the
        // previous-decisions or head-loss rules are active.
        NevaSetPointComplexType setPoint = getSetPoint(nevaDSSConfiguration);

        if(decisionRules.contains(DecisionRuleEnumStringType.CLOSUREONACTIONLEVEL)) {
            getWaterLevelInflow(nevaDSSConfiguration);
            Map<NevaGateComplexType, Period> decisions = fireClosureOnActionLevelRule(setPoint, nevaDSSConfiguration.getGate(),
                    waterLevelsAtSetPoints, waterLevelsAtSetPointsReferenceRun);
            // Start-only merge: an existing [10:00, 16:00] and an action-level [08:00, open end]
            // become [08:00, 16:00]. The earlier start is kept and the existing end is not
            // extended.
            mergeDecisions(finalDecisions, decisions, true, false);
        }

        if(decisionRules.contains(DecisionRuleEnumStringType.OPTIMIZATIONUSINGINFLOW)) {
            TimeSeriesSet waterLevelInflow = getWaterLevelInflow(nevaDSSConfiguration);
            Map<NevaGateComplexType, Period> decisions = fireOptimizationUsingInflowRule(setPoint, nevaDSSConfiguration.getGate(),
                    waterLevelsAtSetPoints, waterLevelsAtSetPointsReferenceRun, waterLevelInflow);
            // Both ends take the earlier time: [08:00, open end] merged with an inflow result of
            // [07:30, 18:00] gives [07:30, 18:00].
            mergeDecisions(finalDecisions, decisions, true, true);
        }

        if(decisionRules.contains(DecisionRuleEnumStringType.OPENINGONHEADLOSS)) {
            TimeSeriesSet waterLevelGateGradients = getWaterLevelGateGradients(nevaDSSConfiguration);
            // Passes finalDecisions itself as the prior decisions, so this rule only sees gates
            // that an earlier rule already closed.
            Map<NevaGateComplexType, Period> decisions = fireGateOpeningOnHeadLossRule(nevaDSSConfiguration.getGate(), waterLevelGateGradients, finalDecisions);
            // End-only merge: the start set by the closing rules stays, and the end moves to the
            // head-loss opening time if that is earlier.
            mergeDecisions(finalDecisions, decisions, false, true);
        }

        // From time zero to the run's end time: time zero plus the forecast length, or, for a task
        // without forecast length, the end set by a forecast length estimator, else no end. The
        // store step uses it as the outer bounds of every written series.
        Period forecastingPeriod = new Period(getTaskRunDescriptor().getTime0(), getTaskRunDescriptor().getOverrulingEndTime(getEnsemble()));

        // The closing and opening sequence sets are built only here. A configuration error in them
        // surfaces only after all rules have run.
        storeDecisions(forecastingPeriod, gateOperations, finalDecisions, getGateClosingSequence(nevaDSSConfiguration), getGateOpeningSequence(nevaDSSConfiguration));
    }

    /**
     * Sets each configured gate's initial service state from the gates-in-service series. A gate
     * whose location has no such series keeps whatever state it already had.
     */
    private void updateServiceStates(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        // Read the in-service state of each gate and store it on the gate
        TimeSeriesSet gatesInService = null;
        try {
            gatesInService = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getGatesInService(), getRegionConfig(), DateUtils.GMT);
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the gate operations", e);
        }

        for(NevaGateComplexType gate : nevaDSSConfiguration.getGate()) {
            TimeSeriesArray gateOperationLevel = null;
            try {
                gateOperationLevel = getGateSubset(gate, gatesInService).get(0);
            }
            catch (TimeSeriesNotFoundException e) {continue;}

            // An empty series leaves the gate out of service. A first value of 0.5 or NaN also
            // gives false, because only values of at least 1 count as in service.
            boolean state = false;
            if(gateOperationLevel.size() > 0) {
                // The first value determines the current status
                float value = gateOperationLevel.getValue(0);
                state = value >= 1;
            }
            gate.setInitialServiceState(state);
        }
    }

    /**
     * Recovers the closure already planned in the gate operation series, for in-service gates
     * only. The result is the earliest stretch where the gate level is at or below its closed
     * value.
     */
    private Map<NevaGateComplexType, Period> fireCurrentSituationRule(NevaGateComplexType[] gates,
                                                                      TimeSeriesSet gateOperations) throws DataStoreException {
        Map<NevaGateComplexType, Period> decisions = new HashMap();
        for(NevaGateComplexType gate : gates) {
            if(gate.getInitialServiceState())
            {
                TimeSeriesArrays gateOperationLevels = null;
                try {
                    gateOperationLevels = getGateSubset(gate, gateOperations);
                }
                catch (TimeSeriesNotFoundException e) { continue;}

                // Below-or-equal test against the closed value plus 0.01. With a closed value of 0
                // and levels 1, 1, 0, 0, 1 at hours 0 to 4, the single period is [2h, 3h].
                List<Period> allClosurePeriods = findThresholdExceedingPeriods(gateOperationLevels, gate.getValueWhenClosed() + .01, false);

                if(allClosurePeriods.size() > 0) {
                    // Only the earliest closure is kept. Later closures in the same series are
                    // dropped.
                    decisions.put(gate, allClosurePeriods.get(0));
                }
            }
        }
        return decisions;
    }

    /**
     * Returns every series of the set at the gate's location. An unknown location id is a
     * configuration error, while a location with no data raises TimeSeriesNotFoundException, which
     * every caller handles by skipping that gate.
     */
    private TimeSeriesArrays getGateSubset(NevaGateComplexType gate, TimeSeriesSet timeSeriesSet) throws DataStoreException, TimeSeriesNotFoundException {
        Location location = getRegionConfig().getLocations().get(gate.getLocationId());
        if(location == null) {
            throw new DataStoreException("Invalid locationId in gate " + gate.getId() + ": " + gate.getLocationId());
        }
        TimeSeriesArrays waterLevelsGate = readTimeSeriesSet(timeSeriesSet.createSubSet(location));
        if(waterLevelsGate.size() == 0) {
            throw new TimeSeriesNotFoundException("No time series found for gate " + gate.getId() + " at " + gate.getLocationId());
        }
        return waterLevelsGate;
    }

    private TimeSeriesArrays readTimeSeriesSet(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        // The view of this task run reads external series of any run and simulated series of this
        // and the current runs.
        return getTimeSeriesView().read(timeSeriesSet);
    }

    /**
     * Finds runs of consecutive samples that reach the threshold, with isHigher choosing
     * at-or-above or at-or-below. The extreme over all arrays decides whether any scan happens,
     * but only the first array is scanned.
     */
    private static List<Period> findThresholdExceedingPeriods(TimeSeriesArrays arrays, double thresholdValue, boolean isHigher) {
        List<Period> periods = new ArrayList<Period>();

        float extremeValue = 0;

        // Quick check: if even the maximum (or minimum) never reaches the threshold, no period can
        // exist, and the list is returned empty without walking the samples.
        if(isHigher) {
            extremeValue = arrays.getMaxFloatValue();
        } else {
            extremeValue = arrays.getMinFloatValue();
        }
        if(doesValueExceedThreshold(extremeValue, thresholdValue, isHigher)) {
            // Collect every consecutive period in the first series where the values cross the threshold
            TimeSeriesArray array = arrays.get(0);
            // The scan stops at the last reliable or doubtful sample, so trailing unreliable or
            // missing values neither start nor extend a period.
            int lastIndex = array.lastIndexOfReliableOrDoubtful();
            long startTime = Long.MIN_VALUE;
            long endTime = Long.MIN_VALUE;
            for(int index = 0; index <= lastIndex; index++) {
                long time = array.getTime(index);
                double value = array.getMaxFloatValue(index);
                // Each period runs from the first to the last crossing sample of a run. A run of
                // one sample gives a zero-length period [t, t].
                if (doesValueExceedThreshold(value, thresholdValue, isHigher)) {
                    if (startTime == Long.MIN_VALUE) {
                        startTime = time;
                    }
                    if (time > endTime) {
                        endTime = time;
                    }
                } else {
                    // A non-crossing sample, including NaN, closes the open run. With threshold
                    // 2.0 above and values 1.8, 2.1, 2.3, 1.9, 2.0 at hours 0 to 4, the periods
                    // are [1h, 2h] and [4h, 4h].
                    if (startTime > Long.MIN_VALUE) {
                        periods.add(new Period(startTime, endTime));
                        startTime = Long.MIN_VALUE;
                        endTime = Long.MIN_VALUE;
                    }
                }
            }
            // A run still open at the last scanned sample is closed here. Without this, a flood
            // lasting to the end of the data would be lost.
            if (startTime > Long.MIN_VALUE) {
                periods.add(new Period(startTime, endTime));
            }
            Collections.sort(periods);
        }

        return periods;
    }

    /**
     * Equality counts as crossing in both directions, and NaN never crosses. With threshold 2.0,
     * the value 2.0 passes for both isHigher settings, while 1.9 passes only when isHigher is
     * false.
     */
    private static boolean doesValueExceedThreshold(double value, double thresholdValue, boolean isHigher) {
        return !Double.isNaN(value) && (value == thresholdValue || isHigher == (value > thresholdValue));
    }

    /**
     * Picks a reopening time for each gate that a prior rule closed, from when the head-loss
     * series leaves the gate's allowed band. Gates out of service get no decision here.
     */
    private Map<NevaGateComplexType, Period> fireGateOpeningOnHeadLossRule(NevaGateComplexType[] gates,
                                                                           TimeSeriesSet waterLevelGateGradients,
                                                                           Map<NevaGateComplexType, Period> priorDecisions) throws DataStoreException {
        Map<NevaGateComplexType, Period> decisions = new HashMap();

        for (NevaGateComplexType gate : gates) {

            Period closingPeriod = priorDecisions.get(gate);
            if(closingPeriod == null) {
                continue;
            }

            TimeSeriesArrays waterLevelsGate = null;
            try {
                waterLevelsGate = getGateSubset(gate, waterLevelGateGradients);
            }
            catch (TimeSeriesNotFoundException timeSeriesNotFoundException) {
                continue;
            }

            // A period outside the band is either at or below the minimum gradient or at or above
            // the maximum gradient. Both lists are combined and sorted so that the loop below
            // takes them in Period order.
            List<Period> allExceedingPeriods = findThresholdExceedingPeriods(waterLevelsGate, gate.getMinimumGradient(), false);
            allExceedingPeriods.addAll(findThresholdExceedingPeriods(waterLevelsGate, gate.getMaximumGradient(), true));
            Collections.sort(allExceedingPeriods);

            if(gate.getInitialServiceState()) {
                // The gate stays closed for at least four hours after the start of the closure
                for(Period exceedingPeriod : allExceedingPeriods) {
                    // The closure start plus four hours (14,400,000 ms). With a closure from
                    // 10:00, no opening can come before 14:00.
                    long firstPossibleOpeningTime = closingPeriod.getStartTime() + OPENING_THRESHOLD_MSEC;
                    // With an open-ended closure (end Long.MAX_VALUE), this skip only applies to a
                    // period starting at that same maximum.
                    if(exceedingPeriod.getStartTime() >= closingPeriod.getEndTime()) {
                        // Exceeding period starts after the closing period has ended
                        continue;
                    }
                    // A band excursion [12:00, 16:00] against a closure from 10:00 passes this
                    // check because it ends after 14:00, and it gives an opening at max(12:00,
                    // 14:00) = 14:00. An excursion starting at 15:00 would give 15:00.
                    if(firstPossibleOpeningTime >= exceedingPeriod.getEndTime()) {
                        // Exceeding period ends before the first possible opening time
                        continue;
                    }
                    // gate is closed from the series start until the later of the exceeding period start and the first possible opening time
                    long openingTime = Math.max(exceedingPeriod.getStartTime(), firstPossibleOpeningTime);
                    // Only the end of this period matters in practice: every gate reaching here is
                    // already in finalDecisions, and the end-only merge keeps the existing start.
                    Period closedPeriod = new Period(waterLevelsGate.getPeriod().getStartTime(), openingTime);
                    decisions.put(gate, closedPeriod);
                    break;
                }
            }
        }
        return decisions;
    }

    /**
     * For each forecast flood, moves the closure earlier to the latest minute at which the inflow
     * level is no higher than at the flood's end. The result runs to that flood's end and goes to
     * every in-service gate.
     */
    private Map<NevaGateComplexType, Period> fireOptimizationUsingInflowRule(NevaSetPointComplexType setPoint,
                                                                             NevaGateComplexType[] gates,
                                                                             TimeSeriesSet waterLevelsAtSetPoints,
                                                                             TimeSeriesSet waterLevelsAtSetPointsReferenceRun,
                                                                             TimeSeriesSet waterLevelInflow)
            throws DataStoreException {
        Map<NevaGateComplexType, Period> decisions = new HashMap();

        TimeSeriesArrays waterLevels = readTimeSeriesSet(waterLevelsAtSetPoints);
        // Falls back to the reference run when the current run has no set-point series, or its
        // first series holds only missing values.
        if(waterLevels == null || waterLevels.size() == 0 || waterLevels.get(0).isCompletelyMissing()) {
            waterLevels = readTimeSeriesSet(waterLevelsAtSetPointsReferenceRun);
        }

        TimeSeriesArrays waterLevelInflows = readTimeSeriesSet(waterLevelInflow);

        // Flood periods are the stretches where the set-point level is at or above the closure
        // threshold.
        List<Period> floodPeriods = findFloodPeriods(setPoint.getThresholdValueClosure(), waterLevels);

        for(Period period : floodPeriods) {
            long closingTime = 0;
            try {
                // Both the water levels and the inflow are taken from the first series of their
                // sets.
                closingTime = calculateClosingTime(period, waterLevels.get(0), waterLevelInflows.get(0));
            } catch (NevaBarrierFloodInevitableException e) {
                continue; // there is no feasible closing time so we just continue to the next flood
            }
            Period closingPeriod = new Period(closingTime, period.getEndTime());
            for(NevaGateComplexType gate : gates) {
                if(gate.getInitialServiceState()) {
                    // Every flood writes the same gates, so for each gate the last feasible flood
                    // in the sorted list replaces earlier ones.
                    decisions.put(gate, closingPeriod);
                }
            }
        }
        return decisions;
    }

    /**
     * Closes every in-service gate from the start of an action-level stretch that overlaps a
     * flood, with no planned end. The reopening is left to the head-loss rule or to the end of the
     * forecast.
     */
    private Map<NevaGateComplexType, Period> fireClosureOnActionLevelRule(NevaSetPointComplexType setPoint,
                                                                          NevaGateComplexType[] gates,
                                                                          TimeSeriesSet waterLevelsAtSetPoints,
                                                                          TimeSeriesSet waterLevelsAtSetPointsReferenceRun)
            throws DataStoreException {

        Map<NevaGateComplexType, Period> decisions = new HashMap();

        TimeSeriesArrays waterLevels = readTimeSeriesSet(waterLevelsAtSetPoints);
        if(waterLevels == null || waterLevels.size() == 0 || waterLevels.get(0).isCompletelyMissing()) {
            waterLevels = readTimeSeriesSet(waterLevelsAtSetPointsReferenceRun);
        }

        List<Period> floodPeriods = findFloodPeriods(setPoint.getThresholdValueClosure(), waterLevels);
        // Both lists come from the same levels with an at-or-above test. With action 1.5 and
        // closure 2.0, an action stretch [08:00, 14:00] overlaps a flood [10:00, 12:00].
        List<Period> actionLevelPeriods = findFloodPeriods(setPoint.getThresholdValueAction(), waterLevels);

        for(Period floodPeriod : floodPeriods) {
            for(Period actionLevelPeriod : actionLevelPeriods) {
                // Inclusive comparison: periods that share an endpoint sample overlap.
                if(actionLevelPeriod.getStartTime() <= floodPeriod.getEndTime() && floodPeriod.getStartTime() <= actionLevelPeriod.getEndTime()) {
                    // Long.MAX_VALUE marks an open end. storeDecisions then holds the gate closed
                    // until the end of the forecast instead of shifting the opening sequence.
                    Period closingPeriod = new Period(actionLevelPeriod.getStartTime(),Long.MAX_VALUE);
                    for(NevaGateComplexType gate : gates) {
                        if(gate.getInitialServiceState()) {
                            // Each overlapping pair overwrites the previous one, so the last
                            // overlapping action stretch found sets the closing start for all
                            // gates.
                            decisions.put(gate, closingPeriod);
                        }
                    }
                }
            }
        }
        return decisions;
    }

    /**
     * A flood period is any run of levels at or above the threshold, scanned on the first series
     * only.
     */
    private static List<Period> findFloodPeriods(double thresholdValue, TimeSeriesArrays waterLevels) {
        return findThresholdExceedingPeriods(waterLevels, thresholdValue, true);
    }

    /**
     * Walks back in one-minute steps from the flood start, looking up the inflow sample nearest
     * each minute, until that value is at or below the inflow nearest the flood end. The search
     * stops when it reaches the start of the water-level series.
     */
    private static long calculateClosingTime(Period floodPeriod, TimeSeriesArray waterLevels, TimeSeriesArray waterLevelInflows) throws NevaBarrierFloodInevitableException {

        // The target is the inflow sample nearest the flood end. A negative index, meaning no
        // inflow near that time, aborts this flood.
        int openingTimeIndex = waterLevelInflows.closestIndexOfTime(floodPeriod.getEndTime());
        if(openingTimeIndex < 0) {
            throw new NevaBarrierFloodInevitableException("No inflow value available for time " + floodPeriod.getEndTime());
        }
        double nettedWaterLevelFlood = waterLevelInflows.getValue(openingTimeIndex);

        //Now walk back until we find that flooding could have been prevented
        long closingTime = floodPeriod.getStartTime();
        // Strictly after the series start, so the series start itself is never returned. If the
        // inflow at the flood start already meets the target, the flood start is returned.
        while(closingTime > waterLevels.getStartTime()) {
            int closingTimeIndex = waterLevelInflows.closestIndexOfTime(closingTime);
            if(closingTimeIndex < 0) {
                throw new NevaBarrierFloodInevitableException("No inflow value available for time " + closingTime);
            }

            double nettedWaterLevelClosingTime = waterLevelInflows.getValue(closingTimeIndex);
            // Example, with hourly inflow of 1.0, 1.4, 1.6 and 1.8 at 09:00 to 12:00, a target of
            // 1.2 and a flood from 12:00: the nearest value stays above the target until 09:29,
            // which is returned.
            if(nettedWaterLevelClosingTime <= nettedWaterLevelFlood) {
                return closingTime;
            }

            // The loop runs once for each minute between the flood start and the series start, so
            // a long series before a late flood means many nearest-index lookups.
            closingTime -= 60 * 1000; // step of one minute
        }

        // Reached only when no earlier minute meets the target. The caller skips this flood,
        // leaving any other decision for the gates untouched.
        log.info("NevaBarrierDecisionSupport.Info: A flood cannot be prevented before " + new SimpleDateFormat("dd-MM-yyyy").format(floodPeriod.getStartDate()));
        throw new NevaBarrierFloodInevitableException("Unable to avoid crossing the threshold value");
    }

    /**
     * Like the other set builders below, this turns one configured time series set into a
     * TimeSeriesSet in GMT, wrapping a Castor ValidationException in a DataStoreException.
     */
    private TimeSeriesSet getGateClosingSequence(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet closingSequence = null;
        try {
            closingSequence = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getChosenGateClosingSequence(), getRegionConfig(), DateUtils.GMT);
            return closingSequence;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the chosen gate closing sequence", e);
        }
    }

    /**
     * The opening sequence set, built the same way as the closing one. Its first two times give
     * the opening ramp.
     */
    private TimeSeriesSet getGateOpeningSequence(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet openingSequence = null;
        try {
            openingSequence = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getChosenGateOpeningSequence(), getRegionConfig(), DateUtils.GMT);
            return openingSequence;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the chosen gate opening sequence", e);
        }
    }

    /**
     * The gate operation set is both read by the previous-decisions rule and written by
     * storeDecisions.
     */
    private TimeSeriesSet getGateOperations(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet gateLevels = null;
        try {
            gateLevels = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getGateOperations(), getRegionConfig(), DateUtils.GMT);
            return gateLevels;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the gate operations", e);
        }
    }

    /**
     * Unmarshals this task run's configuration. It is called both at the start of run and again in
     * storeDecisions, and a DataStoreException is rethrown as a WorkflowPluginException with the
     * same message.
     */
    private NevaBarrierDecisionSupportRunComplexType getNevaDSSConfiguration()
            throws WorkflowPluginException {
        NevaBarrierDecisionSupportRunComplexType decisionSupportRun;
        try {
            decisionSupportRun =
                    getConfigFile().unmarshal(NevaBarrierDecisionSupportRunComplexType.class, getTaskRunDescriptor());
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // A missing configuration stops the run before any series is read.
        if (decisionSupportRun == null) {
            throw new WorkflowPluginException("NevaBarrierDecisionSupport.Warn: No Archive Run configuration defined");
        }
        return decisionSupportRun;
    }

    /**
     * Only the first set point is used, by both the action-level rule and the inflow rule.
     */
    private NevaSetPointComplexType getSetPoint(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        NevaSetPointComplexType setPoint = nevaDSSConfiguration.getSetPoint(0);
        if (setPoint == null) {
            throw new DataStoreException("No set point found in configuration of Neva Task Barrier");
        }
        return setPoint;
    }

    /**
     * Head-loss series per gate, read only when the opening-on-head-loss rule is active.
     */
    private TimeSeriesSet getWaterLevelGateGradients(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException{
        TimeSeriesSet waterLevelGateGradients = null;
        try {
            waterLevelGateGradients = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getWaterLevelGateGradients(), getRegionConfig(), DateUtils.GMT);
            return waterLevelGateGradients;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the gate gradients", e);
        }
    }

    /**
     * Inflow series, compared against itself in calculateClosingTime to pick the closing minute.
     */
    private TimeSeriesSet getWaterLevelInflow(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet waterLevelInflow = null;
        try {
            waterLevelInflow = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getWaterLevelInflow(), getRegionConfig(), DateUtils.GMT);
            return waterLevelInflow;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for inflow", e);
        }
    }

    /**
     * Set-point water levels from the current run, the first choice of both closing rules.
     */
    private TimeSeriesSet getWaterLevelsAtSetPoints(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet waterLevelsAtSetPoints = null;
        try {
            waterLevelsAtSetPoints = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getWaterLevelsAtSetPoints(), getRegionConfig(), DateUtils.GMT);
            return waterLevelsAtSetPoints;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the set point water levels", e);
        }
    }

    /**
     * Reference-run set-point levels, read only when the current-run levels are absent or
     * completely missing.
     */
    private TimeSeriesSet getWaterLevelsAtSetPointsReferenceRun(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration)
            throws DataStoreException {
        TimeSeriesSet timeSeriesSet = null;
        try {
            timeSeriesSet = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getWaterLevelsAtSetPointsReferenceRun(), getRegionConfig(), DateUtils.GMT);
            return timeSeriesSet;
        } catch (ValidationException e) {
            throw new DataStoreException("Could not read the time series for the set point water levels", e);
        }
    }

    /**
     * Folds one rule's decisions into the shared map. When both flags are true, each gate's period
     * takes the earlier start and the earlier end of the two periods.
     */
    private void mergeDecisions(Map<NevaGateComplexType, Period> allDecisions, Map<NevaGateComplexType, Period> decisions, boolean overwriteStartTime, boolean overwriteEndTime) {
        for(NevaGateComplexType gate : decisions.keySet()) {
            // A gate new to the map gets the rule's period unchanged, whatever the flags say.
            if(allDecisions.containsKey(gate)) {
                Period finalPeriod = allDecisions.get(gate);
                long startTime = finalPeriod.getStartTime();
                long endTime = finalPeriod.getEndTime();
                Period otherPeriod = decisions.get(gate);
                if(overwriteStartTime) {
                    // Min on the start can only move a closure earlier, never later.
                    startTime = Math.min(startTime, otherPeriod.getStartTime());
                }
                if(overwriteEndTime) {
                    // Min on the end can only shorten a closure. A period ending at Long.MAX_VALUE
                    // is cut to any finite end that is offered.
                    endTime = Math.min(endTime, otherPeriod.getEndTime());
                }
                Period newPeriod = new Period(startTime, endTime);
                allDecisions.put(gate, newPeriod);
            } else {
                // For a gate already present, the map entry is replaced by a new Period rather
                // than being changed in place.
                allDecisions.put(gate, decisions.get(gate));
            }
        }
    }

    /**
     * Writes, for each configured gate, a full operation series over the forecast period. A gate
     * without a decision stays at its open value, and a closed gate gets open, ramp-down, closed,
     * ramp-up and open segments.
     */
    private void storeDecisions(Period forecastPeriod, TimeSeriesSet gateOperations,
                                Map<NevaGateComplexType, Period> decisions,
                                TimeSeriesSet closingSequence, TimeSeriesSet openingSequence)
            throws DataStoreException, WorkflowPluginException {

        // Gates come from a freshly unmarshalled configuration, and each is looked up in the
        // decisions map.
        for(NevaGateComplexType gate : getNevaDSSConfiguration().getGate()) {
            TimeSeriesArray gateOperationLevels = null;
            try {
                gateOperationLevels = getGateSubset(gate, gateOperations).get(0);
            } catch (TimeSeriesNotFoundException timeSeriesNotFoundException) {
                continue;
            }
            Period closingPeriod = decisions.get(gate);
            if (closingPeriod == null) {
                // Not closed, so keep gate open
                log.info("NevaBarrierDecisionSupport.Info: Gate " + gate.getId() + " will not be closed.");
                // No decision: the whole forecast period, from time zero to the run's end, is set
                // to the open value.
                interpolateTimeSeriesValues(gateOperationLevels, forecastPeriod.getStartTime(), gate.getValueWhenOpen(), forecastPeriod.getEndTime(), gate.getValueWhenOpen());
                getTimeSeriesView().write(gateOperationLevels);
                continue;
            }
            TimeSeriesArray gateClosingSequence = null;
            try {
                gateClosingSequence = getGateSubset(gate, closingSequence).get(0);
            } catch (TimeSeriesNotFoundException timeSeriesNotFoundException) {
                // A gate that has a decision but lacks a closing or opening sequence series is
                // skipped, and nothing is written for it.
                continue;
            }
            // The sequence times are positioned relative to time zero. The shift below moves them
            // so that time zero falls on the closure start.
            long closureStartTime = getRelativeStartTimeForClosingSequence(gateClosingSequence);
            double closureStartValue = gate.getValueWhenOpen();
            long closureEndTime = getRelativeEndTimeForClosingSequence(gateClosingSequence);
            double closureEndValue = gate.getValueWhenClosed();
            TimeSeriesArray gateOpeningSequence = null;
            try {
                gateOpeningSequence = getGateSubset(gate, openingSequence).get(0);
            } catch (TimeSeriesNotFoundException timeSeriesNotFoundException) {
                continue;
            }
            long openingStartTime = getRelativeStartTimeForOpeningSequence(gateOpeningSequence);
            double openingStartValue = gate.getValueWhenClosed();
            long openingEndTime = getRelativeEndTimeForOpeningSequence(gateOpeningSequence);
            double openingEndValue = gate.getValueWhenOpen();
            // Example: time zero 06:00, closing sequence samples at 06:00 and 06:30, closure from
            // 10:00. The shift is 4 h, so the gate ramps shut from 10:00 to 10:30.
            long closureTimeShift = closingPeriod.getStartTime() - getTaskRunDescriptor().getTime0();
            closureStartTime += closureTimeShift;
            closureEndTime += closureTimeShift;
            long openingTimeShift = closingPeriod.getEndTime() - getTaskRunDescriptor().getTime0();
            // An open-ended closure puts both opening times at the forecast end. The ramp-up and
            // final open segments then have no length and write nothing, so the gate stays closed
            // to the end.
            if(closingPeriod.getEndTime() == Long.MAX_VALUE) {
                openingStartTime = forecastPeriod.getEndTime();
                openingEndTime = forecastPeriod.getEndTime();
            }
            else {
                openingStartTime += openingTimeShift;
                openingEndTime += openingTimeShift;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            log.info("NevaBarrierDecisionSupport.Info: Gate " + gate.getId() + " will close from " + dateFormat.format(new Date(closureStartTime)) + " to " + dateFormat.format(new Date(closureEndTime)) +
                    " and open from " + dateFormat.format(new Date(openingStartTime)) + " to " + dateFormat.format(new Date(openingEndTime)));

            // Order matters, because each segment's end sample is the next one's start. If a later
            // time precedes an earlier one, that segment is skipped, since interpolation only runs
            // for increasing times.
            interpolateTimeSeriesValues(gateOperationLevels, forecastPeriod.getStartTime(), closureStartValue, closureStartTime, closureStartValue);
            interpolateTimeSeriesValues(gateOperationLevels, closureStartTime, closureStartValue, closureEndTime, closureEndValue);
            interpolateTimeSeriesValues(gateOperationLevels, closureEndTime, closureEndValue, openingStartTime, openingStartValue);
            interpolateTimeSeriesValues(gateOperationLevels, openingStartTime, openingStartValue, openingEndTime, openingEndValue);
            interpolateTimeSeriesValues(gateOperationLevels, openingEndTime, openingEndValue, forecastPeriod.getEndTime(), openingEndValue);
            getTimeSeriesView().write(gateOperationLevels);
        }
        // One flush for all gates, after every series has been written through its view.
        getDataStore().flush();
    }

    /**
     * Sample 0 of a sequence series is the start of its ramp. Sample 1, read by the end-time
     * getters, is the end, so each sequence series needs at least two samples.
     */
    private long getRelativeStartTimeForClosingSequence(TimeSeriesArray gateClosingSequence) {
        return gateClosingSequence.getTime(0);
    }

    private long getRelativeEndTimeForClosingSequence(TimeSeriesArray gateClosingSequence) {
        return gateClosingSequence.getTime(1);
    }

    private long getRelativeStartTimeForOpeningSequence(TimeSeriesArray gateOpeningSequence) {
        return gateOpeningSequence.getTime(0);
    }

    private long getRelativeEndTimeForOpeningSequence(TimeSeriesArray gateOpeningSequence) {
        return gateOpeningSequence.getTime(1);
    }

    /**
     * Sets the start and end samples, then fills the samples between them linearly. On an hourly
     * series from 10:00 at 1 to 13:00 at 0, the samples at 11:00 and 12:00 become about 0.667 and
     * 0.333.
     */
    private static void interpolateTimeSeriesValues(TimeSeriesArray timeSeriesArray, long startTime, double startValue, long endTime, double endValue) {
        if(startTime < endTime) {
            // A start time not on the series grid falls back to index 0, so the segment is then
            // drawn from the first sample.
            int startIndex = Math.max(0, timeSeriesArray.indexOfTime(startTime));
            timeSeriesArray.setValue(startIndex, (float) startValue);
            int endIndex = timeSeriesArray.indexOfTime(endTime);
            if(endIndex < 0) {
                // An end time not on the grid uses the last sample before it. The forecast end
                // therefore lands on the last sample that precedes it.
                endIndex = timeSeriesArray.lastIndexBeforeTime(endTime);
            }
            timeSeriesArray.setValue(endIndex, (float) endValue);
            // The call gets the first inner index and the number of inner samples, which is zero
            // when the two ends are adjacent.
            timeSeriesArray.interpolateLinear(startIndex + 1, endIndex - startIndex - 1);
        }
    }
}
