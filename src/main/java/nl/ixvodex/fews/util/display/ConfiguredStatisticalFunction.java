/*
 * Holds the chosen statistical function type together with the display settings the factory
 * derived for it; the class has no setters.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;

public class ConfiguredStatisticalFunction {
  private TimeSeriesStatisticalFunction.FunctionType functionType;
  private StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo;

  public ConfiguredStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType,
                                       StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo) {
    this.functionType=functionType;
    this.statisticalFunctionDisplayInfo=statisticalFunctionDisplayInfo;
  }




  public StatisticalFunctionDisplayInfo getStatisticalFunctionDisplayInfo() {
    return statisticalFunctionDisplayInfo;
  }

  public TimeSeriesStatisticalFunction.FunctionType getFunctionType() {
    return functionType;
  }
}
