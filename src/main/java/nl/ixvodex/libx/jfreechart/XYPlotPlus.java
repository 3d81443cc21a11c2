/*
 * Extends XYPlot in two ways: the data range reported for an axis can be widened to include marker
 * values, and an optional image is drawn over the finished plot. getDataRange collects the values
 * of the axis's background and foreground markers (or the fallback rangeExtendingValues) through
 * getMarkerValues. It joins them and passes them to extendRangeForValues, which pushes each bound
 * outward by at most the configured number of markers. draw runs the normal XYPlot drawing first,
 * then drawForegroundImage blends the image into the data area using the alignment and alpha set
 * through the setters.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import nl.ixvodex.util.DoubleArrayUtils;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Align;
import org.jfree.ui.Layer;

/**
 * Adds
 * - Foreground layer in plot
 * - AutoRange aware of value markers
 *
 * The values of {@link ValueMarker}s, except {@link EditableValueMarker}s,
 * are taken into account when calculating the range.
 */
public class XYPlotPlus extends XYPlot {
    /**
     * Caps on how many marker values may move each bound outward, kept separately for domain and
     * range axes; Integer.MAX_VALUE means no cap, and 0 for both lower and upper of an axis makes
     * its markers ignored.
     */
    private int maxDomainUpperValueMarkersIncluded = Integer.MAX_VALUE;
    private int maxDomainLowerValueMarkersIncluded = Integer.MAX_VALUE;
    private int maxValueUpperValueMarkersIncluded = Integer.MAX_VALUE;
    private int maxValueLowerValueMarkersIncluded = Integer.MAX_VALUE;
    /**
     * Used only for a range axis, and only when that axis has no foreground value markers.
     */
    double[] rangeExtendingValues = null;

    private transient Image foregroundImage = null;
    private int foregroundImageAlignment = 15;
    /**
     * With SRC_OVER, an alpha of 1 draws the image fully opaque.
     */
    private float foregroundImageAlpha = 1;

    public int getMaxDomainUpperValueMarkersIncluded() {
        return maxDomainUpperValueMarkersIncluded;
    }

    public void setMaxDomainUpperValueMarkersIncluded(final int maxDomainUpperValueMarkersIncluded) {
        this.maxDomainUpperValueMarkersIncluded = maxDomainUpperValueMarkersIncluded;
    }

    public int getMaxDomainLowerValueMarkersIncluded() {
        return maxDomainLowerValueMarkersIncluded;
    }

    public void setMaxDomainLowerValueMarkersIncluded(final int maxDomainLowerValueMarkersIncluded) {
        this.maxDomainLowerValueMarkersIncluded = maxDomainLowerValueMarkersIncluded;
    }

    public int getMaxValueUpperValueMarkersIncluded() {
        return maxValueUpperValueMarkersIncluded;
    }

    public void setMaxValueUpperValueMarkersIncluded(final int maxValueUpperValueMarkersIncluded) {
        this.maxValueUpperValueMarkersIncluded = maxValueUpperValueMarkersIncluded;
    }

    public int getMaxValueLowerValueMarkersIncluded() {
        return maxValueLowerValueMarkersIncluded;
    }

    public void setMaxValueLowerValueMarkersIncluded(final int maxValueLowerValueMarkersIncluded) {
        this.maxValueLowerValueMarkersIncluded = maxValueLowerValueMarkersIncluded;
    }

    /**
     * The array is kept as given, not copied.
     */
    public void setRangeExtendingValues(double[] rangeExtendingMarkerValues) {
        this.rangeExtendingValues = rangeExtendingMarkerValues;
    }

    public double[] getRangeExtendingValues() {
        return rangeExtendingValues;
    }

    @Override
    public Range getDataRange(final ValueAxis axis) {
        Range result = super.getDataRange(axis);

        double[] backgroundMarkerValues = DoubleArrayUtils.EMPTY_ARRAY;
        double[] foregroundMarkerValues = DoubleArrayUtils.EMPTY_ARRAY;

        // Domain axes are checked first; an axis found in neither list keeps both arrays at
        // EMPTY_ARRAY and gets the unchanged super range.
        final int domainIndex = getDomainAxisIndex(axis);
        final int rangeIndex = getRangeAxisIndex(axis);
        int maxLowerValueMarkers = 0;
        int maxUpperValueMarkers = 0;
        if (domainIndex >= 0) {
            maxLowerValueMarkers = maxDomainLowerValueMarkersIncluded;
            maxUpperValueMarkers = maxDomainUpperValueMarkersIncluded;
            backgroundMarkerValues = getMarkerValues(getDomainMarkers(domainIndex, Layer.BACKGROUND));
            foregroundMarkerValues = getMarkerValues(getDomainMarkers(domainIndex, Layer.FOREGROUND));
        } else if (rangeIndex >= 0) {
            maxLowerValueMarkers = maxValueLowerValueMarkersIncluded;
            maxUpperValueMarkers = maxValueUpperValueMarkersIncluded;
            backgroundMarkerValues = getMarkerValues(getRangeMarkers(rangeIndex, Layer.BACKGROUND));
            foregroundMarkerValues = getMarkerValues(getRangeMarkers(rangeIndex, Layer.FOREGROUND));

            // Fallback values apply only when the foreground layer gave no values, so real
            // foreground markers take precedence over them.
            if (foregroundMarkerValues.length < 1 && rangeExtendingValues != null)
                foregroundMarkerValues = rangeExtendingValues;
        }

        // This is a reference check against the shared constant, true only when neither array was
        // replaced; other empty arrays go on to the length check in extendRangeForValues.
        if (backgroundMarkerValues == DoubleArrayUtils.EMPTY_ARRAY && foregroundMarkerValues == DoubleArrayUtils.EMPTY_ARRAY) {
            return result;
        }

        final double[] markerValues = DoubleArrayUtils.join(backgroundMarkerValues, foregroundMarkerValues);
        result = extendRangeForValues(markerValues, result, maxLowerValueMarkers, maxUpperValueMarkers);

        return result;
    }

    /**
     * Widens valueRange outward to marker values lying beyond it. Example: range [10,20], values
     * {2,5,25,30} and both caps 1 give lower 5 and upper 25, so the result is [5,25].
     */
    private static Range extendRangeForValues(final double[] values, final Range valueRange, final int maxLowerValueMarkers, final int maxUpperValueMarkers) {
        assert maxLowerValueMarkers >= 0;
        assert maxUpperValueMarkers >= 0;
        if (values == null || values.length == 0 || maxLowerValueMarkers + maxUpperValueMarkers == 0) {
            return valueRange;
        }

        // Sorts the passed array in place; both loops and the null-range case depend on ascending
        // order.
        Arrays.sort(values);

        // With no data range, the result spans from the smallest value to the value at index
        // min(length-1, caps summed minus 1). Example: {1,4,9} with caps 1 and 1 gives index 1 and
        // Range(1,4). A single value or equal values give null.
        if (valueRange == null) {
            final double lower = values[0];
            // The cap sum is computed in long so two Integer.MAX_VALUE caps do not overflow.
            final int higherIndex = (int)Math.min(values.length - 1, (long)maxLowerValueMarkers + (long)maxUpperValueMarkers - 1);
            final double higher = values[higherIndex];
            if (higher <= lower) {
                return null;
            }
            return new Range(lower, higher);
        }

        double lower = valueRange.getLowerBound();
        double upper = valueRange.getUpperBound();

        int lowerValueMarkersIncluded = 0;
        // Scans from the largest value down, so the values nearest the range are taken first. Only
        // values strictly below the current lower bound count against the cap, so duplicates and
        // values inside the range use none of it.
        for (int i = values.length - 1; i >= 0 && lowerValueMarkersIncluded != maxLowerValueMarkers; --i) {
            final double value = values[i];
            if (value >= lower) {
                //nothing to do
            } else {
                lower = value;
                lowerValueMarkersIncluded++;
            }
        }

        int upperValueMarkersIncluded = 0;
        // Mirrors the lower loop, scanning upward from the smallest value and counting only values
        // strictly above the current upper bound.
        for (int i = 0; i < values.length && upperValueMarkersIncluded != maxUpperValueMarkers; ++i) {
            final double value = values[i];
            if (value <= upper) {
                //nothing to do
            } else {
                upper = value;
                upperValueMarkersIncluded++;
            }
        }
        assert lower != Double.POSITIVE_INFINITY;
        assert upper != Double.NEGATIVE_INFINITY;

        return new Range(lower, upper);
    }

    /**
     * Reads marker values from a raw collection. Markers that are not ValueMarkers are skipped,
     * and a null collection gives the shared EMPTY_ARRAY.
     */
    private double[] getMarkerValues(final Collection markers) {
        if (markers == null) {
            return DoubleArrayUtils.EMPTY_ARRAY;
        }
        double[] res = new double[markers.size()];
        int count = 0;
        for (final Iterator iterator = markers.iterator(); iterator.hasNext(); ) {
            final Marker marker = (Marker)iterator.next();
            // Tested before the ValueMarker check, so editable markers are skipped even when they
            // would also pass that test.
            if (marker instanceof EditableValueMarker) {
                continue;
            }
            if (marker instanceof ValueMarker) {
                final ValueMarker valueMarker = (ValueMarker)marker;
                res[count++] = valueMarker.getValue();
            }
        }
        // Trims the array to the number of values kept. Example: three markers with one skipped
        // give a two-element array.
        if (res.length != count)
            res = DoubleArrayUtils.resize(res, count);
        return res;
    }

    /**
     * Unlike the alignment and alpha setters, this one notifies listeners even when the same image
     * is set again.
     */
    public void setForegroundImage(final Image image) {
        this.foregroundImage = image;
        notifyListeners(new PlotChangeEvent(this));
    }

    public void setForegroundImageAlignment(final int alignment) {
        if (this.foregroundImageAlignment != alignment) {
            this.foregroundImageAlignment = alignment;
            notifyListeners(new PlotChangeEvent(this));
        }
    }

    public void setForegroundImageAlpha(final float alpha) {
        if (this.foregroundImageAlpha != alpha) {
            this.foregroundImageAlpha = alpha;
            notifyListeners(new PlotChangeEvent(this));
        }
    }

    @Override
    public void draw(final Graphics2D g2, final Rectangle2D area, final Point2D anchor, final PlotState parentState, final PlotRenderingInfo info) {
        // The image is drawn after the whole plot, so it lies on top of data, markers and axes.
        super.draw(g2, area, anchor, parentState, info);

        //draw foreground image if specified
        if (foregroundImage != null)
            drawForegroundImage(g2, area);
    }

    /**
     * Recomputes the axis space for this plot area, removes it and then trims the axis offset, so
     * the image is aligned within the inner data area.
     */
    private void drawForegroundImage(final Graphics2D g2, final Rectangle2D plotArea) {
        AxisSpace space = calculateAxisSpace(g2, plotArea);
        final Rectangle2D area = shrinkPlotArea(space, plotArea);
        super.getAxisOffset().trim(area);

        // The caller's composite is restored at the end, so the alpha applies only to the image.
        final Composite originalComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, foregroundImageAlpha));
        // Uses the image's own size; Image.getWidth(null) and getHeight(null) return -1 while that
        // size is not yet known.
        final Rectangle2D dest = new Rectangle2D.Double(0, 0, foregroundImage.getWidth(null), foregroundImage.getHeight(null));
        Align.align(dest, area, foregroundImageAlignment);
        // The position is truncated to whole pixels, and the drawn size is the truncated size plus
        // one pixel in each direction.
        g2.drawImage(foregroundImage, (int)dest.getX(), (int)dest.getY(), (int)dest.getWidth() + 1, (int)dest.getHeight() + 1, null);
        g2.setComposite(originalComposite);
    }

    /**
     * Removes the axis space from each side, plus one more pixel per side. Example: x 0, width
     * 400, left 50, right 10 gives x 51, width 338.
     */
    private static Rectangle2D shrinkPlotArea(final AxisSpace space, final Rectangle2D plotArea) {
        final Rectangle2D result = new Rectangle2D.Double();
        result.setRect(
                plotArea.getX() + space.getLeft() + 1,
                plotArea.getY() + space.getTop() + 1,
                plotArea.getWidth() - space.getLeft() - space.getRight() - 2,
                plotArea.getHeight() - space.getTop() - space.getBottom() - 2);
        return result;
    }
}
