/*
 * Holds chart appearance settings as a mutable bean with a getter and a setter per field: title,
 * anti-aliasing, paints, outline stroke, insets, axes, orientation, and line and shape drawing.
 * The class only stores these values and applies none of them itself. Every object field starts
 * null and antiAlias starts false until set.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.RectangleInsets;

public class ChartProperties {
    private TextTitle chartTitle;
    /**
     * A primitive field, so unlike drawLines and drawShapes it has no unset state and reads false
     * until set.
     */
    private boolean antiAlias;
    private Paint backgroundPaint;
    /**
     * Kept apart from the outline stroke, so the paint and the stroke of the outline can be set
     * separately.
     */
    private Paint outlinePaint;
    private Stroke outlineStroke;

    /**
     * Separate from backgroundPaint, so the plot area and the whole chart can be given different
     * paints.
     */
    private Paint plotBackgroundPaint;

    private RectangleInsets insets;

    /**
     * Both axes are held as the general Axis type, so the kinds of axis are not told apart here.
     */
    private Axis rangeAxis;
    private Axis domainAxis;

    private PlotOrientation orientation;

    /**
     * drawLines and drawShapes are boxed and start null, unlike antiAlias.
     */
    private Boolean drawLines;
    private Boolean drawShapes;

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public Stroke getOutlineStroke() {
        return outlineStroke;
    }

    public void setOutlineStroke(Stroke outlineStroke) {
        this.outlineStroke = outlineStroke;
    }

    public Paint getPlotBackgroundPaint() {
        return plotBackgroundPaint;
    }

    public void setPlotBackgroundPaint(Paint plotBackgroundPaint) {
        this.plotBackgroundPaint = plotBackgroundPaint;
    }

    public RectangleInsets getInsets() {
        return insets;
    }

    public void setInsets(RectangleInsets insets) {
        this.insets = insets;
    }

    public Axis getRangeAxis() {
        return rangeAxis;
    }

    public void setRangeAxis(Axis rangeAxis) {
        this.rangeAxis = rangeAxis;
    }

    public Axis getDomainAxis() {
        return domainAxis;
    }

    public void setDomainAxis(Axis domainAxis) {
        this.domainAxis = domainAxis;
    }

    public PlotOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(PlotOrientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns a Boolean that may be null, so unboxing it straight into a boolean throws
     * NullPointerException when never set.
     */
    public Boolean isDrawLines() {
        return drawLines;
    }

    public void setDrawLines(Boolean drawLines) {
        this.drawLines = drawLines;
    }

    /**
     * May return null just like isDrawLines, so check before unboxing.
     */
    public Boolean isDrawShapes() {
        return drawShapes;
    }

    public void setDrawShapes(Boolean drawShapes) {
        this.drawShapes = drawShapes;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public void setBackgroundPaint(Paint backgroundPaint) {
        this.backgroundPaint = backgroundPaint;
    }

    public TextTitle getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle( TextTitle aTitle ) {
        chartTitle = aTitle;
    }
}
