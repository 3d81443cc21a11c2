/*
 * Evaluates configured critical conditions against one set of input values per call and writes the
 * rule index of the first condition that holds into the output variable. It falls back to the
 * default rule when no condition holds. setFunctionComplexType builds the CriticalConditionLookup
 * from configuration, initializeExpressionVariableIds gathers the variable ids each rule refers
 * to, and getExpressionVariableIds freezes them into inputIds, whose order must match
 * inputVariable. calculate reads both the lookup and inputIds, so it needs those steps done first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;
import java.util.Iterator;

import nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CriticalConditionalLookup is a function which sets the rule index of the first matching critical condition,
 * or of the default rule if no critical condition matches. If all inputs are missing, the result is NaN.
 *
 * This function implements the following methods from <code>Calculation</code>:
 * <li>{@link nl.ixvodex.fews.openapi.transformationmodule.Calculation#calculate()}</li>
 *
 * The <code>calculate()</code> method contains the calculation of the result.
 */
public class CriticalConditionalLookupFunction implements Calculation, FunctionComplexTypeConsumer<CriticalConditionalLookupTransformationComplexType>, ExpressionBasedInputVariableLoadingFunction {
  private static final Logger log = LogManager.getLogger();

  /**
   * The array <code>inputVariable</code> contains the workflow variables associated with the function input variables.
   */
  @Input
  Variable[] inputVariable = null;

  /**
   * Must equal the name of the inputVariable field above; it is returned by
   * getExpressionVariablesFieldName.
   */
  private final static String EXPRESSION_INPUT_VARIABLES_FIELD_NAME = "inputVariable";

  /**
   * The result <code>outputVariable</code> contains the workflow variable associated with the function output variable.
   */
  @Output
  Variable outputVariable = null;

  /**
   * Ids collected from the default rule and from every critical condition; copied into inputIds by
   * getExpressionVariableIds.
   */
  private UniqueList<String> variableIdList = Clasz.strings.newUniqueList();

  /**
   * Set by getExpressionVariableIds; the id at position j names the variable whose value is read
   * from inputVariable[j].
   */
  private String[] inputIds = null;
  private CriticalConditionLookup criticalConditionLookup = null;

  /**
   * Rule index of the first condition matched in the current calculate call, kept so the warning
   * for a second match can report it.
   */
  private float foundRule = 0.0f;

  /**
   * Returns true only when every input is NaN; inputs {NaN, 2.0} give false. With zero inputs it
   * returns true.
   */
  private boolean allInputVariablesAreMissing(){
    for (int i = 0; i < inputVariable.length; i++) {
      if (!Float.isNaN(inputVariable[i].value))
        return false;
    }
    return true;
  }

  public void calculate() throws Exception {
    if (allInputVariablesAreMissing()){
      outputVariable.value = Float.NaN;
      return;
    }
    // Every condition is evaluated with no early exit, so a second valid condition is logged as a
    // configuration error while the first match stays the result.
    boolean found = false;
    for (int i = 0; i < criticalConditionLookup.getCriticalConditionRuleCriterias().length; i++) {
      LookupRuleCriterias criticalConditionRuleCriterias = criticalConditionLookup.getCriticalConditionRuleCriterias()[i];
      // Loads each input value into this condition under its variable id before the rule is
      // evaluated.
      for (int j = 0; j < inputIds.length; j++){
        criticalConditionRuleCriterias.setValue(inputIds[j],inputVariable[j].value);
      }
      if (criticalConditionRuleCriterias.evaluateRule()){
        if (found) {
          log.warn("Configuration error, there are two critical conditions valid at time:" + new Date(outputVariable.time));
          writeInputData();
          log.warn("The found condition is:" + criticalConditionRuleCriterias.getRuleIndex());
          log.warn("The earlier found condition is:" + foundRule+", this rule will be used as the valid rule");
        }else {
          foundRule = criticalConditionRuleCriterias.getRuleIndex();
          found = true;
          outputVariable.value = foundRule;
        }
      }
    }
    // If neither a condition nor the default rule holds, outputVariable.value is not assigned in
    // this call and keeps whatever value it already had.
    if (!found && defaultRuleIsValid())
      outputVariable.value = criticalConditionLookup.getDefaultRuleCriterias().getRuleIndex();
    else if(!found){
      log.warn("No critical condition and no default rule was valid for time:" + new Date(outputVariable.time));
      writeInputData();
    }
  }

  private void writeInputData(){
    log.warn("The input data is:");
    for (int i = 0; i < inputIds.length; i++){
      log.warn("Variable name:"+ inputIds[i] + " value:" + inputVariable[i].value);
    }
  }

  /**
   * Copies the inputs into the default rule and evaluates it; returns false when no default rule
   * is configured.
   */
  private boolean defaultRuleIsValid(){
    if (criticalConditionLookup.getDefaultRuleCriterias()!= null){
      for (int i = 0; i < inputVariable.length; i++)
        criticalConditionLookup.getDefaultRuleCriterias().setValue(inputIds[i],inputVariable[i].value);
      return criticalConditionLookup.getDefaultRuleCriterias().evaluateRule();
    } else {
      return false;
    }
  }

  public void setFunctionComplexType(CriticalConditionalLookupTransformationComplexType criticalConditionalLookupTransformation) throws Exception {
    criticalConditionLookup = CriticalConditionLookup.createFromCastor(criticalConditionalLookupTransformation.getCriticalConditionLookup(), criticalConditionalLookupTransformation.getDefaultValue());
  }

  /**
   * Reads criticalConditionLookup, so it runs after setFunctionComplexType; it adds the values of
   * each rule's variable map, default rule first, then the conditions in order.
   */
  public void initializeExpressionVariableIds(String[] actualVariableIds) throws Exception {
    if (criticalConditionLookup.getDefaultRuleCriterias() != null){
      Iterator iterator = criticalConditionLookup.getDefaultRuleCriterias().getVariable().values().iterator();
      while (iterator.hasNext()) {
        variableIdList.add((String)iterator.next());
      }
    }
    LookupRuleCriterias[] criticalConditionRuleCriterias = criticalConditionLookup.getCriticalConditionRuleCriterias();
    for (int i = 0; i < criticalConditionRuleCriterias.length; i++) {
      Iterator iterator = criticalConditionRuleCriterias[i].getVariable().values().iterator();
      while (iterator.hasNext()) {
        variableIdList.add((String)iterator.next());
      }
    }
  }

  /**
   * Rebuilds inputIds from the collected ids; calculate indexes that array, so this must run
   * before calculate.
   */
  public String[] getExpressionVariableIds() {
    inputIds = Clasz.strings.newArrayFrom(variableIdList);
    return inputIds;
  }

  public String getExpressionVariablesFieldName() {
    return EXPRESSION_INPUT_VARIABLES_FIELD_NAME;
  }
}
