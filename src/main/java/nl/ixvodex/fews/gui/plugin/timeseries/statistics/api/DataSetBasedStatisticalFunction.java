/*
 * Computes a JFreeChart Dataset from named time series arrays, then renders a dataset as a Swing
 * component, given colours per key and an index.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ChartComponentProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.general.Dataset;

public interface DataSetBasedStatisticalFunction extends ChartComponentProvider {
   Dataset calculateStatistics(TimeSeriesArrays tsArrays, String name) throws Exception;

   /**
    * Redeclared from ChartComponentProvider, so it sits next to calculateStatistics for
    * implementers.
    */
   @Override
   JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> colors, int index);
}
