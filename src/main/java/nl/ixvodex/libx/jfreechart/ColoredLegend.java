/*
 * Builds a legend that lists the chart's existing legend items followed by one item per coloured
 * background area, and fixes that list on the chart's XYPlot. createLegend reads the sources of
 * the legend currently on the chart, so the chart must have a legend and an XYPlot when it is
 * called.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;

import nl.ixvodex.fews.util.display.ColoredBackgroundArea;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;

public class ColoredLegend extends LegendTitle {
    private ColoredBackgroundArea[] coloredBackgroundAreas;
    private JFreeChart chart;

    public ColoredLegend(ColoredBackgroundArea[] coloredBackgroundAreas, JFreeChart chart) {
        super(chart.getPlot());
        this.coloredBackgroundAreas = coloredBackgroundAreas.clone();
        this.chart = chart;
    }

    public void createLegend() {
        LegendItemCollection items = new LegendItemCollection();

        for (int i = 0; i < chart.getLegend().getSources().length; i++) {
            items.addAll(chart.getLegend().getSources()[i].getLegendItems());
        }

        for (ColoredBackgroundArea coloredBackgroundArea : coloredBackgroundAreas) {
            Color rgb = coloredBackgroundArea.getColor();
            int r = rgb.getRed();
            int g = rgb.getGreen();
            int b = rgb.getBlue();
            // The opacity percentage becomes an alpha value through integer division; for example,
            // 50 gives 255 * 50 / 100 = 127.
            int a = 255 * coloredBackgroundArea.getOpaquenessPercentage() / 100;
            Color color = new Color(r, g, b, a);
            LegendItem item = new LegendItem(coloredBackgroundArea.getLabel(), "-", null, null,
                Plot.DEFAULT_LEGEND_ITEM_BOX, color);
            items.add(item);
        }

        chart.getXYPlot().setFixedLegendItems(items);
    }
}
