/*
 * Holds the configuration of one performance indicator. It stores the ids of the calculated,
 * observed, optional reference and output series, plus the criteria maps. It also holds one of
 * several optional groups: lead times with class breaks, integer ids used as thresholds or peaks,
 * or an accumulation period with an interval. Each specialised constructor first runs the
 * six-argument one, which clears every optional group, then fills only its own group. The methods
 * that take a Map look the stored ids up in a map from variable id to TimeSeriesArrays, and they
 * throw when a required id is absent.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PerformanceIndicatorDataSet {

   private String observedVariableId;
   private String calculatedVariableId;
   private String outputVariableId;
   private String referenceVariableId;
   private String indicatorType;

   /**
    * Criteria values and their flags, keyed by the same criteria name; either map may be null when
    * passed in.
    */
   private HashMap additionalCriteriasValue;
   private HashMap additionalCriteriasFlag;

   private TimeStep leadTimeStep;
   /**
    * Lead times as Integer elements; outputVariableIdperLeadTime is read with the same index, so
    * position i of both lists belongs together.
    */
   private ArrayList leadTimes;
   private ArrayList outputVariableIdperLeadTime;

   /**
    * Integer ids read either as threshold ids or as peak ids; both readings use this one list, and
    * outputVariableIdperId is indexed in step with it.
    */
   private ArrayList intIds;
   private ArrayList outputVariableIdperId;

   private RelativePeriod accumulationPeriod;
   private long assessmentInterval;

   /**
    * Set only by the lead time constructor; any value that is not a float[] reads as absent in
    * getClassBreakValues.
    */
   private Object classbreak;

   /**
    * The specialised constructors rely on this one to leave referenceVariableId, every list group
    * and the accumulation period null and assessmentInterval 0. The isXxxAvailable checks and the
    * nr counts depend on those defaults.
    */
   public PerformanceIndicatorDataSet(String indicatorType, String calculatedVariableId, String observedVariableId, String outputVariableId, HashMap additionalCriteriasValue, HashMap additionalCriteriasFlag) {
      this.observedVariableId = observedVariableId;
      this.calculatedVariableId = calculatedVariableId;
      this.outputVariableId = outputVariableId;
      this.referenceVariableId = null;
      this.indicatorType = indicatorType;

      this.additionalCriteriasValue = additionalCriteriasValue;
      this.additionalCriteriasFlag = additionalCriteriasFlag;

      leadTimeStep = null;
      leadTimes = null;
      outputVariableIdperLeadTime = null;

      intIds = null;
      outputVariableIdperId = null;

      accumulationPeriod = null;
      assessmentInterval = 0;

   }

   public PerformanceIndicatorDataSet(String indicatorType, String calculatedVariableId, String observedVariableId, String outputVariableId,
                                      HashMap additionalCriteriasValue, HashMap additionalCriteriasFlag, Object classbreak,
                                      TimeStep leadTimeStep, ArrayList leadTimes, ArrayList outputVariableIdperLeadTime) {
      this(indicatorType, calculatedVariableId, observedVariableId, outputVariableId, additionalCriteriasValue, additionalCriteriasFlag);
      this.leadTimeStep = leadTimeStep;
      this.leadTimes = leadTimes;
      this.outputVariableIdperLeadTime = outputVariableIdperLeadTime;
      this.classbreak = classbreak;
   }

   public PerformanceIndicatorDataSet(String indicatorType, String calculatedVariableId, String observedVariableId, String outputVariableId,
                                      HashMap additionalCriteriasValue, HashMap additionalCriteriasFlag,
                                      ArrayList intIds, ArrayList outputVariableIdperThresholdId) {
      this(indicatorType, calculatedVariableId, observedVariableId, outputVariableId, additionalCriteriasValue, additionalCriteriasFlag);
      this.intIds = intIds;
      this.outputVariableIdperId = outputVariableIdperThresholdId;
   }

   /**
    * Takes referenceVariableId before outputVariableId, unlike the other constructors; it is the
    * only constructor that sets a reference id.
    */
   public PerformanceIndicatorDataSet(String indicatorType, String calculatedVariableId, String observedVariableId, String referenceVariableId, String outputVariableId,
                                      HashMap additionalCriteriasValue, HashMap additionalCriteriasFlag, ArrayList intIds, ArrayList outputVariableIdperPeak) {
      this(indicatorType, calculatedVariableId, observedVariableId, outputVariableId, additionalCriteriasValue, additionalCriteriasFlag);
      this.intIds = intIds;
      this.outputVariableIdperId = outputVariableIdperPeak;
      this.referenceVariableId = referenceVariableId;
   }

   public PerformanceIndicatorDataSet(String indicatorType, String calculatedVariableId, String observedVariableId, String outputVariableId,
                                      HashMap additionalCriteriasValue, HashMap additionalCriteriasFlag, RelativePeriod accumulationPeriod,
                                      long assessmentInterval) {
      this(indicatorType, calculatedVariableId, observedVariableId, outputVariableId, additionalCriteriasValue, additionalCriteriasFlag);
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

   public String getReferenceVariableId() {
      return referenceVariableId;
   }

   public String getIndicatorType() {
      return indicatorType;
   }

   /**
    * Returns null both when the map is null and when the criteria name is absent, so callers
    * cannot tell these cases apart from a stored null.
    */
   public Object getAdditionalCriteriasValue(String criteria) {
      if(additionalCriteriasValue == null) return null;
      if(additionalCriteriasValue.containsKey(criteria)) {
         return additionalCriteriasValue.get(criteria);
      } else {
         return null;
      }
   }

   public Object getAdditionalCriteriasFlag(String criteria) {
      if(additionalCriteriasFlag == null) return null;
      if(additionalCriteriasFlag.containsKey(criteria)) {
         return additionalCriteriasFlag.get(criteria);
      } else {
         return null;
      }
   }

   /**
    * Writes the same key into both maps so value and flag stay paired; both maps must be non-null
    * or this throws NullPointerException.
    */
   public void setAdditionalCriteria(String criteria, Object value, String flag) {
      additionalCriteriasValue.put(criteria, value);
      additionalCriteriasFlag.put(criteria, flag);
   }

   public TimeStep getLeadTimeStep() {
      return leadTimeStep;
   }

   public boolean isLeadTimesAvailable() {
      return (leadTimes != null);
   }

   public ArrayList getLeadTimes() {
      return leadTimes;
   }

   /**
    * Gives the same count as getLeadTimes().size(), but 0 when no lead times were configured.
    */
   public int nrLeadTimes() {
      if(leadTimes != null) {
         return leadTimes.size();
      } else {
         return 0;
      }
   }

   /**
    * Returns -1 when no list exists or the index is at or past its end, for example index 3 on a
    * list of size 3. Elements must be Integer or the cast throws.
    */
   public int getLeadTime(int index) {
      if(leadTimes == null) return -1;
      if(leadTimes.size() > index) {
         return (Integer) leadTimes.get(index);
      } else {
         return -1;
      }
   }

   public float[] getClassBreakValues() {
      if(classbreak instanceof float[]) return (float[])classbreak;
      else return null;
   }

   /**
    * Resolves the output series for a lead time position. Returns null when the map or the
    * per-lead list is missing, when the index is past the list end, or when the stored id is null
    * or empty. An id that is not in the map throws instead.
    */
   public TimeSeriesArrays getLeadTimeSeriesArrays(Map series, int index) throws Exception {
      if(series == null) return null;
      if(!isOutputperLeadTimeAvailable()) return null;
      String variableId = (String) getOutputVariableIdperLeadTime(index);
      if(variableId != null) {
         if(variableId.equalsIgnoreCase("")) return null;
         if (!series.containsKey(variableId)) throw new Exception("Series does not contain Output Time Series Array ID " + variableId);
         return (TimeSeriesArrays) series.get(variableId);
      } else {
         return null;
      }
   }

   public boolean isOutputperLeadTimeAvailable() {
      return (outputVariableIdperLeadTime != null);
   }

   private Object getOutputVariableIdperLeadTime(int index) {
      if(outputVariableIdperLeadTime == null) return null;
      if(outputVariableIdperLeadTime.size() > index) {
         return outputVariableIdperLeadTime.get(index);
      } else {
         return null;
      }
   }

   public ArrayList getIntIds() {
      return intIds;
   }

   public boolean isThresholdIdsAvailable() {
      return (intIds != null);
   }

   /**
    * Gives the same answer as isThresholdIdsAvailable, since both test intIds.
    */
   public boolean isPeaksAvailable() {
      return (intIds != null);
   }

   public int nrThresholds() {
      if(intIds != null) {
         return intIds.size();
      } else {
         return 0;
      }
   }

   /**
    * Same count as nrThresholds; both count intIds.
    */
   public int nrPeaks() {
      if(intIds != null) {
         return intIds.size();
      } else {
         return 0;
      }
   }

   /**
    * Returns null, not -1, for a missing list or an index past the end.
    */
   public Integer getIntId(int index) {
      if(intIds == null) return null;
      if(intIds.size() > index) {
         return (Integer) intIds.get(index);
      } else {
         return null;
      }
   }
   /**
    * Works like getLeadTimeSeriesArrays but reads outputVariableIdperId, which is paired by index
    * with intIds.
    */
   public TimeSeriesArrays getTimeSeriesArraysperId(Map series, int index) throws Exception {
      if(series == null) return null;
      if(!isOutputperIdAvailable()) return null;
      String variableId = (String) getOutputVariableIdperThresholdId(index);
      if(variableId != null) {
         if(variableId.equalsIgnoreCase("")) return null;
         if (!series.containsKey(variableId)) throw new Exception("Series does not contain Output Time Series Array ID " + variableId);
         return (TimeSeriesArrays) series.get(variableId);
      } else {
         return null;
      }
   }

   public boolean isOutputperIdAvailable() {
      return (outputVariableIdperId != null);
   }

   private Object getOutputVariableIdperThresholdId(int index) {
      if(outputVariableIdperId == null) return null;
      if(outputVariableIdperId.size() > index) {
         return outputVariableIdperId.get(index);
      } else {
         return null;
      }
   }

   /**
    * Unlike the output check, a missing key always throws here; series must be non-null.
    */
   private String getObservedVariableIdAfterCheck(Map series) throws Exception {
      if(!series.containsKey(observedVariableId)) {
         throw new Exception("Series does not contain Observed Time Series Array ID " + observedVariableId);
      }
      return observedVariableId;
   }

   public TimeSeriesArrays getObservedTimeSeriesArrays(Map series) throws Exception {
      return (TimeSeriesArrays) series.get(getObservedVariableIdAfterCheck(series));
   }
   /**
    * referenceVariableId is null unless the reference constructor was used, and in that case null
    * is the key checked.
    */
   private String getReferenceVariableIdAfterCheck(Map series) throws Exception {
      if(!series.containsKey(referenceVariableId)) {
         throw new Exception("Series does not contain Reference Time Series Array ID " + referenceVariableId);
      }
      return referenceVariableId;
   }
   public TimeSeriesArrays getReferenceTimeSeriesArrays(Map series) throws Exception {
      return (TimeSeriesArrays) series.get(getReferenceVariableIdAfterCheck(series));
   }

   private String getCalculatedVariableIdAfterCheck(Map series) throws Exception {
      if(!series.containsKey(calculatedVariableId)) {
         throw new Exception("Series does not contain Calculated Time Series Array ID " + calculatedVariableId);
      }
      return calculatedVariableId;
   }

   public TimeSeriesArrays getCalculatedTimeSeriesArrays(Map series) throws Exception {
      return (TimeSeriesArrays) series.get(getCalculatedVariableIdAfterCheck(series));
   }

   /**
    * A null outputVariableId passes the check and is returned, so an indicator without an output
    * series is not an error here.
    */
   private String getOutputVariableIdAfterCheck(Map series) throws Exception {
      if (series == null) throw new Exception("Series is null");
      if(outputVariableId != null && !series.containsKey(outputVariableId)) {
        throw new Exception("Series does not contain Output Time Series Array ID " + outputVariableId);
     }
     return outputVariableId;
  }

   /**
    * A null map returns null before the helper's own null check can throw; a null output id also
    * gives null.
    */
   public TimeSeriesArrays getOutputTimeSeriesArrays(Map series) throws Exception {
      if(series == null) return null;
      String variableId = getOutputVariableIdAfterCheck(series);
      if(variableId != null) {
         return (TimeSeriesArrays) series.get(variableId);
      } else {
         return null;
      }
   }

   public RelativePeriod getAccumulationPeriod() {
      return accumulationPeriod;
   }

   /**
    * Stays 0 unless set by the accumulation constructor.
    */
   public long getAssessmentInterval() {
      return assessmentInterval;
   }
}
