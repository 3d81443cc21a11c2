/*
 * Chooses a rule index for each time step by testing the current input values against the rules of
 * a CriticalConditionLookup built from the configuration. The critical-condition rules are tested
 * in order and the first valid one gives the output; later valid ones are only logged. The default
 * rule is tested only when no critical rule holds. The calls must come in this order:
 * setFunctionComplexType builds the lookup, initializeInputVariableIds collects the variable ids
 * used by the rules, getInputVariableIds fixes their order in inputIds, and then calculate runs
 * per step. That order must match the order of inputVariable.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;
import java.util.Iterator;

import nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.CriticalConditionLookup;
import nl.ixvodex.fews.system.plugin.lookup.LookupRuleCriterias;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.UniqueList;

import org.apache.log4j.Logger;

public class CriticalConditionalLookupFunction implements SingleTimeFunction,
    FunctionComplexTypeConsumer,
    ExpressionBasedInputVariableLoadingFunction {

    private static final Logger log = Logger.getLogger(CriticalConditionalLookupFunction.class);

    private InputVariable[] inputVariable = null;
    private OutputVariable outputVariable = new OutputVariable();
    /**
     * Collects the variable ids referenced by the default rule first and then by each critical
     * rule, in that order.
     */
    private UniqueList<String> variableIdList = new UniqueList<String>();

    /**
     * Set by getInputVariableIds; inputIds[j] names the variable whose value is inputVariable[j].
     */
    private String[] inputIds = null;

    private CriticalConditionLookup function = null;
    /**
     * Per-step state that calculate resets. Together with foundRule, it records the first valid
     * rule so that later valid rules can be reported against it.
     */
    private boolean conditionFound = false;
    private float foundRule;

    public void calculate() throws WorkflowPluginException {
        // Without this reset, a condition found at an earlier time step would hide every rule at
        // later steps.
        this.conditionFound = false;
        for (int i = 0; i < function.getCriticalConditionRuleCriterias().length; i++) {
            LookupRuleCriterias lookupRuleCriterias = function.getCriticalConditionRuleCriterias()[i];
            for (int j = 0; j < inputIds.length; j++) {
                // Each rule receives every input value, not only the variables it uses itself.
                lookupRuleCriterias.setValue(inputIds[j], this.inputVariable[j].value);
            }
            boolean valid = lookupRuleCriterias.evaluateRule();
            if (valid) {
                // The loop keeps going after a match so that overlapping valid rules are reported.
                // The first match stays in the output.
                if (conditionFound) {
                    log.warn("Configuration error, there are two critical conditions valid at time:" + new Date(this.outputVariable.time));
                    writeInputData();
                    log.warn("The found condition is:" + lookupRuleCriterias.getRuleIndex());
                    log.warn("The earlier found condition is:"+foundRule+", this rule will be used as the valid rule");
                } else {
                    foundRule = lookupRuleCriterias.getRuleIndex();
                    this.conditionFound = true;
                    outputVariable.value = foundRule;
                }
            }
        }
        // When neither a critical rule nor the default rule is valid, outputVariable.value is left
        // unchanged from the previous step.
        if ((!conditionFound) && defaultRuleIsValid()) {
            outputVariable.value = this.function.getDefaultRuleCriterias().getRuleIndex();
        } else if (!conditionFound) {
            log.warn("No critical condition and no default rule was valid for time:" + new Date(this.outputVariable.time));
            writeInputData();
        }
    }

    private void writeInputData() {
        log.warn("The input data is:");
        for (int j = 0; j < inputIds.length; j++) {
            log.warn("Variable name:" + inputIds[j] + " value:" + this.inputVariable[j].value);
        }
    }

    /**
     * Returns false when no default rule is configured. It loops over inputVariable.length but
     * reads inputIds, so both arrays are assumed to have the same length.
     */
    private boolean defaultRuleIsValid() {
        if (function.getDefaultRuleCriterias() != null) {
            for (int i = 0; i < inputVariable.length; i++) {
                function.getDefaultRuleCriterias().setValue(inputIds[i], this.inputVariable[i].value);
            }
            return function.getDefaultRuleCriterias().evaluateRule();
        }
        return false;
    }

    /**
     * Nothing to prepare here, because the lookup and the ids are set up by setFunctionComplexType
     * and initializeInputVariableIds.
     */
    public void init() throws WorkflowPluginException {

    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        CriticalConditionalLookupTransformationComplexType criticalConditionalLookupTransformationComplexType = (CriticalConditionalLookupTransformationComplexType) functionComplexType;
        function = CriticalConditionLookup.createFromCastor(criticalConditionalLookupTransformationComplexType.getCriticalConditionLookup(), criticalConditionalLookupTransformationComplexType.getDefaultValue());
    }

    /**
     * Requires setFunctionComplexType to have run, because it reads the ids from the values of
     * each rule's variable map in the built lookup.
     */
    public void initializeInputVariableIds(String[] variableIds) throws Exception {
        if (function.getDefaultRuleCriterias() != null) {
             for (Iterator iter = function.getDefaultRuleCriterias().getVariable().values().iterator(); iter.hasNext();) {
                 variableIdList.add((String)iter.next());
             }
        }
        LookupRuleCriterias[] criticalConditionRuleCriterias = function.getCriticalConditionRuleCriterias();
        for (int i = 0; i < criticalConditionRuleCriterias.length; i++) {
            LookupRuleCriterias criticalConditionRuleCriteria = criticalConditionRuleCriterias[i];
            for (Iterator iter = criticalConditionRuleCriteria.getVariable().values().iterator(); iter.hasNext();) {
                 variableIdList.add((String)iter.next());
            }
        }
    }

    public String[] getInputVariableIds() {
        // Takes a snapshot of the collected ids. The order of this array defines which
        // inputVariable entry holds which variable.
        inputIds = variableIdList.toArray(new String[variableIdList.size()]);
        return inputIds;
    }

}
