package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;

/**
 * A plot for a reference points line.
 */
public class ReferencePointsLine extends Plot {

    /**
     * An 8 by 2 rectangle centred horizontally on the origin, spanning y -4 to -2.
     */
    public static final Shape DEFAULT_LEGEND_ITEM_LINE = new Rectangle2D.Double(-4.0, -4.0, 8.0, 2.0);

    public ReferencePointsLine() {
    }

    /**
     * Gets the type of chart.
     *
     * @return A value that represents the plot type.
     */
    public String getPlotType() {
        // No plot type name is given.
        return null;
    }

    /**
     * Draws nothing; the plot takes space but leaves its area blank.
     */
    public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
    }

}
