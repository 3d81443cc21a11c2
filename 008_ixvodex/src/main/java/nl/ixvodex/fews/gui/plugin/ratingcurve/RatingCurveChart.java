/*
 * Draws a rating curve as a JFreeChart line plot of two series from a RatingCurveModel, on axes
 * with auto range switched off so the caller sets or zooms their ranges. Image markers on every
 * tenth point of each series are rebuilt from the model whenever a point may have changed. A
 * double click in the chart panel is mapped to data coordinates and handed to the modifier panel
 * as an extrapolation point, then the markers are redrawn. The constructor assigns the model and
 * plot before its first rebuildAnnotations call, which reads both.
 */
package nl.ixvodex.fews.gui.plugin.ratingcurve;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.RatingCurveModifierPanel;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class RatingCurveChart extends JPanel {
    /**
     * When the default locale's language is zh, a plain SansSerif font at the scaled default size
     * is used instead of the scaled default font itself; only the legend item font is derived from
     * it.
     */
    private static final Font DEFAULT_FONT = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ?
            new Font("SansSerif", Font.PLAIN, SwingUtils.getScaledDefaultFont().getSize()) : SwingUtils.getScaledDefaultFont();
    private final ChartPanelPlus chartPanel;
    private final RatingCurveModifierPanel ratingCurveModifierPanel;
    /**
     * Both axes have auto range off, so their ranges change only through the setters below or
     * through zooming.
     */
    private final NumberAxisPlus verticalAxis;
    private final NumberAxisPlus horizontalAxis;
    private final RatingCurveModel ratingCurveModel;
    private final XYPlot xyPlot;

    public void setHorizontalAxisRange(Range range) {
        horizontalAxis.setRange(range);
    }

    public void setVerticalAxisRange(Range range) {
        verticalAxis.setRange(range);
    }

    /**
     * Each toggle flips whether mouse zooming is allowed along one axis; a second call restores
     * the previous state.
     */
    public void toggleHorizontalZoom() {
        chartPanel.setDomainZoomable(!chartPanel.isDomainZoomable());
    }

    public void toggleVerticalZoom() {
        chartPanel.setRangeZoomable(!chartPanel.isRangeZoomable());
    }

    /**
     * Zooms about a point on the top edge of the data area, placed horizontally at the pixel of
     * the current x range midpoint. Example: x range 0 to 10 gives midpoint 5, converted to a
     * screen x along the bottom edge; Math.max keeps that x no further left than the data area's
     * left edge.
     */
    public void zoom(boolean direction) {
        double xMiddleValue = (horizontalAxis.getRange().getLowerBound() + horizontalAxis.getRange().getUpperBound()) / 2;
        double xMiddleLocation = Math.max(chartPanel.getScreenDataArea().getMinX(), horizontalAxis.valueToJava2D(xMiddleValue, chartPanel.getScreenDataArea(), RectangleEdge.BOTTOM));
        double yMiddleLocation = chartPanel.getScreenDataArea().getMinY();
        chartPanel.zoom(new Point2D.Double(xMiddleLocation, yMiddleLocation), direction);
    }

    /**
     * Clearing first keeps markers from piling up, since this runs at construction and again after
     * each double click.
     */
    public void rebuildAnnotations() {
        xyPlot.clearAnnotations();

        // One item count drives both loops, so series 1 and series 0 are read at the same indices;
        // with 25 items, markers go on items 0, 10 and 20 of each series.
        int count = ratingCurveModel.getItemCount();
        //indicates which points in the dataset are modified points
        for (int i = 0; i < count; i += 10) {
            float x = ratingCurveModel.getX(1, i).floatValue();
            float y = ratingCurveModel.getY(1, i).floatValue();
            ImageIcon icon = IconUtils.getIcon(RatingCurveChart.class, "icons", "modifiedRatingCurvePoint.png");
            XYImageAnnotation annotation = new XYImageAnnotation(x, y, icon.getImage());

            xyPlot.addAnnotation(annotation);
        }

        //indicates which points in the dataset are regular points
        for (int i = 0; i < count; i += 10) {
            float x = ratingCurveModel.getX(0, i).floatValue();
            float y = ratingCurveModel.getY(0, i).floatValue();
            ImageIcon icon = IconUtils.getIcon(RatingCurveChart.class, "icons", "ratingCurvePoint.png");
            XYImageAnnotation annotation = new XYImageAnnotation(x, y, icon.getImage());

            xyPlot.addAnnotation(annotation);
        }
    }

    public RatingCurveChart(RatingCurveModifierPanel ratingCurveModifierPanel, RatingCurveValues[] ratingCurveValues, Parameter horizontalParameter, Parameter verticalParameter, String title) {
        this.ratingCurveModifierPanel = ratingCurveModifierPanel;
        ratingCurveModel = new RatingCurveModel(ratingCurveValues);
        xyPlot = new XYPlot();

        verticalAxis = new NumberAxisPlus(verticalParameter.getGroup().getName() + " (" + verticalParameter.getGroup().getDisplayUnit() + ")");
        verticalAxis.setLabelFont(Axis.DEFAULT_AXIS_LABEL_FONT);
        verticalAxis.setAutoRange(false);
        verticalAxis.setTickLabelFont(Axis.DEFAULT_TICK_LABEL_FONT);

        horizontalAxis = new NumberAxisPlus(horizontalParameter.getGroup().getName() + " (" + horizontalParameter.getGroup().getDisplayUnit() + ")");
        horizontalAxis.setLabelFont(Axis.DEFAULT_AXIS_LABEL_FONT);
        horizontalAxis.setTickLabelFont(Axis.DEFAULT_TICK_LABEL_FONT);
        horizontalAxis.setAutoRange(false);

        xyPlot.setDataset(ratingCurveModel);
        xyPlot.setDomainAxis(horizontalAxis);
        xyPlot.setRangeAxis(verticalAxis);

        // Lines are drawn but shapes are not; the per-point markers come from the image
        // annotations instead.
        xyPlot.setRenderer(new XYLineAndShapeRenderer(true, false));

        JFreeChartPlus chart = new JFreeChartPlus(title, SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT), xyPlot, false);
        chart.addLegend(createLegend(xyPlot));
        chart.setBackgroundPaint(PredefinedColor.PANEL_BACKGROUND.getColor());
        // Every click first goes through determineDischargeValue, which ignores single clicks, and
        // then to the default click handling.
        chartPanel = new ChartPanelPlus(chart, false, false, false, false, false) {
            @Override
            public void mouseClicked(MouseEvent e) {
                RatingCurveChart.this.determineDischargeValue(e, RatingCurveChart.this.verticalAxis, RatingCurveChart.this.horizontalAxis);
                super.mouseClicked(e);
            }
        };
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);
        chartPanel.setRefreshBuffer(true);

        rebuildAnnotations();
        chartPanel.setDomainZoom(true);

        setLayout(new BorderLayout());
        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Acts only on a click count of two or more. The pixel position is mapped back to data values
     * in the current screen data area, using the left edge for the vertical axis and the bottom
     * edge for the horizontal one; the modifier panel receives the vertical value first, then the
     * horizontal value.
     */
    private void determineDischargeValue(MouseEvent e, NumberAxisPlus verticalAxis, NumberAxisPlus horizontalAxis) {
        if (e.getClickCount() < 2)
            return;

        float yValue = (float) verticalAxis.java2DToValue(e.getY(), chartPanel.getScreenDataArea(), RectangleEdge.LEFT);
        float xValue = (float) horizontalAxis.java2DToValue(e.getX(), chartPanel.getScreenDataArea(), RectangleEdge.BOTTOM);

        ratingCurveModifierPanel.setExtrapolationPoint(yValue, xValue);

        rebuildAnnotations();
    }

    /**
     * The legend sits on the right edge, aligned top left, with one-unit margins and items in
     * DEFAULT_FONT resized to the scaled equivalent of size 11.
     */
    private static LegendTitlePlus createLegend(XYPlot plot) {
        LegendTitlePlus legendTitlePlus = new LegendTitlePlus(plot);
        legendTitlePlus.setMargin(new RectangleInsets(1.0D, 1.0D, 1.0D, 1.0D));
        legendTitlePlus.setPosition(RectangleEdge.RIGHT);
        legendTitlePlus.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legendTitlePlus.setVerticalAlignment(VerticalAlignment.TOP);
        legendTitlePlus.setItemFont(DEFAULT_FONT.deriveFont(SwingUtils.getScaledFontSize(11)));
        return legendTitlePlus;
    }
}
