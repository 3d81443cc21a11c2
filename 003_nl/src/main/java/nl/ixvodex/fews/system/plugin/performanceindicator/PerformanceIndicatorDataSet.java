/*
 * Holds the ids of the time series that one performance indicator calculation reads and writes,
 * and looks them up in a caller-supplied map from id to TimeSeriesArrays. Every constructor first
 * chains to the six-argument base constructor, which sets all optional settings to null or zero.
 * Each overload then fills in one group of settings: sample or analysed ids, per-lead-time
 * outputs, per-threshold or per-peak ids, or an accumulation period with an assessment interval.
 * Lookups of observed, calculated and reference series throw if the id is absent from the map.
 * Output lookups return null for a null map or an unset id. Per-index lookups return null for an
 * index past the list end or an empty id. Additional criteria live in two maps that share the same
 * keys.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.LeadTimePeriodComplexType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/*
 * Container for time series arrays used in one performance indication calculation.
 *
 */
public class PerformanceIndicatorDataSet {
    // ID's of time series used.
    private String observedVariableId;
    private String calculatedVariableId;
    private String outputVariableId;
    /**
     * The sample, intermediate and analysed ids stay null unless a constructor that takes them is
     * used, and the output getters then return null for them.
     */
    private String sampleOutputVariableId = null;
    private String intermediateValuesVariableId = null;
    private String analysedCalculatedVariableId = null;
    private String analysedObservedVariableId = null;
    private String referenceVariableId;
    // Type of performance indicator.
    private String indicatorType;
    // Additional criteria values per key.
    private HashMap additionalCriteriasValue;
    // Additional criteria flags per key.
    private HashMap additionalCriteriasFlag;
    // Settings per lead time
    private TimeStep leadTimeStep;
    /**
     * Holds Integer lead times, since getLeadTime casts each element to Integer.
     */
    private ArrayList leadTimes;
    /**
     * Periods whose end value getLeadTime returns; this list is read only when leadTimes is null.
     */
    private ArrayList<LeadTimePeriodComplexType> leadTimePeriods;
    /**
     * Output ids by lead time index; an empty string at an index makes getLeadTimeSeriesArrays
     * return null for that index.
     */
    private ArrayList outputVariableIdperLeadTime;
    private ArrayList sampleOutputVariableIdPerLeadTime = null;
    // ID's of thresholds or peaks. Used to identify the timeseries when calculating P.I. for multiple thresholds.
    private ArrayList intIds;
    /**
     * Output ids by position in intIds; an empty string at a position makes
     * getTimeSeriesArraysperId return null.
     */
    private ArrayList outputVariableIdperId;
    private RelativePeriod accumulationPeriod;
    /**
     * Stays 0 unless the accumulation constructor is used.
     */
    private long assessmentInterval;
    /**
     * Kept as Object; getClassBreakValues returns it only when it is a float array.
     */
    private Object classbreak;

    /**
     * Base constructor that every other constructor chains to; it resets all lead time, id-list
     * and accumulation settings, so the overloads set their extra fields only after calling it.
     */
    public PerformanceIndicatorDataSet(
        String indicatorType,
        String calculatedVariableId,
        String observedVariableId,
        String outputVariableId,
        HashMap additionalCriteriasValue,
        HashMap additionalCriteriasFlag
    ) {
        this.observedVariableId = observedVariableId;
        this.calculatedVariableId = calculatedVariableId;
        this.outputVariableId = outputVariableId;
        // Only the constructor that takes a reference id sets this; every other constructor leaves
        // it null.
        this.referenceVariableId = null;
        this.indicatorType = indicatorType;

        // The maps are stored by reference, so setAdditionalCriteria writes into the caller's
        // maps.
        this.additionalCriteriasValue = additionalCriteriasValue;
        this.additionalCriteriasFlag = additionalCriteriasFlag;
        this.leadTimeStep = null;
        this.leadTimes = null;
        this.leadTimePeriods = null;
        this.outputVariableIdperLeadTime = null;
        this.intIds = null;
        this.outputVariableIdperId = null;
        this.accumulationPeriod = null;
        this.assessmentInterval = 0;
    }

    /**
     * Adds the sample and analysed ids; the intermediate id stays null.
     */
    public PerformanceIndicatorDataSet(
            String indicatorType,
            String calculatedVariableId,
            String observedVariableId,
            String outputVariableId,
            String sampleOutputVariableId,
            String analysedCalculatedVariableId,
            String analysedObservedVariableId,
            HashMap additionalCriteriasValue,
            HashMap additionalCriteriasFlag
    ) {
        // The base constructor must run first: it is the only place the common ids are assigned,
        // and it must not overwrite the fields set below.
        this(
                indicatorType,
                calculatedVariableId,
                observedVariableId,
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag);
        this.sampleOutputVariableId = sampleOutputVariableId;
        this.analysedCalculatedVariableId = analysedCalculatedVariableId;
        this.analysedObservedVariableId = analysedObservedVariableId;
    }

    /**
     * Full constructor for lead-time-based indicators; it also sets the class breaks and the
     * per-lead-time output and sample output id lists.
     */
    public PerformanceIndicatorDataSet(
        String indicatorType,
        String calculatedVariableId,
        String observedVariableId,
        String outputVariableId,
        String sampleOutputVariableId,
        String intermediateValuesVariableId,
        String analysedCalculatedVariableId,
        String analysedObservedVariableId,
        HashMap additionalCriteriasValue,
        HashMap additionalCriteriasFlag,
        Object classbreak,
        TimeStep leadTimeStep,
        ArrayList leadTimes,
        ArrayList<LeadTimePeriodComplexType> leadTimePeriods,
        ArrayList outputVariableIdperLeadTime,
        ArrayList sampleOutputVariableIdPerLeadTime
    ) {
        this(
                indicatorType,
                calculatedVariableId,
                observedVariableId,
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag
        );
        this.sampleOutputVariableId = sampleOutputVariableId;
        this.intermediateValuesVariableId = intermediateValuesVariableId;
        this.analysedCalculatedVariableId = analysedCalculatedVariableId;
        this.analysedObservedVariableId = analysedObservedVariableId;

        this.leadTimeStep = leadTimeStep;
        // Lead times and Lead time periods are mutual exclusive.
        this.leadTimes = leadTimes;
        // Both lists may be passed non-null; in that case getLeadTimes, nrLeadTimes and
        // getLeadTime all use leadTimes and ignore the periods.
        this.leadTimePeriods = leadTimePeriods;
        this.outputVariableIdperLeadTime = outputVariableIdperLeadTime;
        this.sampleOutputVariableIdPerLeadTime = sampleOutputVariableIdPerLeadTime;

        this.classbreak = classbreak;
    }

    /**
     * Constructor for indicators computed per threshold or peak; intIds and outputVariableIdperId
     * are matched by index.
     */
    public PerformanceIndicatorDataSet(
            String indicatorType,
            String calculatedVariableId,
            String observedVariableId,
            String outputVariableId,
            HashMap additionalCriteriasValue,
            HashMap additionalCriteriasFlag,
            ArrayList intIds,
            ArrayList outputVariableIdperId
    ) {
        this(
                indicatorType,
                calculatedVariableId,
                observedVariableId,
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag);

        this.intIds = intIds;
        this.outputVariableIdperId = outputVariableIdperId;
    }

    /**
     * Same as the threshold constructor but also stores a reference id; note that the reference id
     * comes before the output id in the parameter list.
     */
    public PerformanceIndicatorDataSet(
            String indicatorType,
            String calculatedVariableId,
            String observedVariableId,
            String referenceVariableId,
            String outputVariableId,
            HashMap additionalCriteriasValue,
            HashMap additionalCriteriasFlag,
            ArrayList intIds,
            ArrayList outputVariableIdperId
    ) {
        this(
                indicatorType,
                calculatedVariableId,
                observedVariableId,
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag);

        this.intIds = intIds;
        this.outputVariableIdperId = outputVariableIdperId;
        this.referenceVariableId = referenceVariableId;
    }

    /**
     * Constructor for accumulation-based indicators; the lead time and id lists stay null.
     */
    public PerformanceIndicatorDataSet(
            String indicatorType,
            String calculatedVariableId,
            String observedVariableId,
            String outputVariableId,
            HashMap additionalCriteriasValue,
            HashMap additionalCriteriasFlag,
            RelativePeriod accumulationPeriod,
            long assessmentInterval
    ) {
        this(
                indicatorType,
                calculatedVariableId,
                observedVariableId,
                outputVariableId,
                additionalCriteriasValue,
                additionalCriteriasFlag);

        this.accumulationPeriod = accumulationPeriod;
        this.assessmentInterval = assessmentInterval;
    }

    public String getObservedVariableId() {
        return observedVariableId;
    }

    public String getCalculatedVariableId() {
        return calculatedVariableId;
    }

    public String getOutputVariableId() {
        return outputVariableId;
    }

    public String getSampleOutputVariableId() {
        return sampleOutputVariableId;
    }

    public String getReferenceVariableId() {
        return referenceVariableId;
    }

    public String getIndicatorType() {
        return indicatorType;
    }

    /**
     * Returns null when the map is null, when the key is absent and when the key maps to null, so
     * callers cannot tell these three cases apart.
     */
    public Object getAdditionalCriteriasValue(String key) {
        if (this.additionalCriteriasValue == null) return null;
        if (this.additionalCriteriasValue.containsKey(key))
            return this.additionalCriteriasValue.get(key);
        else
            return null;
    }

    public Object getAdditionalCriteriasFlag(String key) {
        if (this.additionalCriteriasFlag == null) return null;
        if (this.additionalCriteriasFlag.containsKey(key))
            return additionalCriteriasFlag.get(key);
        else
            return null;
    }

    /**
     * Both maps must be non-null, because put on a null map throws NullPointerException. An
     * existing key is overwritten in both maps.
     */
    public void setAdditionalCriteria(String key, Object value, String flag) {
        additionalCriteriasValue.put(key, value);
        additionalCriteriasFlag.put(key, flag);
    }

    public TimeStep getLeadTimeStep() {
        return this.leadTimeStep;
    }

    /**
     * True when either lead time form is set, so callers must also check isLeadTimePeriodAvailable
     * to know which element type getLeadTimes returns.
     */
    public boolean isLeadTimesAvailable() {
        return this.leadTimes != null || this.leadTimePeriods != null;
    }

    public boolean isLeadTimePeriodAvailable() {
        return this.leadTimePeriods != null;
    }

    /**
     * Returns the raw list: its elements are Integer when leadTimes is set and
     * LeadTimePeriodComplexType otherwise; it returns null when neither list is set.
     */
    public ArrayList getLeadTimes() {
        if (this.leadTimes != null)
            return this.leadTimes;
        return this.leadTimePeriods;
    }

    /**
     * Counts whichever list getLeadTimes would return, and returns 0 when neither is set, so loops
     * over lead times run zero times.
     */
    public int nrLeadTimes() {
        if (this.leadTimes != null)
            return this.leadTimes.size();
        else if (this.leadTimePeriods != null)
            return this.leadTimePeriods.size();
        else
            return 0;
    }

    /**
     * Resolves an index to a lead time. Example: with leadTimes [6, 12, 24], index 1 gives 12 and
     * index 3 gives -1. With only periods set, it returns the end of the period at that index. The
     * result is -1 for no lists, an out-of-range index or a null period. The index must not be
     * negative: a negative value passes the size check and get then throws.
     */
    public int getLeadTime(int index) {
        if (this.leadTimes != null) {
            if (this.leadTimes.size() > index) {
                Integer leadTime = (Integer) leadTimes.get(index);
                return leadTime;
            } else
                return -1;
        }
        if (this.leadTimePeriods == null)
            return -1;
        if (this.leadTimePeriods.size() > index) {
            LeadTimePeriodComplexType ltp = (LeadTimePeriodComplexType) this.leadTimePeriods.get(index);
            if (ltp != null)
                return ltp.getEnd();
            return -1;
        }
        return -1;
    }

    /**
     * Returns null for anything that is not a float array, including null.
     */
    public float[] getClassBreakValues() {
        if(classbreak instanceof float[])
            return (float [])classbreak;
        return null;
    }

    /**
     * Finds the output series for lead time index i. Example: with ids ["A", ""], index 0 returns
     * series.get("A") and throws if the map has no key "A"; index 1 returns null; index 2 also
     * returns null. It also returns null when the map is null or no per-lead-time ids were given.
     */
    public TimeSeriesArrays getLeadTimeSeriesArrays(Map series, int i) throws Exception {
        if (null == series)
            return null;
        if (!this.isOutputperLeadTimeAvailable())
            return null;
        Object nr = this.getOutputVariableIdperLeadTime(i);
        if(nr != null) {
            // If name = string.Empty : leave out serie.
            if (((String)nr).equalsIgnoreCase(""))
                return null;
            // A non-empty id that is missing from the map is treated as a configuration error
            // rather than being skipped.
            if (!series.containsKey((String) nr))
                throw new Exception("Series does not contain Output Time Series Array ID " + (String) nr);

            return (TimeSeriesArrays)series.get((String) nr);
        } else
            return null;
    }

    /**
     * Works like getLeadTimeSeriesArrays but reads the sample output id list, with the same null,
     * empty-id and missing-key outcomes.
     */
    public TimeSeriesArrays getSampleOutputTimeSeriesPerLeadTime(Map series, int i) throws Exception {
        if (null == series)
            return null;
        if (!this.isSampleOutputPerLeadTimeAvailable())
            return null;
        Object nr = this.getSampleOutputVariableIdPerLeadTime(i);
        if(nr != null) {
            // If name = string.Empty : leave out series.
            if (((String)nr).equalsIgnoreCase(""))
                return null;
            if (!series.containsKey((String) nr))
                throw new Exception("Series does not contain sample output time series with Id " + (String) nr);

            return (TimeSeriesArrays)series.get((String) nr);
        } else
            return null;
    }

    /**
     * Only the full lead time constructor can set this list.
     */
    public boolean isOutputperLeadTimeAvailable() {
        return this.outputVariableIdperLeadTime != null;
    }

    public boolean isSampleOutputPerLeadTimeAvailable() {
        return this.sampleOutputVariableIdPerLeadTime != null;
    }

    /**
     * Range-checked access: an index past the end gives null instead of an exception, so callers
     * treat it like an unset id.
     */
    private Object getOutputVariableIdperLeadTime(int n) {
        if (this.outputVariableIdperLeadTime == null)
            return null;
        if (this.outputVariableIdperLeadTime.size() > n)
            return this.outputVariableIdperLeadTime.get(n);
        else
            return null;
    }

    private Object getSampleOutputVariableIdPerLeadTime(int n) {
        if (this.sampleOutputVariableIdPerLeadTime == null)
            return null;
        if (this.sampleOutputVariableIdPerLeadTime.size() > n)
            return this.sampleOutputVariableIdPerLeadTime.get(n);
        else
            return null;
    }

    public ArrayList getIntIds() {
        return this.intIds;
    }

    /**
     * Thresholds and peaks share the intIds list, so this and isPeaksAvailable always agree.
     */
    public boolean isThresholdIdsAvailable() {
        return this.intIds != null;
    }

    public boolean isPeaksAvailable() {
        return this.intIds != null;
    }

    /**
     * Same count as nrPeaks, since both read intIds; it returns 0 when the list is unset.
     */
    public int nrThresholds() {
        if (this.intIds != null)
            return this.intIds.size();
        else
            return 0;
    }

    public int nrPeaks() {
        if (this.intIds != null)
            return this.intIds.size();
        else
            return 0;
    }

    /**
     * The elements must be Integer, or the cast throws ClassCastException; it returns null for an
     * unset list or an index past the end.
     */
    public Integer getIntId(int index) {
        if (this.intIds == null)
            return null;
        if (this.intIds.size() > index)
            return (Integer)this.intIds.get(index);
        else
            return null;
    }

    /**
     * Finds the output series for position i in intIds, with the same outcomes as
     * getLeadTimeSeriesArrays: null for a null map, unset list, out-of-range index or empty id,
     * and an exception for a non-empty id missing from the map.
     */
    public TimeSeriesArrays getTimeSeriesArraysperId(Map series, int i) throws Exception {
        if (null == series)
            return null;
        if (!this.isOutputperIdAvailable())
            return null;
        Object nr = this.getOutputVariableIdperThresholdId(i);
        if(nr != null) {
            // If name = string.Empty : leave out serie.
            if (((String)nr).equalsIgnoreCase(""))
                return null;
            if (!series.containsKey((String) nr))
                throw new Exception("Series does not contain Output Time Series Array ID " + (String) nr);

            return (TimeSeriesArrays)series.get((String) nr);
        } else
            return null;

    }

    public boolean isOutputperIdAvailable() {
        return this.outputVariableIdperId != null;
    }

    private Object getOutputVariableIdperThresholdId(int n) {
        if (this.outputVariableIdperId == null)
            return null;
        if (this.outputVariableIdperId.size() > n)
            return this.outputVariableIdperId.get(n);
        else
            return null;
    }

    /**
     * Throws rather than returning null, because a calculation cannot go on without observed data.
     * The map must be non-null, or containsKey throws NullPointerException.
     */
    private String getObservedVariableIdAfterCheck(Map series) throws Exception {
        if (!series.containsKey(this.observedVariableId))
            throw new Exception("Series does not contain Observed Time Series Array ID " + this.observedVariableId);

        return this.observedVariableId;
    }

    /**
     * Unlike the output getters, this does not return null for a null map; the check in the helper
     * fails first.
     */
    public TimeSeriesArrays getObservedTimeSeriesArrays(Map series) throws Exception {
        return (TimeSeriesArrays)series.get(this.getObservedVariableIdAfterCheck(series));
    }

    /**
     * With the reference id left null by most constructors, this succeeds only if the map contains
     * a null key.
     */
    private String getReferenceVariableIdAfterCheck(Map series) throws Exception {
        if (!series.containsKey(this.referenceVariableId))
            throw new Exception("Series does not contain Reference Time Series Array ID " + this.referenceVariableId);

        return this.referenceVariableId;
    }

    public TimeSeriesArrays getReferenceTimeSeriesArrays(Map series) throws Exception {
        return (TimeSeriesArrays)series.get(this.getReferenceVariableIdAfterCheck(series));
    }

    /**
     * Same check as for the observed id; a missing calculated series stops the calculation with an
     * exception naming the id.
     */
    private String getCalculatedVariableIdAfterCheck(Map series) throws Exception {
        if (!series.containsKey(this.calculatedVariableId))
            throw new Exception("Series does not contain Calculated Time Series Array ID " + this.calculatedVariableId);

        return this.calculatedVariableId;
    }

    public TimeSeriesArrays getCalculatedTimeSeriesArrays(Map series) throws Exception {
        return (TimeSeriesArrays)series.get(this.getCalculatedVariableIdAfterCheck(series));
    }

    /**
     * A null map throws. A null id passes through unchanged, so callers can return null for an
     * optional series. A non-null id that is missing from the map throws.
     */
    private static String getOutputVariableIdAfterCheck(Map series, String variableId) throws Exception {
        if (series == null)
            throw new Exception("Series is null");
        if ((variableId != null) && !series.containsKey(variableId))
            throw new Exception("Series does not contain Output Time Series Array ID " + variableId);

        return variableId;
    }
    /**
     * The early null return means the helper's null-map exception is never reached from here; a
     * null output id also gives null.
     */
    public TimeSeriesArrays getOutputTimeSeriesArrays(Map series) throws Exception {
        if (null == series) return null;

        String id = getOutputVariableIdAfterCheck(series, this.outputVariableId);
        if (null != id)
            return (TimeSeriesArrays)series.get(id);
        else
            return null;
    }

    /**
     * Returns null when no sample output id was configured; it throws only when a configured id is
     * missing from the map.
     */
    public TimeSeriesArrays getSampleOutputTimeSeriesArrays(Map series) throws Exception {
        if (null == series) return null;

        String id = getOutputVariableIdAfterCheck(series, this.sampleOutputVariableId);
        if (null != id)
            return (TimeSeriesArrays)series.get(id);
        else
            return null;
    }

    /**
     * Only the full lead time constructor sets the intermediate id, so with any other constructor
     * this returns null.
     */
    public TimeSeriesArrays getIntermediateOutputTimeSeriesArrays(Map series) throws Exception {
        if (null == series) return null;

        String id = getOutputVariableIdAfterCheck(series, this.intermediateValuesVariableId);
        if (null != id)
            return (TimeSeriesArrays)series.get(id);
        else
            return null;
    }

    /**
     * Package-private, so only classes in this package can read the analysed series.
     */
    TimeSeriesArrays getAnalysedCalculatedTimeSeriesArrays(Map series) throws Exception {
        if (null == series) return null;

        String id = getOutputVariableIdAfterCheck(series, this.analysedCalculatedVariableId);
        if (null != id)
            return (TimeSeriesArrays)series.get(id);
        else
            return null;
    }

    /**
     * Follows the same rules as the analysed calculated getter, using the analysed observed id.
     */
    TimeSeriesArrays getAnalysedObservedTimeSeriesArrays(Map series) throws Exception {
        if (null == series) return null;

        String id = getOutputVariableIdAfterCheck(series, this.analysedObservedVariableId);
        if (null != id)
            return (TimeSeriesArrays)series.get(id);
        else
            return null;
    }

    /**
     * Null unless the accumulation constructor was used.
     */
    public RelativePeriod getAccumulationPeriod() {
        return accumulationPeriod;
    }

    public long getAssessmentInterval() {
        return assessmentInterval;
    }

}
