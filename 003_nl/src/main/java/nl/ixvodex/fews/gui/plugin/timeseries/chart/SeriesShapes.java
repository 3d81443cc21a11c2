/*
 * Maps textual marker and line-style names to Java2D shapes and strokes, and maps shapes and
 * strokes back to names and sizes. Marker shapes are centred on the origin and cached in a static
 * map keyed by name and size, so repeated lookups return the same instance. Text markers become
 * glyph outlines of the UI label font and share the same cache. The reverse methods
 * (getShapeStyle, getShapeSize, getStrokeStyle, getStrokeWidth) recognise the shapes and strokes
 * built here by their class, geometry, dash pattern or identity.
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
     * Shared static cache from "name_MARKER_size" or "text_TEXTMARKER_size" to the built Shape,
     * with no synchronization.
     */
    private static Map shapes = new HashMap();

    // shapes
    private final static String[] SHAPENAMES = {
            "square", "diamond", "triangleup", "triangledown",
            "circle", "x", "+", "rectangle", "none", "empty"
        };

    // strokes
    private final static String[] STROKENAMES = { "none", "solid", "dashed", "dotted", "dashdot", "bar", "area", "verticalLine"};

    /**
     * Position of "bar" in STROKENAMES.
     */
    private final static int BAR_INDEX = 5;

    /**
     * Dash and gap length for the patterned strokes; the dotted and dash-dot patterns also use a
     * 0.5 dot.
     */
    private final static float SEGMENT_LENGTH = 5.0f;

    /**
     * A 6x6 square centred on the origin, returned for a missing or unknown marker and never
     * cached.
     */
    public final static Shape SHAPE_NONE = new Rectangle2D.Double(-3, -3, 6, 6);

    /**
     * Zero-size rectangle for the "empty" marker; getShapeStyle and getShapeSize detect it with
     * equals.
     */
    public final static Shape SHAPE_EMPTY = new Rectangle2D.Double(0, 0, 0, 0);

    public final static Stroke STROKE_NONE = new BasicStroke(0f);

    /**
     * Bar, area and vertical-line strokes equal STROKE_NONE under BasicStroke.equals, so
     * getStrokeStyle tells them apart only by reference and must test them before its equals check
     * for none.
     */
    public final static Stroke STROKE_BAR = new BasicStroke(0f);

    public final static Stroke STROKE_AREA = new BasicStroke(0f);

    public final static Stroke STROKE_VERTICAL_LINE = new BasicStroke(0f);

    /**
     * Font family for text markers, read once from the Swing look-and-feel defaults.
     */
    private static final Font defaultLabelFont = UIManager.getFont("Label.font");

    private SeriesShapes() {
    }

    /**
     * A style name takes precedence over text; a marker with neither yields SHAPE_NONE.
     */
    public static Shape getShape(final ParameterDisplayMarker marker) {
        if (marker == null)
            return SHAPE_NONE;
        else if (marker.getStyleName() != null) {
            return getShape(marker.getStyleName(), marker.getSize());
        } else if (marker.getText() != null) {
            return getShapeFromText(marker.getText(), marker.getSize());
        }
        return SHAPE_NONE;
    }

    /**
     * The cache is consulted only for a non-null name; a null or unrecognised name reaches the
     * default branch and returns SHAPE_NONE. Coordinates run from -size/2 to +size/2, so a size of
     * 8 gives delta 4.
     */
    public static Shape getShape(final String markerName, final int markerSize) {
        final String key = markerName + "_MARKER_" + markerSize;
        if (markerName != null && shapes.containsKey(key)) {
            return (Shape) shapes.get(key);
        }
        final float size = markerSize;
        final float delta = size / 2;
        int[] xpoints = null;
        int[] ypoints = null;

        // "none" (index 8), unknown names and null all leave an index that falls to the default
        // branch.
        int index = -1;
        for (int i = 0; i < SHAPENAMES.length; i++) {
            if (SHAPENAMES[i].equals(markerName)) {
                index = i;
                break;
            }
        }
        Shape aShape;
        switch (index) {
            case 0://                            "square",
                aShape = new Rectangle2D.Double(-delta, -delta, size, size);
                break;
            case 1://                                "diamond",
                // For size 6 this gives the points (0,-3), (3,0), (0,3), (-3,0), with coordinates
                // rounded to ints because Polygon holds integer points.
                xpoints = intArray(0, delta, 0, -delta);
                ypoints = intArray(-delta, 0, delta, 0);
                aShape = new Polygon(xpoints, ypoints, 4);
                break;
            case 2://                               "triangleup",
                // Java2D y grows downward, so the apex at -delta points up.
                xpoints = intArray(0, delta, -delta);
                ypoints = intArray(-delta, delta, delta);
                aShape = new Polygon(xpoints, ypoints, 3);
                break;
            case 3://                                "triangledown",
                // Mirror of triangleup, with the apex at +delta (down). getShapeStyle relies on
                // ypoints[0] and ypoints[1] being equal here.
                xpoints = intArray(-delta, delta, 0);
                ypoints = intArray(-delta, -delta, delta);
                aShape = new Polygon(xpoints, ypoints, 3);
                break;
            case 4://                            "circle":
                aShape = new Ellipse2D.Double(-delta, -delta, size, size);
                break;
            case 5://                            "x",
                GeneralPath aPath = new GeneralPath();
                aPath.append(new Line2D.Double(-delta, -delta, delta, delta), false);
                aPath.append(new Line2D.Double(-delta, delta, delta, -delta), false);
                aShape = aPath;
                break;
            case 6://                                "+",
                GeneralPath bPath = new GeneralPath();
                bPath.append(new Line2D.Double(-delta, 0, delta, 0), false);
                bPath.append(new Line2D.Double(0, delta, 0, -delta), false);
                aShape = bPath;
                break;

            case 7://                            "rectangle":
                // Half as tall as it is wide: size 8 gives an 8x4 rectangle at (-4,-2).
                aShape = new Rectangle2D.Double(-delta, -delta * .5f, size, size * .5f);
                break;
            case 9:
                aShape = SHAPE_EMPTY;
                break;
            default://                            "none":
                aShape = SHAPE_NONE;
        }
        // SHAPE_NONE is kept out of the cache so that it stays a single shared fallback instance.
        if (aShape != SHAPE_NONE && aShape != null) {
            shapes.put(key, aShape);
        }
        return aShape;
    }

    /**
     * Requires an exact "bar", whereas getStroke accepts any style that starts with "bar".
     */
    public static boolean isBar(String lineStyle) {
        if (lineStyle == null)
            return false;
        return lineStyle.equals(STROKENAMES[BAR_INDEX]);
    }

    public static Stroke getDefaultStroke() {
        return new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    }

    public static Stroke getStroke(final String lineStyle) {
        return getStroke(lineStyle, 1);
    }

    /**
     * Recovers the style name from a stroke built by getStroke. Dashes {5,5} have equal entries
     * and give "dashed", dots {0.5,5} differ and give "dotted", and a four-entry dash-dot array
     * gives "dashdot". A null stroke gives null, and any non-BasicStroke throws.
     */
    public static String getStrokeStyle(final Stroke stroke) {
        if (stroke == null)
            return null;
        if (!BasicStroke.class.isInstance(stroke))
            throw new IllegalArgumentException("Stroke must be of type BasicStroke!");

        if (stroke == STROKE_BAR)
            return STROKENAMES[5];
        if (stroke == STROKE_AREA)
            return STROKENAMES[6];
        if (stroke == STROKE_VERTICAL_LINE)
            return STROKENAMES[7];
        if (stroke.equals(STROKE_NONE))
            return STROKENAMES[0];
        final BasicStroke basicStroke = (BasicStroke)stroke;
        final float[] dashArray = basicStroke.getDashArray();
        if (dashArray == null)
            return STROKENAMES[1];
        else if (dashArray.length > 2)
            return STROKENAMES[4];
        else if (dashArray[0] != dashArray[1])
            return STROKENAMES[3];
        else
            return STROKENAMES[2];
    }

    /**
     * Null gives 0, and non-BasicStroke strokes are rejected.
     */
    public static float getStrokeWidth(final Stroke stroke) {
        if (stroke == null)
            return 0;
        if (!BasicStroke.class.isInstance(stroke))
            throw new IllegalArgumentException("Stroke must be of type BasicStroke!");

        return ((BasicStroke)stroke).getLineWidth();
    }

    /**
     * Reverse of getShape. A square has equal bounds width and height, while the 8x4 rectangle
     * does not. A triangleup has ypoints -4,4 (first less, so up), and a triangledown has -4,-4
     * (not less, so down). Unrecognised shapes give "none".
     */
    public static String getShapeStyle(final Shape shape) {
        if (shape == null)
            return null;
        if (shape.equals(SHAPE_EMPTY))
            return SHAPENAMES[9];
        if (Ellipse2D.Double.class.isInstance(shape)) {// circle
            return SHAPENAMES[4];
        } else if (Rectangle2D.Double.class.isInstance(shape)) { // rectangle
            return shape.getBounds2D().getWidth() == shape.getBounds2D().getHeight() ? SHAPENAMES[0] : SHAPENAMES[7];
        } else if (Polygon.class.isInstance(shape)) {
            if (((Polygon)shape).npoints == 4) //diamond
                return SHAPENAMES[1];
            else {// triangles
                final int[] ypoints = ((Polygon)shape).ypoints;
                return ypoints[0] < ypoints[1] ? SHAPENAMES[2] : SHAPENAMES[3];
            }
        } else if (GeneralPath.class.isInstance(shape)) {
            // The "x" test rebuilds a shape of the bounds width and uses equals. GeneralPath does
            // not override equals, so this matches only the same cached instance. A size-8 "x"
            // spans -4..4, whose width 8 hits the same cache key.
            final double size = shape.getBounds2D().getWidth();
            if (getShape(SHAPENAMES[5], (int)size).equals(shape))//x shape
                return SHAPENAMES[5];
            else//+
                return SHAPENAMES[6];
        }
        return SHAPENAMES[8];
    }

    /**
     * For rectangles the larger side is the size, so the 8x4 rectangle reports 8; other shapes
     * report their bounds width, truncated.
     */
    public static int getShapeSize(Shape shape) {
        if (shape == null)
            return 0;
        if (shape.equals(SHAPE_EMPTY))
            return 0;
        if (Rectangle2D.Double.class.isInstance(shape)) {
            return (int)(shape.getBounds2D().getWidth() > shape.getBounds2D().getHeight() ?
                       shape.getBounds2D().getWidth() : shape.getBounds2D().getHeight());
        }
        return (int)shape.getBounds2D().getWidth();
    }

    /**
     * A ";thick" suffix adds 1 to the width, so "dashed;thick" with width 1 becomes a dashed
     * stroke of width 2. A null style gives STROKE_NONE.
     */
    public static Stroke getStroke(final String lineStyle, float lineWidth) {
        final Stroke aStroke;
        if (lineStyle == null)
            return STROKE_NONE;
        else if (lineStyle.endsWith(";thick"))
            lineWidth = lineWidth + 1f;
        // Names match by prefix in array order; "solid" (index 1) and unknown names both reach the
        // default solid stroke.
        int index = -1;
        for (int i = 0; i < STROKENAMES.length; i++) {
            if (lineStyle.startsWith(STROKENAMES[i])) {
                index = i;
                break;
            }
        }
        switch (index) {
            case 0://                        "none"
                aStroke = STROKE_NONE;
                break;
            case 2://                        "dashes"
                aStroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1f, new float[] { SEGMENT_LENGTH, SEGMENT_LENGTH }, 0f);
                break;
            case 3://                        "dots"
                aStroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1f, new float[] { .5f, SEGMENT_LENGTH }, 0f);
                break;
            case 4://                        "dash-dot"
                aStroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1f, new float[] { SEGMENT_LENGTH, SEGMENT_LENGTH, .5f, SEGMENT_LENGTH }, 0f);
                break;
            // Bar, area and vertical line return shared marker instances whose identity, not their
            // width, carries the meaning.
            case 5: //bar
                aStroke = STROKE_BAR;
                break;
            case 6: //area
                aStroke = STROKE_AREA;
                break;
            case 7: //verticalLine
                aStroke = STROKE_VERTICAL_LINE;
                break;
            default: // solid
                aStroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
        }
        return aStroke;
    }

    /**
     * Math.round turns the half-size float coordinates into Polygon's integer points.
     */
    private static int[] intArray(final float a, final float b, final float c) {
        return new int[] { Math.round(a), Math.round(b), Math.round(c) };
    }

    private static int[] intArray(final float a, final float b, final float c, final float d) {
        return new int[] { Math.round(a), Math.round(b), Math.round(c), Math.round(d) };
    }

    /**
     * A requested size of 6 is treated as 12 before it forms the cache key and the font size. The
     * outline comes from a plain style label-font glyph vector, without antialiasing or fractional
     * metrics, and is cached under "text_TEXTMARKER_size".
     */
    public static Shape getShapeFromText(final String text, int markerSize) {
        if (markerSize == 6) {
            markerSize = 12;
        }
        final String key = text + "_TEXTMARKER_" + markerSize;
        if (text != null && shapes.containsKey(key)) {
            return (Shape) shapes.get(key);
        }
        final Font font = new Font(defaultLabelFont.getName(), 0, markerSize);
        final FontRenderContext frc = new FontRenderContext(null, false, false);
        final Shape aShape = font.createGlyphVector(frc, text).getOutline();
        shapes.put(key, aShape);
        return aShape;
    }
}
