package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import nl.ixvodex.util.Clasz;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.RectangleInsets;

public class ValueMarkerPlus extends ValueMarker {
	public static final Clasz<ValueMarkerPlus> clasz = Clasz.get(ValueMarkerPlus.class);

	/**
	 * Orders markers ascending by value (used by ThresholdBackgroundRenderer). Values that compare
	 * equal with == give 0, so 0.0 and -0.0 are equal.
	 */
	static int comparator(ValueMarker o1, ValueMarker o2) {
		if (o1.getValue() == o2.getValue()) {
			return 0;
		}
		return (o1.getValue() < o2.getValue()) ? -1 : 1;
	}

	public enum LabelOrientation {
		HORIZONTAL, VERTICAL
	}

	private LabelOrientation labelOrientation = LabelOrientation.HORIZONTAL;
	private boolean scaleLabelLeftInset = false;
	private boolean baseForLeftInsetScale = false;
	private RectangleInsets defaultLabelOffset;

	/**
	 * Creates a new xy marker for the specified value.
	 *
	 * @param value the value.
	 * @param paint the paint (<code>null</code> not permitted).
	 * @param stroke the stroke (<code>null</code> not permitted).
	 */
	public ValueMarkerPlus(double value, Paint paint, Stroke stroke) {
		super(value, paint, stroke);
		// The offset set by the superclass constructor becomes the default label offset, held as
		// its own RectangleInsets instance.
		RectangleInsets insets = getLabelOffset();
		this.defaultLabelOffset = new RectangleInsets(insets.getTop(), insets.getLeft(), insets.getBottom(), insets.getRight());
	}
	
	public ValueMarkerPlus(double value, Paint paint, Stroke stroke, RectangleInsets defaultLabelOffset) {
		super(value, paint, stroke);
		// The marker's current offset is a copy, while getDefaultLabelOffset returns the given
		// instance. defaultLabelOffset must not be null.
		super.setLabelOffset(new RectangleInsets(defaultLabelOffset.getTop(), defaultLabelOffset.getLeft(), defaultLabelOffset.getBottom(), defaultLabelOffset.getRight()));
		this.defaultLabelOffset = defaultLabelOffset;
	}

	// (used by chart's TimeSeriesDisplayUtils): a threshold marker with the warning level's background
	// paint, whether it is an up warning and the season it holds in (null for all year)
	private Paint backgroundPaint = null;
	private boolean upWarningLevel = true;
	private nl.ixvodex.util.Season season = null;
	private String toolTip = null;

	public ValueMarkerPlus(double value, Paint paint, Stroke stroke, Paint outlinePaint, Stroke outlineStroke, float alpha,
						   Paint backgroundPaint, boolean upWarningLevel, nl.ixvodex.util.Season season) {
		this(value, paint, stroke);
		setOutlinePaint(outlinePaint);
		setOutlineStroke(outlineStroke);
		setAlpha(alpha);
		this.backgroundPaint = backgroundPaint;
		this.upWarningLevel = upWarningLevel;
		this.season = season;
	}

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public boolean isUpWarningLevel() {
		return upWarningLevel;
	}

	public nl.ixvodex.util.Season getSeason() {
		return season;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setLabelOrientation(LabelOrientation labelOrientation) {
		this.labelOrientation = labelOrientation;
	}

	public LabelOrientation getLabelOrientation() {
		return labelOrientation;
	}

	public RectangleInsets getDefaultLabelOffset() {
		return defaultLabelOffset;
	}

	/**
	 * Only allowed while the orientation is HORIZONTAL, the initial value, so change the
	 * orientation after this call. Otherwise it throws IllegalStateException.
	 */
	public void setScaleLabelLeftInset(boolean scaleLabelLeftInset) {
		if (labelOrientation != LabelOrientation.HORIZONTAL)
			throw new IllegalStateException("Scaling left inset only supported for horizonal orientation of the marker");
		this.scaleLabelLeftInset = scaleLabelLeftInset;
	}

	public boolean scaleLabelLeftInset() {
		return scaleLabelLeftInset;
	}

	/**
	 * Same HORIZONTAL precondition as setScaleLabelLeftInset.
	 */
	public void setBaseForLeftInsetScale(boolean baseForLeftInsetScale) {
		if (labelOrientation != LabelOrientation.HORIZONTAL)
			throw new IllegalStateException("Scaling left inset only supported for horizonal orientation of the marker");
		this.baseForLeftInsetScale = baseForLeftInsetScale;
	}

	public boolean isBaseForLeftInsetScale() {
		return baseForLeftInsetScale;
	}
}
