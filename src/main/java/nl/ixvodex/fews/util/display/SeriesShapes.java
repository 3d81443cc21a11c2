/*
 * Converts between style names used in display configuration and Java2D objects, in both
 * directions. Marker names become Shapes centred on the origin and line style names become
 * Strokes. Built shapes and text outlines are cached in one static map keyed by name or text plus
 * size, so repeated requests return the same instance. The reverse methods, getShapeStyle and
 * getStrokeStyle, recover a name from a shape's class and geometry or from a stroke's identity and
 * dash pattern. Those methods rely on the array positions used by the builders.
 */
package nl.ixvodex.fews.util.display;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.swing.SwingUtils;

public class SeriesShapes
{
    /**
     * Shared cache of marker shapes and text outlines; keys have the form "<style>_MARKER_<size>".
     */
    private static Map shapes = new HashMap();

    /**
     * Positions matter: getShape and getShapeStyle refer to entries by index, so reordering
     * changes which shape each name produces and reports.
     */
    private static final String[] SHAPENAMES =
        {"square", "diamond", "triangleup", "triangledown", "circle","x","+", "rectangle", "none","empty"};

    /**
     * Matched by prefix in getStroke, so the order decides which name wins when one name starts
     * with another.
     */
    private static final String[] STROKENAMES =
        {"none", "solid", "dashed", "dotted", "dashdot","bar","area", "verticalLine"};

    /**
     * Used for both arrays: in STROKENAMES it is "bar", and in SHAPENAMES the same index is "x",
     * which is how getShapeStyle uses it.
     */
    private static final int BAR_INDEX = 5;

    private static final float SEGMENT_LENGTH = 5.0f;
    
    /**
     * A 6 by 6 square centred on the origin, returned when no marker applies; getShapeStyle
     * reports it as "square".
     */
    public static final Shape SHAPE_NONE = new Rectangle2D.Double(-3, -3, 6, 6);
    public static final Shape SHAPE_EMPTY = new Rectangle2D.Double(0, 0, 0, 0);

	/**
	 * All four strokes are equal by value, so getStrokeStyle tells bar, area and vertical line
	 * apart by identity before it compares with STROKE_NONE by value.
	 */
	public static final Stroke STROKE_NONE = new BasicStroke(0);
	public static final Stroke STROKE_BAR = new BasicStroke(0);
	public static final Stroke STROKE_AREA = new BasicStroke(0);
    public static final Stroke STROKE_VERTICAL_LINE = new BasicStroke(0);

    // "static" label font:
	private static final Font defaultLabelFont = SwingUtils.getScaledDefaultFont();
	
	private SeriesShapes()
    {
    }

    public static String getShapeStyle(Shape shape)
    {
        if(shape == null)
            return null;
        if(shape.equals(SHAPE_EMPTY))
            return SHAPENAMES[9];
        // Each check tests the exact class, so a subclass of these types falls through to the
        // later checks.
        if(Ellipse2D.Double.class.isInstance(shape))
            return SHAPENAMES[4];
        // Equal sides mean "square"; the half-height rectangle gives "rectangle".
        if(Rectangle2D.Double.class.isInstance(shape))
            return shape.getBounds2D().getWidth() == shape.getBounds2D().getHeight() ? SHAPENAMES[0] : SHAPENAMES[7];
        // Four points mean a diamond. For triangles, with size 8 the up triangle has y values -4,
        // 4, 4, so the first is lower and gives "triangleup". The down triangle has -4, -4, 4, so
        // it gives "triangledown".
        if(Polygon.class.isInstance(shape))
            if(((Polygon)shape).npoints == 4)
                return SHAPENAMES[1];
            else
                return ((Polygon)shape).ypoints[0] < ((Polygon)shape).ypoints[1] ? SHAPENAMES[2] : SHAPENAMES[3];
        if(GeneralPath.class.isInstance(shape))
        {
            double w = shape.getBounds2D().getWidth();
            // GeneralPath inherits Object.equals, so this matches only when getShape returns the
            // same cached "x" path for that width; every other path is reported as "+".
            return getShape(SHAPENAMES[BAR_INDEX], (int) w).equals(shape) ? SHAPENAMES[BAR_INDEX] : SHAPENAMES[6];
        }
        return SHAPENAMES[8];
    }

    /**
     * Returns the longer side for rectangles, so a "rectangle" marker of size 10, which is 10 by
     * 5, gives 10. Every other shape reports its bounding width.
     */
    public static int getShapeSize(Shape shape)
    {
        if(shape == null)
            return 0;
        if(shape.equals(SHAPE_EMPTY))
            return 0;
        if(Rectangle2D.Double.class.isInstance(shape))
            return (int)(shape.getBounds2D().getWidth() > shape.getBounds2D().getHeight() ?
               shape.getBounds2D().getWidth() : shape.getBounds2D().getHeight());
        else
            return (int)shape.getBounds2D().getWidth();
    }

    public static Stroke getStroke(String style)
    {
        return getStroke(style, 1.0f);
    }

    public static Stroke getStroke(String style, float lineWidth)
    {
        return getStroke(style, lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    }

    public static Stroke getStroke(String style, float lineWidth, int cap, int join)
    {
		if(style == null)
			return STROKE_NONE;

        // The suffix widens the line by 1, so "dashed;thick" at width 1 draws at width 2.
        if (style.endsWith(";thick"))
            lineWidth += 1;
        
        Stroke stroke = null;
        int styleIndex = -1;
        // First prefix match wins, so "solid" and any unknown name reach the default plain stroke.
        for (int i = 0; i < STROKENAMES.length; i++)
        {
            if (style.startsWith(STROKENAMES[i]))
            {
                styleIndex = i;
                break;
            }
        }
        switch (styleIndex)
        {
            case 0:
                stroke = STROKE_NONE;
                break;
            case 2:
                // Dash patterns: dashed is 5 on and 5 off, dotted is 0.5 on and 5 off, and dashdot
                // alternates a dash and a dot.
                stroke = new BasicStroke(lineWidth, cap, join, 1.0f,
                                         new float[]{SEGMENT_LENGTH, SEGMENT_LENGTH}, 0f);
                break;
            case 3:
                stroke = new BasicStroke(lineWidth, cap, join, 1.0f,
                                         new float[]{0.5f, SEGMENT_LENGTH}, 0f);
                break;
            case 4:
                stroke = new BasicStroke(lineWidth, cap, join, 1.0f,
                                         new float[]{SEGMENT_LENGTH, SEGMENT_LENGTH, 0.5f, SEGMENT_LENGTH}, 0f);
                break;
            case 5:
                // The bar, area and vertical-line cases return shared sentinel strokes and ignore
                // the width, cap and join.
                stroke = STROKE_BAR;
                break;
            case 6:
                stroke = STROKE_AREA;
                break;
            case 7:
                stroke = STROKE_VERTICAL_LINE;
                break;
            default:
                stroke = new BasicStroke(lineWidth, cap, join);
        }
        return stroke;
    }

    /**
     * Return default stroke style without using the User Settings.
     * @return Stroke
     */
    public static Stroke getDefaultStroke()
    {
        return new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
                               BasicStroke.JOIN_BEVEL);
    }
    
    public static String getStrokeStyle(Stroke stroke)
    {
        if(stroke == null)
            return null;
        if(!BasicStroke.class.isInstance(stroke))
            throw new IllegalArgumentException("Stroke must be of type BasicStroke!");
        if(stroke == STROKE_BAR)
            return STROKENAMES[BAR_INDEX];
        if(stroke == STROKE_AREA)
            return STROKENAMES[6];
        if(stroke == STROKE_VERTICAL_LINE)
            return STROKENAMES[7];
        // Compared by value, so any zero-width BasicStroke with default attributes is reported as
        // "none".
        if(stroke.equals(STROKE_NONE))
            return STROKENAMES[0];
        float[] dashes=((BasicStroke)stroke).getDashArray();
        if(dashes == null)
            return STROKENAMES[1];
        // Only dashdot has more than two dash entries; dotted has unequal first entries (0.5 and
        // 5), and dashed has equal ones.
        if(dashes.length > 2)
            return STROKENAMES[4];
        return dashes[0] != dashes[1] ? STROKENAMES[3] : STROKENAMES[2];
    }

    public static float getStrokeWidth(Stroke stroke)
    {
        if(stroke == null)
            return 0;
        if(!BasicStroke.class.isInstance(stroke))
            throw new IllegalArgumentException("Stroke must be of type BasicStroke!");
        return ((BasicStroke)stroke).getLineWidth();
    }

    /**
     * Math.round rounds halves up, so for size 5 (d = 2.5) the values 2.5 and -2.5 become 3 and
     * -2.
     */
    private static int[] intArray(float d1, float d2, float d3)
    {
        return new int[]{Math.round(d1), Math.round(d2), Math.round(d3)};
    }

    private static int[] intArray(float d1, float d2, float d3, float d4)
    {
        return new int[]{Math.round(d1), Math.round(d2), Math.round(d3), Math.round(d4)};
    }

    public static Shape getShape(ParameterDisplayMarker m)
    {
        if(m == null)
            return SHAPE_NONE;
        // A style name takes precedence over text when both are set.
        if(m.getStyleName() != null)
            return getShape(m.getStyleName(), m.getSize());
        else if(m.getText() != null)
            return getShapeFromText(m.getText(), m.getSize());
        else
            return SHAPE_NONE;
    }

    public static Shape getShape(String style, int size)
    {
        // A key is built even for a null style, but a null style is never looked up and ends at
        // SHAPE_NONE, which is not cached.
        String key = style + "_MARKER_" + size;
        if (style != null && shapes.containsKey(key))
            return (Shape)shapes.get(key);

        float h = (float) size;
        float d = ((float) size) / 2;
        
        Shape shape = null;
        int styleIndex = -1;
        // Exact name match here, unlike the prefix match used for strokes.
        for (int i = 0; i < SHAPENAMES.length; i++)
        {
            if (SHAPENAMES[i].equals(style))
            {
                styleIndex = i;
                break;
            }
        }
        switch (styleIndex)
        {
            case 0:
                shape = new Rectangle2D.Double(-d, -d, h, h);
                break;
            case 1:
                // Vertices top, right, bottom and left, each d from the centre.
                shape = new Polygon(intArray(0, d, 0, -d), intArray(-d, 0, d, 0), 4);
                break;
            case 2:
                shape = new Polygon(intArray(0, d, -d), intArray(-d, d, d), 3);
                break;
            case 3:
                shape = new Polygon(intArray(-d, d, 0), intArray(-d, -d, d), 3);
                break;
            case 4:
                shape = new Ellipse2D.Double(-d, -d, h, h);
                break;
            case 5:
                GeneralPath path = new GeneralPath();
                path.append(new Line2D.Double(-d, -d, d, d), false);
                path.append(new Line2D.Double(-d, d, d, -d), false);
                shape = path;
                break;
            case 6:
                path = new GeneralPath();
                path.append(new Line2D.Double(-d, 0, d, 0), false);
                path.append(new Line2D.Double(0, d, 0, -d), false);
                shape = path;
                break;
            case 7:
                // h wide and half as tall, centred on the origin.
                shape = new Rectangle2D.Double(-d, -d * 0.5, h, h * 0.5);
                break;
            case 9:
                shape = SHAPE_EMPTY;
                break;
            default:
                shape = SHAPE_NONE;
                break;
        }
        
        // SHAPE_NONE is never cached, while SHAPE_EMPTY is, under its own key.
        if (shape != SHAPE_NONE && shape != null)
            shapes.put(key, shape);
        return shape;
    }


    /**
     * Checks the stroke name list, not the shape names.
     */
    public static boolean isBar(String style)
    {
        if(style == null)
            return false;
        return style.equals(STROKENAMES[BAR_INDEX]);
    }
    
    public static Shape getShapeFromText(String text, int size)
    {
    	// Size 6 becomes 12 before the key is built, so the two sizes share one cached outline.
    	if (size == 6)
    	{
    		size = 12;
    	}
        String key =  text + "_MARKER_" + size;
	    if ((text != null) && shapes.containsKey(key))
	    {
	        return (Shape)shapes.get(key);
	    }
		//create a glyphVector using the default labelFont with the size of the marker.
	    Font scaledFont = SwingUtils.getScaledFont(
	    	new Font(
	    		defaultLabelFont.getName(), Font.PLAIN, size
	    	)
	    );
	    // Uses an identity transform with no antialiasing and no fractional metrics. The outline
	    // starts at the text baseline origin, so unlike the other markers it is not centred.
	    GlyphVector glyphVector =
	    	scaledFont.createGlyphVector(
	    		new FontRenderContext(null, false, false), text
	        );
	    Shape shape = glyphVector.getOutline();
	    shapes.put(key, shape);
	    return shape;
    }
}
