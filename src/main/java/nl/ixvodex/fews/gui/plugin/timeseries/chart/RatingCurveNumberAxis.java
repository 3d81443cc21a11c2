/*
 * Keeps this right-hand axis on the same range as a reference axis and relabels its ticks with
 * values from a rating curve. Setting a reference axis registers a listener that copies each later
 * range change of that axis onto this one. Automatic ranging is off, so the range comes only from
 * that copy or a direct setRange. refreshTicks lets the superclass place the ticks, then rebuilds
 * each number tick with a converted label.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.ui.RectangleEdge;

/**
 * Right axis that shows the left (reference) axis values converted by a rating curve, e.g. the
 * discharge for the water levels of the left axis. The range follows the reference axis; each tick
 * stands at a reference value and is labelled with the converted value.
 */
public class RatingCurveNumberAxis extends NumberAxisPlus {
    private final AxisTicksConverter ratingCurve;
    private ValueAxis referenceAxis = null;
    /**
     * One listener instance is kept for all reference axes, so setReferenceAxis can remove exactly
     * this instance from the previous axis.
     */
    private final AxisChangeListener referenceAxisListener = new AxisChangeListener() {
        public void axisChanged(AxisChangeEvent event) {
            copyReferenceRange();
        }
    };

    public RatingCurveNumberAxis(AxisTicksConverter ratingCurve) {
        if (ratingCurve == null) throw new IllegalArgumentException("ratingCurve == null");
        this.ratingCurve = ratingCurve;
        setAutoRange(false);
    }

    public AxisTicksConverter getRatingCurve() {
        return ratingCurve;
    }

    public void setReferenceAxis(ValueAxis referenceAxis) {
        // Detaches from the old axis first; otherwise it would keep driving this axis's range.
        // Passing null only detaches.
        if (this.referenceAxis != null) this.referenceAxis.removeChangeListener(referenceAxisListener);
        this.referenceAxis = referenceAxis;
        if (referenceAxis == null) return;
        referenceAxis.addChangeListener(referenceAxisListener);
        copyReferenceRange();
    }

    public ValueAxis getReferenceAxis() {
        return referenceAxis;
    }

    private void copyReferenceRange() {
        if (referenceAxis == null) return;
        // Equal ranges are skipped, so no change event is fired for a copy that changes nothing.
        if (referenceAxis.getRange().equals(getRange())) return;
        setRange(referenceAxis.getRange(), true, true);
    }

    @Override
    public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = super.refreshTicks(g2, state, dataArea, edge);
        // One timestamp is taken for all ticks, so every label is converted for the same moment.
        long time = System.currentTimeMillis();
        NumberFormat format = getNumberFormatOverride();
        List result = new ArrayList(ticks.size());
        for (Object o : ticks) {
            if (!(o instanceof NumberTick)) {
                result.add(o);
                continue;
            }
            NumberTick tick = (NumberTick) o;
            float converted = ratingCurve.convert((float) tick.getValue(), time);
            String label;
            // A NaN conversion keeps the tick in place with an empty label. Otherwise the override
            // format wins over the tick unit's format.
            if (Float.isNaN(converted)) label = "";
            else if (format != null) label = format.format(converted);
            else label = getTickUnit().valueToString(converted);
            result.add(new NumberTick(tick.getNumber(), label, tick.getTextAnchor(), tick.getRotationAnchor(), tick.getAngle()));
        }
        return result;
    }
}
