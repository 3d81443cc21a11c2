/*
 * Receives charts and their names, as handed over by ChartProvider.listCharts. NONE ignores both
 * calls and reports isNone as true, so it can stand where no consumer exists.
 */
package nl.ixvodex.libx.jfreechart;

import nl.ixvodex.util.NotNone;

import org.jfree.chart.JFreeChart;

public interface ChartConsumer extends NotNone {
    static final ChartConsumer NONE = new ChartConsumer() {

        @Override
        public void setChartName(String name) {
        }

        @Override
        public void setChart(JFreeChart chart) {
        }

        @Override
        public boolean isNone() {
            return true;
        }
    };

    public void setChartName(String name);

    public void setChart(JFreeChart chart);
}
