/*
 * A vertical number axis whose ticks stay at positions in the axis's own units while each label
 * shows the tick value passed through an AxisTicksConverter. When a reference axis is set, this
 * axis reports that axis's range, so its ticks follow the other axis's scale. The tick refresh
 * picks a tick unit when auto selection is on, steps up from the lowest visible tick by that unit,
 * and builds one NumberTick per step, with a converted label and an anchor chosen by edge and
 * label orientation.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.util.Arguments;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class ConverterNumberAxis extends NumberAxisPlus implements ReferenceAxisConsumer {
    private final AxisTicksConverter ticksConverter;
    /**
     * Null until setReferenceAxis is called; while it is null, getRange falls back to this axis's
     * own range.
     */
    private NumberAxis referenceAxis = null; // TODO I'm not sure if this works properly yet.

    public void setReferenceAxis(NumberAxis numberAxis) {
        referenceAxis = numberAxis;
    }

    public float getConvertedValue(final float value) {
        // Passes Long.MAX_VALUE as the second converter argument, while the tick labels below pass
        // 0.
        return ticksConverter.convert(value, Long.MAX_VALUE);
    }

    public Range getRange() {
        if (referenceAxis == null){
            return super.getRange();
        } else {
            return referenceAxis.getRange();
        }
    }

    ConverterNumberAxis(final AxisTicksConverter ticksConverter) {
        this(null, ticksConverter);
    }

    private ConverterNumberAxis(final String label, final AxisTicksConverter ticksConverter) {
        super(label);
        // The converter is required because every tick label is computed through it.
        Arguments.require.notNull(ticksConverter);
        this.ticksConverter = ticksConverter;
    }

    /**
     * Calculates the positions of the tick labels for the axis, with labels taken from the converted tick values.
     *
     * @param g2      the graphics device.
     * @param dataArea the area in which the data is drawn.
     * @param edge    the location of the axis.
     * @return A list of ticks.
     */
    protected List refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {

        g2.setFont(getTickLabelFont());

        if (isAutoTickUnitSelection()) {
            selectAutoTickUnit(g2, dataArea, edge);
        }

        double tickUnitSize = getTickUnit().getSize();

        final int visibleTickCount = calculateVisibleTickCount();
        final double lowestVisibleTickValue = calculateLowestVisibleTickValue();

        // iterate over the ticks and set the positions and labels
        String tickLabel;

        List ticks = new ArrayList();
        // More than 500 visible ticks gives an empty list instead of that many labels.
        if (visibleTickCount > 500)
            return ticks;

        for (int i = 0; i < visibleTickCount; i++) {
            // Example: lowest visible tick 10 with unit 5 gives ticks at 10, 15, 20; each tick
            // keeps this raw position and only its label is converted.
            double currentTickValue = lowestVisibleTickValue + (i * tickUnitSize);
            double tickValue = ticksConverter.convert((float) currentTickValue, 0);
            TextAnchor anchor, rotationAnchor;
            tickLabel = null;
            double rotationAngle = 0.0;

            // A NaN from the converter gives an empty label, but the tick is still placed.
            if (Double.isNaN(tickValue)) {
                tickLabel = "";
            } else {
                NumberFormat formatter = getNumberFormatOverride();
                if (formatter != null) {
                    tickLabel = formatter.format(tickValue);
                } else {
                    tickLabel = getTickUnit().valueToString(tickValue);
                }
            }
            // Vertical labels are turned a quarter turn: counter-clockwise on the left edge,
            // clockwise on any other edge.
            if (isVerticalTickLabels()) {
                if (edge == RectangleEdge.LEFT) {
                    anchor = TextAnchor.BOTTOM_CENTER;
                    rotationAnchor = TextAnchor.BOTTOM_CENTER;
                    rotationAngle = -Math.PI / 2.0;
                } else {
                    anchor = TextAnchor.BOTTOM_CENTER;
                    rotationAnchor = TextAnchor.BOTTOM_CENTER;
                    rotationAngle = Math.PI / 2.0;
                }
            } else {
                if (edge == RectangleEdge.LEFT) {
                    anchor = TextAnchor.CENTER_RIGHT;
                    rotationAnchor = TextAnchor.CENTER_RIGHT;
                } else {
                    anchor = TextAnchor.CENTER_LEFT;
                    rotationAnchor = TextAnchor.CENTER_LEFT;
                }
            }

            // With the NONE converter every label becomes a dash, replacing the text formatted
            // above.
            if (ticksConverter == AxisTicksConverter.NONE) {
                tickLabel = "-";
            }

            org.jfree.chart.axis.Tick tick = new NumberTick(currentTickValue, tickLabel, anchor, rotationAnchor, rotationAngle);
            ticks.add(tick);
        }

        return ticks;
    }
}
