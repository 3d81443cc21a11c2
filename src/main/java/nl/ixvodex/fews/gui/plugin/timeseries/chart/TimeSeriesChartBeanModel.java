package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import org.jfree.data.xy.XYDataset;

/**
 * Chart dataset whose height reference can switch between local and datum; call update() after
 * changing the data.
 */
public interface TimeSeriesChartBeanModel extends XYDataset
{
  public void update(); // modifications to the underlying arrays are done.

  public void setDatumIsLocal(boolean local);

  public void setIncludeUnreliableValuesInRange(boolean withDoubtfulAndUnreliable);

  /**
   * @param series a particular series index
   * @return the internal series object(can be anything). Can be used for generating a tooltip
   */
  public Object getSeries(int series);
   
}
