/*
 * Builds and rebuilds a JFreeChart correlation chart inside this panel, using a
 * CorrelationChartModel for data and a CorrelationChartBeanListener for captions, colors, line
 * styles, shapes and thresholds. rebuild() first assigns a color to each display option key, then
 * builds new axes, threshold markers and per-series renderers and swaps in a fresh chart panel in
 * place of the previous one. setModel and addListener must be called before rebuild, since color,
 * plot and renderer creation all dereference both. Mouse listeners are held here and attached to
 * each new chart panel. getCurrentX and getCurrentY map mouse pixels back to data values on the
 * current axes.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextUtilities;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Holds at most one chart panel at a time; each rebuild removes the old one before adding the new
 * one to the BorderLayout center.
 */
public class CorrelationChartBean extends JPanel {
    private static final int MIN_TITLE_FONT_SIZE = 12;
    private ChartPanel chartPanel = null;
    /**
     * Kept for the life of the panel, so colors handed out in earlier rebuilds stay taken in later
     * ones.
     */
    private final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
    /**
     * Keyed by display option key rather than series index; entries are never removed, so a key
     * keeps its first color across every rebuild even if series are reordered.
     */
    private final HashMap<Object, Color> colors; //color series hash
    private CorrelationChartModel chartModel;
    private CorrelationChartBeanListener listener;
    /**
     * Only the last listener passed to addMouseMotionListener is kept; it is attached to each
     * chart panel created by createPlot, never to this panel.
     */
    private MouseMotionListener mouseMotionListener;
    private NumberAxis xaxis;
    private NumberAxis yaxis;
    /**
     * When true, createXYPlot reuses the previous axis ranges instead of the model's, so a rebuild
     * does not change the visible zoom.
     */
    private boolean fixedScale;
    private MouseListener mouseListener;
    /**
     * The model's series item under the last clicked point; with ItemLabelType.NONE it is the only
     * selected item that gets a label.
     */
    private Object userSelection;

    public CorrelationChartBean() {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        colors = new HashMap<Object, Color>(5);
    }

    /**
     * Only keys without a color yet get one, so calling this on every rebuild is cheap and stable.
     * The listener's preferred color wins over a generated one.
     */
    private void createColors() {
        int seriesCount = chartModel.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
            Object key = chartModel.getCorrelationDisplayOptionKey(i);

            if (colors.get(key) == null) {
                final Color preferredColor = listener.getPreferredSeriesColor(key);
                Color seriesColor;
                if (preferredColor == null) {
                    seriesColor = uniqueColorReleaser.getUniqueColor();
                } else {
                    // The releaser is still called with the preferred color, but its result is
                    // discarded and the preferred color is what gets stored.
                    uniqueColorReleaser.getUniqueColor(preferredColor);
                    seriesColor = preferredColor;
                }

                colors.put(key, seriesColor);
            }
        }
    }

    /**
     * createXYPlot runs before the old panel is removed because it reads the current axis ranges,
     * and it replaces the xaxis and yaxis fields that the new panel's restore overrides use.
     */
    private void createPlot() {
        XYPlot plot = createXYPlot();
        if (chartPanel != null) {
            // Clearing the dataset on the outgoing plot makes it stop listening to the shared
            // model, so the model no longer drives a plot that is no longer shown.
            chartPanel.getChart().getXYPlot().setDataset(null);
            remove(chartPanel);
        }

        // The title font is checked before every draw, so a long title is shrunk to the current
        // width.
        final JFreeChart chart = new JFreeChartPlus(listener.getChartTitle(), SwingUtils.getScaledFont(Font.BOLD, 18.0F), plot, true) {
            @Override
            protected EntityCollection drawTitle(Title title, Graphics2D g2, Rectangle2D area, boolean b) {
                if (title instanceof TextTitle) {
                    final TextTitle textTitle = (TextTitle) title;
                    final Font f = textTitle.getFont();
                    final String s = textTitle.getText();
                    final Font titleFont = resizeFontIfNecessary(f, area, s, g2.getFontRenderContext());
                    textTitle.setFont(titleFont);
                }
                return super.drawTitle(title, g2, area, b);
            }
        };
        chart.setAntiAlias(false);

        chartPanel = new ChartPanelPlus(chart) {

            // Passing null bypasses fixedScale, so "auto range" always returns to the model's full
            // Y range rather than to a remembered one.
            public void restoreAutoRangeBounds() {
                yaxis.setRange(getYAxisRange(null));
            }

            // Same as restoreAutoRangeBounds, but for the X axis and the model's X range.
            public void restoreAutoDomainBounds() {
                xaxis.setRange(getXAxisRange(null));
            }
        };
        chartPanel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());

        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
        chartPanel.setVerticalAxisTrace(true);
        chartPanel.setHorizontalAxisTrace(true);
        // A minimum of 0 and a maximum of 4000 make the chart render at the panel's actual size up
        // to 4000 pixels, instead of being drawn at a fixed size and scaled.
        chartPanel.setMaximumDrawWidth(4000);
        chartPanel.setMaximumDrawHeight(4000);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMinimumDrawHeight(0);

        // Stored listeners are re-added here because each rebuild creates a new ChartPanel and the
        // old one is discarded.
        if (mouseMotionListener != null) chartPanel.addMouseMotionListener(mouseMotionListener);
        if (mouseListener != null) chartPanel.addMouseListener(mouseListener);
        chartPanel.addMouseWheelListener(new MouseWheelListener());
        chart.setBackgroundPaint(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(chartPanel);
    }

    /**
     * Steps the font down one point at a time until the text is narrower than the area. Example:
     * an 18 pt title measuring 360 px in a 300 px area is tried at 17, 16 and so on. The loop
     * stops at MIN_TITLE_FONT_SIZE and returns the 12 pt font even if the title still overflows. A
     * font already below 12 pt is returned unchanged.
     */
    private Font resizeFontIfNecessary(Font font,
                                       Rectangle2D area,
                                       String text,
                                       FontRenderContext frc) {
        //check if title font size should be resized for title to fit
        do {
            final Rectangle2D stringBounds = font.getStringBounds(text, frc);

            if (area.getWidth() > stringBounds.getWidth()) return font;
            int size = font.getSize();
            if (--size < MIN_TITLE_FONT_SIZE) return font;
            font = new Font(font.getName(), font.getStyle(), size);
        } while (true);
    }

    /**
     * Replaces any earlier listener; only one listener is supported.
     */
    public void addListener(CorrelationChartBeanListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call super, so the listener is never registered on this panel itself and only takes
     * effect at the next rebuild.
     */
    @Override
    public void addMouseMotionListener(MouseMotionListener listener) {
        mouseMotionListener = listener;
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        mouseListener = listener;
    }

    /**
     * The old ranges must be read before the axes are replaced below. On the first call xaxis is
     * null, so both old ranges are null and the model's ranges are used.
     */
    private XYPlot createXYPlot() {

        Range oldXRange = null;
        Range oldYRange = null;

        if (xaxis != null) {
            oldXRange = xaxis.getRange();
            oldYRange = yaxis.getRange();
        }
        yaxis = new NumberAxis();
        xaxis = new NumberAxis();
        // Only the Y axis gets the model's tick units; the X axis keeps NumberAxis defaults.
        yaxis.setStandardTickUnits(chartModel.getStandardTickUnits());

        xaxis.setAutoRangeIncludesZero(false);
        xaxis.setLabelFont(SwingUtils.getScaledFont(10.0F));
        Range xaxisRange = getXAxisRange(oldXRange);
        xaxis.setRange(xaxisRange);
        // Auto range stays off so model updates never rescale the axes; they only change through
        // rebuild, zooming or the restore overrides.
        xaxis.setAutoRange(false);
        String xLabel = listener.getXAxisCaption();
        xaxis.setLabel(xLabel);

        yaxis.setLabelFont(SwingUtils.getScaledFont(10.0F));
        Range yaxisRange = getYAxisRange(oldYRange);
        yaxis.setRange(yaxisRange);
        yaxis.setAutoRange(false);
        String yLabel = listener.getYAxisCaption();
        yaxis.setLabel(yLabel);

        XYItemRenderer renderer = getRenderer();
        XYPlot plot = new XYPlot(chartModel, xaxis, yaxis, renderer);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        ThresholdValueSet rangeThresholdValueSet = listener.getRangeThresholds();
        // Both axes' thresholds are gated by the same SCATTER_PLOT visibility flag.
        if (rangeThresholdValueSet != null &&
                listener.isThresholdsVisible(CorrelationDisplayOptions.DisplayOptionKey.SCATTER_PLOT)) {
            // A null result means some threshold had no usable color or stroke, and then no range
            // markers are added at all.
            ValueMarker[] rangeMarkers = createThresholdMarkers(rangeThresholdValueSet, 0);
            if (rangeMarkers != null)
                for (ValueMarker marker : rangeMarkers)
                    plot.addRangeMarker(0, marker, Layer.BACKGROUND);
        }
        ThresholdValueSet domainThresholdValueSet = listener.getDomainThresholds();
        if (domainThresholdValueSet != null &&
                listener.isThresholdsVisible(CorrelationDisplayOptions.DisplayOptionKey.SCATTER_PLOT)) {
            ValueMarker[] domainMarkers = createThresholdMarkers(domainThresholdValueSet, 0);
            if (domainMarkers != null)
                for (ValueMarker marker : domainMarkers) {
                    ((ValueMarkerPlus) marker).setLabelOrientation(ValueMarkerPlus.LabelOrientation.VERTICAL);
                    plot.addDomainMarker(0, marker, Layer.BACKGROUND);
                }
        }

        // Crosshairs are not locked to data, so they follow the mouse position rather than
        // snapping to the nearest point.
        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairLockedOnData(false);
        return plot;
    }

    /**
     * The previous range is kept only with fixed scale, a previous range present, and that range
     * not [0,0]. Example: fixed scale with a previous range of [2,8] keeps [2,8], while a previous
     * [0,0] falls back to the model's range.
     */
    private Range getYAxisRange(Range oldRange) {
        if (fixedScale && oldRange != null && !oldRange.equals(new Range(0, 0))) return oldRange;
        return chartModel.getYRange();
    }

    /**
     * Same rule as getYAxisRange, applied to the X axis.
     */
    private Range getXAxisRange(Range oldRange) {
        if (fixedScale && oldRange != null && !oldRange.equals(new Range(0, 0))) return oldRange;
        return chartModel.getXRange();
    }

    /**
     * Any threshold that resolves to no color or no drawable stroke aborts the whole set with
     * null. Blank-labelled or NaN-valued thresholds are only skipped.
     */
    private ValueMarker[] createThresholdMarkers(ThresholdValueSet thresholdValueSet, double offset) {
        List<ValueMarkerPlus> markers = new ArrayList<ValueMarkerPlus>();
        double maxOffset;
        // This is the left inset of each label. Before layout (width under 1) it is 120. Otherwise
        // it is width/30 using integer division, with a floor of 20. Example: width 900 gives 30
        // and width 450 gives 15, raised to 20.
        if (getWidth() < 1)
            maxOffset = 120;
        else
            maxOffset = Math.max(getWidth()/30, 20);

        for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);

            final String levelThresholdId = levelThresholdValue.getLevelThresholdId();
            Color color = listener.getThresholdColor(levelThresholdId);
            // Falls back to the listener's generic "threshold" marker color when this threshold
            // level has none of its own.
            if (color == null)
                color = listener.getDomainMarkerColor("threshold");
            if (color == null)
                return null;

            Stroke lineStyle = null;

            String lineStyleNew = listener.getThresholdLineStyle(levelThresholdId);

            if (lineStyleNew != null && !lineStyleNew.isEmpty()) {
                lineStyle = SeriesShapes.getStroke(lineStyleNew);
            }
            // Bar and no-line strokes cannot draw a marker line, so they are treated like a
            // missing style and replaced by the generic threshold line style.
            if (lineStyle == null || lineStyle == SeriesShapes.STROKE_BAR
                    || lineStyle == SeriesShapes.STROKE_NONE) {
                lineStyle = SeriesShapes.getStroke(listener.getDomainMarkerLineStyle("threshold"));
            }
            if (lineStyle == null) return null;
            if (lineStyle == SeriesShapes.STROKE_BAR) return null;
            if (lineStyle == SeriesShapes.STROKE_NONE) return null;

            String label = levelThresholdValue.getLabel();
            // The label falls back from the value's own label to the threshold's name, then to
            // toString(). If all of these are blank, the threshold is left out.
            if (label == null)
                label = levelThresholdValue.getLevelThreshold().getName();
            if (label.trim().equalsIgnoreCase(""))
                label = levelThresholdValue.toString();
            if (label.trim().equalsIgnoreCase(""))
                continue;

            float value = levelThresholdValue.getValue(Long.MIN_VALUE);
            if (Float.isNaN(value)) continue;

            // The offset is added in float precision; both callers here pass 0.
            ValueMarkerPlus marker = new ValueMarkerPlus(value + (float) offset, color, lineStyle);
            marker.setLabel(label);
            marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
            // The label sits 5 px below the top and maxOffset px in from the left, keeping it
            // clear of the axis.
            marker.setLabelOffset(new RectangleInsets(5, maxOffset, 0, 0));

            markers.add(marker);
        }

        return markers.toArray(new ValueMarker[markers.size()]);
    }

    /**
     * Each series is routed to one of four shared delegate renderers chosen from its stroke and
     * shape: bar stroke gives bars, no stroke gives shapes only, no shape gives lines only, and
     * anything else gives lines with shapes. Each delegate is configured per series index.
     */
    private XYItemRenderer getRenderer() {
        final int seriesCount = chartModel.getSeriesCount();

        OverrulableStandardXYRenderer renderer = new OverrulableStandardXYRenderer(3, seriesCount);

        CorrelationToolTipGenerator tooltipGenerator =
                new CorrelationToolTipGenerator(null, chartModel.getNumberFormatOverrideYAxis());
        CorrelationItemLabelGenerator labelGenerator =
                new CorrelationItemLabelGenerator();
        XYLineAndShapeRenderer lineAndShapes = new XYLineAndShapeRenderer(true, true);
        XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer(true, false);

        // Adds a third pass to the two that XYLineAndShapeRenderer uses for lines and shapes. Item
        // labels are therefore drawn after every shape and end up on top of them.
        XYLineAndShapeRenderer shapeRenderer = new XYLineAndShapeRenderer(false, true) {
            // Updated on every drawItem call, so isSeriesItemLabelsVisible can tell which pass is
            // running.
            int currentPass;

            public int getPassCount() {
                return 3;
            }

            public void drawItem(Graphics2D g2,
                                 XYItemRendererState state,
                                 Rectangle2D dataArea,
                                 PlotRenderingInfo info,
                                 XYPlot plot,
                                 ValueAxis domainAxis,
                                 ValueAxis rangeAxis,
                                 XYDataset dataset,
                                 int series,
                                 int item,
                                 CrosshairState crosshairState,
                                 int pass) {
                currentPass = pass;
                if (super.isLinePass(pass) || super.isItemPass(pass))
                    super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis,
                            dataset, series, item, crosshairState, pass);
                else
                    drawThirdPass(g2, plot, dataset, series, item, domainAxis, dataArea, rangeAxis, crosshairState);
            }

            // Returns false during the line and shape passes, so labels are only shown by the
            // third pass.
            public boolean isSeriesItemLabelsVisible(int series) {
                if (isLinePass(currentPass) || isItemPass(currentPass))
                    return false;
                else
                    return super.isSeriesItemLabelsVisible(series);
            }

            //the third pass only draws the item labels
            private void drawThirdPass(Graphics2D g2, XYPlot plot, XYDataset dataset, int series, int item,
                                       ValueAxis domainAxis, Rectangle2D dataArea, ValueAxis rangeAxis, CrosshairState crosshairState) {
                // Hidden items and points with a NaN coordinate get no label.
                if (!getItemVisible(series, item)) return;

                double x = dataset.getXValue(series, item);
                double y = dataset.getYValue(series, item);
                if (Double.isNaN(y) || Double.isNaN(x)) return;

                PlotOrientation orientation = plot.getOrientation();
                RectangleEdge edgeXAxis = plot.getDomainAxisEdge();
                RectangleEdge edgeYAxis = plot.getRangeAxisEdge();
                double domain = domainAxis.valueToJava2D(x, dataArea, edgeXAxis);
                double range = rangeAxis.valueToJava2D(y, dataArea, edgeYAxis);
                double transX1 = domain;
                double transY1 = range;

                // In horizontal orientation the domain maps to screen Y and the range to screen X,
                // so the two screen coordinates are swapped.
                if (orientation == PlotOrientation.HORIZONTAL) {
                    transY1 = domain;
                    transX1 = range;
                }
                // The sign of y chooses between the positive and negative label positions in
                // drawItemLabel.
                boolean negative = y < 0.0;
                if (isItemLabelVisible(series, item))
                    this.drawItemLabel(g2, orientation, dataset, series, item, transX1, transY1, negative);


            }

            // Unselected items never get a label. With any label type other than NONE, every
            // selected item is labelled. With NONE, only the item the user clicked is labelled.
            public boolean isItemLabelVisible(int series, int item) {

                if (!chartModel.isSeriesItemSelected(series, item))
                    return false;
                    
                if (chartModel.getItemLabelType() != ItemLabelType.NONE)
                    return true;

                return userSelection != null && userSelection.equals(chartModel.getSeriesItem(series, item));
            }

            //draws the label text in a filled box; without an item label type the tooltip text is shown
            protected void drawItemLabel(Graphics2D g2, PlotOrientation orientation, XYDataset dataset,
                                         int series, int item, double x, double y, boolean negative) {

                String label = null;

                // With NONE, the tooltip text is reused as the label. The first six and last seven
                // characters are cut on the assumption that the text is wrapped in <html>…</html>,
                // and each <br> becomes a newline. Example: "<html>a<br>b</html>" becomes "a\nb".
                if (chartModel.getItemLabelType() == ItemLabelType.NONE) {
                    XYToolTipGenerator generator = getSeriesToolTipGenerator(series);
                    if (generator != null) {
                        final String toolTip = generator.generateToolTip(dataset, series, item);
                        final int toHtmlSize = "</html>".length();
                        final int fromHtmlSize = "<html>".length();
                        final String replace = toolTip.substring(fromHtmlSize, toolTip.length() - toHtmlSize);
                        label = replace.replace("<br>", "\n");
                    }
                } else {
                    XYItemLabelGenerator generator = getItemLabelGenerator(series, item);
                    if (generator != null)
                        label = generator.generateLabel(dataset, series, item);
                }

                if (label != null) {
                    Font labelFont = getItemLabelFont(series, item);
                    Paint paint = getItemLabelPaint(series, item);
                    g2.setFont(labelFont);
                    g2.setPaint(paint);

                    ItemLabelPosition position = null;
                    if (!negative)
                        position = getPositiveItemLabelPosition(series, item);
                    else
                        position = getNegativeItemLabelPosition(series, item);


                    // The anchor is moved 5 px left and 10 px down from the item so the box does
                    // not cover the marker.
                    Point2D anchorPoint = calculateLabelAnchorPoint(position.getItemLabelAnchor(), x - 5, y + 10, orientation);

                    // Text wraps at 175 px width and is cut off after 10 lines.
                    TextBlock block = TextUtilities.createTextBlock(label, labelFont, paint, 175, 10, new G2TextMeasurer(g2));
                    block.setLineAlignment(HorizontalAlignment.LEFT);
                    Rectangle bounds = block.calculateBounds(g2, (float) anchorPoint.getX(), (float) anchorPoint.getY(), TextBlockAnchor.TOP_LEFT, 0.0f, 0.0f, 0.0).getBounds();

                    //fill a polygon with the size of the text and then draw the text
                    int xCoords[] = new int[]{bounds.x - 2, bounds.x - 2,
                            bounds.x + bounds.width + 2,
                            bounds.x + bounds.width + 2};
                    int yCoords[] = new int[]{bounds.y - 2, bounds.y + bounds.height + 2,
                            bounds.y + bounds.height + 2, bounds.y - 2};

                    g2.setPaint(PredefinedColor.CORRELATION_ITEM_LABEL.getColor());
                    g2.fillPolygon(xCoords, yCoords, xCoords.length);
                    g2.setPaint(PredefinedColor.TEXT_BORDER.getColor());
                    g2.drawPolygon(xCoords, yCoords, xCoords.length);
                    block.draw(g2, (float) anchorPoint.getX(), (float) anchorPoint.getY(), TextBlockAnchor.TOP_LEFT);
                }
            }


            // Unselected items are painted in the shared CORRELATION_ITEM color, so only selected
            // items show their series color.
            public Paint getItemPaint(int series, int item) {
                if (chartModel.isSeriesItemSelected(series, item))
                    return super.getItemPaint(series, item);
                else
                    return PredefinedColor.CORRELATION_ITEM.getColor();
            }

        }; //shapeRenderer

        shapeRenderer.setBaseItemLabelFont(SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 9)));
        shapeRenderer.setBaseShapesFilled(false);

        // The margin of 0.1 trims 10 percent from each bar's width.
        XYBarRenderer barRenderer = new XYBarRenderer(0.1);

        for (int i = 0; i < seriesCount; i++) {
            Object key = chartModel.getCorrelationDisplayOptionKey(i);
            Color color = colors.get(key);
            String lineStyle = listener.getSeriesLineStyle(key);
            Shape shape = listener.getSeriesShape(key);
            Stroke style = SeriesShapes.getStroke(lineStyle);
            boolean filled = listener.isMarkerFilled(key);

            // Shape, stroke and paint are also set on the main renderer, whichever delegate ends
            // up drawing the series.
            renderer.setSeriesShape(i, shape);
            renderer.setSeriesStroke(i, style);
            renderer.setSeriesPaint(i, color);

            //-- bar
            if (style == SeriesShapes.STROKE_BAR) {
                renderer.setOverrulingRenderer(i, barRenderer);

                barRenderer.setSeriesPaint(i, color);
                barRenderer.setSeriesToolTipGenerator(i, tooltipGenerator);

            } else

                //--- shape
                if (style == SeriesShapes.STROKE_NONE) {
                    renderer.setOverrulingRenderer(i, shapeRenderer);

                    shapeRenderer.setSeriesPaint(i, color);
                    shapeRenderer.setSeriesShape(i, shape);
                    shapeRenderer.setSeriesShapesFilled(i, filled);
                    shapeRenderer.setSeriesToolTipGenerator(i, tooltipGenerator);
                    shapeRenderer.setSeriesItemLabelGenerator(i, labelGenerator);
                    shapeRenderer.setSeriesItemLabelsVisible(i, true);
                    // This offset applies to the whole renderer, not one series, so repeating it
                    // for each shape-only series has no further effect.
                    shapeRenderer.setItemLabelAnchorOffset(-5);
                    shapeRenderer.setSeriesPositiveItemLabelPosition(i,
                            new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.BOTTOM_RIGHT));

                } else

                    //--- line
                    if (shape == SeriesShapes.SHAPE_NONE) {
                        renderer.setOverrulingRenderer(i, lineRenderer);

                        lineRenderer.setSeriesPaint(i, color);
                        lineRenderer.setSeriesStroke(i, style);
                        lineRenderer.setSeriesToolTipGenerator(i, tooltipGenerator);
                    } else {
                        //-- line & shape
                        renderer.setOverrulingRenderer(i, lineAndShapes);

                        lineAndShapes.setSeriesShape(i, shape);
                        lineAndShapes.setSeriesStroke(i, style);
                        lineAndShapes.setSeriesPaint(i, color);
                        lineAndShapes.setSeriesShapesFilled(i, filled);
                        lineAndShapes.setSeriesToolTipGenerator(i, tooltipGenerator);
                    }
            // Item labels are switched off on the main renderer for every series, so labels can
            // only come from the shape-only delegate's third pass.
            renderer.setSeriesItemLabelsVisible(i, false);

        }

        return renderer;
    }

    /**
     * Colors must be created before the plot because getRenderer reads the colors map. setModel
     * and addListener must have been called first.
     */
    public void rebuild() {
        createColors();
        createPlot();

        chartPanel.revalidate();
        chartPanel.repaint();
    }

    /**
     * chartPanel exists only after the first rebuild. Width and height set the PNG size and do not
     * depend on the on-screen size.
     */
    public void saveChartAs(File file, int width, int height) throws IOException {
        ChartUtilities.saveChartAsPNG(file, chartPanel.getChart(), width, height);
    }

    /**
     * Maps the pixel linearly across the screen data area. Example: an area from 50 to 450 px with
     * an X range of [0,100] turns mouse x=150 into (150-50)/400 = 0.25, which is 25. Pixels
     * outside the area give NaN, and before the first rebuild the result is 0.
     */
    public double getCurrentX(MouseEvent event) {
        if (chartPanel != null) {
            double x = event.getX();
            Rectangle2D plotArea = chartPanel.getScreenDataArea();
            double regionMinX = plotArea.getMinX();
            double regionMaxX = plotArea.getMaxX();
            double regionWidth = plotArea.getWidth();
            if (x < regionMinX || x > regionMaxX) return Double.NaN;
            double xChart = (x - regionMinX) / regionWidth;
            Range range = xaxis.getRange();
            double seriesLength = range.getLength();
            return range.getLowerBound() + xChart * seriesLength;
        } else return 0;
    }

    /**
     * Screen Y grows downward, so the fraction is measured up from the bottom edge. Example: an
     * area from 20 to 220 px with a range of [10,30] turns mouse y=70 into (220-70)/200 = 0.75,
     * which is 25.
     */
    public double getCurrentY(MouseEvent event) {
        if (chartPanel != null) {
            double y = event.getY();
            Rectangle2D plotArea = chartPanel.getScreenDataArea();
            double regionMinY = plotArea.getMinY();
            double regionMaxY = plotArea.getMaxY();
            double regionHeight = plotArea.getHeight();
            if (y < regionMinY || y > regionMaxY) return Double.NaN;
            double yChart = (regionMaxY - y) / regionHeight;
            Range range = yaxis.getRange();
            double seriesHeight = range.getLength();
            return range.getLowerBound() + yChart * seriesHeight;
        } else return 0;
    }

    /**
     * Takes effect only at the next rebuild, where createXYPlot reads it.
     */
    public void setFixedScale(boolean fixedScale) {
        this.fixedScale = fixedScale;
    }

    public void setModel(CorrelationChartModel chartModel) {
        this.chartModel = chartModel;
    }

    /**
     * Needs chartPanel, so it can only be called after rebuild. Only XY item entities select
     * anything; any other hit clears the selection. No repaint is triggered here.
     */
    public void setUserSelection(int x, int y) {
        ChartEntity entity = chartPanel.getEntityForPoint(x, y);
        if (entity != null && (entity instanceof XYItemEntity)) {
            userSelection = ((CorrelationChartModel) ((XYItemEntity) entity).getDataset()).
                    getSeriesItem(((XYItemEntity) entity).getSeriesIndex(), ((XYItemEntity) entity).getItem());
        } else
            userSelection = null;
    }
}
