/*
 * Draws a JFreeChart line chart of values along a branch, with chainage on the x axis. Branch
 * points that have a description get labelled vertical markers, and each level threshold gets an
 * arrow annotation. init or rebuild creates the chart, plot, axes, renderer and an empty
 * LongitudinalChartModel. update then relabels the axes, recomputes the markers and the thresholds
 * range, and passes the series to the model, while setIndex chooses the frame shown. A custom plot
 * widens the y data range to include the thresholds, and a custom renderer skips markers outside
 * the visible x range and draws their labels rotated.
 */
package nl.ixvodex.fews.gui.plugin.longitudinaldisplay;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.swing.JPanel;

import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.TextAnchor;

/** @deprecated */
@Deprecated
public class LongitudinalChartBean extends JPanel {
    // ============================== renderer

    private static class CustomXYItemRenderer extends StandardXYItemRenderer {
		public CustomXYItemRenderer(final int type) {
			super(type);
		}

		/**
		 * Each marker is drawn as a full-height vertical line, with its label written upward along
		 * the line near the top of the data area. The marker is cast to ValueMarker, so other
		 * marker types are not supported.
		 */
		@Override
		public void drawDomainMarker(final Graphics2D g2, final XYPlot plot, final ValueAxis domainAxis, final Marker marker, final Rectangle2D dataArea) {
			final ValueMarker vm = (ValueMarker)marker;
			final double value = vm.getValue();

			final Range range = domainAxis.getRange();
			// A marker outside the current, possibly zoomed, x range is skipped, so nothing is
			// drawn outside the data area.
			if (!range.contains(value)) return;

			final double x = domainAxis.valueToJava2D(vm.getValue(), dataArea, plot.getDomainAxisEdge());
			final Line2D line = new Line2D.Double(x, dataArea.getMinY(), x, dataArea.getMaxY());
			final Paint paint = vm.getOutlinePaint();
			final Stroke stroke = vm.getOutlineStroke();
			// Uses the plot's default outline paint and stroke when the marker has none of its
			// own.
			g2.setPaint(paint != null ? paint : Plot.DEFAULT_OUTLINE_PAINT);
			g2.setStroke(stroke != null ? stroke : Plot.DEFAULT_OUTLINE_STROKE);
			g2.draw(line);
			
			final String label = vm.getLabel();
			final Font font = vm.getLabelFont();
			if (label != null) {
				g2.setFont(font);
				final FontRenderContext frc = g2.getFontRenderContext();
				final LineMetrics metrics = font.getLineMetrics(label, frc);
				// Moves the text left of the line by descent plus leading, so after rotation the
				// glyphs sit beside the line instead of across it.
				final double xx = x - metrics.getDescent() - metrics.getLeading();
				final Rectangle2D stringBounds = font.getStringBounds(label, frc);
				// After rotation the string's width becomes its height, so the start point is
				// pushed down by the width plus the ascent plus 5 pixels. For example, with a top
				// of 20, a width of 40 and a minY of -10, yy is 75, and the rotated text runs
				// upward from 75 to about 35.
				final double yy = dataArea.getMinY() + stringBounds.getWidth()-stringBounds.getMinY()+5;
				
				// Saving and restoring the transform keeps the rotation from affecting later
				// drawing.
				final AffineTransform savedTransform = g2.getTransform();
				g2.rotate((-Math.PI / 2), xx, yy);
				g2.drawString(label, (int)xx, (int)yy);
				g2.setTransform(savedTransform);
			}
		}
	}

	// ============================== plot

	private class CustomXYPlot extends XYPlot {
		public CustomXYPlot(final LongitudinalChartModel chartModel, final NumberAxis xaxis, final NumberAxis yaxis, final XYItemRenderer renderer) {
			super(chartModel, xaxis, yaxis, renderer);
		}

		/**
		 * Passes each marker to the custom renderer so its range check applies. The renderer is
		 * cast to CustomXYItemRenderer, so the plot must use the renderer from getRenderer.
		 */
		@Override
		protected void drawDomainMarkers(Graphics2D g2, Rectangle2D dataArea, int index, Layer layer) {
			// custom code is to check if marker within range
            final CustomXYItemRenderer r = (CustomXYItemRenderer)getRenderer(index);
            if (r == null)
                return;

            final Collection markers = getDomainMarkers(index, layer);
            final ValueAxis axis = getDomainAxisForDataset(index);
            if (markers != null && axis != null) {
                for (Object item : markers) {
                    ValueMarker marker = (ValueMarker)item;
                    r.drawDomainMarker(g2, this, axis, marker, dataArea);
                }
            }
		}

		/**
		 * For the range axis only, joins the data range with thresholdsRange, so auto-ranging
		 * keeps the threshold arrows in view. For example, data of 1..4 with thresholds of 2..6.3
		 * gives 1..6.3.
		 */
		@Override
		public Range getDataRange(final ValueAxis axis) {
			final Range range = super.getDataRange(axis);
			if (axis != getRangeAxis()) return range;
			if (thresholdsRange != null) return Range.combine(thresholdsRange,range);
			return range;
		}
	}

	// ============================== construction

	private ChartPanel chartPanel = null;
	/**
	 * Replaced each time createXYPlot runs, so a rebuild drops any series that update loaded
	 * earlier.
	 */
	private LongitudinalChartModel chartModel;
	private static final String UNIT_KM = "km";
    private NumberAxis xaxis;
    private NumberAxis yaxis;
    private JFreeChart chart = null;
	/**
	 * Span of the threshold values from the last updateRangeMarkers call, or null when there were
	 * none. CustomXYPlot.getDataRange reads it.
	 */
	private Range thresholdsRange = null;
    /**
     * When false, each threshold value is raised by the location's datum before it is plotted.
     */
    private boolean isDatumLocal = false;

    public LongitudinalChartBean() {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);
    }

	/**
	 * Must run before update, setIndex, getTime or getFrameCount, because those use the axes and
	 * model created here.
	 */
	public final void init() {
		chart = createChart();
	}

    private JFreeChart createChart() {
        final XYPlot plot = createXYPlot();
        // Removes the previous chart panel so a rebuild leaves only one in the layout.
        if (chartPanel != null) remove(chartPanel);

        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setAntiAlias(false);
        chartPanel = new ChartPanel(chart, false, true, true, true, true);
        chartPanel.setBackground(Color.white);
        chartPanel.setRefreshBuffer(true);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
        chart.setBackgroundPaint(Color.white);
        add(chartPanel);
        return chart;
    }

    private XYPlot createXYPlot() {
        yaxis = new NumberAxis();
        xaxis = new NumberAxis();

		// Auto-range does not force zero into view, so chainages far from zero still fill the
		// axis.
		xaxis.setAutoRangeIncludesZero(false);
		xaxis.setAutoRange(true);
        xaxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));

        final String xCaption = LongitudinalDisplayDialog.getLanguage().getString("LongitudinalChartBean.0");
        xaxis.setLabel(xCaption);

        final DecimalFormat xNumberFormat = new DecimalFormat("0.0");
        xaxis.setNumberFormatOverride(xNumberFormat);

		yaxis.setAutoRangeIncludesZero(false);
        yaxis.setAutoRange(true);
		yaxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));

		final XYItemRenderer renderer = getRenderer();
        chartModel = new LongitudinalChartModel();
		final XYPlot plot = new CustomXYPlot(chartModel, xaxis, yaxis, renderer);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        // Series 0 to 3 get fixed colours, and later series keep the renderer's default colours.
        renderer.setSeriesPaint(0, Color.GREEN);
        renderer.setSeriesPaint(1, Color.BLUE);
        renderer.setSeriesPaint(2, Color.RED);
        renderer.setSeriesPaint(3, HtmlColor.BROWN);
        return plot;
    }

	private XYItemRenderer getRenderer() {
        final StandardXYItemRenderer xyItemRenderer = new CustomXYItemRenderer(StandardXYItemRenderer.LINES);
        xyItemRenderer.setPlotLines(true);
        xyItemRenderer.setPlotImages(false);
        xyItemRenderer.setItemLabelsVisible(false);
        return xyItemRenderer;
    }

    /**
     * Builds new axes, a new plot and an empty model. The data, markers and axis labels have to be
     * supplied again through update, while thresholdsRange keeps its last value.
     */
    public void rebuild() {
        chart = createChart();
        chartPanel.updateUI();
    }

    /**
     * Chooses the frame in the model, then asks the model to refresh for that frame.
     */
    public void setIndex(int index) {
        chartModel.setIndex(index);
        chartModel.update();
    }

    public long getTime() {
        return chartModel.getTime();
    }

    /**
     * Needs a non-null unit and a chart made by init. The y label comes from the first series
     * header and is left unchanged when the arrays are empty.
     */
    public void update(final TimeSeriesArrays timeSeriesArrays, final Branch branch, final String unit, final RegionConfig regionConfig) {
        xaxis.setLabel(LongitudinalDisplayDialog.getLanguage().getString("LongitudinalChartBean.2") + unit + "]");
        if (timeSeriesArrays.size() > 0) {
            final TimeSeriesHeader header = timeSeriesArrays.get(0).getHeader();
            yaxis.setLabel(getSeriesCaption(header));
        }

        // Chainage is scaled to the display unit: with "km" a chainage of 2500 is plotted at 2.5,
        // and any other unit is plotted unscaled.
        float multiplier = 1;
        if (unit.equals(UNIT_KM)) {
            multiplier = 0.001f;
        }
		// Markers and the thresholds range are rebuilt before the model is updated, so the next
		// redraw of the plot picks up the new range.
		updateRangeMarkers(branch, multiplier, regionConfig);
        chartModel.update(timeSeriesArrays, branch, multiplier);
    }

	public int getFrameCount() {
		return chartModel.getFrameCount();
	}

	/**
	 * Does nothing before init. It clears the old markers and annotations, then scans every branch
	 * point. A description adds a location marker, and a threshold set id adds one annotation per
	 * level threshold, placed at the point's chainage and the threshold value, while the minimum
	 * and maximum threshold values are tracked.
	 */
	private void updateRangeMarkers(final Branch branch, final float multiplier, final RegionConfig regionConfig) {
		if (chart == null) return;
		final XYPlot plot = (XYPlot)chart.getPlot();
		plot.clearDomainMarkers();
		plot.clearAnnotations();

        final BranchPoint[] points = branch.getPoints();
		double thresholdsMin = Double.POSITIVE_INFINITY, thresholdsMax = Double.NEGATIVE_INFINITY;
        for (BranchPoint point : points) {
            final String description = point.getDescription();
            final String thresholdValueSetId = point.getThresholdValueSetId();
			final double x = multiplier * point.getChainage();

            if (description != null) {
				// location marker
				final ValueMarker marker = new ValueMarker(x, HtmlColor.ORANGE, new BasicStroke(0.5f));
				marker.setLabel(description);
				plot.addDomainMarker(marker);
			}
			if (thresholdValueSetId != null) {
				// An unknown threshold set id is skipped, and that point then gets no annotations.
				final ThresholdValueSet set = regionConfig.getThresholdValueSets().getThresholdValueSet(thresholdValueSetId);
				if (set != null) {
					for (int i = 0, n = set.getLevelThresholdValuesCount(); i < n; ++i) {
						// threshold marker
						final LevelThresholdValue levelThreshold = set.getLevelThresholdValue(i);
						float value = levelThreshold.getValue();
						if (!isDatumLocal) {
							// The datum is the z coordinate of the first location of the set's
							// first time series set. It goes through the group's display unit
							// conversion when there is one. For example, a threshold of 2.0 with a
							// datum of 1.5 is plotted at 3.5.
							final Location location = (Location)set.getTimeSeriesSets().get(0).getLocations().get(0);
							final Parameter parameter = set.getTimeSeriesSets().get(0).getParameter();
							if (parameter.getGroup().hasDatum()) {
								float datum = (float)location.getGeoPoint().getZ();
								final UnitConversion displayUnitConversion = parameter.getGroup().getDisplayUnitConversion();
								if (displayUnitConversion != null)
									datum = displayUnitConversion.convert(datum);
								value += datum;
							}
						}
						thresholdsMin = Math.min(thresholdsMin, value);
						thresholdsMax = Math.max(thresholdsMax, value);

						final XYPointerAnnotation annotation = new XYPointerAnnotation(" " + levelThreshold, x, value, -Math.PI / 2);
						annotation.setArrowLength(15);
						annotation.setArrowWidth(9);
						annotation.setBaseRadius(15);
						annotation.setTipRadius(0);
						annotation.setLabelOffset(3);
						annotation.setTextAnchor(TextAnchor.BASELINE_LEFT);
						annotation.setPaint(Color.BLACK);
						plot.addAnnotation(annotation);
					}
				}
			}
		}

		// With no thresholds the bounds stay infinite and the range is cleared. Otherwise the top
		// is padded by 5% of the maximum's magnitude, so 2.0..10.0 becomes 2.0..10.5.
		if (Double.isInfinite(thresholdsMax) || Double.isInfinite(thresholdsMin))
			thresholdsRange = null;
		else
        	thresholdsRange = new Range(thresholdsMin, thresholdsMax + Math.abs(thresholdsMax) * 0.05);
	}

    /**
     * The new chart shows the changed datum setting only after the next update recomputes the
     * thresholds.
     */
    public void setIsDatumLocal(boolean isDatumLocal) {
        this.isDatumLocal = isDatumLocal;
        rebuild();
    }

    /**
     * For FEWS headers the caption is the parameter group name followed by the unit in
     * parentheses. Any other header uses its toString.
     */
    private String getSeriesCaption(final TimeSeriesHeader header) {
        if (header instanceof FewsTimeSeriesHeader) {
            final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
            final ParameterGroup group = fewsHeader.getParameter().getGroup();
            return group.getName() + " " + "("+ header.getUnit()+")";
		}
		return header.toString();
	}
}
