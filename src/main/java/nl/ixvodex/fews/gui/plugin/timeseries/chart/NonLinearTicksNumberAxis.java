/*
 * Builds the ticks for a vertical number axis from a fixed array of values rather than evenly
 * spaced units. refreshVerticalTicks takes the first and last array indices that fall inside the
 * axis range, then turns each value between them into a labelled tick. The anchor and angle of
 * each tick depend on the edge and the label mode. The index scans assume an ascending array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.libx.jfreechart.NumberAxisPlus;

import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/** 
 * Number axis that places its ticks at a fixed list of values.
 */
public class NonLinearTicksNumberAxis extends NumberAxisPlus {
    private double[] tickValues;

    public NonLinearTicksNumberAxis(double[] tickValues) {
        this.tickValues = tickValues;
    }

    public NonLinearTicksNumberAxis(String label, double[] tickValues) {
        super(label);
        this.tickValues = tickValues;
    }


    protected List refreshVerticalTicks(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

        List result = new ArrayList();
        result.clear();
        Font tickLabelFont = getTickLabelFont();
        g2.setFont(tickLabelFont);

        // Example: values {1, 10} with range 3 to 5 give low 1 and high 0, so count is 0 and the
        // loop adds nothing.
        int low = calculateLowestVisibleTickIndex();
        int high = calculateHighestVisibleTickIndex();

        if (low==-1 || high==-1)
            return result;

        int count=high-low+1;
        // More than 500 visible ticks yields no ticks at all rather than a partial list.
        if (count>500)
            return result;

        for (int i=low;i<=high;i++) {
            double currentTickValue = tickValues[i];
            String tickLabel;
            // An override format takes precedence; otherwise the tick unit formats the label even
            // though tick positions ignore that unit.
            NumberFormat formatter= getNumberFormatOverride();
            if (formatter != null) {
                tickLabel = formatter.format(currentTickValue);
            }
            else {
                tickLabel = getTickUnit().valueToString(currentTickValue);
            }
            
            double angle=0.0;
            TextAnchor anchor;
            TextAnchor rotationAnchor;
            
            // Vertical labels turn a quarter turn, counter-clockwise on the left edge and
            // clockwise elsewhere.
            if (isVerticalTickLabels()) {
                // all tick labels have the same anchor...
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
            else { // tick label is NOT vertical
                // On the left edge labels anchor at their right end so text ends against the axis;
                // on other edges they anchor at the left.
                if (edge == RectangleEdge.LEFT) {
                    anchor = TextAnchor.CENTER_RIGHT;
                    rotationAnchor = TextAnchor.CENTER_RIGHT;
                }
                else {
                    anchor = TextAnchor.CENTER_LEFT;
                    rotationAnchor = TextAnchor.CENTER_LEFT;
                }
            }

            result.add(new NumberTick(
                    new Double(currentTickValue), 
                    tickLabel, 
                    anchor, 
                    rotationAnchor,
                    angle));
        }
        return result;
    }

    /**
     * First index at or above the lower bound, or -1 when every value lies below it.
     */
    private int calculateLowestVisibleTickIndex() {
        double lowerBound = getRange().getLowerBound();
        for (int i=0;i<tickValues.length;i++) {
            if (tickValues[i]>=lowerBound) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end for the last value at or below the upper bound, or -1 when all lie above
     * it.
     */
    private int calculateHighestVisibleTickIndex() {
        double upperBound = getRange().getUpperBound();
        for (int i=tickValues.length-1;i>=0;i--) {
            if (tickValues[i]<=upperBound) {
                return i;
            }
        }
        return -1;
    }
}
