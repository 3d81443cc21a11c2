/*
 * Holds one alternative of a switch option modifier entry: a time-value series filter or a boolean
 * series filter. Both are TimeSeriesFilterComplexType objects, stored and returned unchanged by
 * plain getters and setters. The companion descriptor maps each field to its own XML element.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class SwitchOptionModifierComplexTypeChoiceItem.
 *
 */
public class SwitchOptionModifierComplexTypeChoiceItem implements Serializable
{
  // ----------------/
  // - Variables ---/
  // --------------/

  /**
   * Field timeValueTimeSeries.
   */
  private TimeSeriesFilterComplexType _timeValueTimeSeries;

  /**
   * Field booleanTimeSeries.
   */
  private TimeSeriesFilterComplexType _booleanTimeSeries;

  public TimeSeriesFilterComplexType getBooleanTimeSeries()
  {
    return _booleanTimeSeries;
  }

  public TimeSeriesFilterComplexType getTimeValueTimeSeries()
  {
    return _timeValueTimeSeries;
  }

  public void setBooleanTimeSeries(TimeSeriesFilterComplexType booleanTimeSeries)
  {
    _booleanTimeSeries = booleanTimeSeries;
  }

  public void setTimeValueTimeSeries(TimeSeriesFilterComplexType timeValueTimeSeries)
  {
    _timeValueTimeSeries = timeValueTimeSeries;
  }
}
