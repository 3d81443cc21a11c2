/*
 * Computes the output as a linear combination of the inputs, using a constant and a factor from
 * the output location's attributes for each row. setRegionConfig must run before
 * setFunctionComplexType, which resolves the variable, location, factor and constant attribute
 * definitions. calculate then reads those attributes and writes one value per call. The
 * INDEX_BASED loading type and the two attribute getters tell the framework how to fill the input
 * array.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MultipleLinearRegressionComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputVariableProviderFunction;
import nl.ixvodex.util.timeseries.Variable;

public class MultipleLinearRegressionFunction implements Calculation, FunctionComplexTypeConsumer, InputVariableProviderFunction,
    InputDataLoadingType, RegionConfigConsumer {
  private AttributeDef variableAttributeDef = null;
  private AttributeDef inputLocationAttributeDef = null;
  private RegionConfig regionConfig = null;
  /**
   * Per-row multiplier; its value count sets how many terms are summed.
   */
  private AttributeDef factorAttribute = null;
  /**
   * Per-row constant added once for each term.
   */
  private AttributeDef constantAttribute = null;
  @Input
  private Variable[] input = null;
  @Output
  private Variable output = null;

  @Override
  public void setRegionConfig(RegionConfig regionConfig) {
    this.regionConfig = regionConfig;

  }

  @Override
  public void calculate() throws Exception {
    if (input == null || output == null) {
      throw new IllegalArgumentException("Input and output time series cannot be null for MultipleLinearRegressionFunction");
    }
    else {

      FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader)output.header;

      // The row count is read from the attributes valid at Long.MAX_VALUE, while the coefficients
      // themselves are read at each input's own time. The input array must have at least this many
      // entries, or indexing input[i] throws.
      int numberOfCoefficients = outputHeader.getLocation().getAttributes(Long.MAX_VALUE).getValueCount(factorAttribute);
      //add for every input its constant and its factor times the input value
      float value = 0.0f;
      // Each row adds constant_i + factor_i * input_i. For example, constants 1 and 2, factors 0.5
      // and 3, and inputs 4 and 1 give 1 + 2 + 2 + 3 = 8.
      for (int i = 0; i < numberOfCoefficients; i++) {
        float inputValue = input[i].value;
        // The sum is computed in double and narrowed back to float after each term.
        value = (float)(value + outputHeader.getLocation().getAttributes(input[i].time).getNumber(TaskRunDescriptor.NONE, constantAttribute, i)
            + outputHeader.getLocation().getAttributes(input[i].time).getNumber(TaskRunDescriptor.NONE,
                factorAttribute,
                i) * inputValue);
      }
      output.value = value;

    }

  }

  @Override
  public String getInputFieldName() {
    return "input";
  }

  @Override
  public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
    MultipleLinearRegressionComplexType functionComplexType = (MultipleLinearRegressionComplexType)functionBaseComplexType;
    String variableAttributeId = functionComplexType.getVariableAttributeId();
    String inputLocationAttributeId = functionComplexType.getInputLocationAttributeId();
    // The region config must already be set, because every definition is looked up in it.
    this.variableAttributeDef = regionConfig.getAttributeDefs().get(variableAttributeId);
    this.inputLocationAttributeDef = regionConfig.getAttributeDefs().get(inputLocationAttributeId);
    this.factorAttribute = regionConfig.getAttributeDefs().get(functionComplexType.getFactorAttributeId());
    this.constantAttribute = regionConfig.getAttributeDefs().get(functionComplexType.getConstantAttributeId());

  }

  @Override
  public AttributeDef getInputVariableAttributeDef() {
    return variableAttributeDef;
  }

  @Override
  public AttributeDef getInputLocationAttributeDef() {
    return inputLocationAttributeDef;
  }

  @Override
  public InputDataLoadingType.Type getInputDataLoadingType() {
    return Type.INDEX_BASED;
  }

}
