/*
 * A Swing panel that shows one chart component filling the whole panel, and that can build a
 * placeholder histogram with a single empty series. createChartPanel replaces any previous content
 * each time it is called.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class StatisticalChartBean extends JPanel {
    private final static Logger log = LogManager.getLogger();

    /**
     * Old content is removed first, so passing null leaves the panel empty.
     */
    public void createChartPanel(JComponent chart) {
        removeAll();
        if (chart == null) {
            return;
        }
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(chart);
    }

    public JFreeChart createDummyChart() {
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(new XYSeries(""));
        // The histogram has no axis labels; its legend is shown, and tooltips and URLs are turned
        // off.
        JFreeChart chart = ChartFactory.createHistogram("Statistical function", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
        return chart;
    }

}
