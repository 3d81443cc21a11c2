package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the lookup class for critical condition lookup transformation type.
 */
public class CriticalConditionLookup extends Lookup {
  private static final Logger log = LogManager.getLogger();

  /**
   * @param criticalConditionLookUp The castor instance of CriticalConditionLookUp.
   *                                It contains the definition of critical conditions
   * @param defaultRuleCriteriasType The castor instance of defaultRuleCriterias type, which contains the definition of the default rule index/instance.
   * @return Rule criterias of critical condition and default rule index/instance, stored in class of {@link CriticalConditionLookup}
   * @throws IllegalArgumentException if no critical condition defined
   */
  public static CriticalConditionLookup createFromCastor(CriticalConditionLookUpComplexType criticalConditionLookUp, RuleCriteriasComplexType defaultRuleCriteriasType)
      throws IllegalArgumentException {
    LookupRuleCriterias defaultRuleCriterias = LookupUtils.getRuleCriteriasFromCastor(defaultRuleCriteriasType);

    if ((defaultRuleCriterias != null) && log.isDebugEnabled()) {
      log.debug("default condition : " + defaultRuleCriterias);
    }

    // The count is checked before allocating, so a lookup always holds at least one slot. A zero
    // count throws here rather than building an empty array.
    if (criticalConditionLookUp.getCriticalConditionCount() <= 0)
      throw new IllegalArgumentException("no Critical Conditions defined");

    // Slots stay aligned with the configured order: slot i always belongs to critical condition i,
    // even when it is left null.
    LookupRuleCriterias[] criticalConditionRuleCriterias = new LookupRuleCriterias[criticalConditionLookUp.getCriticalConditionCount()];
    for (int i = 0, size = criticalConditionLookUp.getCriticalConditionCount(); i < size; i++) {
      RuleCriteriasComplexType criteriasComplexType = criticalConditionLookUp.getCriticalCondition(i);
      if (criteriasComplexType.getRuleCriteriasComplexTypeItemCount() > 0) {
        criticalConditionRuleCriterias[i] = LookupUtils.getRuleCriteriasFromCastor(criteriasComplexType);
        if (log.isDebugEnabled()) {
          log.debug("condition  " + i + " : " + criticalConditionRuleCriterias[i]);
        }
      } else {
        // An empty criteria is logged but not fatal. Its slot stays null, and performLookup skips
        // null slots both when updating variables and when evaluating.
        log.error("empty rule criteria defined at RuleCriteria number " + i);
      }
    }
    return new CriticalConditionLookup(criticalConditionRuleCriterias, defaultRuleCriterias);
  }


  public CriticalConditionLookup(LookupRuleCriterias[] criticalConditionRuleCriterias, LookupRuleCriterias defaultRuleCriterias) {
    super(criticalConditionRuleCriterias, defaultRuleCriterias, "Critical Condition Lookup");
  }

  /**
   * Perform the actual lookup.
   * @param input   The input time series associated with the variables
   * @param output  The output time series associated with the variables
   * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException Thrown in case of errors
   */
  public void performLookup(Map input, Map output) throws WorkflowPluginException {
				// update the variable value
    if (getDefaultRuleCriterias() != null){
      getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(input);
    }
    for (int i=0, size= getCriticalConditionRuleCriterias().length; i< size; i++){
      if (getCriticalConditionRuleCriterias()[i] != null)
        getCriticalConditionRuleCriterias()[i].getCriteriaVariablesAfterCheck(input);
    }

    Iterator inputVariableIterator = input.entrySet().iterator();
    // next() is called without hasNext(), so the input map must hold at least one entry. Every
    // entry must also hold at least one series, because get(0) is read.
    Map.Entry inputVariableMapEntry = (Map.Entry)inputVariableIterator.next();
    int conditionSize = ((TimeSeriesArrays)inputVariableMapEntry.getValue()).get(0).size();    // first, next() set size, finally select inputVariableMapEntry which has largest size

    int size = 1;
    while(inputVariableIterator.hasNext()){
      Map.Entry nextMapEntry = (Map.Entry)inputVariableIterator.next();

      size = ((TimeSeriesArrays)nextMapEntry.getValue()).get(0).size();
      // The series with the most values sets the time steps. Sizes 3, 5, 4 give conditionSize 5,
      // taken from the second entry. The strict comparison keeps the earlier entry on a tie.
      if (conditionSize < size){
        conditionSize = size;
        inputVariableMapEntry = nextMapEntry;
      }
     }

    final TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays)inputVariableMapEntry.getValue()).get(0);
    // Only the first output entry receives values, so the output map must not be empty.
    String keyString = (String)output.keySet().iterator().next();
    TimeSeriesArrays outputSet =(TimeSeriesArrays) output.get(keyString);
    int ii = 0;
    long time;
    boolean found;
    while( ii< conditionSize){
      time = timeSeriesArray.getTime(ii);
      found = false;
      // The default rule is tried first. When it matches, its index is written and the critical
      // conditions are not evaluated for that time step.
      if (getDefaultRuleCriterias()!=null)
        found = getDefaultRuleCriterias().evaluateRule(input, time);
      if (!found) {
        // Conditions are tried in configured order and the first non-null match wins. Later
        // matches at the same time step are ignored.
        for (int i=0, size1= getCriticalConditionRuleCriterias().length; i< size1; i++){
            if (getCriticalConditionRuleCriterias()[i] != null && getCriticalConditionRuleCriterias()[i].evaluateRule(input, time)){
              LookupUtils.putValue(outputSet, time, getCriticalConditionRuleCriterias()[i].getRuleIndex());
              found =true;
              break;
            }
        }
       // A missing value is written whenever neither the default rule nor any condition matches,
       // so every time step gets an output value.
       if (!found) LookupUtils.putMissingValue(outputSet, time);
      }else {
        LookupUtils.putValue(outputSet, time, getDefaultRuleCriterias().getRuleIndex());
      }
      ++ii;
    }
  }
  /** @return the name of this class correspondent to this lookup type.*/
  public String toString(){
    return getClass().getName();
  }
}
