/*
 * Chart change event raised by a LegendTitle that carries the legend items involved; the array is
 * stored and returned exactly as given, without copying.
 */
package nl.ixvodex.libx.jfreechart.event;

import org.jfree.chart.LegendItem;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.title.LegendTitle;

public class LegendChangeEvent extends ChartChangeEvent {
    private LegendItem[] legendItems;

    public LegendChangeEvent(LegendTitle source,LegendItem[] legendItems) {
        super(source);
        this.legendItems = legendItems;
    }

    public LegendItem[] getLegendItems() {
        return legendItems;
    }
}
