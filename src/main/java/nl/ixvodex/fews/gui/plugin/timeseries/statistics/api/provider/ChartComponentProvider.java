/*
 * Builds the Swing chart component for a JFreeChart Dataset. The caller also passes a map from
 * each series key to its Color and the index of a configured horizontal hover line.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;

import org.jfree.data.general.Dataset;

public interface ChartComponentProvider {

    public JComponent  provideChartComponent( Dataset dataSet,
                                              Map<Comparable, Color> seriesColorsMap,
                                              int configuredHorizontalHoverLineIndex);
}
