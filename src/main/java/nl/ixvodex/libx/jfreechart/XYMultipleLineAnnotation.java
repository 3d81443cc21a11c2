package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nl.ixvodex.fews.common.colors.PredefinedColor;

import org.jfree.chart.annotations.AbstractXYAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.io.SerialUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.ObjectUtilities;
import org.jfree.util.PaintUtilities;
import org.jfree.util.PublicCloneable;

/**
 * A line annotation that is specified by (x, y) coordinates in data space.
 */
public class XYMultipleLineAnnotation extends AbstractXYAnnotation implements PublicCloneable, Serializable {
	/**
	 * The arrays passed in are kept as given, not copied, so later changes by the caller move the
	 * drawn line.
	 */
	private double[] x;
	private double[] y;
	/**
	 * Stroke and paint are skipped by default serialization.
	 */
	private transient Stroke stroke;
	private transient Paint paint;

	public XYMultipleLineAnnotation(double[] x, double[] y) {
		this(x, y, new BasicStroke(1), PredefinedColor.DEFAULT_LINE.getColor());
	}

	/**
	 * Creates a new annotation.
	 *
	 * @param x     the x-coordinates (in data space) of the points of the line.
	 * @param y     the y-coordinates (in data space) of the points of the line.
	 * @param stroke    the line style (<code>null</code> not permitted).
	 * @param paint the drawing paint (<code>null</code> not permitted).
	 */
	public XYMultipleLineAnnotation(double[] x, double[] y, Stroke stroke, Paint paint) {

		if (x == null) throw new IllegalArgumentException("x == null");
		if (y == null) throw new IllegalArgumentException("y == null");
		if (stroke == null) throw new IllegalArgumentException("stroke == null");
		if (paint == null) throw new IllegalArgumentException("paint == null");
		// Both arrays must have the same length because draw and equals index y with the bounds of
		// x.
		if (x.length != y.length) throw new IllegalArgumentException("x.length != y.length");
		// At least two points are required to form one segment.
		if (x.length < 2) throw new IllegalArgumentException("x.length < 2");
		this.x = x;
		this.y = y;
		this.stroke = stroke;
		this.paint = paint;
	}

	/**
	 * Draws the annotation.
	 *
	 * @param g2        the graphics device.
	 * @param plot      the plot.
	 * @param dataArea  the data area.
	 * @param domainAxis    the domain axis.
	 * @param rangeAxis the range axis.
	 * @param rendererIndex the renderer index.
	 * @param info      if supplied, this info object will be populated with entity information.
	 */
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
		PlotOrientation orientation = plot.getOrientation();
		RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
		RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
		g2.setPaint(this.paint);
		g2.setStroke(this.stroke);
		// A polyline of n points gives n - 1 segments, so 4 points draw 3 segments.
		for (int i = 0; i < x.length - 1; i++) {
			float x1 = 0.0f;
			float y1 = 0.0f;
			float x2 = 0.0f;
			float y2 = 0.0f;
			if (orientation == PlotOrientation.VERTICAL) {
				x1 = (float) domainAxis.valueToJava2D(this.x[i], dataArea, domainEdge);
				y1 = (float) rangeAxis.valueToJava2D(this.y[i], dataArea, rangeEdge);
				x2 = (float) domainAxis.valueToJava2D(this.x[i + 1], dataArea, domainEdge);
				y2 = (float) rangeAxis.valueToJava2D(this.y[i + 1], dataArea, rangeEdge);
			} else if (orientation == PlotOrientation.HORIZONTAL) {
				y1 = (float) domainAxis.valueToJava2D(this.x[i], dataArea, domainEdge);
				x1 = (float) rangeAxis.valueToJava2D(this.y[i], dataArea, rangeEdge);
				y2 = (float) domainAxis.valueToJava2D(this.x[i + 1], dataArea, domainEdge);
				x2 = (float) rangeAxis.valueToJava2D(this.y[i + 1], dataArea, rangeEdge);
			}
			// g2 keeps this paint and stroke after draw returns.
			g2.draw(new Line2D.Float(x1, y1, x2, y2));
		}
	}

	/**
	 * Tests this annotation for equality with an arbitrary object.
	 *
	 * @param o the object (<code>null</code> permitted).
	 *
	 * @return A boolean.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (!(o instanceof XYMultipleLineAnnotation)) {
			return false;
		}
		XYMultipleLineAnnotation that = (XYMultipleLineAnnotation) o;
		// Comparing only the x lengths is enough, because the constructor makes y the same length
		// as x.
		if (this.x.length != that.x.length) {
			return false;
		}
		for (int i = 0; i < x.length; i++) {
			if (this.x[i] != that.x[i]) {
				return false;
			}
			if (this.y[i] != that.y[i]) {
				return false;
			}
		}
		if (!PaintUtilities.equal(paint, that.paint)) {
			return false;
		}
		if (!ObjectUtilities.equal(stroke, that.stroke)) {
			return false;
		}
		return true;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		SerialUtilities.writeStroke(this.stroke, stream);
		SerialUtilities.writePaint(this.paint, stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		this.stroke = SerialUtilities.readStroke(stream);
		this.paint = SerialUtilities.readPaint(stream);
	}

	/**
	 * The clone is a field-wise copy, so it does not duplicate the x and y arrays here.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
