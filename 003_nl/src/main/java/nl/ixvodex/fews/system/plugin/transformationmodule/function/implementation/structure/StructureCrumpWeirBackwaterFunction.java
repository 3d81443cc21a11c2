/*
 * Backwater variant of the Crump weir function: it adds an optional tail level input, keeps its
 * configuration object, sets the calculation type to 2 and feeds the tail level into the flow
 * calculation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.util.timeseries.Variable;

public class StructureCrumpWeirBackwaterFunction extends StructureCrumpWeirFunction {

  // backwater. a floating point variable.
  @Input
  Variable tailLevel = null;

  private StructureCrumpWeirBackwaterComplexType structureCrumpWeirBackwaterComplexType = null;

  @Override
  public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
    this.structureCrumpWeirBackwaterComplexType = (StructureCrumpWeirBackwaterComplexType) functionComplexType;
  }

  @Override
  public void init() throws Exception {
    // Assigned before super.init() so that the value is already in place while the parent
    // initialises.
    calcType = 2; // calculation type: backwater
    super.init();
  }

  @Override
  protected void setPreviousTailLevel() {
    if (tailLevel != null) {
      previousTailLevel = tailLevel.value;
    }
  }

  @Override
  protected float getTailLevelValue() {
    // Gives 0 when no tail series is configured or the stored previous tail is NaN; otherwise it
    // gives the current tail sample, not the stored one.
    if (tailLevel == null || Float.isNaN(previousTailLevel))
      return 0.0f;
    return tailLevel.value;
  }

  @Override
  protected int getWeirType() {
    // setFunctionComplexType must have run first, since the configuration is read from the object
    // it stored.
    return structureCrumpWeirBackwaterComplexType.getType().getType();
  }

}
