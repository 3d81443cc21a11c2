/*
 * Builds threshold rules from the attribute rows of the output location and evaluates the current
 * input values against them. setRegionConfig must run before setFunctionComplexType, which looks
 * up every attribute definition in the region config. setTaskRunDescriptor and
 * setFunctionComplexType must both run before init, which reads each row through those definitions
 * into Rule objects grouped per rule key and stores one RuleApplier. calculate then passes the
 * input values and a per-input directional flag to that applier and writes its result to the
 * output. getInputVariableAttributeDef, getInputLocationAttributeDef and the INDEX_BASED loading
 * type tell the framework how to fill the input array.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MultiVariateThresholdsComplexType;
import nl.ixvodex.fews.castor.types.RuleOutcomeValueToSelectEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.rule.Rule;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.rule.RuleApplier;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputVariableProviderFunction;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Compares the input values against the lower and upper bounds configured in the attributes of the output location.
 * Each attribute row gives a lower bound, an upper bound, optional inclusiveness of both bounds, the rule it belongs to,
 * a rule outcome and the input variable and location it applies to.
 * Rows are grouped per rule; the rules are applied to the inputs and the outcome is selected according to the
 * configured rule outcome value to select. Inputs with a directional parameter are marked as such for the rule applier.
 */
public class MultiVariateThresholdsFunction implements Calculation, FunctionComplexTypeConsumer,
    InputVariableProviderFunction, InputDataLoadingType, RegionConfigConsumer, Initializable, TaskRunDescriptorConsumer {
  /**
   * Attribute holding the numeric outcome a row yields when its rule matches.
   */
  private AttributeDef ruleOutComeAttributeDef = null;
  private RegionConfig regionConfig = null;

  /**
   * Passed to every attribute lookup in init, so it must be set before init runs.
   */
  private TaskRunDescriptor taskRunDescriptor = null;
  /**
   * Attribute whose per-row value names the input variable; its value count also sets how many
   * rows init reads.
   */
  private AttributeDef variableAttributeDef = null;
  private AttributeDef inputLocationAttributeDef = null;
  private AttributeDef upperBoundAttributeDef = null;
  private AttributeDef upperBoundInclusiveAttributeDef = null;
  private AttributeDef lowerBoundAttributeDef = null;
  private AttributeDef lowerBoundInclusiveAttributeDef = null;
  private AttributeDef ruleAttributeDef = null;
  /**
   * Tells the RuleApplier which outcome to pick; it is handed over unchanged in init.
   */
  private RuleOutcomeValueToSelectEnumStringType ruleOutcomeValueToSelect = null;

  /**
   * Parameter ids from the function configuration; an input whose header parameter id is in this
   * set is flagged as directional in calculate.
   */
  private final Set<String> directionalParameterIds = new HashSet<String>();

  /**
   * Filled by the framework using index-based loading, driven by the variable and location
   * attribute definitions returned below.
   */
  @Input
  private final Variable[] input = null;
  @Output
  private final Variable output = null;
  private RuleApplier ruleApplier = null;

  @Override
  public void init() throws Exception {

    // init also relies on the attribute definitions from setFunctionComplexType and on
    // taskRunDescriptor, so those setters must have run first.
    if (this.input == null || output == null) {
      throw new IllegalArgumentException("Input and output time series cannot be null for MultiVariateThresholdsFunction");
    }
    // read bounds, inclusiveness, rule and outcome of every attribute row, grouped per rule

    Map<String, Set<Rule>> rules = new HashMap<>();
    // Attributes are taken as valid at the output's time, so the rule set is fixed for the whole
    // run once init completes.
    Attributes locationAttributes = ((FewsTimeSeriesHeader)output.header).getLocation().getAttributes(output.time);
    // Each value of the variable attribute is one row, and row i is read with index i from every
    // other attribute below.
    int n = locationAttributes.getValueCount(variableAttributeDef);
    for (int i = 0; i < n; i++) {
      float upperBound = (float)locationAttributes.getNumber(taskRunDescriptor, upperBoundAttributeDef, i);
      float lowerBound = (float)locationAttributes.getNumber(taskRunDescriptor, lowerBoundAttributeDef, i);
      String rule = locationAttributes.getText(taskRunDescriptor, ruleAttributeDef, i);
      // Without a configured inclusiveness attribute the lower bound is exclusive and the upper
      // bound inclusive, so bounds 1 and 3 describe the interval (1, 3].
      boolean lowerBoundInclusive = lowerBoundInclusiveAttributeDef != null ?
          locationAttributes.getBoolean(taskRunDescriptor, lowerBoundInclusiveAttributeDef, i).booleanValue() :
          false;
      boolean upperBoundInclusive = upperBoundInclusiveAttributeDef != null ?
          locationAttributes.getBoolean(taskRunDescriptor, upperBoundInclusiveAttributeDef, i).booleanValue() :
          true;
      float ruleOutcome = (float)locationAttributes.getNumber(taskRunDescriptor, ruleOutComeAttributeDef, i);
      String inputVariable = locationAttributes.getText(taskRunDescriptor, variableAttributeDef, i);
      String inputLocation = locationAttributes.getText(taskRunDescriptor, inputLocationAttributeDef, i);
      // Rows with the same rule text go into one set, so two rows tagged "R1" become two Rule
      // objects under key "R1". The row index i is stored in each Rule.
      rules.putIfAbsent(rule, new HashSet<>());
      Rule ruleToApply = new Rule(lowerBound, upperBound, i, lowerBoundInclusive, upperBoundInclusive, ruleOutcome, inputVariable, inputLocation);
      rules.get(rule).add(ruleToApply);
    }
    // The applier keeps the grouped rules for every later calculate call.
    this.ruleApplier = new RuleApplier(rules, ruleOutcomeValueToSelect);

  }

  @Override
  public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
    this.taskRunDescriptor = taskRunDescriptor;
  }

  @Override
  public void calculate() throws Exception {

    if (input == null || output == null) {
      throw new IllegalArgumentException("Input and output time series cannot be null for MultiVariateThresholdsFunction");
    }
    else {
      // Both arrays run parallel to input, so entry i of each describes input i.
      float[] inputValuesToCheck = new float[input.length];
      boolean[] directionalInputs = new boolean[input.length];
      for (int i = 0; i < input.length; i++) {
        inputValuesToCheck[i] = input[i].value;
        directionalInputs[i] = directionalParameterIds.contains(input[i].header.getParameterId());
      }
      // The applier's single value becomes the output for this time step.
      output.value = ruleApplier.applyRule(inputValuesToCheck, directionalInputs);
    }

  }

  @Override
  public void setRegionConfig(RegionConfig regionConfig) {
    this.regionConfig = regionConfig;

  }

  @Override
  public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {

    // Any other configuration type makes this cast throw a ClassCastException.
    MultiVariateThresholdsComplexType functionComplexType = (MultiVariateThresholdsComplexType)functionBaseComplexType;
    if (functionComplexType.getDirectionalParameters() != null) {
      Collections.addAll(directionalParameterIds, functionComplexType.getDirectionalParameters().getParameterId());
    }
    // Every definition is resolved from the region config here, so setRegionConfig must have been
    // called first.
    this.variableAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getInputVariableAttributeId());
    this.inputLocationAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getInputLocationAttributeId());
    this.upperBoundAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getUpperBoundAttributeId());
    this.lowerBoundAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getLowerBoundAttributeId());
    this.ruleAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getRuleAttributeId());
    this.ruleOutComeAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getRuleOutcomeAttributeId());
    this.ruleOutcomeValueToSelect = functionComplexType.getRuleOutcomeValueToSelect();
    // The inclusiveness attributes are optional; leaving them null makes init fall back to
    // exclusive lower and inclusive upper bounds.
    this.lowerBoundInclusiveAttributeDef = functionComplexType.getLowerBoundInclusiveAttributeId() != null ?
        regionConfig.getAttributeDefs().get(functionComplexType.getLowerBoundInclusiveAttributeId()) :
        null;
    this.upperBoundInclusiveAttributeDef = functionComplexType.getUpperBoundInclusiveAttributeId() != null ?
        regionConfig.getAttributeDefs().get(functionComplexType.getUpperBoundInclusiveAttributeId()) :
        null;

  }

  @Override
  public InputDataLoadingType.Type getInputDataLoadingType() {
    // INDEX_BASED loading uses the variable and location attribute definitions returned by the two
    // getters below.
    return Type.INDEX_BASED;
  }

  @Override
  public AttributeDef getInputVariableAttributeDef() {
    return variableAttributeDef;
  }

  @Override
  public String getInputFieldName() {
    return "input";
  }

  @Override
  public AttributeDef getInputLocationAttributeDef() {
    return inputLocationAttributeDef;
  }

}
