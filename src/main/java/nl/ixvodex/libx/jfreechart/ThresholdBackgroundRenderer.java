/*
 * Paints coloured horizontal bands behind an XY plot, one for each warning-level marker that has a
 * paint. The constructor splits the given markers into upward and downward groups and sorts each
 * group by value once. drawBackground then uses these arrays on every repaint. An upward marker
 * fills from its line to the next higher upward marker or to the plot top. A downward marker fills
 * from its line to the next lower downward marker or to the plot bottom. Band edges are clamped to
 * the pixel range of the plot.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SortUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;

public final class ThresholdBackgroundRenderer {
    /**
     * Both arrays are sorted ascending by value, so a neighbour band boundary is simply the
     * adjacent index.
     */
    private final ValueMarker[] upThresholdMarkers;
    private final ValueMarker[] downThresholdMarkers;

    public ThresholdBackgroundRenderer(ValueMarker[] markers) {
        // A null array is rejected; an empty array yields two empty groups, and drawBackground
        // then paints nothing.
        Arguments.require.notNull(markers);

        ArrayList<ValueMarkerPlus> upThresholdMarkers = new ArrayList<>(markers.length);
        ArrayList<ValueMarkerPlus> downThresholdMarkers = new ArrayList<>(markers.length);

        for (ValueMarker marker : markers) {
            // Each element must be a ValueMarkerPlus, because the cast is needed to read its
            // direction; after this loop both groups hold only such markers.
            ValueMarkerPlus waterLevelMarker = (ValueMarkerPlus) marker;
            if (waterLevelMarker.isUpWarningLevel()) {
                upThresholdMarkers.add(waterLevelMarker);
            } else {
                downThresholdMarkers.add(waterLevelMarker);
            }
        }

        this.upThresholdMarkers = getSortedMarkers(upThresholdMarkers);
        this.downThresholdMarkers = getSortedMarkers(downThresholdMarkers);
    }

    void drawBackground(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis) {
        // With no markers in either group, the method returns before reading any axis range.
        if (upThresholdMarkers.length < 1 && downThresholdMarkers.length < 1) {
            return;
        }

        RectangleEdge rangeEdge = plot.getRangeAxisEdge();
        // This is the same edge as rangeEdge. It is used only to convert the axis bounds, while
        // rangeEdge converts the marker values.
        RectangleEdge anchorEdge = plot.getRangeAxisEdge();

        // determine plot range
        final int minY, maxY;
        // The bounds are swapped on an inverted axis so that, on a vertical range axis, maxY is
        // always the bottom pixel and minY the top pixel, as getYInPlotRange expects.
        if (rangeAxis.isInverted()) {
            maxY = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getUpperBound(), dataArea, anchorEdge));
        } else {
            maxY = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getLowerBound(), dataArea, anchorEdge));
        }
        if (rangeAxis.isInverted()) {
            minY = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getLowerBound(), dataArea, anchorEdge));
        } else {
            minY = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getUpperBound(), dataArea, anchorEdge));
        }

        RectangleEdge domainEdge = plot.getDomainAxisEdge();
        // Taking the min and max makes x1 the left and x2 the right pixel even on an inverted
        // domain axis.
        final int x1 = MathUtils.round(Math.min(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainEdge),
                domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainEdge)));
        final int x2 = MathUtils.round(Math.max(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainEdge),
                domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainEdge)));

        final int w = x2 - x1;
        // A collapsed domain range leaves no width to fill.
        if (w <= 0) {
            return;
        }

        if (upThresholdMarkers.length > 0) {
            for (int i = 0; i < upThresholdMarkers.length; i++) {
                Paint paint;
                // A ValueMarkerPlus supplies its own band colour; any other marker falls back to
                // its line paint.
                if (upThresholdMarkers[i] instanceof ValueMarkerPlus) {
                    ValueMarkerPlus marker = (ValueMarkerPlus) upThresholdMarkers[i];
                    paint = marker.getBackgroundPaint();
                } else {
                    paint = upThresholdMarkers[i].getPaint();
                }
                // A marker without a band paint draws nothing, but it still bounds the band of the
                // marker below it, because neighbours are chosen by index and not by paint.
                if (paint == null) {
                    continue;
                }

                double thresholdY = rangeAxis.valueToJava2D(upThresholdMarkers[i].getValue(), dataArea, rangeEdge);
                double nextThresholdY;
                if (i == upThresholdMarkers.length - 1) {
                    // Double.MIN_VALUE is the smallest positive double, near pixel 0, not a
                    // negative number. Clamping raises it to minY when minY is positive, so the
                    // top band reaches the plot top. On an inverted axis higher values lie lower,
                    // so MAX_VALUE is used and clamps to maxY.
                    nextThresholdY = rangeAxis.isInverted() ? Double.MAX_VALUE : Double.MIN_VALUE;
                } else {
                    nextThresholdY = rangeAxis.valueToJava2D(upThresholdMarkers[i + 1].getValue(), dataArea, rangeEdge);
                }

                // Extends the band 2 pixels past the marker line, away from the band. Example:
                // marker at y 300, next marker at y 200 gives a fill from 200 with height 102.
                thresholdY = getYInPlotRange(thresholdY + (rangeAxis.isInverted() ? -2 : 2), maxY, minY);
                nextThresholdY = getYInPlotRange(nextThresholdY, maxY, minY);

                // Math.abs and Math.min give a valid rectangle whichever of the two pixels lies
                // higher.
                int h = (int) Math.abs(thresholdY - nextThresholdY);
                Shape oldClip = g2.getClip();
                // Clearing the clip lets the band paint regardless of the caller's clip; restoring
                // it keeps later drawing under that clip.
                g2.setClip(null);
                g2.setPaint(paint);
                g2.fillRect(x1, (int) Math.min(thresholdY, nextThresholdY), w, h);
                g2.setClip(oldClip);
            }
        }
        if (downThresholdMarkers.length > 0) {
            for (int i = 0; i < downThresholdMarkers.length; i++) {
                Paint paint;
                if (downThresholdMarkers[i] instanceof ValueMarkerPlus) {
                    ValueMarkerPlus marker = (ValueMarkerPlus) downThresholdMarkers[i];
                    paint = marker.getBackgroundPaint();
                } else {
                    paint = downThresholdMarkers[i].getPaint();
                }
                if (paint == null) {
                    continue;
                }
                double thresholdY = rangeAxis.valueToJava2D(downThresholdMarkers[i].getValue(), dataArea, rangeEdge);
                double nextThresholdY;
                // Downward markers pair with the next lower value. The lowest one, index 0, uses
                // MAX_VALUE, which clamps to maxY so its band reaches the plot bottom.
                if (i == 0) {
                    nextThresholdY = Double.MAX_VALUE;
                } else {
                    nextThresholdY = rangeAxis.valueToJava2D(downThresholdMarkers[i - 1].getValue(), dataArea, rangeEdge);
                }

                // Unlike the upward loop, no 2 pixel extension is applied here.
                thresholdY = getYInPlotRange(thresholdY, maxY, minY);
                nextThresholdY = getYInPlotRange(nextThresholdY, maxY, minY);

                // On a non-inverted axis the lower marker lies further down, so h is positive.
                // Example: a marker at y 150 with a lower marker at y 250 fills from 150 with
                // height 100.
                int h = (int) (nextThresholdY - thresholdY);
                Shape oldClip = g2.getClip();
                g2.setClip(null);
                g2.setPaint(paint);
                g2.fillRect(x1, (int) thresholdY, w, h);
                g2.setClip(oldClip);
            }
        }
    }

    /**
     * Clamps y into minY to maxY. For example, 5000 with maxY 400 becomes 400, and 3 with minY 20
     * becomes 20.
     */
    private static double getYInPlotRange(double y, int maxY, int minY) {
        if (y > maxY) {
            y = maxY;
        } else if (y < minY) {
            y = minY;
        }
        return y;
    }


    private static ValueMarker[] getSortedMarkers(ArrayList<ValueMarkerPlus> list) {
        ValueMarkerPlus[] markers = ValueMarkerPlus.clasz.newArrayFrom(list);
        // Sorts ascending by getValue using ValueMarkerPlus.comparator, with a second array of the
        // same length passed alongside.
        SortUtils.sort(markers, new ValueMarkerPlus[markers.length], ValueMarkerPlus::comparator);
        return markers;
    }
}
