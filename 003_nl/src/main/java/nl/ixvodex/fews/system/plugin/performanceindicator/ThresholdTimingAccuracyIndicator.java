/*
 * Measures how well the timing of threshold crossings in calculated series matches observed
 * series, per location. createFromCastor turns the configuration into a
 * PerformanceIndicatorDataSet of criteria, groupings and index-aligned int and output ids. The
 * main assessPerformance reads the threshold value set and groups from that data set and builds a
 * ThresholdController. For each location it derives crossing series from both forecasts and
 * observations and passes them to the configured IndicatorFunction. The function returns a result
 * keyed by int id, and each result is written into the matching output series at the run time
 * stamp. Every path of that method returns NaN or throws. The other two overloads always throw.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.ThresholdIdComplexType;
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compares the threshold crossings of calculated series with those of observed series per location
 * and writes the result per threshold id to the output series.
 */
public class ThresholdTimingAccuracyIndicator implements PerformanceIndicator {

    /**
     * dataSet holds the indicator type, variable ids, additional criteria and threshold ids; both
     * assessment and setAdditionalCriterias read and change it.
     */
    private static final Logger log = LogManager.getLogger();
    private PerformanceIndicatorDataSet dataSet;
    /**
     * Full collection of threshold value sets, given to every ThresholdController this class
     * creates.
     */
    private final ThresholdValueSets thresholdValueSets;
    /**
     * Keys under which the resolved value set and the threshold groups are stored in the data
     * set's additional criteria.
     */
    protected static final String THRESHOLDVALUESET = "ThresholdValueSet";
    protected static final String THRESHOLD_GROUPS = "ThresholdGroups";

    public ThresholdTimingAccuracyIndicator(final PerformanceIndicatorDataSet dataSet, final ThresholdValueSets thresholds) {
        // Null for either argument is rejected before any field is set.
        Arguments.require.notNull(dataSet).notNull(thresholds);
        this.dataSet = dataSet;
        this.thresholdValueSets = thresholds;
    }

    /**
     * Throws IllegalArgumentException when config is null.
     */
    public static ThresholdTimingAccuracyIndicator createFromCastor(final ThresholdTimingAccuracyComplexType config, final ThresholdValueSets allThresholdValueSets) {
        if (config == null) {
            throw new IllegalArgumentException("No valid Configuration");
        }

        //Get Criteria
        final HashMap criteria = new HashMap();
        // Holds the flagged-as grouping per criterion, under the same key as in criteria; a
        // repeated criterion name overwrites the earlier entry in both maps.
        final HashMap criteriaGrouping = new HashMap();

        for (final Enumeration criteriaTypes = config.enumerateAdditionalCriteria(); criteriaTypes.hasMoreElements(); ) {
            final CriteriaComplexType dataSource = (CriteriaComplexType) criteriaTypes.nextElement();
            final String criteria_ = dataSource.getCriteria().toString();
            final String criteriaValue = dataSource.getValue();
            final String criteriaGroupBy = dataSource.getViolationOfCriteriaFaggedAs().toString();
            // A threshold-value-set criterion is stored as the looked-up ThresholdValueSet object
            // under THRESHOLDVALUESET. Every other criterion keeps its raw string value under its
            // own name.
            if (criteria_.equalsIgnoreCase(CriteriaEnumStringType.THRESHOLDVALUESETID.toString())) {
                criteria.put(THRESHOLDVALUESET, allThresholdValueSets.getThresholdValueSet(criteriaValue));
                criteriaGrouping.put(THRESHOLDVALUESET, criteriaGroupBy);
            } else {
                criteria.put(criteria_, criteriaValue);
                criteriaGrouping.put(criteria_, criteriaGroupBy);
            }
        }



        // get the thresholdId to tsa mapping (if available)
        ArrayList outputIds = null;
        // Both lists stay null when no threshold ids are configured, and are passed to the data
        // set as null.
        ArrayList intIds = null;
        if (config.getThresholdIds() != null) {
            outputIds = new ArrayList();
            intIds = new ArrayList();
            for (final Enumeration idEnumeration = config.getThresholdIds().enumerateThresholdId(); idEnumeration.hasMoreElements(); ) {
                final ThresholdIdComplexType id = (ThresholdIdComplexType) idEnumeration.nextElement();
                final String outputId = id.getOutputVariableId();
                if (outputId != null) {
                    outputIds.add(outputId);
                } else {
                    // An empty string takes the place of a missing output id so outputIds stays
                    // index-aligned with intIds.
                    outputIds.add("");
                }

                intIds.add(id.getIntId());
            }
        }
        final PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(config.getIndicatorType().toString(), config.getCalculatedVariableId(),
                config.getObservedVariableId(), null
                , criteria, criteriaGrouping, intIds, outputIds);
        return new ThresholdTimingAccuracyIndicator(dataSet, allThresholdValueSets);
    }


    /**
     * Not supported for threshold timing; always throws UnsupportedOperationException.
     */
    @Override
    public double assessPerformance(final Map calcToObsRefMap, final long timewindowInMillis) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }


    /**
     * Results go only to output series, never to the return value, which is NaN on every path.
     */
    @Override
    public double assessPerformance(final Map name2TimeSeriesMap, final ArrayList idColumnNames,
                                    final ArrayList outputIdColumnNames, final Map name2OutputTimeseries,
                                    final ArrayList timeStepSettings, final ArrayList additionalVariableNames, final long runStampInMillis, boolean calculateSpatially) throws Exception {

        //prepare the list of TimeReferenced Items
        final Location[] locations= PerformanceIndicatorUtils.getLocations(additionalVariableNames);
        final Location[] outputLocations= PerformanceIndicatorUtils.getLocations(outputIdColumnNames);
        // Passes when there are zero or one output locations, or as many as input locations. For
        // example, three inputs with one output pass, but three with two fail.
        if (outputLocations.length>1&&outputLocations.length!=locations.length) {
            throw new WorkflowPluginException("Threshold Timing Accuracy Function : number of Locations for output as well as for input must be the same");
        }
        final TimeSeriesArrays calculatedTimeSeriesArrays;
        final TimeSeriesArrays observedTimeSeriesArrays;
        // Any failure resolving the series is rethrown as WorkflowPluginException, keeping message
        // and cause.
        try {
            calculatedTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(name2TimeSeriesMap);
            observedTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(name2TimeSeriesMap);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // Both values come from the additional criteria filled by createFromCastor or
        // setAdditionalCriterias, and are cast without a type check.
        final ThresholdValueSet resolvedThresholds = (ThresholdValueSet) dataSet.getAdditionalCriteriasValue(THRESHOLDVALUESET);
        final ThresholdGroups thresholdGroups = (ThresholdGroups) dataSet.getAdditionalCriteriasValue(THRESHOLD_GROUPS);
        final ThresholdController controller;
        try {
            controller = new ThresholdController(thresholdGroups, thresholdValueSets, null, null, false);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e);
        }

        // Set  the time window
        long timeWindow = 0;
        // A configured window is parsed as a long and halved, so "3600" gives 1800; a non-numeric
        // value throws NumberFormatException.
        if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null) {
            timeWindow = Long.parseLong((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString())) / 2;
        } else {
            // Without configuration, an equidistant observed step is converted from milliseconds
            // to seconds, so hourly gives 3600; otherwise the window stays 0.
            final TimeStep step = observedTimeSeriesArrays.get(0).getHeader().getTimeStep();
            if (step.isEquidistantMillis()) {
                timeWindow = step.getStepMillis() / 1000;
            }
        }



        // initialize the output time series
        TimeSeriesArrays[] outputTimeSeriesArray = null;
        // Output arrays are collected only when both threshold ids and per-id outputs exist; index
        // i corresponds to the i-th configured threshold id.
        if (dataSet.isThresholdIdsAvailable() && dataSet.isOutputperIdAvailable()) {
            try {
                outputTimeSeriesArray = new TimeSeriesArrays[dataSet.nrThresholds()];
                for (int thresholdIndex = 0, nrThresholds = dataSet.nrThresholds(); thresholdIndex < nrThresholds; thresholdIndex++) {
                    outputTimeSeriesArray[thresholdIndex] = dataSet.getTimeSeriesArraysperId(name2OutputTimeseries, thresholdIndex);
                }
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }

        }
        if(log.isDebugEnabled()) {
            log.debug("number of Locations: "+locations.length);
        }
        // Locations are processed in order, and the first one lacking series or crossings ends the
        // whole call with NaN. Later locations then get no output.
        for (Location location:locations) {

            final TimeSeriesArrays obsTSAs = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(observedTimeSeriesArrays,location);
            if (obsTSAs.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("no reference series found for Location " + location);
                }
                return Double.NaN;
            }

            final TimeSeriesArrays forecastTSAs = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculatedTimeSeriesArrays,location);
            if (forecastTSAs.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("no estiamted series found for Location " + location);
                }
                return Double.NaN;
            }

            // Forecast crossings are computed first; observed ones are skipped when the forecasts
            // produce none.
            final TimeSeriesArrays thresholdTimeSeriesArraysForecasts = getThresholdTimeSeriesArrays(forecastTSAs, controller, resolvedThresholds, runStampInMillis);
            if (thresholdTimeSeriesArraysForecasts.size() == 0) {
                return Double.NaN;
            }

            final TimeSeriesArrays observedThresholdArrays = getThresholdTimeSeriesArrays(obsTSAs, controller, resolvedThresholds, runStampInMillis);
            if (observedThresholdArrays.size() == 0) {
                return Double.NaN;
            }

            // Both crossing collections hold the upper and lower update series of every inspected
            // input series.
            final HashMap resultMap = assessPerformance(thresholdTimeSeriesArraysForecasts, observedThresholdArrays, timeWindow);



            if (dataSet.isThresholdIdsAvailable() && dataSet.isOutputperIdAvailable() && outputTimeSeriesArray!=null) {
                final TimeSeriesArray[] locOutputTimeSeriesArray =new TimeSeriesArray[dataSet.nrThresholds()];
                for (int thresholdIndex = 0, nrThresholds = dataSet.nrThresholds(); thresholdIndex < nrThresholds; thresholdIndex++) {
                    // Picks, from each threshold's output arrays, the series belonging to this
                    // location, given the total location count.
                    locOutputTimeSeriesArray[thresholdIndex] = PerformanceIndicatorUtils.getFloatArrayPerLocation(outputTimeSeriesArray[thresholdIndex], locations.length,location);
                }

                // Every result is stamped with runStampInMillis, so each run adds one value per
                // threshold id.
                setValuetoOutputTimeSeriesperThresholdId(resultMap, locOutputTimeSeriesArray, runStampInMillis);

            }

        }


        return Double.NaN;
    }


    /**
     * Not supported for threshold timing; always throws UnsupportedOperationException.
     */
    @Override
    public double assessPerformance(final Map name2TimeSeriesMap, final ArrayList seriesToTimingAccuracy,
                                    final ArrayList timingAccuracySeriesMapping, final Map name2OutputTimeSeries,
                                    final ArrayList leadTimeFractionsInOutputRunInterval,
                                    final ArrayList leadTimeFractionsInForecastRunInterval, final Period timeFrame) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");

    }


    /**
     * Evaluates the threshold timing function of the configured indicator type for the calculated and
     * observed threshold series.
     *
     * @throws WorkflowPluginException
     */
    private HashMap assessPerformance(final TimeSeriesArrays calcValues, final TimeSeriesArrays obsValues, final long timewindow) throws WorkflowPluginException {
        // The function is looked up by the configured type name, and an unknown name gives null.
        // Functions without threshold timing support, such as RootMeanSquareError and
        // RootMeanSquareFactor here, throw UnsupportedOperationException from the call below.
        final IndicatorFunction indicatorFunction = IndicatorFunction.instance(dataSet.getIndicatorType());
        if (indicatorFunction == null) {
            throw new WorkflowPluginException("Threshold Timing Accuracy Indicator Function " + dataSet.getIndicatorType() + " not supported ");
        } else {
            return (HashMap) indicatorFunction.evaluateThresholdTimingFunction(calcValues, obsValues, dataSet.getIntIds(), timewindow);
        }

    }

    /**
     * put the value for this timestep in the time series for the correct threshold
     *
     * @param resultMap
     * @param thresholdTimeSeriesArray
     */
    private void setValuetoOutputTimeSeriesperThresholdId( final HashMap resultMap, final TimeSeriesArray[] thresholdTimeSeriesArray, final long time) {

        // Walks the configured threshold ids so result values land in the output series with the
        // same index.
        for (int thresholdIndex = 0, nrThresholds = dataSet.nrThresholds(); thresholdIndex < nrThresholds; thresholdIndex++) {

            final Integer intId = dataSet.getIntId(thresholdIndex);
            if (resultMap.containsKey(intId)) { // only handle series that are in the resultset
                // Values in the map must be Float and keyed by Integer; ids missing from the map
                // leave their output series unchanged.
                final float result = (Float) resultMap.get(intId);
                thresholdTimeSeriesArray[thresholdIndex].putValue(time, result);
            }
        }
    }


    /**
     * Each input series has its thresholds resolved for its own parameter and location at the
     * given time. The controller then inspects the series and fills two irregular update series.
     */
    private static TimeSeriesArrays getThresholdTimeSeriesArrays(final TimeSeriesArrays tsArrays, final ThresholdController controller, final ThresholdValueSet resolvedThresholds, final long time) throws Exception {
        // Calculate thresholds for each time series array
        final TimeSeriesArrays thresholdTSAs = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        for (int index = 0, size = tsArrays.size(); index < size; index++) {
            final TimeSeriesArray tsa = tsArrays.get(index);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) tsa.getHeader();
            final Period viewPeriod = header.getViewPeriod();
            // Irregular time step because the updates fall at arbitrary crossing times; 10 is only
            // the initial capacity.
            final TimeSeriesArray upperUpdates = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE,10);
            final TimeSeriesArray lowerUpdates =  new TimeSeriesArray(header, IrregularTimeStep.INSTANCE,10);

            // Update series are kept only when inspect returns true, and then only the non-empty
            // ones, upper before lower.
            if (controller.inspect(resolvedThresholds.createResolvedThresholdValueSet(header.getParameter(),header.getLocation(), time,header.isDisplayUnitUsed(), header.isLocalDatum(),null), tsa, upperUpdates, null, lowerUpdates, header, viewPeriod, false)) {
                // we do want Irregular Timechange series!
                if (!upperUpdates.isEmpty()) {
                    thresholdTSAs.add(upperUpdates);
                }
                if (!lowerUpdates.isEmpty()) {
                    thresholdTSAs.add(lowerUpdates);
                }
            }
        }
        return thresholdTSAs;
    }

    @Override
    public void setAdditionalCriterias(final String name_, final Object value_, final String grouping_) {
        // Names match case-insensitively; any name other than the two keys is silently ignored.
        if (name_.equalsIgnoreCase(THRESHOLDVALUESET)) {
            dataSet.setAdditionalCriteria(THRESHOLDVALUESET, value_, grouping_);
        } else if (name_.equalsIgnoreCase(THRESHOLD_GROUPS)) {
            dataSet.setAdditionalCriteria(THRESHOLD_GROUPS, value_, grouping_);
        }

    }


    @Override
    public String getIndicatorType() {
        // The type string is the one given to createFromCastor's data set, and it also selects the
        // IndicatorFunction.
        return dataSet.getIndicatorType();
    }




}
