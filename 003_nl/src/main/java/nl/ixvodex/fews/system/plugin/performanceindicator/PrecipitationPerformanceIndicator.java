package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Populates values in output timeseries for all Time when value not missing.
 */

public class PrecipitationPerformanceIndicator implements PerformanceIndicator {
    private static final Logger log = LogManager.getLogger();
    private PerformanceIndicatorDataSet dataSet;

    // ------------------------------------------------------------------------
    // --------------------------- Constructor --------------------------------
    // ------------------------------------------------------------------------
    protected PrecipitationPerformanceIndicator() {
        // Leaves dataSet null, so methods that read it need an instance built with the dataSet
        // constructor.
        this.dataSet = null;
    }

    /**
     * Creates PrecipitationPerformanceIndicator
     *
     * @param dataSet
     */
    public PrecipitationPerformanceIndicator(PerformanceIndicatorDataSet dataSet) {
        if (dataSet == null) {
            throw new IllegalArgumentException("No valid DataSet");
        }
        this.dataSet = dataSet;
        if (log.isDebugEnabled()) {
            log.debug("performing precipitation performance indicator: " + dataSet.getIndicatorType());
        }
    }

    /**
     * creates a PrecipitationPerformanceIndicator from the given configuration
     *
     * @param config PrecipitationComplexType
     */
    public static PrecipitationPerformanceIndicator createFromCastor(PrecipitationPerformanceComplexType config, ConfigFile configFile) throws Exception {
        if (config == null) {
            throw new IllegalArgumentException("No valid Configuration");
        }

        Enumeration complexTypeEnumeration;
        // Raw maps keyed by criteria name. A name given twice keeps the last value and the last
        // violation.
        HashMap additionalCriteriaValues = new HashMap();
        HashMap additionalCriteriaViolations = new HashMap();

        complexTypeEnumeration = config.enumerateAdditionalCriteria();
        while (complexTypeEnumeration.hasMoreElements()) {
            CriteriaComplexType criteria = (CriteriaComplexType) complexTypeEnumeration.nextElement();
            String criteriaName = criteria.getCriteria().toString();
            String criteriaValue = criteria.getValue();
            String criteriaViolation = criteria.getViolationOfCriteriaFaggedAs().toString();
            additionalCriteriaValues.put(criteriaName, criteriaValue);
            additionalCriteriaViolations.put(criteriaName, criteriaViolation);
        }

        RelativePeriod accumulationPeriod;
        try {
            // Only a ValidationException is turned into IllegalArgumentException; other failures
            // pass through the throws clause.
            accumulationPeriod = CastorUtils.createRelativePeriodFromCastor(config.getAccumulationPeriod(), "accumulationPeriod", configFile);
        } catch (ValidationException e) {
            throw new IllegalArgumentException("Accumulation Period defined in configuration is not valid");
        }
        long assessmentPeriod = CastorUtils.createTimeSpanFromCastor(config.getAssessmentInterval(), configFile);

        PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(config.getIndicatorType().toString(),
                config.getForecastVariableId(),
                config.getObservedVariableId(),
                config.getOutputVariableId(),
                additionalCriteriaValues,
                additionalCriteriaViolations,
                accumulationPeriod,
                assessmentPeriod);

        return new PrecipitationPerformanceIndicator(dataSet);
    }

    /**
     * Not implemented
     *
     * @param inputMap
     * @param timeZero
     * @return never
     * @throws UnsupportedOperationException always
     */
    @Override
    public double assessPerformance(Map inputMap, long timeZero) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Not implemented
     * <p/>
     * ===================================================================
     *
     * @param inputMap          HashMap
     * @param outputArrayPerLoc ArrayList
     * @param outputLocations   ArrayList
     * @param outputMap         HashMap
     * @param extraMap          HashMap
     * @param locations         List
     * @param timeZero          long
     * @param isShape           boolean
     * @return never
     * @throws UnsupportedOperationException always
     */
    @Override
    public double assessPerformance(Map inputMap,
            ArrayList outputArrayPerLoc,
            ArrayList outputLocations,
            Map outputMap,
            ArrayList extraMap,
            ArrayList locations,
            long timeZero,
            boolean isShape) throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * ================================================================::
     * <p/>
     * Calculation of Precipitation Performance-Indicators based on inputMap and inputLocations and Selection Time-Window.
     * <br/>
     * inputMaps contains 2 TimeSeries-List and observed- and calculatedTimeSeriesArrays:
     * observedTimeSeries (oTS) and calculatedTimeSeries (cTS) are compared with each other per time and summarized per Location depending on given time zero and period.
     * Results are written to outputMap as outputArrays: outputTimeSeriesArrays.
     * @param inputMap        HashMap
     * @param outputArrays    List
     * @param outputLocations List
     * @param outputMap       HashMap
     * @param extraMap        HashMap
     * @param locations       ArrayList
     * @param selectionPeriod Selection_Time_Window
     * @return Double.NaN
     * @throws WorkflowPluginException when the locations don't match or the time series can't be obtained
     */
    @Override
    public double assessPerformance(Map inputMap,
            ArrayList outputArrays,
            ArrayList outputLocations,
            Map outputMap,
            ArrayList extraMap,
            ArrayList locations,
            Period selectionPeriod) throws WorkflowPluginException {

        // Both lists are flattened into arrays with duplicate locations removed.
        Location[] inputLocations = PerformanceIndicatorUtils.getLocations(locations);

        Location[] outputLocs = PerformanceIndicatorUtils.getLocations(outputLocations);
        // A single output location is accepted for any number of input locations. In that case
        // every input location writes into the same output series, because a lone array is
        // returned for every location.
        if (outputLocs.length > 1 && outputLocs.length != inputLocations.length) {
            throw new WorkflowPluginException(
                    "Precipitation Indicator Function : number of input and output locations must be the same");
        }

        TimeSeriesArrays calculatedTimeSeriesArrays = null;
        TimeSeriesArrays observedTimeSeriesArrays = null;
        TimeSeriesArrays outputTimeSeriesArrays = null;

        // Any failure while fetching the series is wrapped, so callers only see
        // WorkflowPluginException.
        try {
            calculatedTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(inputMap);
            observedTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(inputMap);
            outputTimeSeriesArrays = dataSet.getOutputTimeSeriesArrays(outputMap);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        if (log.isDebugEnabled()) {
            log.debug("number of Locations: " + inputLocations.length);
        }
        if (log.isDebugEnabled()) {
            log.debug("assessment Interval of: " + new TimeSpan(dataSet.getAssessmentInterval(), TimeUnit.HOUR));
        }
        if (log.isDebugEnabled()) {
            log.debug("accumulated Period of: " + dataSet.getAccumulationPeriod());
        }
        int maxTimes = 0;
        for (Location location : inputLocations) {
            // The observed arrays are checked against the input location count: unless there is
            // exactly one array, a different count gives null.
            TimeSeriesArray observedTimeSeriesArray =
                    PerformanceIndicatorUtils.getFloatArrayPerLocation(observedTimeSeriesArrays,
                            inputLocations.length, location);

            if (observedTimeSeriesArray == null || observedTimeSeriesArray.size() == 0) {
                if (log.isDebugEnabled()) log.debug("reference series not found for Location: " + location);
                return Double.NaN;
            }

            TimeSeriesArrays calculatedTimeSeries =
                    PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculatedTimeSeriesArrays, location);
            if (calculatedTimeSeries == null || calculatedTimeSeries.size() == 0) {
                if (log.isDebugEnabled()) log.debug("forecast series not found for LocationL " + location);
                return Double.NaN;
            }
            // The output lookup is checked against the input location count as well.
            TimeSeriesArray outTimeSeries =
                    PerformanceIndicatorUtils.getFloatArrayPerLocation(outputTimeSeriesArrays, inputLocations.length,
                            location);
            TimeSeriesArray validTimeSeries = assessPerformance(calculatedTimeSeries, observedTimeSeriesArray,
                    selectionPeriod);
            // Results are written into the output series in place; that is how they reach
            // outputMap.
            setValuetoOutputTimeSeries(validTimeSeries, outTimeSeries);
            // maxTimes is only used for the debug message below.
            if (validTimeSeries.size() > maxTimes) {
                maxTimes = validTimeSeries.size();
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("completed precipitation performance indicator:  " + dataSet.getIndicatorType() + " with output written to "
                    + dataSet.getOutputVariableId() + " for maximum number of Times =  " + maxTimes);
        }

        // Always NaN; the results live in the output arrays.
        return Double.NaN;
    }

    /**
     * ===================================================================
     *
     * @param calculatedTimeSeries calculatedTimeSeries
     * @param observedTimeSeries   observedTimeSeriesArray
     * @param selectionPeriod      selectionPeriod
     * @return the valid timeSeriesArray
     * @throws WorkflowPluginException when calculation of valid timeSeriesArray fails
     */
    private TimeSeriesArray assessPerformance(TimeSeriesArrays calculatedTimeSeries,
            TimeSeriesArray observedTimeSeries, Period selectionPeriod) throws WorkflowPluginException {

        // The function is looked up from the indicator type on every call, and null means the type
        // is not supported.
        IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());
        if (function == null) {
            throw new WorkflowPluginException(" Performance Indicator Function "
                    + dataSet.getIndicatorType() + " not supported ");
        }
        // Every function gets 0.01 by default. Only RootMeanSquareFactor reads the MINIMUMVALUE
        // criterion to replace it.
        float minimumReferenceValue = 0.01f;
        if (function instanceof RootMeanSquareFactor && dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null) {
            minimumReferenceValue = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(
                    CriteriaEnumStringType.MINIMUMVALUE.toString()));
        }

        TimeSeriesArray validTimeSeries = function.evaluatePrecipitationPerformanceFunction(calculatedTimeSeries,
                observedTimeSeries, dataSet.getAccumulationPeriod(), dataSet.getAssessmentInterval(), selectionPeriod,
                minimumReferenceValue);
        if (validTimeSeries == null) {
            throw new WorkflowPluginException(
                    " Precipitation Performamnce Indicator Failed due to invalid timeSeries");
        }
        return validTimeSeries;
    }

    /**
     * fills each value from source to target; for a regular target only at existing times
     *
     * @param source TimeSeriesArray tbc
     * @param target TimeSeriesArray tba
     */
    private void setValuetoOutputTimeSeries(TimeSeriesArray source, TimeSeriesArray target) {
        // An irregular target takes every source time. A regular target is written only at times
        // it already holds, so source values at other times are dropped.
        int n = source.size();
        for (int i = 0; i < n; i++) {
            long currentTime = source.getTime(i);
            if (!target.getTimeStep().isRegular()) {
                target.putValue(currentTime, source.getValue(i));
            } else {
                if (target.indexOfTime(currentTime) >= 0) {
                    target.putValue(currentTime, source.getValue(i));
                }
            }
        }
    }

    /**
     * Not implemented
     * <p/>
     * ===================================================================
     *
     * @param criteria          String
     * @param relevantObject    Object
     * @param indicatorSetIndex String
     */
    @Override
    public void setAdditionalCriterias(String criteria, Object relevantObject, String indicatorSetIndex) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * ===================================================================
     *
     * @return dataSet.getIndicatorType()
     */
    @Override
    public String getIndicatorType() {
        return dataSet.getIndicatorType();
    }

}
