/*
 * Shows a colour-scale legend as a Swing panel holding a JFreeChart whose only visible content is
 * one PaintScaleLegend subtitle, because the plot draws nothing and the panel ignores the mouse.
 * The setters only store options. setClassBreaks (with a ClassBreaksPaintScale) and setBounds
 * (with a GrayPaintScale) build a new subtitle from them through getPaintScaleLegend, so options
 * should be set before those calls. The inner axis and legend classes read unit, position,
 * stripWidth, tickLabelsInside and colorSmoothingEnabled again at draw time. The unit becomes the
 * axis label for top or bottom legends and is drawn by hand under the strip for left or right
 * ones.
 */
package nl.ixvodex.fews.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ClassBreaksPaintScale;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.GrayPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class PaintScaleLegendBean extends JPanel {

    public static final int DEFAULT_STRIP_WIDTH = 40;
    public static final int DEFAULT_PADDING = 5;

    /**
     * Used both as the point size of defaultFont and as a pixel offset when making room for the
     * unit text.
     */
    private static final int fontSize = 9;

    /**
     * Bold size-9 font shared by tick labels, the axis label and the hand-drawn unit string in
     * PaintScaleLegendPlus.
     */
    private final Font defaultFont = Axis.DEFAULT_AXIS_LABEL_FONT.deriveFont(Font.BOLD, fontSize);
    private final JFreeChart chart;

    private ClassBreaks classBreaks = null;
    private String unit = null;
    private boolean inverted = false;

    private int stripWidth = DEFAULT_STRIP_WIDTH;
    private boolean tickLabelsInside = false;

    private RectangleEdge position = RectangleEdge.RIGHT;
    private Color labelsColor = null;
    private Color labelsBackgroundColor = null;
    /**
     * Taken from the last class break in setClassBreaks; it decides whether the scale is extended
     * and whether LegendNumberAxis drops the top tick.
     */
    private boolean colorSmoothingEnabled = true;

    public PaintScaleLegendBean() {
        super.setLayout(new BorderLayout());
        LegendXYPlot plot = new LegendXYPlot();
        // Sets text hints on each draw, so text keeps its hints even though shape antialiasing is
        // turned off below.
        chart = new JFreeChart(plot) {
            public void draw(Graphics2D g2, Rectangle2D area, Point2D source, ChartRenderingInfo info) {
                SwingUtils.setDefaultTextRenderingHints(g2);
                super.draw(g2, area, source, info);
            }
        };
        chart.setPadding(new RectangleInsets(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING));
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        chart.setRenderingHints(hints);
        // Transparent chart background, so whatever lies behind the panel shows around the legend.
        chart.setBackgroundPaint(ColorUtils.TRANSPARENT_COLOR);
        LegendChartPanel panel = new LegendChartPanel(chart);
        add(panel, BorderLayout.CENTER);
        // A null cursor makes the panel use its parent's cursor.
        setCursor(null);
    }

    /**
     * Renders the chart with whichever legend subtitle was built last, so an image made before any
     * setClassBreaks or setBounds call has no legend.
     */
    public BufferedImage createBufferedImage(int imageWidth, int imageHeight) {
        return chart.createBufferedImage(imageWidth, imageHeight);
    }

    /**
     * Only the four placements are accepted; null or any other value throws. The new edge is used
     * by the next built legend and by draw-time positioning of the unit.
     */
    public void setPosition(GridPlotLegendPlacementEnumStringType legendPlacement) {
        if (legendPlacement == null) throw new IllegalArgumentException("position == null");
        if (legendPlacement == GridPlotLegendPlacementEnumStringType.RIGHT) position = RectangleEdge.RIGHT;
        else if (legendPlacement == GridPlotLegendPlacementEnumStringType.LEFT) position = RectangleEdge.LEFT;
        else if (legendPlacement == GridPlotLegendPlacementEnumStringType.BOTTOM) position = RectangleEdge.BOTTOM;
        else if (legendPlacement == GridPlotLegendPlacementEnumStringType.TOP) position = RectangleEdge.TOP;
        else throw new IllegalArgumentException("position should be one of right, left, bottom, top");
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setLabelsColor(Color labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void setLabelsBackgroundColor(Color labelsBackgroundColor) {
        this.labelsBackgroundColor = labelsBackgroundColor;
    }

    public void setTickLabelsInside(boolean tickLabelsInside) {
        this.tickLabelsInside = tickLabelsInside;
    }

    /**
     * Passing the same instance again does nothing, so options changed afterwards are not applied.
     * Passing null stores null but keeps the current subtitle on the chart.
     */
    public void setClassBreaks(ClassBreaks classBreaks) {
        if (this.classBreaks == classBreaks) return;
        this.classBreaks = classBreaks;
        if (classBreaks == null) return;
        // Overrides any value given to setUnit: null when the class breaks hide their unit.
        unit = this.classBreaks.isUnitVisible() ? this.classBreaks.getUnit() : null;
        chart.clearSubtitles();
        colorSmoothingEnabled = this.classBreaks.isColorSmoothingEnabled(this.classBreaks.size() - 1);
        final ClassBreaksPaintScale paintScale;
        // Only when labels are inside, smoothing is off and lower values exist is the scale built
        // from extendAboveRange with the mean gap between lower values; every other case uses the
        // class breaks as given.
        if (!tickLabelsInside || colorSmoothingEnabled || this.classBreaks.getLowerValues() == null) {
            paintScale = new ClassBreaksPaintScale(this.classBreaks);
        } else {
            float aboveRangeExtendingValue = getAboveRangeExtendingValue(this.classBreaks.getLowerValues());
            ClassBreaks creationClassBreaks = this.classBreaks.extendAboveRange(aboveRangeExtendingValue);
            paintScale = new ClassBreaksPaintScale(creationClassBreaks);
        }
        PaintScaleLegend compositeTitle = getPaintScaleLegend(paintScale);
        chart.setSubtitles(Arrays.asList(compositeTitle));
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Builds a gray scale from the bounds, reusing the current unit and the smoothing flag left by
     * the last setClassBreaks call.
     */
    public void setBounds(float lowerBound, float upperBound) {
        chart.clearSubtitles();
        GrayPaintScale paintScale = new GrayPaintScale(lowerBound, upperBound);
        PaintScaleLegend compositeTitle = getPaintScaleLegend(paintScale);
        chart.setSubtitles(Arrays.asList(compositeTitle));
    }

    public void setStripWidth(int stripWidth) {
        this.stripWidth = stripWidth;
    }

    public int getStripWidth() {
        return stripWidth;
    }

    public boolean isInverted() {
        return inverted;
    }

    // mean distance between consecutive lower bounds
    private static float getAboveRangeExtendingValue(float[] lowerBounds) {
        // Needs at least one lower bound; one bound gives an empty difs array. Example: {0, 10,
        // 30} gives difs {10, 20} and mean 15.
        float[] difs = new float[lowerBounds.length - 1];
        for (int j = 1; j < lowerBounds.length; j++) {
            difs[j - 1] = lowerBounds[j] - lowerBounds[j - 1];
        }
        return FloatArrayUtils.mean(difs);
    }

    private PaintScaleLegend getPaintScaleLegend(PaintScale paintScale) {
        NumberAxis axis;
        // Left legends use PaintScaleLegendAxis with both flags; otherwise inside labels get
        // LegendNumberAxis, which drops end ticks on vertical edges, and outside labels get a
        // plain NumberAxis.
        if (position == RectangleEdge.LEFT) axis = new PaintScaleLegendAxis(tickLabelsInside, colorSmoothingEnabled);
        else if (tickLabelsInside) axis = new LegendNumberAxis();
        else axis = new NumberAxis();
        axis.setTickLabelFont(defaultFont);
        // The axis range equals the paint scale bounds, so tick values line up with the colours in
        // the strip.
        axis.setRange(new Range(paintScale.getLowerBound(), paintScale.getUpperBound()));
        axis.setInverted(inverted);
        // Without an explicit labelsColor, the tick label colour depends on whether the labels sit
        // inside or outside the strip.
        if (labelsColor == null)
            axis.setTickLabelPaint(tickLabelsInside ? PredefinedColor.PLOT_WHAT_IF_TICK_MARK.getColor() : PredefinedColor.PLOT_TICK_MARK.getColor());
        else axis.setTickLabelPaint(labelsColor);
        // Inside labels get short inward tick marks and edge-specific insets that include one
        // negative value.
        if (tickLabelsInside) {
            axis.setTickMarkOutsideLength(0f);
            axis.setTickMarkInsideLength(2f);
            axis.setTickLabelInsets(getTickLabelInsets(position));
        }
        PaintScaleLegend legend = new PaintScaleLegendPlus(paintScale, axis);
        legend.setAxisLocation(getAxisLocation(position));
        // Zero offset keeps the axis flush against the strip.
        legend.setAxisOffset(0);
        double extraBottomPadding = 0;
        // Top and bottom legends show the unit as the axis label. Left and right legends with
        // outside labels reserve fontSize extra bottom padding for the string that
        // PaintScaleLegendPlus draws.
        if (unit != null && (position == RectangleEdge.TOP || position == RectangleEdge.BOTTOM)) {
            axis.setLabelFont(defaultFont);
            axis.setLabel(unit);
            if (tickLabelsInside) {
                axis.setLabelInsets(getLabelInsets(axis.getTickLabelInsets(), position, fontSize));
                axis.setLabelPaint(PredefinedColor.PLOT_WHAT_IF_AXIS_LABEL.getColor());
            }
        } else if (unit != null && !tickLabelsInside) extraBottomPadding += fontSize;
        // With inside labels extraBottomPadding is always 0 here, so the legend has no padding.
        // Outside example with a unit on the right: bottom 9+5+1 = 15, the other sides 6.
        if (tickLabelsInside) legend.setPadding(new RectangleInsets(0, 0, extraBottomPadding, 0));
        else
            legend.setPadding(new RectangleInsets(DEFAULT_PADDING + 1, DEFAULT_PADDING + 1, extraBottomPadding + DEFAULT_PADDING + 1, DEFAULT_PADDING + 1));
        legend.setStripWidth(stripWidth);
        // Keeps the legend in the top-right corner of the chart area when it is smaller than the
        // panel.
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        legend.setPosition(position);
        if (labelsBackgroundColor != null) legend.setBackgroundPaint(labelsBackgroundColor);
        return legend;
    }

    /**
     * Each edge gets one negative inset: -15 on one side for top or bottom, -30 for left or right.
     * The other sides keep small positive gaps of 2 or 4.
     */
    private static RectangleInsets getTickLabelInsets(RectangleEdge edge) {
        RectangleInsets tickLabelInsets;
        if (edge == RectangleEdge.TOP) tickLabelInsets = new RectangleInsets(-15.0, 4.0, 2.0, 4.0);
        else if (edge == RectangleEdge.BOTTOM) tickLabelInsets = new RectangleInsets(2.0, 4.0, -15.0, 4.0);
        else if (edge == RectangleEdge.LEFT) tickLabelInsets = new RectangleInsets(2.0, 4.0, 2.0, -30.0);
        else tickLabelInsets = new RectangleInsets(2.0, -30.0, 2.0, 4.0);
        return tickLabelInsets;
    }

    /**
     * Moves the unit label one font size further on the legend's own side. Example for TOP: tick
     * top inset -15 becomes -24. Left and right insets come back unchanged.
     */
    private static RectangleInsets getLabelInsets(RectangleInsets labelInsets, RectangleEdge edge, int fontSize) {
        if (edge == RectangleEdge.TOP)
            labelInsets = new RectangleInsets(labelInsets.getTop() - fontSize, labelInsets.getLeft(), labelInsets.getBottom(), labelInsets.getRight());
        else if (edge == RectangleEdge.BOTTOM)
            labelInsets = new RectangleInsets(labelInsets.getTop(), labelInsets.getLeft(), labelInsets.getBottom() - fontSize, labelInsets.getRight());
        return labelInsets;
    }

    /**
     * Maps TOP and RIGHT to BOTTOM_OR_LEFT, BOTTOM to TOP_OR_LEFT and LEFT to BOTTOM_OR_RIGHT.
     */
    private static AxisLocation getAxisLocation(RectangleEdge edge) {
        AxisLocation axisLocation;
        if (edge == RectangleEdge.TOP) axisLocation = AxisLocation.BOTTOM_OR_LEFT;
        else if (edge == RectangleEdge.BOTTOM) axisLocation = AxisLocation.TOP_OR_LEFT;
        else if (edge == RectangleEdge.LEFT) axisLocation = AxisLocation.BOTTOM_OR_RIGHT;
        else axisLocation = AxisLocation.BOTTOM_OR_LEFT;
        return axisLocation;
    }

    /**
     * Draws nothing, so the chart shows only its subtitle.
     */
    private static class LegendXYPlot extends XYPlot {

        @Override
        public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
            // do not draw plot
        }
    }

    /**
     * The empty handlers replace ChartPanel's click, press, release, enter and exit handling, so
     * zoom rectangles and chart mouse events do not start from these events.
     */
    private static class LegendChartPanel extends ChartPanel {
        LegendChartPanel(JFreeChart chart) {
            super(chart);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }

    private class LegendNumberAxis extends NumberAxis {
        /**
         * Horizontal ticks are kept as is. Vertical ticks always lose the first entry and also the
         * last one when smoothing is on.
         */
        public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
            List ticks = new ArrayList();
            if (RectangleEdge.isTopOrBottom(edge)) ticks = this.refreshTicksHorizontal(g2, dataArea, edge);
            else if (RectangleEdge.isLeftOrRight(edge)) {
                ticks = this.refreshTicksVertical(g2, dataArea, edge);
                if (colorSmoothingEnabled) ticks.remove(ticks.size() - 1);
                ticks.remove(0);
            }
            return ticks;
        }
    }

    private class PaintScaleLegendPlus extends PaintScaleLegend {

        PaintScaleLegendPlus(PaintScale paintScale, ValueAxis t) {
            super(paintScale, t);
        }

        /**
         * Draws the legend, then for left or right legends with a unit writes the unit in the tick
         * label colour below the strip. Its baseline is 3 px above the area's bottom with inside
         * labels, otherwise a third of the bottom padding (15/3 = 5 px). The result is always
         * null, whatever super.draw returns.
         */
        public Object draw(Graphics2D g2, Rectangle2D plotArea, Object data) {
            super.draw(g2, plotArea, data);
            if (unit == null) return null;
            if (position != RectangleEdge.RIGHT && position != RectangleEdge.LEFT) return null;
            FontMetrics metrics = g2.getFontMetrics(defaultFont);
            Rectangle2D stringBounds = metrics.getStringBounds(unit, g2);
            float x = (float) getX(plotArea, position, stringBounds.getWidth());
            g2.setPaint(getAxis().getTickLabelPaint());
            float y;
            if (tickLabelsInside) y = (float) (plotArea.getY() + plotArea.getHeight() - 3);
            else y = (float) (plotArea.getY() + plotArea.getHeight() - getPadding().getBottom() / 3);
            g2.setFont(defaultFont);
            g2.drawString(unit, x, y);
            return null;
        }

        /**
         * Centres the text on the strip. Example LEFT: padding 6, strip 40, text 20 wide gives x =
         * area.x + 6 + 10. Other edges fall back to the area's centre.
         */
        private double getX(Rectangle2D plotArea, RectangleEdge position, double stringWidth) {
            if (position == RectangleEdge.LEFT)
                return plotArea.getX() + getPadding().getLeft() + (stripWidth - stringWidth) / 2;
            else if (position == RectangleEdge.RIGHT)
                return plotArea.getMaxX() - getPadding().getRight() - stripWidth + (stripWidth - stringWidth) / 2;
            else return plotArea.getCenterX();
        }

    }

}
