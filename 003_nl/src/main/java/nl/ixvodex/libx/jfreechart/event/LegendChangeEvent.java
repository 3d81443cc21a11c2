/*
 * Chart change event whose source is a LegendTitle; it carries the affected legend items and
 * whether a checkbox click caused it.
 */
package nl.ixvodex.libx.jfreechart.event;

import org.jfree.chart.LegendItem;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.title.LegendTitle;

public class LegendChangeEvent extends ChartChangeEvent {

    /**
     * Stored as passed and returned by the getter without copying.
     */
    private LegendItem[] legendItems;
    private boolean checkBoxClicked;

    public LegendChangeEvent(LegendTitle source, LegendItem[] legendItems, boolean checkBoxClicked) {
        super(source);
        this.legendItems = legendItems;
        this.checkBoxClicked = checkBoxClicked;
    }

    public LegendItem[] getLegendItems() {
        return legendItems;
    }

    public boolean isCheckBoxClicked() {
        return checkBoxClicked;
    }

}
