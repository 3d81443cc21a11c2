/*
 * Converts marker names to Java2D shapes and line-style names to strokes, and converts shapes and
 * strokes back to those names. Shapes are centered on the origin and kept in a static cache keyed
 * by name or text plus size. The reverse methods classify a shape or stroke by its class,
 * geometry, dash array or instance identity. Both directions depend on the positions of names in
 * SHAPENAMES and STROKENAMES, so those arrays and the numeric cases must change together.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import nl.ixvodex.fews.util.display.ParameterDisplayMarker;

public class SeriesShapes {
	/**
	 * Static cache shared by named and text shapes. The "_MARKER_" and "_TEXT_" parts of the key
	 * keep the two kinds apart.
	 */
	private static Map shapes = new HashMap();

	/**
	 * Position is significant: getShape switches on the index and getShapeStyle returns entries by
	 * index. "none" (index 8) has no case and falls through to SHAPE_NONE.
	 */
	private static final String[] SHAPENAMES = new String[]{
		"square",
		"diamond",
		"triangleup",
		"triangledown",
		"circle",
		"x",
		"+",
		"rectangle",
		"none",
		"empty"
	};

	/**
	 * getStroke takes the first name that is a prefix of the style, and the switch and
	 * getStrokeStyle rely on these indexes.
	 */
	private static final String[] STROKENAMES = new String[] {
		"none",
		"solid",
		"dashed",
		"dotted",
		"dashdot",
		"bar",
		"area"
	};

	private static final int BAR_INDEX = 5;

	private static final float SEGMENT_LENGTH = 5f;

	public static final Shape SHAPE_NONE = new Rectangle2D.Double(-3, -3, 6, 6);
	public static final Shape SHAPE_EMPTY = new Rectangle2D.Double(0, 0, 0, 0);


	/**
	 * These three strokes have identical settings, so BasicStroke.equals cannot tell them apart.
	 * getStrokeStyle checks bar and area by identity for that reason.
	 */
	public static final Stroke STROKE_NONE = new BasicStroke(0.0f);
	public static final Stroke STROKE_BAR = new BasicStroke(0.0f);
	public static final Stroke STROKE_AREA = new BasicStroke(0.0f);

	// Font
	private static final Font defaultLabelFont = UIManager.getFont("Label.font");

	/**
	 * A style name wins over text. A null marker, or one with neither, gives SHAPE_NONE.
	 */
	public static Shape getShape(ParameterDisplayMarker marker) {
		if (marker == null) {
			return SeriesShapes.SHAPE_NONE;
		}
		if (marker.getStyleName() != null) {
			return SeriesShapes.getShape(marker.getStyleName(), marker.getSize());
		}
		if (marker.getText() != null) {
			return getShapeFromText(marker.getText(), marker.getSize());
		}
		return SeriesShapes.SHAPE_NONE;
	}

	public static Shape getShape(String markerName, int markerSize) {
		// For example, "circle" at size 6 gives the key "circle_MARKER_6". A null name skips the
		// lookup and matches no entry, ending as SHAPE_NONE.
		String key = markerName + "_MARKER_" + markerSize;
		if ((markerName != null) && (shapes.containsKey(key))) {
			return (Shape) shapes.get(key);
		}
		float size = markerSize;
		// Half the size is the extent from the center; size 6 gives delta 3 and a square from
		// (-3,-3) with sides of 6. Polygon points are rounded to ints, so size 5 (delta 2.5) gives
		// 3 and -2, and the polygon is shifted by one unit.
		float delta = size / 2;
		int[] xpoints = null;
		int[] ypoints = null;
		Shape shape;

		int index = -1;
		for (int i = 0; i < SHAPENAMES.length; i++) {
			if (SHAPENAMES[i].equals(markerName)) {
				index = i;
				break;
			}
		}

		switch (index) {
		case 0:
			// square
			shape = new Rectangle2D.Double(-delta, -delta, size, size);
			break;
		case 1:
			// diamond
			xpoints = intArray(0, delta, 0, -delta);
			ypoints = intArray(-delta, 0, delta, 0);
			shape = new Polygon(xpoints, ypoints, 4);
			break;
		case 2:
			// triangleUp
			xpoints = intArray(0, delta, -delta);
			ypoints = intArray(-delta, delta, delta);
			shape = new Polygon(xpoints, ypoints, 3);
			break;
		case 3:
			// triangleDown
			xpoints = intArray(-delta, delta, 0);
			ypoints = intArray(-delta, -delta, delta);
			shape = new Polygon(xpoints, ypoints, 3);
			break;
		case 4:
			// circle
			shape = new Ellipse2D.Double(-delta, -delta, size, size);
			break;
		case 5:
		{
			// x
			GeneralPath path = new GeneralPath();
			path.append(new Line2D.Double(-delta, -delta, delta, delta), false);
			path.append(new Line2D.Double(-delta, delta, delta, -delta), false);
			shape = path;
			break;
		}
		case 6:
		{
			// +
			GeneralPath path = new GeneralPath();
			path.append(new Line2D.Double(-delta, 0, delta, 0), false);
			path.append(new Line2D.Double(0, delta, 0, -delta), false);
			shape = path;
			break;
		}
		case 7:
			// rectangle
			shape = new Rectangle2D.Double(-delta, -delta * 0.5, size, size * 0.5);
			break;
		case 9:
			shape = SHAPE_EMPTY;
			break;
		default:
			shape = SHAPE_NONE;
			break;
		}
		// cache shape
		if (shape != SHAPE_NONE && shape != null) {
			shapes.put(key, shape);
		}
		// return shape
		return shape;
	}

	public static boolean isBar(String style) {
		// Exact match, unlike getStroke, which accepts a prefix such as "bar;thick".
		if (style == null) return false;
        return style.equals(STROKENAMES[BAR_INDEX]);
	}

	public static Stroke getDefaultStroke() {
		return new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
	}

	public static Stroke getStroke(String lineStyle) {
		return getStroke(lineStyle, 1.0f);
	}

	public static String getStrokeStyle(Stroke stroke) {
		String lineStyle;
		float[] dashArray;
		if (stroke == null) return null;
		// Strokes are classified in a fixed order: null, type check, bar and area by identity,
		// then any stroke equal to STROKE_NONE.
		if (!BasicStroke.class.isInstance(stroke)) throw new IllegalArgumentException("Stroke must be of type BasicStroke!");
		if (stroke == STROKE_BAR) return STROKENAMES[BAR_INDEX];
		if (stroke == STROKE_AREA) return STROKENAMES[6];
		if (stroke.equals(STROKE_NONE)) {
			lineStyle = STROKENAMES[0];
			return lineStyle;
		}
		BasicStroke basicStroke = (BasicStroke) stroke;


		dashArray = basicStroke.getDashArray();

		// With no dash array the style is solid. More than two entries means dashdot; two unequal
		// entries, such as 0.5 on and 5 off, mean dotted; two equal entries mean dashed.
		if (dashArray == null) {
			lineStyle = STROKENAMES[1];
		} else {
			if (dashArray.length > 2) {
				lineStyle = STROKENAMES[4];
			} else {
				if (dashArray[0] != dashArray[1]) {
					lineStyle = STROKENAMES[3];
				} else {
					lineStyle = STROKENAMES[2];
				}
			}
		}
		return lineStyle;
	}

	public static float getStrokeWidth(Stroke stroke) {
		if (stroke == null) return 0f;
		if (!BasicStroke.class.isInstance(stroke)) throw new IllegalArgumentException("Stroke must be of type BasicStroke!");
		return ((BasicStroke) stroke).getLineWidth();
	}

	public static String getShapeStyle(Shape shape) {
		if (shape == null) return null;
		String style = null;
		if (shape.equals(SHAPE_EMPTY)) {
			style = SHAPENAMES[9];
			return style;
		}
		if (Ellipse2D.Double.class.isInstance(shape)) {
			style = SHAPENAMES[4];
			return style;
		}
		if (Rectangle2D.Double.class.isInstance(shape)) {
			// Equal sides mean square, so a square of size 6 maps back to "square" and an 8x4
			// shape to "rectangle".
			style = (shape.getBounds2D().getWidth() == shape.getBounds2D().getHeight()) ? SHAPENAMES[0] : SHAPENAMES[7];
			return style;
		}
		if (Polygon.class.isInstance(shape)) {
			// Four points is a diamond. For triangles, triangleup has ypoints {-3,3,3} at size 6,
			// where -3 < 3; triangledown starts {-3,-3}, which is not increasing.
			if (((Polygon) shape).npoints == 4) {
				style = SHAPENAMES[1];
			} else {
				int[] ypoints = ((Polygon) shape).ypoints;
				style = (ypoints[0] < ypoints[1]) ? SHAPENAMES[2] : SHAPENAMES[3];
			}
			return style;
		}
		if (GeneralPath.class.isInstance(shape)) {
			double size = shape.getBounds2D().getWidth();
			// Path2D does not override equals, so this matches only when the cache returns the
			// same "x" instance. The call may also create and cache an "x" shape of that size.
			if (getShape(SHAPENAMES[5], (int) (size)).equals(shape)) {
				style = SHAPENAMES[5];
			} else {
				style = SHAPENAMES[6];
			}
			return style;
		}
		return SHAPENAMES[8];
	}

	public static int getShapeSize(Shape shape) {
		if (shape == null) return 0;
		if (shape.equals(SHAPE_EMPTY)) return 0;
		if (Rectangle2D.Double.class.isInstance(shape)) {
			// For rectangles this is the longer side, so an 8x4 rectangle reports 8. For other
			// shapes it is the bounds width; a diamond of size 5 spans -2 to 3 and reports 5.
			return (int) ((shape.getBounds2D().getWidth() > shape.getBounds2D().getHeight()) ? shape.getBounds2D().getWidth() : shape.getBounds2D().getHeight());
		}
		return (int) shape.getBounds2D().getWidth();
	}

	public static Stroke getStroke(String lineStyle, float lineWidth) {
		Stroke stroke = null;
		if (lineStyle == null) {
			stroke = STROKE_NONE;
			return stroke;
		}
		// A ";thick" suffix forces width 2, whatever lineWidth was passed; for example
		// "dashed;thick" gives a dashed stroke of width 2.
		if (lineStyle.endsWith(";thick")) {
			lineWidth = 2.0f;
		}
		int index = -1;
		for (int i = 0; i < STROKENAMES.length; i++) {
			if (lineStyle.startsWith(STROKENAMES[i])) {
				index = i;
				break;
			}
		}

		// "solid" (index 1) has no case of its own and, like unknown names, gets the plain stroke
		// in the default branch.
		switch (index) {
		case 0:
			stroke = STROKE_NONE;
			break;
		case 2:
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
					1.0f, new float[] {SEGMENT_LENGTH, SEGMENT_LENGTH}, 0.0f);
			break;
		case 3:
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
					1.0f, new float[] {SEGMENT_LENGTH * 0.1f, SEGMENT_LENGTH}, 0.0f);
			break;
		case 4:
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
					1.0f, new float[] {SEGMENT_LENGTH, SEGMENT_LENGTH, SEGMENT_LENGTH * 0.1f, SEGMENT_LENGTH}, 0.0f);
			break;
		case BAR_INDEX:
			stroke = STROKE_BAR;
			break;
		case 6:
			stroke = STROKE_AREA;
			break;
		default:
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
			break;
		}
		return stroke;
	}

	/**
	 * Math.round rounds halves upward, so -2.5 becomes -2 and 2.5 becomes 3.
	 */
	private static int[] intArray(float val0, float val1, float val2) {
		return new int[] {
			Math.round(val0),
				Math.round(val1),
				Math.round(val2)
		};
	}

	private static int[] intArray(float val0, float val1, float val2, float val3) {
		return new int[] {
			Math.round(val0),
				Math.round(val1),
				Math.round(val2),
				Math.round(val3)
		};
	}

	private static Shape getShapeFromText(String text, int markerSize) {
		// Size 6 is treated as 12 for text, and that size is used both in the cache key and for
		// the font.
		if (markerSize == 6) markerSize = 12;
		String key = text + "_TEXT_" + markerSize;
		if ((text != null) && (shapes.containsKey(key))) {
			return (Shape) shapes.get(key);
		}
		Font font = new Font(defaultLabelFont.getName(), Font.PLAIN, markerSize);
		final FontRenderContext frc = new FontRenderContext(null, false, false);
		// The outline is placed relative to the glyph baseline origin and is cached under the text
		// key.
		Shape shape = font.createGlyphVector(frc, text).getOutline();
		shapes.put(key, shape);
		return shape;
	}
}
