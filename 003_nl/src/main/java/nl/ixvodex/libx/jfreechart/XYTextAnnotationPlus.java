/*
 * Draws a multi-line text annotation on an XYPlot, placed either at a data coordinate or in a
 * corner of the data area. Data coordinates go through the plot's axes, and the two values are
 * swapped for horizontal plots. In corner mode, text whose longest line is wider than half the
 * data area minus 10 pixels is rewrapped to a character count scaled from the measured width. It
 * is then placed 10 pixels inside the chosen corner and anchored at its top or bottom. In both
 * modes the lines go into a CenteredTextBlock and are drawn with the annotation's font and paint.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.Corner;
import nl.ixvodex.util.TextUtils;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.ui.RectangleEdge;

/**
 * <p>Additional functionality to the existing XYTextAnnotation.<br>
 * Instead of the XY position it is possible to supply a corner instead.</p>
 */
public class XYTextAnnotationPlus extends XYTextAnnotation {

    /**
     * Null when the annotation is placed by data coordinates; non-null selects corner placement in
     * draw.
     */
    private final Corner corner;

    public XYTextAnnotationPlus(String text, double x, double y) {
        super(text, x, y);
        corner = null;
    }

    public XYTextAnnotationPlus(String text, Corner corner) {
        // x and y are NaN because the corner, not a data point, decides the position.
        super(text, Double.NaN, Double.NaN);
        if (corner == null) {
            throw new IllegalArgumentException("corner == null");
        }
        this.corner = corner;
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
        // Font and paint are set on g2 first so the string measurements below and the block lines
        // both use them.
        g2.setFont(getFont());
        g2.setPaint(getPaint());
        String text = getText();
        String[] lines = TextUtils.split(text, '\n', '\0');
        // Returning here also means getLongestLine is never given an empty array.
        if (lines == null || lines.length == 0) {
            return;
        }

        TextBlockAnchor anchor = TextBlockAnchor.TOP_CENTER;
        float x, y;
        if (corner == null) {
            PlotOrientation orientation = plot.getOrientation();
            RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(
                    plot.getDomainAxisLocation(), orientation);
            RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(
                    plot.getRangeAxisLocation(), orientation);
            x = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
            y = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
            // In a horizontal plot the domain runs vertically on screen, so the converted
            // coordinates trade places.
            if (orientation == PlotOrientation.HORIZONTAL) {
                float xx = x;
                x = y;
                y = xx;
            }
        } else {
            String longest = getLongestLine(lines);
            Rectangle2D longestBounds = g2.getFontMetrics().getStringBounds(longest, g2);
            // text may use at most half the plot width minus the margin
            double maxWidth = dataArea.getWidth() / 2 - 10;
            if (longestBounds.getWidth() > maxWidth) {
                // Scales the character count by the width ratio, e.g. a 60-character line
                // measuring 300 px with maxWidth 190 gives 60 * 190 / 300 = 38 characters per
                // line.
                int chars = (int) (longest.length() * maxWidth / longestBounds.getWidth());
                lines = TextUtils.split(TextUtils.addLineBreaks(text, chars), '\n', '\0');
                longest = getLongestLine(lines);
                longestBounds = g2.getFontMetrics().getStringBounds(longest, g2);
            }

            // Right corners subtract the longest line's measured width so the block's left anchor
            // leaves its right edge 10 px inside the area.
            x = corner.isLeft() ? (float) (dataArea.getMinX() + 10) : (float) (dataArea.getMaxX() - longestBounds.getWidth() - 10);
            y = corner.isTop() ? (float) (dataArea.getMinY() + 10) : (float) (dataArea.getMaxY() - 10);
            // Bottom corners anchor the block's bottom at the bottom margin, so the text grows
            // upward from there.
            anchor = corner.isTop() ? TextBlockAnchor.TOP_LEFT : TextBlockAnchor.BOTTOM_LEFT;
        }

        TextBlock block = new CenteredTextBlock();
        for (String line : lines) {
            block.addLine(line, g2.getFont(), g2.getPaint());
        }
        block.draw(g2, x, y, anchor);
    }

    /**
     * Compares character counts, not pixel widths; among lines of equal length the first one wins.
     */
    private static String getLongestLine(String[] lines) {
        String longest = lines[0];
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].length() > longest.length()) {
                longest = lines[i];
            }
        }
        return longest;
    }

}
