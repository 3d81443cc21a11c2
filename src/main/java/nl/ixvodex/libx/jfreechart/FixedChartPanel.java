package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * ChartPanel that never paints while it has no size (a layout pass before the panel is shown
 * would otherwise make JFreeChart draw into a zero sized buffer).
 */
public class FixedChartPanel extends ChartPanel {

    public FixedChartPanel(JFreeChart chart) {
        super(chart);
    }

    public FixedChartPanel(JFreeChart chart, boolean useBuffer) {
        super(chart, useBuffer);
    }

    public FixedChartPanel(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom, boolean tooltips) {
        super(chart, properties, save, print, zoom, tooltips);
    }

    public FixedChartPanel(JFreeChart chart, int width, int height,
                           int minimumDrawWidth, int minimumDrawHeight,
                           int maximumDrawWidth, int maximumDrawHeight,
                           boolean useBuffer, boolean properties, boolean save,
                           boolean print, boolean zoom, boolean tooltips) {
        super(chart, width, height, minimumDrawWidth, minimumDrawHeight, maximumDrawWidth, maximumDrawHeight,
                useBuffer, properties, save, print, zoom, tooltips);
    }

    @Override
    public void paintComponent(Graphics g) {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        super.paintComponent(g);
    }
}
