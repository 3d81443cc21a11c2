/*
 * Pairs a statistics type for combining several series with the attribute definition it applies
 * to. It provides a shared NONE instance for the empty case.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.util.None;

public class CombinedTimeSeriesStatisticalFunction implements None {
  /**
   * isNone compares identity, so only this instance counts as none; a new object built from
   * StatisticsType.NONE and AttributeDef.NONE does not.
   */
  public final static CombinedTimeSeriesStatisticalFunction NONE = new CombinedTimeSeriesStatisticalFunction(StatisticsType.NONE,AttributeDef.NONE);

  private final StatisticsType type;
  private final AttributeDef attributeDef;



  public CombinedTimeSeriesStatisticalFunction(StatisticsType type, AttributeDef attributeDef) {
    this.type = type;
    this.attributeDef = attributeDef;
  }

  public AttributeDef getAttributeDef() {
    return attributeDef;
  }

  public StatisticsType getType() {
    return type;
  }

  /**
   * Each constant's display name comes from Messages once, when the enum class is initialised, so
   * it keeps the locale that was active at that time.
   */
  public enum StatisticsType {
    NONE(Messages.get("CombinedTimeSeriesStatisticalFunction.none")),
    SUM(Messages.get("CombinedTimeSeriesStatisticalFunction.sum")),
    WEIGHTED_AVERAGE(Messages.get("CombinedTimeSeriesStatisticalFunction.weightedAverage")),
    MAX(Messages.get("CombinedTimeSeriesStatisticalFunction.max"));

    private final String localName;

    StatisticsType(String localName) {
      this.localName = localName;
    }

    public String getLocalName(){
      return localName;
    }
  }

  public boolean isNone() {
    return this == NONE;
  }

}
