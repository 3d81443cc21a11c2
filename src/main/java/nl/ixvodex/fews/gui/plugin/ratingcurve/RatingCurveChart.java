/*
 * Shows one or more rating curves as a line plot, with discharge on the horizontal axis and stage
 * on the vertical axis, drawn from a RatingCurveModel built over the given curves. Auto-range is
 * off on both axes, so callers set the visible window through the range setters. The zoom toggles
 * and the centred zoom act on the wrapped ChartPanelPlus. Every tenth point of series 0 and 1 gets
 * an image marker. Hovering shows the point nearest the pointer in screen pixels. A double click
 * turns the pointer position into stage and discharge, passes them to the modifier panel as an
 * extrapolation point, and redraws the markers.
 */
package nl.ixvodex.fews.gui.plugin.ratingcurve;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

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
import nl.ixvodex.util.TripleKey;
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
	 * Created in the constructor as an anonymous subclass that adds the tooltip and double-click
	 * handling. Its screen data area is the reference rectangle for every pixel-to-value
	 * conversion in this class.
	 */
	private final ChartPanelPlus chartPanel;
	private final RatingCurveModifierPanel ratingCurveModifierPanel;
	private final NumberAxisPlus verticalAxis;
	private final NumberAxisPlus horizontalAxis;
	/**
	 * Keeps the passed array itself and reads stage and discharge from the RatingCurveValues
	 * objects on each call, so changes made to those objects appear the next time the plot is
	 * drawn.
	 */
	private final RatingCurveModel ratingCurveModel;
	private final XYPlot xyPlot;


	private final Parameter stageParameter;
	private final Parameter dischargeParameter;

	/**
	 * Needed because both axes have auto-range turned off in the constructor; the range set here
	 * is the visible discharge window.
	 */
	public void setHorizontalAxisRange(Range range) {
		horizontalAxis.setRange(range);
	}

	public void setVerticalAxisRange(Range range) {
		verticalAxis.setRange(range);
	}

	/**
	 * Toggle the horizontal zoom enabled state.
	 */
	public void toggleHorizontalZoom() {
		chartPanel.setDomainZoomable(!chartPanel.isDomainZoomable());
	}

	/**
	 * Toggle the vertical zoom enabled state.
	 */
	public void toggleVerticalZoom() {
		chartPanel.setRangeZoomable(!chartPanel.isRangeZoomable());
	}

	/**
	 * Builds a screen anchor for ChartPanelPlus.zoom, which takes pixel coordinates, and passes
	 * the direction flag through. The anchor x is the pixel of the middle of the current discharge
	 * range, kept no further left than the data area's left edge; the anchor y is the top of the
	 * data area. Example: a range of 0 to 200 gives x = 100, which is then converted to its pixel
	 * position.
	 */
	public void zoom(boolean up) {
		final double x = (horizontalAxis.getRange().getLowerBound() + horizontalAxis.getRange().getUpperBound()) / 2;
		final double screenX = Math.max(chartPanel.getScreenDataArea().getMinX(), horizontalAxis.valueToJava2D(x, chartPanel
				.getScreenDataArea(), RectangleEdge.BOTTOM));
		final double screenY = chartPanel.getScreenDataArea().getMinY();
		chartPanel.zoom(new Point2D.Double(screenX, screenY), up);
	}

	/**
	 * Clears all annotations, then adds one image marker at indices 0, 10, 20 and so on, below the
	 * item count of series 0. Series 1 points get the modified-point icon and series 0 points the
	 * plain icon. When the curves were built with extend set, indices that are multiples of ten
	 * hold the original table stages and any extrapolation point, so the markers land on those
	 * points.
	 */
	public void rebuildAnnotations() {
		xyPlot.clearAnnotations();
		final int itemCount = ratingCurveModel.getItemCount();
		for (int i = 0; i < itemCount; i = i + 10) {
			final float x = ratingCurveModel.getX(1, i).floatValue();
			final float y = ratingCurveModel.getY(1, i).floatValue();
			final ImageIcon image = (ImageIcon) IconUtils.getIcon(RatingCurveChart.class, "icons", "modifiedRatingCurvePoint.png");
			final XYImageAnnotation extrapolationPointFigure = new XYImageAnnotation(x, y, image.getImage());
			xyPlot.addAnnotation(extrapolationPointFigure);
		}
		for (int i = 0; i < itemCount; i = i + 10) {
			final float x = ratingCurveModel.getX(0, i).floatValue();
			final float y = ratingCurveModel.getY(0, i).floatValue();
			final ImageIcon image = (ImageIcon) IconUtils.getIcon(RatingCurveChart.class, "icons", "ratingCurvePoint.png");
			final XYImageAnnotation extrapolationPointFigure = new XYImageAnnotation(x, y, image.getImage());
			xyPlot.addAnnotation(extrapolationPointFigure);
		}
	}

	/**
	 * Each axis label combines the parameter group's name with its display unit. For example, a
	 * group named Stage with unit m gives the label "Stage (m)".
	 */
	public RatingCurveChart(final RatingCurveModifierPanel ratingCurveModifierPanel, final RatingCurveValues[] ratingCurves, final Parameter dischargeParameter,
							final Parameter stageParameter, String title) {
		this.ratingCurveModifierPanel = ratingCurveModifierPanel;
		this.ratingCurveModel = new RatingCurveModel(ratingCurves);
		this.xyPlot = new XYPlot();
		this.stageParameter = stageParameter;
		this.verticalAxis = new NumberAxisPlus(this.stageParameter.getGroup().getName() + " (" + stageParameter.getGroup().getDisplayUnit() + ")");
		verticalAxis.setLabelFont(Axis.DEFAULT_AXIS_LABEL_FONT);
		verticalAxis.setAutoRange(false);
		verticalAxis.setTickLabelFont(Axis.DEFAULT_TICK_LABEL_FONT);
		this.dischargeParameter = dischargeParameter;
		this.horizontalAxis = new NumberAxisPlus(this.dischargeParameter.getGroup().getName() + " (" + dischargeParameter.getGroup().getDisplayUnit() + ")");
		horizontalAxis.setLabelFont(Axis.DEFAULT_AXIS_LABEL_FONT);
		horizontalAxis.setTickLabelFont(Axis.DEFAULT_TICK_LABEL_FONT);
		horizontalAxis.setAutoRange(false);
		xyPlot.setDataset(ratingCurveModel);
		xyPlot.setDomainAxis(horizontalAxis);
		xyPlot.setRangeAxis(verticalAxis);
		// Lines are drawn without shapes, so individual points are visible only through the
		// annotations that rebuildAnnotations adds.
		xyPlot.setRenderer(new XYLineAndShapeRenderer(true, false));
		final JFreeChartPlus chart = new JFreeChartPlus(title, SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT), xyPlot, false);
		chart.addLegend(createLegend(xyPlot));
		chart.setBackgroundPaint(PredefinedColor.PANEL_BACKGROUND.getColor());

		chartPanel = new ChartPanelPlus(chart, false, false, false, false, true){
			@Override
			public void mouseClicked(MouseEvent event) {
				// Runs the double-click handling before the panel's default click behaviour.
				RatingCurveChart.this.determineDischargeValue(event, verticalAxis, horizontalAxis);
				super.mouseClicked(event);
			}

			@Override
			public String getToolTipText(MouseEvent event) {
				// Returns null, which means no tooltip, only when getClosestRatingCurveValues
				// found no point at all. Otherwise it formats each value with the number of
				// decimals the modifier panel reports for its parameter. For example, a precision
				// of 2 shows 1.23456 as 1.23.
				Point2D.Double p = new Point2D.Double(event.getX(), event.getY());
				TripleKey<Double, Double, Comparable> s = getClosestRatingCurveValues(p);
				if (s.getKey2() == null) {
					return null;
				}
				// Key0 holds discharge and key1 holds stage, in the order
				// getClosestRatingCurveValues builds them.
				double stage = s.getKey1();
				double discharge = s.getKey0();
				Comparable ratingCurveId = s.getKey2();

				final int stagePrecision = ratingCurveModifierPanel.getPrecision(stageParameter);
				final int dischargePrecision = ratingCurveModifierPanel.getPrecision(dischargeParameter);

				StringBuilder sb = new StringBuilder();
				sb.append("id: ");
				sb.append(ratingCurveId);
				sb.append(", level: ");
				sb.append(String.format("%." + stagePrecision + "f", stage));
				sb.append(", discharge: ");
				sb.append(String.format("%." + dischargePrecision + "f", discharge));
				return sb.toString();
			}

		};
		// Raises the size up to which the chart is drawn at its real size before the panel scales
		// a smaller drawing.
		chartPanel.setMaximumDrawWidth(10000);
		chartPanel.setMaximumDrawHeight(10000);
		chartPanel.setRefreshBuffer(true);
		// Markers are placed before the panel is added, so the first paint already shows them.
		rebuildAnnotations();
		chartPanel.setDomainZoom(true);

		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}

	/**
	 * Does a linear scan over every item of every series, converting each point to screen pixels
	 * in the current data area and keeping the point with the smallest straight-line distance to
	 * p. Because the comparison is strict, a tie keeps the earlier series or item. If no series
	 * has any items, the id stays null and both values stay 0. Each tooltip request costs one pass
	 * over all points.
	 */
	private TripleKey<Double, Double, Comparable> getClosestRatingCurveValues(final Point2D p) {
		double shortestDistance = Double.MAX_VALUE;
		double discharge = 0;
		double stage = 0;
		Comparable id = null;
		for (int j = 0; j < ratingCurveModel.getSeriesCount(); j++) {
			final int itemCount = ratingCurveModel.getItemCount(j);
			for (int i = 0; i < itemCount; i++) {
				final Number xValue = ratingCurveModel.getX(j, i);
				final double x = horizontalAxis.valueToJava2D(xValue.doubleValue(), chartPanel.getScreenDataArea(), RectangleEdge.TOP);
				final Number yValue = ratingCurveModel.getY(j, i);
				final double y = verticalAxis.valueToJava2D(yValue.doubleValue(), chartPanel.getScreenDataArea(), RectangleEdge.LEFT);
				final double distance = p.distance(x, y);
				if (distance < shortestDistance) {
					shortestDistance = distance;
					discharge = xValue.doubleValue();
					stage = yValue.doubleValue();
					id = ratingCurveModel.getSeriesKey(j);
				}
			}
		}
		return new TripleKey<Double, Double, Comparable>(discharge, stage, id);
	}


	/**
	 * Acts only on double or higher click counts. It converts the click pixel to values on both
	 * axes, narrows them to float to match RatingCurveValues, hands them to the modifier panel as
	 * the extrapolation point, and rebuilds the markers so they follow the changed curve arrays.
	 */
	private void determineDischargeValue(MouseEvent e, NumberAxisPlus verticalAxis, NumberAxisPlus horizontalAxis) {
		if (e.getClickCount() < 2) {
			return;
		}

		final float stageValue = (float) verticalAxis.java2DToValue(e.getY(), chartPanel.getScreenDataArea(), RectangleEdge.LEFT);
		final float dischargeValue = (float) horizontalAxis.java2DToValue(e.getX(), chartPanel.getScreenDataArea(), RectangleEdge.BOTTOM);
		ratingCurveModifierPanel.setExtrapolationPoint(stageValue, dischargeValue);
		rebuildAnnotations();
	}

	/**
	 * Places the legend at the right edge with items aligned to the top left, using the scaled
	 * default font at a scaled size of 11.
	 */
	private static LegendTitlePlus createLegend(final XYPlot plot) {
		final LegendTitlePlus legend = new LegendTitlePlus(plot);
		legend.setMargin(new RectangleInsets(1, 1, 1, 1));
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
		legend.setVerticalAlignment(VerticalAlignment.TOP);
		legend.setItemFont(SwingUtils.getScaledDefaultFont().deriveFont(SwingUtils.getScaledFontSize(11)));
		return legend;
	}


}
