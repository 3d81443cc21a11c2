/*
 * Extends an XY plot so that value markers widen the axis ranges, an optional image and a
 * threshold renderer are drawn over the finished plot, and annotations are grouped by range axis
 * index. getDataRange collects marker values for the asked axis, joins them and passes them to
 * extendRangeForValues together with the per-side count limits. The draw override first calls the
 * base drawing and then rebuilds the inner plot area from the axis space, the flag bars and the
 * axis offset for each overlay. Grid lines, annotations, range axis space and range zooms are
 * overridden to draw custom ticks and to notify a zoom listener.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;

import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Align;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

public class XYPlotPlus extends XYPlot {

	/**
	 * These four limits cap how many markers outside the data range may push each side of the
	 * domain or range axis outward; Integer.MAX_VALUE means no limit and 0 means that side is
	 * never extended.
	 */
	private int maxDomainUpperValueMarkersIncluded = Integer.MAX_VALUE;
	private int maxDomainLowerValueMarkersIncluded = Integer.MAX_VALUE;
	private int maxValueUpperValueMarkersIncluded = Integer.MAX_VALUE;
	private int maxValueLowerValueMarkersIncluded = Integer.MAX_VALUE;
	private ThresholdBackgroundRenderer thresholdBackgroundRenderer = null;
	private Listener<XYPlotPlus> zoomRangeListener = null;
	/**
	 * Annotation lists keyed by range axis index; drawAnnotations draws each list against the
	 * range axis with that index.
	 */
	private final IntMap<List<XYAnnotation>> annotations = new IntMap<List<XYAnnotation>>();
	/**
	 * Used by getDataRange only when range axis 0 (left) or 1 (right) has no foreground range
	 * markers.
	 */
	double[] leftAxisRangeExtendingValues = null;
	double[] rightAxisRangeExtendingValues = null;

	private transient Image foregroundImage = null;
	private int foregroundImageAlignment = Align.FIT;
	private float foregroundImageAlpha = 1.0f;
    private double separatorWeight = 0.1;

    public int getMaxDomainUpperValueMarkersIncluded() {
        return maxDomainUpperValueMarkersIncluded;
    }

    public void setMaxDomainUpperValueMarkersIncluded(int maxDomainUpperValueMarkersIncluded) {
        this.maxDomainUpperValueMarkersIncluded = maxDomainUpperValueMarkersIncluded;
    }

    public int getMaxDomainLowerValueMarkersIncluded() {
		return maxDomainLowerValueMarkersIncluded;
	}

	public void setMaxDomainLowerValueMarkersIncluded(int maxDomainLowerValueMarkersIncluded) {
		this.maxDomainLowerValueMarkersIncluded = maxDomainLowerValueMarkersIncluded;
	}

	public int getMaxValueUpperValueMarkersIncluded() {
		return maxValueUpperValueMarkersIncluded;
	}

	public void setMaxValueUpperValueMarkersIncluded(int maxValueUpperValueMarkersIncluded) {
		this.maxValueUpperValueMarkersIncluded = maxValueUpperValueMarkersIncluded;
	}

	public int getMaxValueLowerValueMarkersIncluded() {
		return maxValueLowerValueMarkersIncluded;
	}

	public void setMaxValueLowerValueMarkersIncluded(int maxValueLowerValueMarkersIncluded) {
		this.maxValueLowerValueMarkersIncluded = maxValueLowerValueMarkersIncluded;
	}

	public void setLeftAxisRangeExtendingValues(double[] values) {
		this.leftAxisRangeExtendingValues = (double[]) ObjectUtils.unsafe(values);
	}

	public void setRightAxisRangeExtendingValues(double[] values) {
		this.rightAxisRangeExtendingValues = (double[]) ObjectUtils.unsafe(values);
	}

	public Range getDataRange(ValueAxis axis) {
		Range dataRange = super.getDataRange(axis);
		double[] backgroundValues=Clasz.doubles.emptyArray();
		double[] foregroundValues=Clasz.doubles.emptyArray();
		// Domain axes are checked first, so an axis found as a domain axis never takes the
		// range-axis branch.
		int domainAxisIndex = getDomainAxisIndex(axis);
		int rangeAxisIndex = getRangeAxisIndex(axis);
		int lowerMaxCount=0;
		int upperMaxCount=0;
		if (domainAxisIndex >= 0) {
			lowerMaxCount=maxDomainLowerValueMarkersIncluded;
			upperMaxCount=maxDomainUpperValueMarkersIncluded;
			backgroundValues=getMarkerValues(getDomainMarkers(domainAxisIndex, Layer.BACKGROUND));
			foregroundValues=getMarkerValues(getDomainMarkers(domainAxisIndex, Layer.FOREGROUND));
		} else if (rangeAxisIndex >= 0) {
			lowerMaxCount=maxValueLowerValueMarkersIncluded;
			upperMaxCount=maxValueUpperValueMarkersIncluded;
			backgroundValues=getMarkerValues(getRangeMarkers(rangeAxisIndex, Layer.BACKGROUND));
			foregroundValues=getMarkerValues(getRangeMarkers(rangeAxisIndex, Layer.FOREGROUND));
			if (foregroundValues.length<1){
				if (rangeAxisIndex==0&& leftAxisRangeExtendingValues !=null) foregroundValues= leftAxisRangeExtendingValues;
				if (rangeAxisIndex==1&& rightAxisRangeExtendingValues !=null) foregroundValues= rightAxisRangeExtendingValues;
			}
		}
		// This is a reference comparison, so it only returns early when both arrays are the very
		// instance given by emptyArray, for example when the axis belongs to neither list or both
		// marker collections were null.
		if (backgroundValues==Clasz.doubles.emptyArray()&&foregroundValues==Clasz.doubles.emptyArray()) return dataRange;
		return extendRangeForValues(DoubleArrayUtils.join(backgroundValues,foregroundValues), dataRange, lowerMaxCount, upperMaxCount);
	}

	private static Range extendRangeForValues(double[] values, Range range, int lowerMaxCount, int upperMaxCount) {
		assert lowerMaxCount >= 0;
		assert upperMaxCount >= 0;
		// Nothing is extended when there are no values or when both count limits are 0.
		if (values == null || values.length == 0 || lowerMaxCount + upperMaxCount == 0) return range;
		if (range == null) {
			double first = values[0];
			// With no data range, the span runs from the first value to the value at index
			// lowerMaxCount+upperMaxCount-1, clamped to the array end. The long cast keeps
			// MAX_VALUE+MAX_VALUE from overflowing: with two values the index is min(1, about
			// 4.29e9) = 1.
			double last = values[(int) Math.min(values.length-1, (long) lowerMaxCount +upperMaxCount - 1)];
			if (last < first) return null;
			// A single distinct value gives a span of 2, so the axis has a non-zero width; for
			// example 5 gives [4, 6].
			if (last == first) return new Range(first-1, last+1);
			return new Range(first, last);
		}
		else {
			// Sorts the given array in place, so the lower loop can walk downward from the values
			// nearest the bound and the upper loop upward.
			Arrays.sort(values);
			double lowerBound = range.getLowerBound();
			double upperBound = range.getUpperBound();
			int lowerFound = 0;
			// Counts only values below the current bound, nearest first. With range [0,10], sorted
			// values {-3,-1,12} and lowerMaxCount 1, -1 becomes the lower bound and -3 is left
			// out.
			for (int j = values.length - 1; j >= 0 && (lowerFound != lowerMaxCount); j--) {
				double value = values[j];
				if (value >= lowerBound) {
					continue;	// exists inside range
				}
				lowerBound = value;
				lowerFound++;
			}
			int upperFound = 0;
			// Each value above the current upper bound moves the bound and counts once. In the
			// same example 12 becomes the upper bound.
			for (int j = 0; j < values.length && (upperFound != upperMaxCount); j++) {
				double value = values[j];
				if (value <= upperBound) {
					continue;	// exists inside range
				}
				upperBound = value;
				upperFound++;
			}
			assert lowerBound != Double.POSITIVE_INFINITY;
			assert upperBound != Double.NEGATIVE_INFINITY;
			// A margin of 1/15 of the new span is added only on extended sides. In the example
			// (12-(-1))/15 ≈ 0.867, which gives about [-1.867, 12.867].
			double margin = (upperBound - lowerBound) / 15.0;
			// only add a margin on the sides that were extended by a marker
			if (upperFound > 0) {
				upperBound += margin;
			}
			if (lowerFound > 0) {
				lowerBound -= margin;
			}
			return new Range(lowerBound, upperBound);
		}
	}

	private double[] getMarkerValues(Collection collection) {
		if (collection == null) return Clasz.doubles.emptyArray();
		// The array is sized for every marker and then trimmed to the number of plain value
		// markers that were kept.
		double[] ds = new double[collection.size()];
		int i=0;
		for (Object object : collection)
		{	Marker marker = (Marker) object;
			// EditableValueMarker instances are skipped before the ValueMarker test, so their
			// values never widen the axis.
			if (marker instanceof EditableValueMarker) continue;
			if (!(marker instanceof ValueMarker)) continue;	// other marker types can not be taken into account here
			ValueMarker valueMarker = (ValueMarker) marker;
			ds[i++]=valueMarker.getValue();
		}
		if (ds.length!=i) ds=Clasz.doubles.resizeArray(ds, i);
		return ds;
	}

	public void setForegroundImage(Image foregroundImage) {
		this.foregroundImage = foregroundImage;
		notifyListeners(new PlotChangeEvent(this));
	}

	public void setForegroundImageAlignment(int foregroundImageAlignment) {
		if (this.foregroundImageAlignment != foregroundImageAlignment) {
			this.foregroundImageAlignment = foregroundImageAlignment;
			notifyListeners(new PlotChangeEvent(this));
		}
	}

	public void setForegroundImageAlpha(float foregroundImageAlpha) {
		if (this.foregroundImageAlpha != foregroundImageAlpha) {
			this.foregroundImageAlpha = foregroundImageAlpha;
			notifyListeners(new PlotChangeEvent(this));
		}
	}

	public void setThresholdBackgroundRenderer(ThresholdBackgroundRenderer thresholdBackgroundRenderer) {
		this.thresholdBackgroundRenderer = thresholdBackgroundRenderer;
	}

	public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState state, PlotRenderingInfo info) {
		super.draw(g2, area, anchor, state, info);
		// Both overlays are drawn after the base plot, so they end up on top of series and grid
		// lines.
		if (foregroundImage != null) drawForegroundImage(g2, area);
		if (thresholdBackgroundRenderer != null) {
			// Recomputes the inner plot area the same way as drawForegroundImage, because the data
			// area that the base draw used is not kept here.
			Rectangle2D plotArea = shrinkPlotArea(this.calculateAxisSpace(g2, area), area);
			super.getAxisOffset().trim(plotArea);
			thresholdBackgroundRenderer.drawBackground(g2, plotArea, this, getDomainAxis(), getRangeAxis());
		}
	}

	private void drawForegroundImage(Graphics2D g2, Rectangle2D area) {
		Rectangle2D plotArea = shrinkPlotArea(this.calculateAxisSpace(g2, area), area);
		super.getAxisOffset().trim(plotArea);
		Composite composite = g2.getComposite();
		// The current composite is saved first and restored after drawing, so the alpha does not
		// spill into later drawing on g2.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, foregroundImageAlpha));
		Rectangle2D imageArea = new Rectangle2D.Double(0, 0, foregroundImage.getWidth(null), foregroundImage.getHeight(null));
		// Align.align moves or resizes the image rectangle inside the plot area according to
		// foregroundImageAlignment; the default FIT stretches it to the plot area.
		Align.align(imageArea, plotArea, foregroundImageAlignment);
		// The extra pixel in width and height makes up for the int truncation of the aligned
		// rectangle.
		g2.drawImage(foregroundImage, (int) imageArea.getX(), (int) imageArea.getY(), (int) imageArea.getWidth() + 1, (int) imageArea.getHeight() + 1, null);
		g2.setComposite(composite);
	}

	private Rectangle2D shrinkPlotArea(AxisSpace space, Rectangle2D area) {
		// Reserves 6 pixels of height for each flag bar of an OverrulableStandardXYRenderer; any
		// other renderer reserves none.
		int i = 6 * (getRenderer() instanceof OverrulableStandardXYRenderer  ? ((OverrulableStandardXYRenderer) getRenderer()).getNumberOfFlagBars() : 0);
		Rectangle2D shrunk = new Rectangle2D.Double();
		// Insets 1 pixel on every side inside the axis space. For example, height 500 with top
		// space 20, bottom space 30 and two flag bars gives 500-20-30-2-12 = 436.
		shrunk.setRect(area.getX() + space.getLeft() + 1, area.getY() + space.getTop() + 1, area.getWidth()- space.getLeft()- space.getRight() - 2, area.getHeight()-space.getTop()-space.getBottom() - 2 - i);
		return shrunk;

	}

	protected void drawDomainGridlines(Graphics2D g2, Rectangle2D dataArea, List list) {
		if (getRenderer() == null) return;
		if (!isDomainGridlinesVisible()) return;
		if (list.isEmpty()) return;
		for (Object o: list) {
			// A DateTickPlus with its own stroke is drawn in the default grid line paint, and one
			// with a null stroke draws no line. Every other tick is cast to ValueTick and uses the
			// plot's domain grid line stroke and paint.
			if (o instanceof DateTickPlus) {
				DateTickPlus tick = (DateTickPlus) o;
				if (tick.getStroke()==null) continue;
				OverrulableStandardXYRenderer.drawDomainGridLine(g2, this, getDomainAxis(), dataArea, tick.getStroke(), DEFAULT_GRIDLINE_PAINT, tick.getValue());
			}
			else
				OverrulableStandardXYRenderer.drawDomainGridLine(g2, this, getDomainAxis(), dataArea, getDomainGridlineStroke(), getDomainGridlinePaint(), ((ValueTick) o).getValue());
		}
	}

	protected void drawRangeGridlines(Graphics2D g2, Rectangle2D dataArea, List list) {
		if (isRangeGridlinesVisible()) {
			Stroke gridStroke = getRangeGridlineStroke();
			Paint gridPaint = getRangeGridlinePaint();
			if (getRangeAxis() != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					ValueTick tick = (ValueTick) list.get(i);
					// The tick at 0 is skipped while the zero baseline is visible, so the baseline
					// is not drawn over.
					if (tick.getValue() != 0.0 || !isRangeZeroBaselineVisible()) {
						drawRangeLine(g2, this, getRangeAxis(), dataArea, tick.getValue(), gridPaint, gridStroke);
					}
				}
			}
		}

	}

	private static void drawRangeLine(Graphics2D g2, XYPlot plot, ValueAxis axis, Rectangle2D dataArea, double value, Paint paint, Stroke stroke) {
		// Values outside the axis's current range draw nothing.
		if (!axis.getRange().contains(value)) return;
		g2.setPaint(paint);
		g2.setStroke(stroke);
		PlotOrientation orientation = plot.getOrientation();
		int round = MathUtils.round(axis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge()));
		// In HORIZONTAL orientation the range axis runs along x, so a range value becomes a
		// vertical line across the data area.
		if (orientation == PlotOrientation.HORIZONTAL) {
			g2.drawLine(round, MathUtils.round(dataArea.getMinY()), round, MathUtils.round(dataArea.getMaxY()));
		}
		else if (orientation == PlotOrientation.VERTICAL) {
			g2.drawLine(MathUtils.round(dataArea.getMinX()), round, MathUtils.round(dataArea.getMaxX()), round);
		}
	}

	/**
	 * Unlike add and remove, clearing sends no PlotChangeEvent.
	 */
	public void clearAnnotations() {
		 annotations.clear();
	}

	public void addAnnotation(XYAnnotation annotation) {
		addAnnotation(annotation, 0);
	}

	public void addAnnotation(XYAnnotation annotation, int layer) {
		// The layer argument is the key under which drawAnnotations looks up the range axis.
		List<XYAnnotation> list = annotations.get(layer);
		if (list == null) {
			list = new ArrayList<XYAnnotation>();
			annotations.put(layer, list);
		}
		list.add(annotation);
		notifyListeners(new PlotChangeEvent(this));
	}

	public boolean removeAnnotation(XYAnnotation annotation) {
		boolean removed = false;
		for (List<XYAnnotation> list : annotations.values()) {
			// The non-short-circuit |= makes every list run remove, so the annotation is removed
			// from each layer that holds it.
			removed |= list.remove(annotation);
		}
		if (removed) {
			notifyListeners(new PlotChangeEvent(this));
		}
		return removed;
	}

	public void drawAnnotations(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info) {
		if (annotations.isEmpty()) return;
		ValueAxis domainAxis = getDomainAxis();
		for (IntMap.Entry<List<XYAnnotation>> entry : annotations.entrySet()) {
			// Lists whose index has no range axis are not drawn; each annotation is drawn with
			// renderer index 0.
			ValueAxis rangeAxis = getRangeAxis(entry.getKey());
			if (rangeAxis == null) continue;
			List<XYAnnotation> a = entry.getValue();
			int size = a.size();
			for (int i = 0; i < size; i++) {
				XYAnnotation annotation = a.get(i);
				annotation.draw(g2, this, dataArea, domainAxis, rangeAxis, 0, info);
			}
		}
	}

	public void setZoomRangeListener(Listener<XYPlotPlus> zoomRangeListener) {
		this.zoomRangeListener = zoomRangeListener;
	}

	public void zoomRangeAxes(double lowerPercent, double upperPercent, PlotRenderingInfo info, Point2D source) {
		super.zoomRangeAxes(lowerPercent, upperPercent, info, source);
		// Each of the three zoom overloads tells the listener only after the base class has zoomed
		// the range axes.
		if (zoomRangeListener != null) zoomRangeListener.performed(this);
	}

	public void zoomRangeAxes(double factor, PlotRenderingInfo info, Point2D source, boolean useAnchor) {
		super.zoomRangeAxes(factor, info, source, useAnchor);
		if (zoomRangeListener != null) zoomRangeListener.performed(this);
	}

	public void zoomRangeAxes(double factor, PlotRenderingInfo info, Point2D source) {
		super.zoomRangeAxes(factor, info, source);
		if (zoomRangeListener != null) zoomRangeListener.performed(this);
	}

    public void setSeparatorWeight(double separatorWeight) {
        Arguments.require.notNegative(separatorWeight);
        this.separatorWeight = separatorWeight;
    }

    public double getSeparatorWeight() {
        return separatorWeight;
    }

    public void setNoWhiteSpace(boolean noWhiteSpace) {
		// Only the primary range axis is affected, and only when it is a NumberAxisPlus; otherwise
		// the call does nothing.
		ValueAxis rangeAxis = getRangeAxis();
		if (rangeAxis instanceof  NumberAxisPlus) {
			((NumberAxisPlus)rangeAxis).setNoWhiteSpace(noWhiteSpace);
		}
	}

	protected AxisSpace calculateRangeAxisSpace(Graphics2D g2, Rectangle2D plotArea, AxisSpace space) {
		if (space == null) {
			space = new AxisSpace();
		}
		AxisSpace fixed = getFixedRangeAxisSpace();
		// A fixed space reserves only the two sides where range axes sit for the current
		// orientation. Without it, each non-null range axis adds its own reservation to the shared
		// AxisSpace.
		if (fixed != null) {
			if (getOrientation() == PlotOrientation.HORIZONTAL) {
				space.ensureAtLeast(fixed.getTop(), RectangleEdge.TOP);
				space.ensureAtLeast(fixed.getBottom(), RectangleEdge.BOTTOM);
			}
			else if (getOrientation() == PlotOrientation.VERTICAL) {
				space.ensureAtLeast(fixed.getLeft(), RectangleEdge.LEFT);
				space.ensureAtLeast(fixed.getRight(), RectangleEdge.RIGHT);
			}
		}
		else {
			for (int i = 0; i < getRangeAxisCount(); i++) {
				ValueAxis  yAxis = getRangeAxis(i);
				if (yAxis != null) {
					space = yAxis.reserveSpace(g2, this, plotArea, getRangeAxisEdge(i), space);
				}
			}
		}
		return space;
	}
}
