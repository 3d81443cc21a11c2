/*
 * Builds a performance indicator that compares when calculated and observed time series cross
 * configured thresholds, and writes one result per threshold id into output series. The static
 * factory turns the configuration's additional criteria and threshold id list into a
 * PerformanceIndicatorDataSet, which every later call reads. The time0 variant of
 * assessPerformance takes each output location's observed and calculated series and turns them
 * into threshold crossing series through a ThresholdController. It hands both sets, with a half
 * time window, to an IndicatorFunction and stores each returned value at time0.
 * setAdditionalCriterias is how this class stores the ThresholdGroups that the assessment reads,
 * so it has to be called before assessing.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.ThresholdIdComplexType;
import nl.ixvodex.fews.castor.ThresholdIdsComplexType;
import nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdTimingAccuracyIndicator implements PerformanceIndicator {

    private static final Logger log = Logger.getLogger(ThresholdTimingAccuracyIndicator.class);
    /**
     * Holds the indicator type, variable ids, the criteria value and flag maps and the threshold
     * ids; every method except the two unsupported overloads reads it.
     */
    private PerformanceIndicatorDataSet dataSet;
    /**
     * Keys for the resolved ThresholdValueSet object and the ThresholdGroups object in the data
     * set's criteria maps; setAdditionalCriterias matches incoming names against these ignoring
     * case.
     */
    protected static final String THRESHOLDVALUESET = "ThresholdValueSet";
    protected static final String THRESHOLD_GROUPS = "ThresholdGroups";

    /**
     * Rejecting null here lets every later method use dataSet without checking it.
     */
    public ThresholdTimingAccuracyIndicator(final PerformanceIndicatorDataSet dataSet) {
        if (dataSet == null)
            throw new IllegalArgumentException("No valid DataSet");
        this.dataSet = dataSet;
    }

    /**
     * Leaves dataSet null, so the methods here that read dataSet cannot be used until it is set.
     */
    protected ThresholdTimingAccuracyIndicator() {
        this.dataSet = null;
    }

    /**
     * thresholdValueSets is consulted only to resolve a ThresholdValueSetId criterion; its id
     * string is replaced by the matching set object.
     */
    public static ThresholdTimingAccuracyIndicator createFromCastor(final ThresholdTimingAccuracyComplexType config,
            final ThresholdValueSets thresholdValueSets) {

        if (config == null)
            throw new IllegalArgumentException("No valid Configuration");

        // Both maps use the same key for a criterion, one holding its value and the other its
        // violation flag; a later criterion with the same key overwrites the earlier one.
        HashMap<String, Object> additionalCriteriasValue = new HashMap<String, Object>();
        HashMap<String, String> additionalCriteriasFlag = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        final Enumeration<CriteriaComplexType> enumeration = config.enumerateAdditionalCriteria();
        while (enumeration.hasMoreElements()) {
            final CriteriaComplexType criteriaComplexType = enumeration.nextElement();
            String criteria = criteriaComplexType.getCriteria().toString();
            String value = criteriaComplexType.getValue();
            String flag = criteriaComplexType.getViolationOfCriteriaFaggedAs().toString();

            // The value-set criterion is stored as an object under THRESHOLDVALUESET so
            // assessPerformance can cast it back; every other criterion keeps its raw string under
            // the criterion's enum text, which is how the time-window value is found later.
            if (criteria.equalsIgnoreCase(CriteriaEnumStringType.THRESHOLDVALUESETID.toString())) {
                final ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(value);
                additionalCriteriasValue.put(THRESHOLDVALUESET, thresholdValueSet);
                additionalCriteriasFlag.put(THRESHOLDVALUESET, flag);
            } else {
                additionalCriteriasValue.put(criteria, value);
                additionalCriteriasFlag.put(criteria, flag);
            }
        }

        // Both lists stay null when the configuration has no ThresholdIds element; otherwise index
        // i of each list describes the same threshold entry.
        ArrayList<String> variableList = null;
        ArrayList<Integer> thresholdId = null;
        if (config.getThresholdIds() != null) {
            variableList = new ArrayList<String>();
            thresholdId = new ArrayList<Integer>();
            final ThresholdIdsComplexType thresholdIdsComplexType = config.getThresholdIds();

            @SuppressWarnings("unchecked")
            final Enumeration<ThresholdIdComplexType> thresholdIds = thresholdIdsComplexType.enumerateThresholdId();

            while (thresholdIds.hasMoreElements()) {
                ThresholdIdComplexType thresholdIdComplexType = thresholdIds.nextElement();
                String variableId = thresholdIdComplexType.getOutputVariableId();
                // The empty string keeps the two lists aligned by index when an entry has no
                // output variable id.
                if (variableId != null)
                    variableList.add(variableId);
                else
                    //insert empty string if not available
                    variableList.add("");
                thresholdId.add(Integer.valueOf(thresholdIdComplexType.getIntId()));
            }
        }

        final PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(config.getIndicatorType().toString(),
                config.getCalculatedVariableId(), config.getObservedVariableId(), null,
                additionalCriteriasValue,additionalCriteriasFlag, thresholdId, variableList);

        return new ThresholdTimingAccuracyIndicator(dataSet);
    }

    @Override
    public double assessPerformance(Map seriesIn, long time0) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut,
            ArrayList parametersOut, ArrayList locationsOut, long time0, boolean isEnsemble) throws WorkflowPluginException {
        // A single input location may serve all output locations, so the counts are only compared
        // when there is more than one input location: 1 input with 3 outputs passes, 2 inputs with
        // 3 outputs throws.
        Location locationOut[] = PerformanceIndicatorUtils.getLocations(locationsOut);
        Location locationIn[] = PerformanceIndicatorUtils.getLocations(locationsIn);
        if (locationIn.length > 1 && locationIn.length != locationOut.length)
            throw new WorkflowPluginException("Threshold Timing Accuracy Function "
                    + ": number of Locations for output as well as for input must be the same");

        TimeSeriesArrays calcTimeSeriesArrays;
        TimeSeriesArrays obsTimeSeriesArrays;

        // Any failure while extracting the calculated or observed series is rethrown as a
        // WorkflowPluginException carrying the same message.
        try {
            calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
            obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // Both casts give null when the criterion was never stored; the value set is wrapped alone
        // in a ThresholdValueSets so the controller works only with that one set.
        final ThresholdValueSet thresholdValueSet = (ThresholdValueSet) dataSet.getAdditionalCriteriasValue(THRESHOLDVALUESET);
        final ThresholdGroups thresholdGroups = (ThresholdGroups) dataSet.getAdditionalCriteriasValue(THRESHOLD_GROUPS);
        ThresholdValueSets thresholdValueSets;
        try {
            thresholdValueSets = new ThresholdValueSets(new ThresholdValueSet[]{thresholdValueSet});
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e);
        }

        ThresholdController thresholdController;
        try {
            // A new controller is built on each call from the stored groups and the single value
            // set.
            thresholdController = new ThresholdController(thresholdGroups, thresholdValueSets, null, null);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e);
        }

        // lngValue is a half window in seconds when the time-window criterion is given: "3600"
        // becomes 1800, and a non-numeric string throws NumberFormatException.
        long lngValue = 0;
        if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null) {
            lngValue = Long
                    .valueOf((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()))
                    / 2; //convert the given value for half-timewindow
        } else {
            // Without that criterion the first observed series' full step is used, not halved: a
            // 15-minute equidistant step gives 900, a non-equidistant step leaves 0; at least one
            // observed series must exist here.
            final TimeStep timeStep = obsTimeSeriesArrays.get(0).getHeader().getTimeStep();
            if (timeStep.isEquidistantMillis())
                lngValue = timeStep.getStepMillis() / 1000; //convert msecs to secs
        }

        //retrieve output TimeSeriesArrays per Id
        TimeSeriesArrays[] thresholdsTimeSeriesArrays = null;
        // Output series per threshold index are collected once, before the location loop, and only
        // when both threshold ids and per-id outputs are configured.
        if (dataSet.isThresholdIdsAvailable() && dataSet.isOutputperIdAvailable()) {
            try {
                thresholdsTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrThresholds()];
                final int iNumVariables = dataSet.nrThresholds();
                for (int iVar = 0; iVar < iNumVariables; iVar++)
                    thresholdsTimeSeriesArrays[iVar] = dataSet.getTimeSeriesArraysperId(seriesOut, iVar);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }

        if (log.isDebugEnabled())
            log.debug("number of Locations: " + locationOut.length);

        // A location with no observed series, no calculated series or no crossings returns NaN at
        // once; later locations are skipped and values already written for earlier locations stay
        // in the output series.
        final int iLength = locationOut.length;
        for (int i = 0; i < iLength; i++) {
            Location location = locationOut[i];
            TimeSeriesArrays observedTimeSeriesArrays = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(
                    obsTimeSeriesArrays, location);
            if (observedTimeSeriesArrays.size() == 0) {
                if (log.isDebugEnabled())
                    log.debug("no reference series found for Location " + location);
                return Double.NaN;
            }

            TimeSeriesArrays calculatedTimeSeriesArrays = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(
                    calcTimeSeriesArrays, location);
            if (calculatedTimeSeriesArrays.size() == 0) {
                if (log.isDebugEnabled())
                    log.debug("no estiamted series found for Location " + location);
                return Double.NaN;
            }

            final TimeSeriesArrays calcThresholdTimeSeriesArrays = getThresholdTimeSeriesArrays(calculatedTimeSeriesArrays,
                    thresholdController, thresholdValueSet);
            if (calcThresholdTimeSeriesArrays.size() == 0) {
                return Double.NaN;
            }

            final TimeSeriesArrays obsThresholdTimeSeriesArrays = getThresholdTimeSeriesArrays(observedTimeSeriesArrays,
                    thresholdController, thresholdValueSet);
            if (obsThresholdTimeSeriesArrays.size() == 0) {
                return Double.NaN;
            }

            //timing accuracy indicator per threshold id
            final HashMap performanceIndicatorsPerIds = assessPerformance(calcThresholdTimeSeriesArrays,
                    obsThresholdTimeSeriesArrays, lngValue);

            if (dataSet.isThresholdIdsAvailable() && dataSet.isOutputperIdAvailable() && thresholdsTimeSeriesArrays != null) {
                TimeSeriesArray[] timeSeriesFloatArrays = new TimeSeriesArray[dataSet.nrThresholds()];
                final int iNumVariables = dataSet.nrThresholds();
                for (int iVar = 0; iVar < iNumVariables; iVar++)
                    timeSeriesFloatArrays[iVar] = PerformanceIndicatorUtils.getFloatArrayPerLocation(
                            thresholdsTimeSeriesArrays[iVar], locationOut.length, location);

                setValuetoOutputTimeSeriesperThresholdId(performanceIndicatorsPerIds, timeSeriesFloatArrays, time0);
            }
        }
        // Every exit of this method returns NaN; its results reach the caller only through the
        // output series written at time0.
        return Double.NaN;
    }

    @Override
    public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut,
            ArrayList parametersOut, ArrayList locationsOut, Period perod) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Looks up the IndicatorFunction for the configured indicator type, with null meaning the type
     * is unsupported. It passes both crossing sets, the threshold ids and the half window to the
     * function.
     */
    private HashMap assessPerformance(final TimeSeriesArrays calcThresholdTimeSeriesArrays,
            final TimeSeriesArrays obsThresholdTimeSeriesArrays, final long lngValue) throws WorkflowPluginException {
        final IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());
        if (function == null) {
            throw new WorkflowPluginException("Threshold Timing Accuracy Indicator Function " + dataSet.getIndicatorType()
                    + " not supported ");
        }
        return (HashMap) function.evaluateThresholdTimingFunction(calcThresholdTimeSeriesArrays, obsThresholdTimeSeriesArrays,
                dataSet.getIntIds(), lngValue);
    }

    private void setValuetoOutputTimeSeriesperThresholdId(final HashMap performanceIndicatorsPerIds,
            final TimeSeriesArray[] timeSeriesFloatArrays, final long time0) {

        // Walks threshold indices so that index iVar of the id list matches output series iVar;
        // ids missing from the result map leave their series untouched.
        final int iNumVariables = dataSet.nrThresholds();
        for (int iVar = 0; iVar < iNumVariables; iVar++) {
            final Integer thresholdId = dataSet.getIntId(iVar);
            if (performanceIndicatorsPerIds.containsKey(thresholdId)) {
                // The cast expects the function to return Float values; any other value type
                // throws ClassCastException.
                final float value = (Float) performanceIndicatorsPerIds.get(thresholdId);
                //add the new value at the time0
                timeSeriesFloatArrays[iVar].putValue(time0, value);
            }
        }
    }

    /**
     * Runs threshold inspection over each series' header view period, producing a level-crossing
     * series and a max-level series with an irregular time step and a starting capacity of 10.
     * Only non-empty results are kept, and only when inspect reports a crossing. The result can
     * therefore hold up to two series per input series, interleaved.
     */
    private TimeSeriesArrays getThresholdTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays,
            final ThresholdController thresholdController, final ThresholdValueSet thresholdValueSet) {

        TimeSeriesArrays thresholdTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

        int nSeries = timeSeriesArrays.size();
        for (int iSeries = 0; iSeries < nSeries; iSeries++) {
            TimeSeriesArray seriesFloatArray = timeSeriesArrays.get(iSeries);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) seriesFloatArray.getHeader();

            //create value for Inspection period
            Period inspectionPeriod = fewsTimeSeriesHeader.getViewPeriod();

            final TimeSeriesArray levelCrossingFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, IrregularTimeStep.INSTANCE,
                    10);
            final TimeSeriesArray maxlevelFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, IrregularTimeStep.INSTANCE, 10);
            final boolean isAnyCrossing = thresholdController.inspect(thresholdValueSet, seriesFloatArray,
                    levelCrossingFloatArray, null, maxlevelFloatArray, fewsTimeSeriesHeader, inspectionPeriod, false);
            if (isAnyCrossing) {
                if (levelCrossingFloatArray.size() > 0)
                    thresholdTimeSeriesArrays.add(levelCrossingFloatArray);
                if (maxlevelFloatArray.size() > 0)
                    thresholdTimeSeriesArrays.add(maxlevelFloatArray);
            }
        }

        return thresholdTimeSeriesArrays;
    }

    @Override
    public void setAdditionalCriterias(String criteria, Object value, String flag) {
        // Only the two known names are recognised, ignoring case, and stored under the canonical
        // key; any other criterion is ignored, and a null criterion throws NullPointerException.
        if (criteria.equalsIgnoreCase(THRESHOLDVALUESET))
            dataSet.setAdditionalCriteria(THRESHOLDVALUESET, value, flag);
        else if (criteria.equalsIgnoreCase(THRESHOLD_GROUPS))
            dataSet.setAdditionalCriteria(THRESHOLD_GROUPS, value, flag);
    }

    @Override
    public String getIndicatorType() {
        // Returns the type text taken from the configuration, which also selects the
        // IndicatorFunction.
        return dataSet.getIndicatorType();
    }
}
