package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;

import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * A NumberAxisPlus configured with a number of ticks, where the distance between the ticks may vary (depending on the
 * values of the tick parameter). This class may be used for manually configuring an axis with ticks at arbitrary
 * positions along the axis or for ticks at equidistant positions along the axis. In the last case, use constructor
 * <code>NonLinearTicksNumberAxis(int numberOfTicks)</code>.
 *
 */
public class NonLinearTicksNumberAxis extends NumberAxisPlus {

    /**
     * Stays null until computed from numberOfTicks. Given arrays are assumed ascending, since the
     * visible range is found by scanning in from each end.
     */
    private double[] tickValues;
    /**
     * Used only when no tick values were given.
     */
    private int numberOfTicks = 1;
    /**
     * True when tickValues were computed from numberOfTicks and must follow the current range.
     */
    private boolean tickValuesCalculated = false;


    public NonLinearTicksNumberAxis(double[] tickValues) {
        this.tickValues = (double[]) ObjectUtils.unsafe(tickValues);
    }

    public NonLinearTicksNumberAxis(String label, double[] tickValues) {
        super(label);
        this.tickValues = (double[]) ObjectUtils.unsafe(tickValues);
    }

    public NonLinearTicksNumberAxis(int numberOfTicks) {
        // At least one tick is required because calculateTickValues writes tickValues[0].
        if (numberOfTicks < 1)
        {
            throw new IllegalArgumentException("numberOfTicks < 1");
        }
        this.numberOfTicks = numberOfTicks;
    }

    /**
     * Refresh tick configuration for a vertical axis.
     * @param g         graphics device
     * @param dataArea  area in which data is to be plotted
     * @param edge      edge of the axis
     * @return tick list
     */
    protected List refreshTicksVertical(Graphics2D g, Rectangle2D dataArea, RectangleEdge edge) {

        List ticks = new ArrayList();

        // select font meant for text on axis
        g.setFont(getTickLabelFont());

        // create list of the ticks
        if (this.tickValues == null || this.tickValuesCalculated)
        {
            calculateTickValues();
        }
        int lowTickIndex = calculateLowestVisibleTickIndex();
        int highTickIndex = calculateHighestVisibleTickIndex();

        // -1 from either search means no tick lies inside the current range.
        if ((lowTickIndex != -1) && (highTickIndex != -1)) {

            // More than 500 visible ticks yields an empty list instead of drawing them all.
            if ((highTickIndex - lowTickIndex + 1) > 500) return ticks;

            for (int i =lowTickIndex; i <= highTickIndex; i++) {
                double currentTickValue = tickValues[i];
                String tickLabel;
                // A number format override takes precedence over the tick unit.
                NumberFormat formatter = getNumberFormatOverride();
                if (formatter != null) {
                    tickLabel = formatter.format(currentTickValue);
                }
                else {
                    tickLabel = getTickUnit().valueToString(currentTickValue);
                }

                TextAnchor anchor;
                TextAnchor rotationAnchor;
                double angle = 0.0;
                // Vertical labels are rotated -90 degrees on the left edge and +90 degrees on any
                // other edge.
                if (isVerticalTickLabels()) {
                    if (edge == RectangleEdge.LEFT) {
                        anchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = -Math.PI / 2.0;
                    }
                    else {
                        anchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = Math.PI / 2.0;
                    }
                }
                else {
                    if (edge == RectangleEdge.LEFT) {
                        anchor = TextAnchor.CENTER_RIGHT;
                        rotationAnchor = TextAnchor.CENTER_RIGHT;
                    }
                    else {
                        anchor = TextAnchor.CENTER_LEFT;
                        rotationAnchor = TextAnchor.CENTER_LEFT;
                    }
                }

                NumberTick tick = new NumberTick(new Double(currentTickValue),
                        tickLabel, anchor, rotationAnchor, angle);
                ticks.add(tick);
            }
        }
        return ticks;
    }

    /**
     * Determine index of the lowest tick that should be displayed
     * @return index of lowest tick or -1 when none of the ticks should be visible
     */
    private int calculateLowestVisibleTickIndex()
    {
        double lowerBound = getRange().getLowerBound();
        for (int i = 0; i < tickValues.length; i++)
        {
            if (tickValues[i] >= lowerBound)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Determine index of the highest tick that should be displayed
     * @return index of highest tick or -1 when none of the ticks should be visible
     */
    private int calculateHighestVisibleTickIndex()
    {
        double upperBound = getRange().getUpperBound();
        for (int i = tickValues.length - 1; i >= 0; i--)
        {
            if (tickValues[i] <= upperBound)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Equidistantly divide range into <code>this.numberOfTicks</code> smaller ranges defined by tick values and store
     * to <code>tickValues</code> member variable
     */
    private void calculateTickValues()
    {
        this.tickValues = new double[numberOfTicks];
        this.tickValuesCalculated = true;
        // Dividing by numberOfTicks + 1 keeps every tick strictly inside the range. For the range
        // 0 to 10 with 4 ticks, the spacing is 2 and the ticks are 2, 4, 6 and 8.
        double spacing = getRange().getLength() / (this.numberOfTicks + 1);
        this.tickValues[0] = getRange().getLowerBound() + spacing;
        for (int i = 1; i < tickValues.length; i++)
        {
           this.tickValues[i] = this.tickValues[i-1] + spacing;
        }
        // round each tick value to the axis scale unit to avoid weird values like 0.5999999999999999311
        double scaleUnit = getScaleUnit();
        // Without a scale unit the values are kept unrounded.
        if (Double.isNaN(scaleUnit))
        {
            return;
        }
        for (int i = 0; i < tickValues.length; i++)
        {
            // Rounding goes through float, so precision beyond about seven significant digits is
            // lost.
            tickValues[i] = MathUtils.roundToResolution((float) tickValues[i], (float) scaleUnit);
        }
    }
}
