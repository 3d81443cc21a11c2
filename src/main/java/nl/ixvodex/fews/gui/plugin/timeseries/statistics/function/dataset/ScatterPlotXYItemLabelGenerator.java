/*
 * Builds scatter-plot tooltips by adding a time label to the standard tooltip text. The label is
 * looked up in a map keyed by the point's x and y values formatted as "x,y". When the map is null
 * or has no entry for the point, the standard text is returned unchanged. Two points with the same
 * x and y share one key, and so one label.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class ScatterPlotXYItemLabelGenerator extends StandardXYToolTipGenerator {

    private Map<String, String> tooltipLabelMap = new HashMap<String, String>();

    /**
     * @param tooltipLabelMap tooltip label map required to get the time of each scatter plot point.
     */
    public ScatterPlotXYItemLabelGenerator(Map<String, String> tooltipLabelMap) {
        // The map is kept as given and may be null.
        this.tooltipLabelMap = tooltipLabelMap;
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        StringBuilder toolTip = new StringBuilder(super.generateToolTip(dataset, series, item));

        if (tooltipLabelMap != null) {
            // The key comes from String.format on the boxed doubles, so x 1.5 and y 2.0 give
            // "1.5,2.0". A lookup finds a label only if the map key was written in the same text
            // form.
            String tooltipLabel = tooltipLabelMap.get(String.format("%s,%s", dataset.getXValue(series,
                item), dataset.getYValue(series, item)));
            if (tooltipLabel != null) {
                toolTip.append(' ');
                toolTip.append(tooltipLabel);
            }
        }
        return toolTip.toString();
    }
}
