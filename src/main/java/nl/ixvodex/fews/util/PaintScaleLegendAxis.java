/*
 * A number axis for a paint scale legend that computes its own tick list and fixes its tick label
 * insets at construction. On a left or right edge it builds evenly spaced ticks, then drops the
 * first one, and also the last one when colour smoothing is enabled. On a top or bottom edge it
 * keeps the inherited horizontal tick computation.
 */
package nl.ixvodex.fews.util;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class PaintScaleLegendAxis extends NumberAxis {

    private final boolean colorSmoothingEnabled;


    /**
     * leftInsets chooses between two fixed inset sets. The insets are set through super because
     * the override below ignores every call.
     */
    PaintScaleLegendAxis(boolean leftInsets, boolean colorSmoothingEnabled) {
        super();
        this.colorSmoothingEnabled = colorSmoothingEnabled;
		if (leftInsets) {
			super.setTickLabelInsets(new RectangleInsets(2, -20.0, 2, -10.0));
        } else {
            super.setTickLabelInsets(new RectangleInsets(2, 0.0, 2, 20.0));
        }
    }
    /**
     * Ignores later inset changes, so the values set by the constructor stay in effect.
     */
    public void setTickLabelInsets(RectangleInsets insets) {
        // no-op
    }

    @Override
    public List refreshTicks(final Graphics2D g2, final AxisState axisState, final Rectangle2D plotArea, final RectangleEdge edge) {
        // An edge that is neither horizontal nor vertical returns this empty list.
        List<NumberTick> ticks = new ArrayList<NumberTick>();;
        if (RectangleEdge.isTopOrBottom(edge)) {
            ticks = refreshTicksHorizontal(g2, plotArea, edge);
        } else if (RectangleEdge.isLeftOrRight(edge)) {
            ticks = refreshTicksVertical(g2, plotArea, edge);

            // For example, ticks 0 to 4 become 1, 2, 3 with smoothing enabled, or 1, 2, 3, 4
            // without it.
            if (colorSmoothingEnabled && !ticks.isEmpty())
            ticks.remove(ticks.size() - 1);
            if (!ticks.isEmpty())
            ticks.remove(0);
        }

        return ticks;
    }

    @Override
    public List refreshTicksVertical(final Graphics2D g2, final Rectangle2D dataArea, final RectangleEdge edge) {
        List<NumberTick> ticks = new ArrayList<NumberTick>();

        g2.setFont(this.getTickLabelFont());

        if (this.isAutoTickUnitSelection()) {
            selectAutoTickUnit(g2, dataArea, edge);
        }

        double tickUnitSize = getTickUnit().getSize();
        int visibleTickCount = calculateVisibleTickCount();
        double lowestVisibleTick = calculateLowestVisibleTickValue();

        // With more than 500 visible ticks, an empty list is returned instead of any ticks.
        if (visibleTickCount <= 500) {
            for (int i = 0; i < visibleTickCount; i ++) {
                // For example, a lowest tick of 0 with unit 2.5 and a count of 4 gives 0, 2.5, 5
                // and 7.5.
                double currentTickValue = lowestVisibleTick + i * tickUnitSize;
                TextAnchor textAnchor;
                TextAnchor rotationAnchor;
                final NumberFormat numberFormatOverride = getNumberFormatOverride();
                String tickString;
                double angle = 0.0;
                // A number format override takes precedence over the tick unit's own formatting.
                if (numberFormatOverride != null)
                    tickString = numberFormatOverride.format(currentTickValue);
                else
                    tickString = getTickUnit().valueToString(currentTickValue);
                if (isVerticalTickLabels()) {
                    // Vertical labels are rotated −90° on the left edge and +90° on any other
                    // edge. Horizontal labels are anchored at their centre right.
                    if (edge == RectangleEdge.LEFT) {
                        textAnchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = - Math.PI / 2.0;
                    } else {
                        textAnchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = Math.PI / 2.0;
                    }
                } else {
                    textAnchor = TextAnchor.CENTER_RIGHT;
                    rotationAnchor = TextAnchor.CENTER_RIGHT;
                }

                NumberTick tick = new NumberTick(currentTickValue, tickString,
                        textAnchor, rotationAnchor, angle);
                ticks.add(tick);
            }
        }

        return ticks;
    }

}
