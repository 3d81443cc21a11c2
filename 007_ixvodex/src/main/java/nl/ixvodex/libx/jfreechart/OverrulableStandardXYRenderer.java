/*
 * Draws an XY chart as an area chart while letting single series be handed to other renderers,
 * adds an optional flag bar, and thins dense data so that each few pixel columns draw only their
 * telling items. initialise prepares every distinct delegate once and shares its state between
 * series that reuse the same instance; it also marks the cached axis geometry stale. The first
 * drawItem after that caches the domain axis, data area and data units per pixel. Each later item
 * is routed to this renderer itself, to the step or difference delegates, or into a pixel bin that
 * flushPoint draws as at most seven items. Markers get their own handling: vertical lines with
 * labels for the domain, label offset changes for the range, and season-aware line segments.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EventListener;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.MarkerChangeListener;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * # Renderer # Adds flagbar
 */
public class OverrulableStandardXYRenderer extends XYAreaRenderer {

	/**
	 * One slot per series, sized by maxSeries in the constructor; a null slot means the series is
	 * drawn by this area renderer itself. The same instance may sit in several slots, and
	 * initialise and findRangeBounds allow for that.
	 */
	private final XYItemRenderer[] overrulingRenderers;
	/**
	 * Used only while flagBar is true; it then sees every item of every series and pass before the
	 * series itself is drawn.
	 */
	private final FlagBarRenderer flagBarRenderer = new FlagBarRenderer();
	/**
	 * Filled again by each initialise and read in parallel with overrulingRenderers; slots that
	 * hold the same renderer instance get the very same state object.
	 */
	private XYItemRendererState[] overrulingStates;

	private boolean flagBar = false;

	// Point aggregation state
	private int currentPixelX = 0;
	/**
	 * Bounds of the Java2D y values of the non-missing items in the open pixel bin; a bin that
	 * starts on a missing item begins with the sentinels, so any real value replaces them.
	 */
	private int currentMinPixelY = Integer.MAX_VALUE;
	private int currentMaxPixelY = 0;

	/**
	 * Item indices of the open bin. currentMinItem is -1 while no bin is open, and the three
	 * missing-item fields use -1 for none.
	 */
	private int currentFirstItem = 0;
	private int currentLastItem = 0;
	private int currentMinItem = 0;
	private int currentMaxItem = 0;
	private int currentBetweenMinMaxMissingItem = 0;
	private int currentFirstMissingItem = 0;
	private int currentLastMissingItem = 0;

	// information from drawItem to helper methods
	private boolean dirty = true;
	/**
	 * Cached by the first drawItem after initialise, so later items and valueToJava2D skip the
	 * plot lookups.
	 */
	private Rectangle2D dataArea = null;
	private RectangleEdge domainAxisEdge = null;
	private RectangleEdge rangeAxisEdge = null;
	/**
	 * Data units covered by one pixel of the domain axis.
	 */
	private double pixelWidth = 0;
	private ValueAxis domainAxis = null;
	/**
	 * One-entry cache for valueToJava2D; both are reset to NaN per draw, and because a NaN
	 * comparison is false the first call always converts.
	 */
	private double last2DXValue = 0;
	private double last2D = 0;
	/**
	 * Cache key for getItemCount, compared by reference; initialise nulls it so each draw reads
	 * the count afresh.
	 */
	private XYDataset lastItemCountDataset = null;
	private int lastItemCountSeries = -1;
	private int lastItemCount = -1;

	/**
	 * stacktype goes unchanged to XYAreaRenderer; maxSeries fixes the highest series index plus
	 * one that setOverrulingRenderer and the lookups accept, as larger indices overflow the
	 * arrays.
	 */
	public OverrulableStandardXYRenderer(int stacktype, int maxSeries) {
		super(stacktype);
		overrulingRenderers = new XYItemRenderer[maxSeries];
		overrulingStates = new XYItemRendererState[maxSeries];
	}

	/**
	 * Resetting dirty and the item-count key here makes the next drawItem rebuild its cached
	 * geometry for this draw.
	 */
	@Override
	public XYItemRendererState initialise(
			Graphics2D g2,
			Rectangle2D dataArea,
			XYPlot plot,
			XYDataset data,
			PlotRenderingInfo info
			) {

		dirty = true;
		lastItemCountDataset = null;

		// We must call initialise of all renderers, to ensure that, if
		// we share any instances of a renderer, that it is initialised
		// only once.
		for (int i = 0; i < overrulingRenderers.length; i++) {
			final XYItemRenderer renderer = overrulingRenderers[i];
			if (renderer != null) {
				// When the returned slot is not i, this loop has already filled that slot's state,
				// so the state is shared rather than created twice.
				final int firstRendererIndex = ObjectArrayUtils.indexOfReference(overrulingRenderers, renderer);
				if (firstRendererIndex == i) {
					overrulingStates[i] = renderer.initialise(g2, dataArea, plot, data, info);
				} else {
					// No need to initialise again. Just use the same state
					overrulingStates[i] = overrulingStates[firstRendererIndex];
				}
			}
		}

		if (flagBar) {
			flagBarRenderer.initialise(g2, dataArea, plot, data, info);
		}

		// The returned state is the one the plot hands back to drawItem and that is passed to
		// super.drawItem for series without a delegate.
		return super.initialise(g2, dataArea, plot, data, info);
	}

	/**
	 * Routes each item by its series delegate: none goes to the area renderer, XYStepRenderer gets
	 * every item, the two difference renderers get the two bound series of an AreaDataSets, and
	 * all other delegates go through the pixel binning below.
	 */
	@Override
	public void drawItem(
			Graphics2D g2,
			XYItemRendererState state,
			Rectangle2D dataArea,
			PlotRenderingInfo info,
			XYPlot plot,
			ValueAxis domainAxis,
			ValueAxis rangeAxis, // This is really y axis !
			XYDataset dataset, // This is really y dataset
			int series,  // This is really y series
			int item, // This is really y item
			CrosshairState crosshairState,
			int pass
			) {

		if (dirty) {
			this.domainAxis = domainAxis;
			this.dataArea = dataArea;
			this.domainAxisEdge = plot.getDomainAxisEdge();
			this.rangeAxisEdge = plot.getRangeAxisEdge();
			// Both axis bounds are converted to whole pixels; for example a range of 0 to 1000
			// mapped onto 500 pixels gives a pixelWidth of 2.0.
			int x1_2D = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainAxisEdge));
			int x2_2D = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainAxisEdge));
			pixelWidth = domainAxis.getRange().getLength() / (x2_2D - x1_2D); // Hier ooit eens naar kijken die -1 of zo
			// The NaN values force the first conversion, and the -1 column keeps the first item
			// from matching a bin from the previous draw.
			last2D = Double.NaN;
			last2DXValue = Double.NaN;
			currentPixelX = -1;
			dirty = false;
		}

		if (flagBar) {
			flagBarRenderer.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
		}

		final XYItemRenderer overrulingRenderer = getOverrulingRenderer(series);
		final XYItemRendererState overrulingState = getOverrulingState(series);
		if (overrulingRenderer == null) {
			// getPassCount may report more passes than the area renderer needs, so extra passes
			// are filtered out here.
			if (pass < super.getPassCount())
				super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);

		} else {
			// Exact class match, so subclasses of XYStepRenderer take the general path; every item
			// and every pass is forwarded with no binning.
			if (overrulingRenderer.getClass() == XYStepRenderer.class) {
				overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
				return;
			}

			if (pass < overrulingRenderer.getPassCount()) {
				// Also an exact class match; both difference renderers draw everything on pass 0
				// only.
				if (overrulingRenderer.getClass() == XYDifferenceRendererPlus.class || overrulingRenderer.getClass() == XYDifferenceLineRenderer.class) {
					if (pass > 0) {
						return; // No need to draw on second pass
					}

					// Patch required here:
					// Difference cannot process single dataset yXY, but needs 2 series.
					// Therefore must intercept if we encounter our areadataset, which is essentially 2
					// datasets combined into one time series dataset.
					// To make sure this patch is just targeted on exactly the corresponding series, let's
					// do the detection based on the drawn series and not only on whether the data is an areadataset.
					XYDataset yy = null;
					if (dataset instanceof AreaDataSets) {
						AreaDataSets areaDataSet = (AreaDataSets) dataset;
						// The returned dataset holds the two bounds of the band as its series 0
						// and 1, read by item index below.
						yy = areaDataSet.getAreaDataSet(series);

						// the future valuescolor and paint settings
						Paint areaPaint = areaDataSet.getAreaPaint(series);
						if (areaPaint != null) {
							XYDifferenceRendererPlus yDifference = (XYDifferenceRendererPlus) overrulingRenderer;
							// The same paint for both signs gives the band one colour whichever
							// bound is higher.
							yDifference.setPositivePaint(areaPaint);
							yDifference.setNegativePaint(areaPaint);
						}

						Stroke areaLineStroke = areaDataSet.getAreaLineStroke(series);
						// The stroke is applied only to the line variant; the other delegate keeps
						// its own stroke.
						if (areaLineStroke != null  && overrulingRenderer.getClass() == XYDifferenceLineRenderer.class) {
							XYDifferenceLineRenderer yDifference = (XYDifferenceLineRenderer) overrulingRenderer;
							yDifference.setLineStroke(areaLineStroke);
						}

					} else {
						yy = null; // leave it. show nothing
					}

					if (yy == null)
						return;

					double y0 = yy.getYValue(0, item);
					double y1 = yy.getYValue(1, item);
					// An item is drawn only when both bounds are present; otherwise the band
					// simply leaves a gap.
					if (!Double.isNaN(y0) && !Double.isNaN(y1)) {
						if (item > 0) {
							// For 2 independent functions we also cannot have the seam probleem:
							if (overrulingRenderer.getClass() == XYDifferenceRendererPlus.class) {
								// The plus renderer also needs both bounds at the previous item,
								// so for example item 5 is skipped when item 4 lacks a bound.
								y0 = yy.getYValue(0, item - 1);
								y1 = yy.getYValue(1, item - 1);
								if (Double.isNaN(y0) || Double.isNaN(y1))
									return;
							}
						}
						// Series 0 and then series 1 of the band dataset are drawn at the same
						// item index.
						overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, yy, 0, item, crosshairState, pass);
						overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, yy, 1, item, crosshairState, pass);
					}

				} else {

					if (item == 0) {
						// Item 0 is always drawn on its own and leaves no bin open.
						currentMinItem = -1;
						overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);

					} else if (item == getItemCount(dataset, series) - 1) {
						if (currentMinItem != -1) {
							flushPoint(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, crosshairState, pass, overrulingRenderer, overrulingState);
						}
						overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);

					} else {

						double x = dataset.getXValue(series, item);
						// Items without an x value are dropped and never join a bin.
						if (Double.isNaN(x)) return;

						double y = dataset.getYValue(series, item);
						boolean missing = Double.isNaN(y);
						// Uses the half-pixel cache and truncates to a whole column.
						int x_2d = (int) valueToJava2D(x);
						// A missing y gives NaN, which the int cast turns into 0; that value is
						// never used, because missing items skip the min and max update.
						int y_2d = (int) rangeAxis.valueToJava2D(y, dataArea, rangeAxisEdge);

						// decides whether this item is aggregated into the current pixel bin
						boolean b;
						// Exact class matches; a false result gives every item a bin of its own,
						// so each point is drawn.
						if (      overrulingRenderer.getClass() == StackedXYBarRendererPlus.class
								|| overrulingRenderer.getClass() == StackedXYAreaRenderer.class
								|| overrulingRenderer.getClass() == StackedXYAreaRenderer2.class
								|| overrulingRenderer.getClass() == HorizontalColorCodeRenderer.class
								) {
							b = false; // these behave as an area curve. Need to draw all points

						} else if (overrulingRenderer.getClass() == FixedXYBarRenderer.class) {
							b = x_2d == currentPixelX; // only aggregate this for the very same pixel bin !

						} else {
							// Joins the bin's start column or the next two; a bin started at
							// column 100 takes items at 100, 101 and 102, and 103 opens a new bin.
							// currentPixelX stays at the start, so a bin spans at most three
							// columns.
							b = x_2d == currentPixelX || x_2d - currentPixelX == 1 || x_2d - currentPixelX == 2;
						}


						if (currentMinItem != -1 && b) {
							// same point, update current point
							currentLastItem = item;

							// Missing items are recorded so that flushPoint can keep the gaps a
							// line renderer needs.
							if (missing) {
								if (currentFirstMissingItem == -1) {
									currentFirstMissingItem = item;
								}
								currentLastMissingItem = item;
							} else {
								// A new extreme records the latest missing item seen so far as the
								// gap candidate between min and max.
								if (y_2d < currentMinPixelY) {
									currentMinPixelY = y_2d;
									currentMinItem = item;
									currentBetweenMinMaxMissingItem = currentLastMissingItem;
								}
								if (y_2d > currentMaxPixelY) {
									currentMaxPixelY = y_2d;
									currentMaxItem = item;
									currentBetweenMinMaxMissingItem = currentLastMissingItem;
								}
							}
						} else {
							// New point, flush previous
							if (currentMinItem != -1) {
								flushPoint(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, crosshairState, pass, overrulingRenderer, overrulingState);
							}
							// start new point
							currentPixelX = x_2d;
							currentFirstItem = item;
							currentLastItem = item;
							currentMinItem = item;
							currentMaxItem = item;
							// The bin's min and max items start at its first item even when that
							// item is missing.
							currentMinPixelY = missing ? Integer.MAX_VALUE : y_2d;
							currentMaxPixelY = missing ? Integer.MIN_VALUE : y_2d;
							currentBetweenMinMaxMissingItem = -1;
							currentFirstMissingItem = missing ? item : -1;
							currentLastMissingItem = missing ? item : -1;
						}

					}
				}
			}
		}
	}

	/**
	 * Returns the last result when x lies within half a pixel width of the last converted value;
	 * with pixelWidth 2.0 and a last value of 100, x = 100.8 reuses it while 101.5 converts again.
	 * It needs the axis fields that drawItem caches.
	 */
	public double valueToJava2D(double x) {
		// Transformation from X data space to X java2D space is expensive
		// optimize by keeping state
		if (Math.abs(last2DXValue - x) < pixelWidth / 2.0) return last2D;
		last2DXValue = x;
		last2D = domainAxis.valueToJava2D(x, dataArea, domainAxisEdge);
		return last2D;
	}

	/**
	 * Keyed on dataset reference and series index only, so a change to the dataset within one draw
	 * goes unnoticed.
	 */
	private int getItemCount(XYDataset dataset, int series) {
		// getItemcount is expensive
		// optimize by keeping state (used for drawItem)
		if (lastItemCountDataset == dataset && lastItemCountSeries == series)
			return lastItemCount;
		lastItemCountDataset = dataset;
		lastItemCountSeries = series;
		lastItemCount = dataset.getItemCount(series);
		return lastItemCount;
	}

	/**
	 * Draws the open bin as up to seven items in index order: first, first missing, the earlier
	 * and later of the min and max items, and the missing items before, between and after them.
	 * Each is drawn once, and consecutive equal slots are skipped.
	 */
	private void flushPoint(
			Graphics2D g2,
			Rectangle2D dataArea,
			PlotRenderingInfo info,
			XYPlot plot,
			ValueAxis domainAxis,
			ValueAxis rangeAxis,
			XYDataset dataset,
			int series,
			CrosshairState crosshairState,
			int pass,
			XYItemRenderer overrulingRenderer,
			XYItemRendererState overrulingState) {
		int first = currentFirstItem;
		int firstMissing = currentFirstMissingItem;
		// Ordering by index rather than by value keeps the drawn items in data order.
		int min = Math.min(currentMinItem, currentMaxItem);
		int betweenMinMaxMissing = currentBetweenMinMaxMissingItem;
		int max = Math.max(currentMinItem, currentMaxItem);
		int lastMissing = currentLastMissingItem;
		int last = currentLastItem;

		// Now correct some of the missing items based on their actual position
		if (min != -1 && firstMissing > min) firstMissing = -1;
		if (betweenMinMaxMissing < min || betweenMinMaxMissing > max) betweenMinMaxMissing = -1;
		if (max != -1 && lastMissing < max) lastMissing = -1;

		// And fill in the missing values for drawing
		if (firstMissing == -1) firstMissing = first;
		if (min == -1) min = firstMissing;
		if (betweenMinMaxMissing == -1) betweenMinMaxMissing = min;
		if (max == -1) max = betweenMinMaxMissing;
		if (lastMissing == -1) lastMissing = max;

		// These checks run only with assertions enabled.
		assert firstMissing >= first;
		assert min >= firstMissing;
		assert betweenMinMaxMissing >= min;
		assert max >= betweenMinMaxMissing;
		assert lastMissing >= max;
		assert last >= lastMissing;

		overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, first, crosshairState, pass);
		if (firstMissing != first) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, firstMissing, crosshairState, pass);
		if (min != firstMissing) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, min, crosshairState, pass);
		if (betweenMinMaxMissing != min) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, betweenMinMaxMissing, crosshairState, pass);
		if (max != betweenMinMaxMissing) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, max, crosshairState, pass);
		if (lastMissing != max) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, lastMissing, crosshairState, pass);
		if (last != lastMissing) overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, last, crosshairState, pass);

	}

	/**
	 * Only ValueMarkerPlus gets the custom vertical line and label; other markers use the
	 * inherited drawing.
	 */
	@Override
	public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis domainAxis, Marker marker, Rectangle2D dataArea) {
		if (marker instanceof ValueMarkerPlus) {
			drawDomainMarkerPlus(g2, plot, domainAxis, marker, dataArea);
		} else {
			super.drawDomainMarker(g2, plot, domainAxis, marker, dataArea);
		}
	}

	@Override
	public void drawRangeMarker(Graphics2D g2, XYPlot plot, ValueAxis rangeAxis, Marker marker, Rectangle2D dataArea) {
		// patch changes for the possibility to change the textuall root of the valuemarker

		if (marker instanceof ValueMarker) {

			// For value markers in range whose label would start above the data area while
			// anchored at the top, the top label offset is made non-positive, so 5 becomes -5 and
			// -3 stays -3. The marker keeps the new offset for later draws.
			ValueMarker vma = (ValueMarker) marker;
			double v = vma.getValue();
			Range range = rangeAxis.getRange();
			if (!range.contains(v)) { return; }

			double v2d = rangeAxis.valueToJava2D(v, dataArea, plot.getRangeAxisEdge());

			// text
			double textroot = v2d - vma.getLabelFont().getSize();
			if (textroot < dataArea.getMinY()) { // if text ligt te hoog
				RectangleAnchor anch = vma.getLabelAnchor();
				if (anch.equals(RectangleAnchor.TOP_LEFT) ||
						anch.equals(RectangleAnchor.TOP_RIGHT) ||
						anch.equals(RectangleAnchor.TOP)) { // en op bovenkant vasgemaakt
					RectangleInsets insets = vma.getLabelOffset();

					// detach listeners while changing the offset, so no change event is fired
					EventListener[] listeners = vma.getListeners(MarkerChangeListener.class);
					for (EventListener l : listeners)
						vma.removeChangeListener((MarkerChangeListener) l);

					double top = insets.getTop() > 0 ? -insets.getTop() : insets.getTop();
					vma.setLabelOffset(new RectangleInsets(top, insets.getLeft(), insets.getBottom(), insets.getRight()));

					for (EventListener l : listeners)
						vma.addChangeListener((MarkerChangeListener) l);
				}
			}

		} if (marker instanceof ValueMarkerPlus) {
			// Season markers take the seasonal path only on plots that are not horizontal; all
			// others use the inherited drawing.
			if (((ValueMarkerPlus) marker).getSeason() != null) {
				if (plot.getOrientation() != PlotOrientation.HORIZONTAL) {
					drawSeasonalMarkers(g2, plot, rangeAxis, marker, dataArea);
					return;
				}
			}
		}
		super.drawRangeMarker(g2, plot, rangeAxis, marker, dataArea);
	}

	/**
	 * Draws a range value marker as a horizontal line whose parts inside the season use the marker
	 * paint and whose parts outside it are light gray, followed by the label.
	 */
	private void drawSeasonalMarkers(Graphics2D g2, XYPlot plot, ValueAxis yaxis, Marker marker, Rectangle2D dataArea) {

		ValueMarkerPlus vma = (ValueMarkerPlus) marker;
		double v = vma.getValue();
		Range range = yaxis.getRange();
		if (!range.contains(v)) return;

		ValueAxis xaxis = plot.getDomainAxis();
		double minx = dataArea.getMinX();
		double maxx = dataArea.getMaxX();
		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		// The data area's left and right edges are turned back into domain values and rounded to
		// long times to form the visible period.
		double minx_v = xaxis.java2DToValue(minx, dataArea, domainAxisEdge);
		double maxx_v = xaxis.java2DToValue(maxx, dataArea, domainAxisEdge);
		long startTime = Math.round(minx_v);
		long endTime = Math.round(maxx_v);
		Period reqPeriod = new Period(startTime, endTime);

		Season season = vma.getSeason();
		// A season covering the whole visible period needs no splitting, so the plain marker is
		// drawn.
		if (season.contains(reqPeriod)) {
			super.drawRangeMarker(g2, plot, yaxis, marker, dataArea);
			return;
		}
		Period[] commonPeriods = season.getCommonPeriods(reqPeriod);
		if (commonPeriods.length == 0)
			return; // reqPeriod lies outside season - don't draw anything

		ArrayList<Long> offstarts = new ArrayList<>();
		ArrayList<Long> offends = new ArrayList<>();
		fillOffSeasonTimes(startTime, endTime, commonPeriods, offstarts, offends);

		// The name x holds the range-axis pixel, which is the vertical position of the horizontal
		// line and is passed on as drawSubLine's y.
		double x = yaxis.valueToJava2D(v, dataArea, plot.getRangeAxisEdge());
		// Saved because drawSubLine sets an alpha composite; only the composite is restored, while
		// paint, stroke and font stay changed.
		Composite originalComposite = g2.getComposite();
		drawSeasonLines(g2, marker, dataArea, xaxis, domainAxisEdge, commonPeriods, x);
		drawOffSeasonLines(g2, marker, dataArea, xaxis, domainAxisEdge, offstarts, offends, x);

		String label = marker.getLabel();
		RectangleAnchor anchor = marker.getLabelAnchor();
		if (label != null) {
			g2.setFont(marker.getLabelFont());
			g2.setPaint(marker.getLabelPaint());
			// A zero-height strip across the full width at the line serves as the hotspot the
			// label anchor is taken from.
			Rectangle2D r = new Rectangle2D.Double(dataArea.getMinX(), x, dataArea.getWidth(), 0);
			Point2D coordinates = calculateRangeMarkerTextAnchorPoint(g2, plot.getOrientation(), dataArea, r, marker.getLabelOffset(), LengthAdjustmentType.EXPAND, anchor);
			TextUtilities.drawAlignedString(label, g2, (float) coordinates.getX(), (float) coordinates.getY(), marker.getLabelTextAnchor());
		}
		g2.setComposite(originalComposite);
	}


	/**
	 * Pairs offstarts and offends by index and draws each gap in light gray.
	 */
	private static void drawOffSeasonLines(Graphics2D g2, Marker marker, Rectangle2D dataArea, ValueAxis xaxis, RectangleEdge domainAxisEdge, ArrayList<Long> offstarts, ArrayList<Long> offends, double x) {
		for (int i = 0; i < offstarts.size(); i++) {
			long s = offstarts.get(i);
			long e = offends.get(i);
			drawSubLine(g2, marker, dataArea, xaxis, domainAxisEdge, x, s, e, Color.LIGHT_GRAY);
		}
	}

	/**
	 * Draws each period shared with the season in the marker's own paint.
	 */
	private static void drawSeasonLines(Graphics2D g2, Marker marker, Rectangle2D dataArea, ValueAxis xaxis, RectangleEdge domainAxisEdge, Period[] commonPeriods, double x) {
		for (Period period : commonPeriods) {
			long s = period.getStartTime();
			long e = period.getEndTime();
			drawSubLine(g2, marker, dataArea, xaxis, domainAxisEdge, x, s, e, marker.getPaint());
		}
	}

	/**
	 * Collects the gaps around the shared periods, taken in array order: before the first, between
	 * each neighbouring pair and after the last. With a visible 0 to 100 and periods 10 to 30 and
	 * 50 to 70 the gaps are 0 to 10, 30 to 50 and 70 to 100. The array must not be empty.
	 */
	private static void fillOffSeasonTimes(long startTime, long endTime, Period[] commonPeriods, ArrayList<Long> offbeg, ArrayList<Long> offend) {
		Period prd = commonPeriods[0];
		if (prd.getStartTime() > startTime) {
			offbeg.add(startTime);
			offend.add(prd.getStartTime());
		}
		for (int i = 1; i < commonPeriods.length; i++) {
			Period p = commonPeriods[i - 1];
			Period pnext = commonPeriods[i];
			offbeg.add(p.getEndTime());
			offend.add(pnext.getStartTime());
		}
		prd = commonPeriods[commonPeriods.length - 1];
		if (prd.getEndTime() < endTime) {
			offbeg.add(prd.getEndTime());
			offend.add(endTime);
		}
	}

	/**
	 * Converts both times to pixels and draws one horizontal segment at y, with the marker's alpha
	 * and stroke.
	 */
	private static void drawSubLine(Graphics2D g2, Marker marker, Rectangle2D dataArea, ValueAxis xaxis, RectangleEdge domainAxisEdge, double y, long s, long e, Paint paint) {
		double sx = xaxis.valueToJava2D(s, dataArea, domainAxisEdge);
		double ex = xaxis.valueToJava2D(e, dataArea, domainAxisEdge);

		Line2D.Double lineTo = new Line2D.Double(sx, y, ex, y);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				marker.getAlpha()));
		g2.setPaint(paint);
		g2.setStroke(marker.getStroke());
		g2.draw(lineTo);
	}

	/**
	 * The label offset is applied with labelOffsetType along the line's direction and contracts
	 * the other direction; which is which depends on the orientation.
	 */
	private static Point2D calculateRangeMarkerTextAnchorPoint(Graphics2D g2, PlotOrientation orientation, Rectangle2D dataArea, Rectangle2D hotspot, RectangleInsets labelOffset, LengthAdjustmentType labelOffsetType, RectangleAnchor anchor) {

		Rectangle2D anchorRect = null;
		if (orientation == PlotOrientation.HORIZONTAL) {
			anchorRect = labelOffset.createAdjustedRectangle(hotspot, labelOffsetType, LengthAdjustmentType.CONTRACT);
		}
		else if (orientation == PlotOrientation.VERTICAL) {
			anchorRect = labelOffset.createAdjustedRectangle(hotspot, LengthAdjustmentType.CONTRACT, labelOffsetType);
		}
		return RectangleAnchor.coordinates(anchorRect, anchor);
	}

	public void setDisplayFlagBar(boolean flagBar) {
		this.flagBar = flagBar;
	}

	int getNumberOfFlagBars() {
		// Zero while the flag bar is off; otherwise the count depends on the flag bar renderer's
		// validation-step colour state.
		return !flagBar ? 0 : (flagBarRenderer.isAnyValidationStepColor() ? 4 : 3);
	}

	/**
	 * The matching state is created only by the next initialise. setPlot reaches only the
	 * delegates present when it is called.
	 */
	public void setOverrulingRenderer(int series, XYItemRenderer renderer) {
		overrulingRenderers[series] = renderer;
	}

	@Override
	public void setPlot(XYPlot plot) {
		for (int i = 0; i < overrulingRenderers.length; i++) {
			final XYItemRenderer renderer = overrulingRenderers[i];
			if (renderer != null) {
				renderer.setPlot(plot);
			}
		}
		super.setPlot(plot);
	}

	@Override
	public LegendItem getLegendItem(int datasetIndex, int series) {
		final XYItemRenderer renderer = getOverrulingRenderer(series);
		if (renderer == null) {
			return super.getLegendItem(datasetIndex, series);
		}
		return renderer.getLegendItem(datasetIndex, series);
	}

	@Override
	public int getPassCount() {
		int passCount = super.getPassCount();
		for (int i = 0; i < overrulingRenderers.length; i++) {
			final XYItemRenderer renderer = overrulingRenderers[i];
			if (renderer != null) {
				int rendererPassCount = renderer.getPassCount();
				if (rendererPassCount > passCount) {
					passCount = rendererPassCount;
				}
			}
		}
		if (flagBar) {
			final int flagBarRendererPassCount = flagBarRenderer.getPassCount();
			if (flagBarRendererPassCount > passCount) {
				passCount = flagBarRendererPassCount;
			}
		}
		return passCount;
	}

	public XYItemRenderer getOverrulingRenderer(int series) {
		return overrulingRenderers[series];
	}

	private XYItemRendererState getOverrulingState(int series) {
		return overrulingStates[series];
	}

	/**
	 * Shapes follow the delegate as well, matching the legend.
	 */
	@Override
	public Shape getSeriesShape(int series) {
		final XYItemRenderer renderer = getOverrulingRenderer(series);
		if (renderer == null) {
			return super.getSeriesShape(series);
		}
		return renderer.getSeriesShape(series);
	}


	/**
	 * Draws a vertical line over the full data area height at the marker's domain value, whatever
	 * the plot orientation, with outline paint and stroke falling back to the plot defaults. The
	 * label sits left of the line by the font's descent and leading, and below the top by the text
	 * width minus its bounds' minY plus 5; a width of 40 and a minY of -10 give 55 pixels. This
	 * leaves room for a label rotated a quarter turn counter-clockwise about that point.
	 */
	public static void drawDomainMarkerPlus(
			Graphics2D g2,
			XYPlot plot,
			ValueAxis domainAxis, Marker marker,
			Rectangle2D dataArea) {
		ValueMarkerPlus vma = (ValueMarkerPlus) marker;
		double v = vma.getValue();
		// prevent values outside domain axis range to be plotted
		Range range = domainAxis.getRange();
		if (!range.contains(v)) return;
		double x1 = domainAxis.valueToJava2D(vma.getValue(), dataArea, plot.getDomainAxisEdge());
		double y1 = dataArea.getMinY();
		double x2 = x1;
		double y2 = dataArea.getMaxY();

		Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);

		Paint color = vma.getOutlinePaint();
		Stroke stroke = vma.getOutlineStroke();
		g2.setPaint(color != null ? color : Plot.DEFAULT_OUTLINE_PAINT);
		g2.setStroke(stroke != null ? stroke : Plot.DEFAULT_OUTLINE_STROKE);
		g2.draw(line);

		String s = vma.getLabel();
		Font font = vma.getLabelFont();
		Paint paint = vma.getLabelPaint();
		if (paint == null) {
			paint = Plot.DEFAULT_OUTLINE_PAINT;
		}

		if (s != null) {
			g2.setFont(font);

			FontRenderContext frc = g2.getFontRenderContext();
			LineMetrics lm = font.getLineMetrics(s, frc);

			double x = x1 - lm.getDescent() - lm.getLeading();
			// position the label below the top of the data area, based on the text bounds
			Rectangle2D rectangle2D = font.getStringBounds(s, frc);
			double lg = dataArea.getMinY() + rectangle2D.getWidth() - rectangle2D.getMinY();
			double y = lg + 5;

			// The transform is saved so that the rotation affects only this label.
			AffineTransform saveTransform = g2.getTransform();
			if (vma.getLabelOrientation() == ValueMarkerPlus.LabelOrientation.VERTICAL) {
				g2.rotate(-Math.PI / 2, x, y);
			}

			g2.setPaint(paint);
			g2.drawString(s, (int) x, (int) y);

			g2.setTransform(saveTransform);
		}
	}

	/**
	 * Draws a grid line across the data area at a domain value: horizontal on horizontal plots and
	 * vertical on vertical ones. Values outside the axis range are skipped.
	 */
	public static void drawDomainGridLine(Graphics2D g2, XYPlot plot, ValueAxis xaxis, Rectangle2D dataArea, Stroke stroke, Paint paint, double value) {
		// prevent values outside domain axis range to be plotted
		Range range = xaxis.getRange();
		if (!range.contains(value)) return;
		PlotOrientation orientation = plot.getOrientation();
		double x1 = xaxis.valueToJava2D(value, dataArea, plot.getDomainAxisEdge());
		Line2D.Double line = null;
		if (orientation == PlotOrientation.HORIZONTAL) {
			line = new Line2D.Double(dataArea.getMinX(), x1, dataArea.getMaxX(), x1);
		}
		else if (orientation == PlotOrientation.VERTICAL) {
			line = new Line2D.Double(x1, dataArea.getMinY(), x1, dataArea.getMaxY());
		}
		g2.setPaint(paint);
		g2.setStroke(stroke);
		g2.draw(line);
	}

	/**
	 * Adds each delegate's bounds to the area renderer's own. The last variable skips only a
	 * renderer repeated in the neighbouring slot, while a shared instance in non-adjacent slots is
	 * added again; Range.combine accepts a null on either side.
	 */
	@Override
	public Range findRangeBounds(XYDataset dataset) {
		// combine the range bounds of this renderer with those of the overruling renderers
		Range rangeInfo = super.findRangeBounds(dataset);
		XYItemRenderer last = null;
		for (int n = 0; n < overrulingRenderers.length; n++) {
			XYItemRenderer renderer = overrulingRenderers[n];
			if (renderer != null && renderer != last) {
				Range overrulingRangeInfo = renderer.findRangeBounds(dataset);
				rangeInfo = Range.combine(overrulingRangeInfo, rangeInfo);
				last = renderer;
			}
		}
		return rangeInfo;
	}

}
