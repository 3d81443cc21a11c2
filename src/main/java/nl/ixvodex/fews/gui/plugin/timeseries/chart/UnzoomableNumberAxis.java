package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.Range;

/**
 * A number axis with a range to restore when zooming out, as DateAxisPlus has for dates.
 */
public class UnzoomableNumberAxis extends NumberAxis {

    /** Unzoomed range. */
    private Range unzoomedRange = null;

    /**
     * Sets the range to restore when zooming. Null resets the range to the default
     *
     * @param unzoomedRange new unzoomed range
     */
    public void setUnzoomedRange(Range unzoomedRange) {
        this.unzoomedRange = unzoomedRange;
    }

    /**
     * unzoomedRange replaces the automatic range completely.
     */
    @Override
    protected void autoAdjustRange() {
        if (unzoomedRange != null) {
            setRange(unzoomedRange, false, false);
        } else {
            super.autoAdjustRange();
        }
    }
}
