/*
 * Computes lead-time accuracy scores for forecast series against observations and writes them into
 * output time series. createFromCastor turns the XML-bound configuration into a
 * PerformanceIndicatorDataSet holding the indicator type, variable ids, additional criteria, class
 * breaks, lead time step and lead times. That data set is the only state an instance keeps, and
 * every later call reads from it. The location-based assessPerformance resolves the calculated,
 * observed and output series through the data set, then for each output location hands the
 * calculated and observed series to an IndicatorFunction picked by indicator type. The resulting
 * series, keyed by lead-time offset, is copied into the main output series and, when configured,
 * into one output series per lead time.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType;
import nl.ixvodex.fews.castor.LeadTimeComplexType;
import nl.ixvodex.fews.castor.LeadTimesComplexType;
import nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class LeadTimeAccuracyIndicator implements PerformanceIndicator
{
    private static final Logger log = Logger.getLogger(LeadTimeAccuracyIndicator.class);

    /**
     * Holds all configuration used by the calculations; it is set once at construction and is null
     * only when the protected no-argument constructor is used.
     */
    private PerformanceIndicatorDataSet dataSet;

    protected LeadTimeAccuracyIndicator() {
        dataSet = null;
    }

    /**
     * Rejects null so that instances built through this constructor or createFromCastor always
     * have a data set.
     */
    public LeadTimeAccuracyIndicator(PerformanceIndicatorDataSet dataSet) {
        if (dataSet == null)
            throw new IllegalArgumentException("No valid DataSet");
        this.dataSet = dataSet;
    }

    public static LeadTimeAccuracyIndicator createFromCastor(LeadTimeAccuracyComplexType config) {

        if (config == null)
            throw new IllegalArgumentException("No valid Configuration");

        String criteria;
        String value;
        String flag;

        HashMap additionalCriteriasValue = new HashMap();
        HashMap additionalCriteriasFlag = new HashMap();

        CriteriaComplexType criteriaComplexType;

        // Each additional criterion is stored in two maps under the criterion's string form, one
        // for its value and one for the flag used when it is violated; a repeated criterion
        // overwrites the earlier entry in both maps.
        for (Enumeration enumeration = config.enumerateAdditionalCriteria(); enumeration.hasMoreElements(); ) {
            criteriaComplexType = (CriteriaComplexType) enumeration.nextElement();
            criteria = criteriaComplexType.getCriteria().toString();
            value = criteriaComplexType.getValue();
            flag = criteriaComplexType.getViolationOfCriteriaFaggedAs().toString();
            additionalCriteriasValue.put(criteria, value);
            additionalCriteriasFlag.put(criteria, flag);
        }

        Object classbreak = null;
        ThresholdClassBreaksComplexType classBreaksComplexType;
        // Explicit class values take precedence over threshold ids; when neither is given, or
        // there is no ClassBreaks element, classbreak stays null in the data set.
        if (config.getClassBreaks() != null) {
            classBreaksComplexType = config.getClassBreaks();
            if (classBreaksComplexType.getClassValueCount() > 0) {
                classbreak = classBreaksComplexType.getClassValue();
            } else if (classBreaksComplexType.getThresholdIdCount() > 0) {
                // to do ; get classbreaks from threshold id manager
                throw new RuntimeException(" Using Threshold ID not implemented ");
            }
        }

        ArrayList variablelist = null;
        ArrayList leadTimeList = null;
        TimeStep t_TimeStep = null;

        // Without a LeadTimes element, both lists and the step stay null in the data set.
        if (config.getLeadTimes() != null) {
            variablelist = new ArrayList();
            leadTimeList = new ArrayList();
            LeadTimesComplexType LeadTimesComplexType = config.getLeadTimes();
            // For the nonequidistant unit the irregular time step instance is put into the
            // lead-time list and t_TimeStep stays null; any other unit must resolve through
            // TimeUnit.get or construction fails.
            if (LeadTimesComplexType.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
                // Leadtime times given explicit
                leadTimeList.add(IrregularTimeStep.INSTANCE);
            } else {
                String unitText = LeadTimesComplexType.getUnit().toString();
                TimeUnit timeUnit = TimeUnit.get(unitText);
                if (timeUnit == null)
                    throw new IllegalArgumentException("None existing time unit specified;" + unitText);

                // The divider is applied before the multiplier using integer division, so a unit
                // of 3,600,000 ms with divider 4 and multiplier 2 gives 900,000 and then 1,800,000
                // ms, and a divider that does not divide evenly drops the remainder.
                long stepMillis = timeUnit.getMillis();
                if (LeadTimesComplexType.hasDivider())
                    stepMillis /= LeadTimesComplexType.getDivider();
                if (LeadTimesComplexType.hasMultiplier())
                    stepMillis *= LeadTimesComplexType.getMultiplier();
                t_TimeStep = SimpleEquidistantTimeStep.getInstance(stepMillis);
            }
            LeadTimeComplexType leadTimeComplexType;
            String variableId;
            // Each lead-time element adds exactly one entry to variablelist and one to
            // leadTimeList, in document order.
            for (Enumeration enumeration = LeadTimesComplexType.enumerateLeadTime(); enumeration.hasMoreElements(); ) {
                leadTimeComplexType = (LeadTimeComplexType) enumeration.nextElement();
                variableId = leadTimeComplexType.getOutputVariableId();
                if (variableId != null) {
                    variablelist.add(variableId);
                } else {
                    // An empty string marks a missing output variable id, so positions in
                    // variablelist stay matched to the lead-time elements.
                    variablelist.add("");
                }
                // The stored time is later multiplied by the step's milliseconds to give the
                // lead-time offset looked up in the result series.
                leadTimeList.add(leadTimeComplexType.getTime());
            }
        }

        String outputVariableId = null;
        if (config.getOutputVariableId() != null) {
            outputVariableId = config.getOutputVariableId();
        }

        PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(
                config.getIndicatorType().toString(),
                config.getCalculatedVariableId(),
                config.getObservedVariableId(),
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag,
                classbreak,
                t_TimeStep,
                leadTimeList,
                variablelist
        );

        return new LeadTimeAccuracyIndicator(dataSet);
    }

    @Override
    public double assessPerformance(
            Map seriesIn,
            long time0)
            throws WorkflowPluginException {

        throw new UnsupportedOperationException("Not implemented");

    }

    /**
     * Returns Double.NaN in every path; results are delivered only by writing into the output
     * series found in seriesOut.
     */
    @Override
    public double assessPerformance(
            Map seriesIn,
            ArrayList parametersIn,
            ArrayList locationsIn,
            Map seriesOut,
            ArrayList parametersOut,
            ArrayList locationsOut,
            long time0,
            boolean isEnsemble)
            throws WorkflowPluginException {

        Location[] locationOut = PerformanceIndicatorUtils.getLocations(locationsOut);
        Location[] locationIn = PerformanceIndicatorUtils.getLocations(locationsIn);
        // A single input location is allowed with any number of output locations; with more than
        // one input location, the counts must match.
        if (locationIn.length > 1 && locationIn.length != locationOut.length) {
            throw new WorkflowPluginException("Lead Time Accuracy Function : number of Locations for output as well as for input must be the same");
        }

        TimeSeriesArrays[] leadTimeSeriesArrays = null;
        TimeSeriesArrays calcTimeSeriesArrays;
        TimeSeriesArrays obsTimeSeriesArrays;
        TimeSeriesArrays outTimeSeriesArrays;

        // Lookup failures are rethrown as WorkflowPluginException with the original exception kept
        // as the cause.
        try {
            calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
            obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
            outTimeSeriesArrays = dataSet.getOutputTimeSeriesArrays(seriesOut);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // get output time series per Lead Time Duration , if defined this to is supported
        if (dataSet.getLeadTimeStep() != null
                && dataSet.isLeadTimesAvailable()
                && dataSet.isOutputperLeadTimeAvailable()
                ) {

            try {

                // Fetches one series set per lead time by index from seriesOut. The array stays
                // null when the step, lead times or per-lead-time outputs are not configured, and
                // the per-location check below relies on that.
                leadTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrLeadTimes()];
                int iNumVariables = dataSet.nrLeadTimes();
                for (int iVar = 0; iVar < iNumVariables; iVar++) {    // variable loop
                    leadTimeSeriesArrays[iVar] = dataSet.getLeadTimeSeriesArrays(seriesOut, iVar);
                }


            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }

        if (log.isDebugEnabled())
            log.debug("Nr of Locations -  " + locationOut.length);

        for (int i = 0, iLength = locationOut.length; i < iLength; i++) {
            Location location = locationOut[i];

            // A missing or empty observed or calculated series ends the whole call with NaN, so
            // later locations are not processed either.
            TimeSeriesArray obsTimeSeriesFloatArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(obsTimeSeriesArrays, locationIn.length, location);
            if (obsTimeSeriesFloatArray == null || obsTimeSeriesFloatArray.size() == 0) {
                log.warn("No Reference Series Found for Location " + location);
                return Double.NaN;
            }

            // get time series for the location
            TimeSeriesArrays calculatedTimeSeriesArrays = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calcTimeSeriesArrays, location);
            if (calculatedTimeSeriesArrays == null || calculatedTimeSeriesArrays.size() == 0) {
                log.warn("No Estimated Series Found for Location " + location);
                return Double.NaN;
            }

            // output time series
            TimeSeriesArray outTimeSeriesFloatArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(outTimeSeriesArrays, locationOut.length, location);

            // get calculation results
            TimeSeriesArray outArray = assessPerformance(calculatedTimeSeriesArrays, obsTimeSeriesFloatArray, isEnsemble);

            // set output for output per Lead Time
            if (dataSet.getLeadTimeStep() != null
                    && dataSet.isLeadTimesAvailable()
                    && dataSet.isOutputperLeadTimeAvailable()
                    && (leadTimeSeriesArrays != null)) {
                // Picks this location's series out of each lead time's set; an entry stays null
                // when that set has no series for the location.
                TimeSeriesArray[] timeSeriesFloatArrays = new TimeSeriesArray[dataSet.nrLeadTimes()];
                int iNumVariables = dataSet.nrLeadTimes();
                for (int iVar = 0; iVar < iNumVariables; iVar++) {    // variable loop

                    timeSeriesFloatArrays[iVar] = PerformanceIndicatorUtils.getFloatArrayPerLocation(
                            leadTimeSeriesArrays[iVar], locationOut.length, location);
                }
                // Each lead time's score is written at time0 itself, not at time0 plus the offset.
                setValuetoOutputTimeSeriesperLeadTime(outArray, timeSeriesFloatArrays, time0);
            }

            // main output series, one value per lead time
            if (outTimeSeriesFloatArray != null)
                setValuetoOutputTimeSeries(outArray, outTimeSeriesFloatArray, time0);

        }
        return Double.NaN;
    }

    @Override
    public double assessPerformance(
            Map seriesIn,
            ArrayList parametersIn,
            ArrayList locationsIn,
            Map seriesOut,
            ArrayList parametersOut,
            ArrayList locationsOut,
            Period perod)
            throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
    }


    /**
     * Selects the scoring function from the indicator type and evaluates it over all calculated
     * series against the observed series. The result is a series whose times are lead-time
     * offsets.
     */
    private TimeSeriesArray assessPerformance(
            TimeSeriesArrays calcTimeSeriesArrays,
            TimeSeriesArray obsArray,
            boolean isEnsemble)
            throws WorkflowPluginException {

        IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());
        if (function == null) {
            throw new WorkflowPluginException(" Lead Time Accuracy Indicator Function " + dataSet.getIndicatorType() + " not supported ");
        }

        // This default minimum value is passed to every function; only RootMeanSquareFactor
        // replaces it, and only when a MINIMUMVALUE criterion is configured, parsing its string
        // value with TextUtils.parseFloat.
        float additionalValue = 0.01f;
        Object classBreaks = null;

        if (function instanceof RootMeanSquareFactor) {
            if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null) {
                additionalValue = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));
            }
        } else if (function instanceof BrierScore || function instanceof RankedProbabilityScore) {
            // Brier score and ranked probability score receive the configured class breaks; all
            // other functions receive null.
            classBreaks = dataSet.getClassBreakValues();
        }

        TimeSeriesArray outArray = function.evaluateLeadTimeAccuracyFunction(
                calcTimeSeriesArrays,
                obsArray,
                dataSet.getLeadTimeStep(),
                dataSet.getLeadTimes(),
                additionalValue,
                classBreaks,
                isEnsemble);

        // A null result becomes an exception, so callers never copy values from a missing series.
        if (outArray == null)
            throw new WorkflowPluginException(" Lead Time Performance Failed due to invalid timeSeries");

        return outArray;
    }


    /**
     * Copies the score for each configured lead time into that lead time's own output series at
     * time0. Lead times absent from outArray, and lead times with no output series for this
     * location, are skipped.
     */
    private void setValuetoOutputTimeSeriesperLeadTime(
            TimeSeriesArray outArray,
            TimeSeriesArray[] timeSeriesFloatArrays,
            long time0) {

        //We expect to have a single location and consequently also one time series set.
        int iVar;
        int iNumVariables;
        int iValue;
        long time;
        TimeStep t_TimeStep = dataSet.getLeadTimeStep();

        iNumVariables = dataSet.nrLeadTimes();
        for (iVar = 0; iVar < iNumVariables; iVar++) {    // variable loop
            // For example, a step of 3,600,000 ms and a lead time of 6 give an offset of
            // 21,600,000, which is then looked up in outArray.
            time = t_TimeStep.getStepMillis() * dataSet.getLeadTime(iVar);
            iValue = outArray.indexOfTime(time);
            if (iValue >= 0) {
                if (timeSeriesFloatArrays[iVar] != null)
                    timeSeriesFloatArrays[iVar].putValue(time0, outArray.getValue(iValue));
            }
        }
    }


    /**
     * Writes each configured lead time's score into the single main output series at time0 plus
     * the lead-time offset, for example time0 plus 21,600,000 ms for lead time 6 with an hourly
     * step. Offsets not present in outArray are skipped.
     */
    private void setValuetoOutputTimeSeries(
            TimeSeriesArray outArray,
            TimeSeriesArray outTimeSeriesFloatArray,
            long time0) {

        //We expect to have a single location and consequently also one time series set.
        int iVar;
        int iTime;
        int iNumVariables;
        long time;
        TimeStep t_TimeStep = dataSet.getLeadTimeStep();

        iNumVariables = dataSet.nrLeadTimes();
        for (iVar = 0; iVar < iNumVariables; iVar++) {    // variable loop
            time = t_TimeStep.getStepMillis() * dataSet.getLeadTime(iVar);

            iTime = outArray.indexOfTime(time);
            if (iTime >= 0)
                outTimeSeriesFloatArray.putValue(time0 + time, outArray.getValue(iTime));
        }
    }

    @Override
    public void setAdditionalCriterias(String criteria, Object value, String flag) {

        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String getIndicatorType() {
        // Delegates to the data set, so it reports the type given in the configuration.
        return dataSet.getIndicatorType();
    }

    @Override
    public String toString() {
        return "Lead Time Accuracy Function";
    }
}
