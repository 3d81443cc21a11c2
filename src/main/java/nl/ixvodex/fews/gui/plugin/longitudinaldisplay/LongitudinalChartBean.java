/*
 * A Swing panel wrapping a JFreeChart line chart of values along the chainage of a branch, with
 * labelled vertical markers at described branch points and arrow annotations at threshold levels.
 * init or rebuild creates a fresh plot, axes and LongitudinalChartModel dataset and replaces the
 * chart panel. update then sets the axis labels, recomputes the markers and threshold range, and
 * passes the data to the model. The custom plot widens the range axis auto-range to cover the
 * thresholds, and the custom renderer draws marker labels rotated upright. init must be called
 * before update, setIndex or getTime.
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

@Deprecated
public class LongitudinalChartBean extends JPanel {

	/**
	 * Draws each domain marker as a line spanning the full data area height, with its label turned
	 * to read bottom to top beside the line.
	 */
	private class CustomXYItemRenderer extends StandardXYItemRenderer {

		public CustomXYItemRenderer(int type) {
			super(type);
		}

		public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis domainAxis, Marker marker, Rectangle2D dataArea) {
			ValueMarker vm = (ValueMarker) marker;
			double value = vm.getValue();
			Range range = domainAxis.getRange();
			// Markers outside the visible domain are skipped, so zooming in hides them.
			if (!range.contains(value)) {
				return;
			}
			double x = domainAxis.valueToJava2D(vm.getValue(), dataArea, plot.getDomainAxisEdge());
			Line2D line = new Line2D.Double(x, dataArea.getMinY(), x, dataArea.getMaxY());
			Paint paint = vm.getOutlinePaint();
			Stroke stroke = vm.getOutlineStroke();
			g2.setPaint(paint != null ? paint : Plot.DEFAULT_OUTLINE_PAINT);
			g2.setStroke(stroke != null ? stroke : Plot.DEFAULT_OUTLINE_STROKE);
			g2.draw(line);

			String label = vm.getLabel();
			Font font = vm.getLabelFont();
			if (label != null) {
				g2.setFont(font);
				FontRenderContext frc = g2.getFontRenderContext();
				LineMetrics metrics = font.getLineMetrics(label, frc);
				// After the rotation the text runs upward from (xx, yy). Moving xx left by descent
				// and leading keeps the glyphs beside the line, and yy places the top end of the
				// label about its ascent plus 5 pixels below the top of the data area.
				double xx = x - metrics.getDescent() - metrics.getLeading();
				Rectangle2D stringBounds = font.getStringBounds(label, frc);
				double yy = dataArea.getMinY() + stringBounds.getWidth() - stringBounds.getMinY() + 5;

				AffineTransform savedTransform = g2.getTransform();
				g2.rotate(-Math.PI / 2, xx, yy);

				g2.drawString(label, (int) xx, (int) yy);

				// Restoring the transform keeps later drawing on this graphics context unrotated.
				g2.setTransform(savedTransform);
			}
		}

	}

	private class CustomXYPlot extends XYPlot {
		public CustomXYPlot(LongitudinalChartModel chartModel, NumberAxis xaxis, NumberAxis yaxis, XYItemRenderer renderer) {
			super(chartModel, xaxis, yaxis, renderer);
		}

		@SuppressWarnings("unchecked")
		protected void drawDomainMarkers(Graphics2D g2, Rectangle2D dataArea, int index, Layer layer) {
			// The cast assumes the renderer at this index is a CustomXYItemRenderer, as
			// createXYPlot supplies; any other renderer throws ClassCastException.
			CustomXYItemRenderer r = (CustomXYItemRenderer) getRenderer(index);
			if (r == null) {
				return;
			}
			Collection markers = getDomainMarkers(index, layer);
			ValueAxis axis = getDomainAxisForDataset(index);
			if (markers != null && axis != null) {
				for (Object domainMarker : markers) {
					ValueMarker marker = (ValueMarker) domainMarker;
					r.drawDomainMarker(g2, this, axis, marker, dataArea);
				}
			}
		}

		@Override
		public Range getDataRange(ValueAxis axis) {
			Range range = super.getDataRange(axis);
			// Only the primary range axis is widened; Range.combine merges the threshold span with
			// the data span so that annotations above the data stay visible.
			if (axis != getRangeAxis()) return range;
			return thresholdsRange != null ? Range.combine(thresholdsRange, range) : range;
		}
	}

	private ChartPanel chartPanel = null;
	private LongitudinalChartModel chartModel;
	private static final String UNIT_KM = "km";
	private NumberAxis xaxis;
	private NumberAxis yaxis;
	private JFreeChart chart = null;
	/**
	 * The span of threshold values from the last marker update, or null when none were found; read
	 * by CustomXYPlot.getDataRange.
	 */
	private Range thresholdsRange = null;
	/**
	 * When false, each threshold value is shifted by the datum of its location before plotting.
	 */
	private boolean isDatumLocal = false;

	public LongitudinalChartBean() {
		super.setOpaque(true);
		super.setLayout(new BorderLayout());
		super.setBackground(Color.white);
	}

	public final void init() {
		chart = createChart();
	}

	private JFreeChart createChart() {
		XYPlot plot = createXYPlot();
		// The old panel is removed first so that a rebuild leaves only one chart panel in the
		// layout.
		if (chartPanel != null) {
			remove(chartPanel);
		}
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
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
		xaxis.setAutoRangeIncludesZero(false);
		xaxis.setAutoRange(true);
		xaxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));
		String xCaption = LongitudinalDisplayDialog.getLanguage().getString("LongitudinalChartBean.0");
		xaxis.setLabel(xCaption);
		xaxis.setNumberFormatOverride(new DecimalFormat("0.0"));

		yaxis.setAutoRangeIncludesZero(false);
		yaxis.setAutoRange(true);
		yaxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));
		XYItemRenderer renderer = getRenderer();

		// A new dataset is created on every build, so rebuild discards any data loaded earlier
		// until update is called again.
		chartModel = new LongitudinalChartModel();
		XYPlot plot = new CustomXYPlot(chartModel, xaxis, yaxis, renderer);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// Colours are fixed for the first four series only; further series get the renderer's
		// default paints.
		renderer.setSeriesPaint(0, Color.GREEN);
		renderer.setSeriesPaint(1, Color.BLUE);
		renderer.setSeriesPaint(2, Color.RED);
		renderer.setSeriesPaint(3, HtmlColor.BROWN);
		return plot;
	}

	private XYItemRenderer getRenderer() {
		StandardXYItemRenderer xyItemRenderer = new CustomXYItemRenderer(StandardXYItemRenderer.LINES);
		xyItemRenderer.setPlotLines(true);
		xyItemRenderer.setPlotImages(false);
		xyItemRenderer.setItemLabelsVisible(false);
		return xyItemRenderer;
	}

	public void rebuild() {
		chart = createChart();
		chartPanel.updateUI();
	}

	public void setIndex(int index) {
		chartModel.setIndex(index);
		chartModel.update();
	}

	public long getTime() {
		return chartModel.getTime();
	}

	public void update(TimeSeriesArrays timeSeriesArrays, Branch branch, String unit, RegionConfig regionConfig) {
		xaxis.setLabel(LongitudinalDisplayDialog.getLanguage().getString("LongitudinalChartBean.2") + unit + "]");
		// The vertical label comes from the first series only; with no series the previous label
		// stays.
		if (timeSeriesArrays.size() > 0) {
			TimeSeriesHeader header = timeSeriesArrays.get(0).getHeader();
			yaxis.setLabel(getSeriesCaption(header));
		}

		float multiplier = 1f;
		// Only the exact unit string "km" scales chainage, by 0.001, so a chainage of 2500 plots
		// at 2.5; every other unit keeps a factor of 1.
		if (unit.equals(UNIT_KM)) {
			multiplier = 0.001f;
		}

		updateRangeMarkers(branch, multiplier, regionConfig);
		chartModel.update(timeSeriesArrays, branch, multiplier);
	}

	public int getFrameCount() {
		return chartModel.getFrameCount();
	}

	private void updateRangeMarkers(Branch branch, float multiplier, RegionConfig regionConfig) {
		if (chart == null) return;

		XYPlot plot = (XYPlot) chart.getPlot();
		// All domain markers and annotations are cleared, so each update replaces the previous
		// branch's decorations instead of adding to them.
		plot.clearDomainMarkers();
		plot.clearAnnotations();
		BranchPoint[] points = branch.getPoints();
		double thresholdsMin = Double.POSITIVE_INFINITY;
		double thresholdsMax = Double.NEGATIVE_INFINITY;

		for (BranchPoint point : points) {
			String description = point.getDescription();
			String thresholdValueSetId = point.getThresholdValueSetId();
			// Markers use the same scaled chainage as the data so that they line up with the
			// plotted points.
			double x = multiplier * point.getChainage();
			// plotting description
			if (description != null) {
				ValueMarker marker = new ValueMarker(x, HtmlColor.ORANGE, new BasicStroke(0.5f));
				marker.setLabel(description);
				plot.addDomainMarker(marker);
			}

			// plotting thresholds
			if (thresholdValueSetId != null) {
				ThresholdValueSet set = regionConfig.getThresholdValueSets().getThresholdValueSet(thresholdValueSetId);
				// An unknown threshold set id is skipped; any description marker for this point
				// has already been added.
				if (set == null) {
					continue;
				}
				int n = set.getLevelThresholdValuesCount();
				for (int i = 0; i < n; i++) {
					LevelThresholdValue levelThreshold = set.getLevelThresholdValue(i);
					float value = levelThreshold.getValue();
					if (!isDatumLocal) {
						// The datum comes from the first location of the first time series set,
						// converted to display units when a conversion exists; a threshold of 1.5
						// at a location with z 10.2 becomes 11.7.
						Location location = set.getTimeSeriesSets().get(0).getLocations().get(0);
						Parameter parameter = set.getTimeSeriesSets().get(0).getParameter();
						if (parameter.getGroup().hasDatum()) {
							float datum = (float) location.getGeoPoint().getZ();
							UnitConversion displayUnitConversion = parameter.getGroup().getDisplayUnitConversion();
							if (displayUnitConversion != null) {
								datum = displayUnitConversion.convert(datum);
							}
							value += datum;
						}
					}
					thresholdsMin = Math.min(thresholdsMin, value);
					thresholdsMax = Math.max(thresholdsMax, value);
					// The label is the threshold object's string form preceded by a space.
					XYPointerAnnotation annotation = new XYPointerAnnotation(" " + levelThreshold, x, value, -Math.PI / 2);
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
		// An infinite bound means no threshold value was seen, so the range axis is left to the
		// data alone.
		if (Double.isInfinite(thresholdsMax) || Double.isInfinite(thresholdsMin)) {
			thresholdsRange = null;
		} else {
			// Only the upper end is padded, by 5 percent of its magnitude; thresholds from 2 to 10
			// give a range of 2 to 10.5, and a maximum of 0 gets no padding.
			thresholdsRange = new Range(thresholdsMin, thresholdsMax + Math.abs(thresholdsMax) * 0.05);
		}
	}

	/**
	 * Rebuilding replaces the dataset and clears the markers, so update must be called again for
	 * the new datum setting to take effect.
	 */
	public void setIsDatumLocal(boolean isDatumLocal) {
		this.isDatumLocal = isDatumLocal;
		rebuild();
	}

	private String getSeriesCaption(TimeSeriesHeader header) {
		// Headers of this type are captioned with their parameter group name and unit; any other
		// header falls back to its string form.
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ParameterGroup group = fewsHeader.getParameter().getGroup();
			return group.getName() + " (" + header.getUnit() + ")";
		} else {
			return header.toString();
		}
	}
}
