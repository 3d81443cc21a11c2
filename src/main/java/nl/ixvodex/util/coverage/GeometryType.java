package nl.ixvodex.util.coverage;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.ClassUtils;

/**
 * 2D geometry types and class adapters
 *
 */
public class GeometryType {

    /**
     * Name lookup filled by the static block; that block must stay after the constants, because
     * static initialisers run in textual order and would otherwise see null fields.
     */
    private static Map map = new HashMap(4);

    /**
     * Capability bits; each type ORs the ones it has and every is/has query tests a single bit.
     */
    private static int REGULAR_GRID_MASK = 1;
    private static int QUADRILATERAL_GRID_MASK = 1 << 1;
    private static int GRID_MASK = 1 << 2;
    private static int POINT_MASK = 1 << 3;
    private static int POLYGON_MASK = 1 << 4;
    private static int CHAINAGE_MASK = 1 << 5;
    private static int MULTI_MASK = 1 << 6;

    /**
     * 2D rectangular grid, ordered in row major order, each cell has
     * a north-west coordinate and a constant cellWidth and cellHeight.
     */
    public static final GeometryType REGULAR_GRID = new GeometryType("regular",
            REGULAR_GRID_MASK |
                    QUADRILATERAL_GRID_MASK |
                    GRID_MASK |
                    POINT_MASK |
                    POLYGON_MASK |
                    MULTI_MASK,
            RegularGridGeometry.getUnmarshaller());

    /**
     * 2D irregular grid defined by four points per cell. The order of the points should be
     * lower left, lower right, upper right, upper left.
     * Ordering of cells is arbitrary, which also means that the used interpolation method
     * should be ordering independent.
     */
    public static final GeometryType QUADRILATERAL_GRID = new GeometryType("quadrilateral",
            QUADRILATERAL_GRID_MASK |
                    GRID_MASK |
                    POINT_MASK |
                    POLYGON_MASK |
                    MULTI_MASK,
            null);

    /**
     * Arbitrary profile as a sequence of line segments.
     */
    public static final GeometryType PROFILE = new GeometryType("profile",
            CHAINAGE_MASK |
                    MULTI_MASK,
            null);

    /**
     * POLYGONS and POLYGON share the PolygonsGeometry unmarshaller.
     */
    public static final GeometryType POLYGONS = new GeometryType("polygons",
            POLYGON_MASK |
                    MULTI_MASK, PolygonsGeometry.getUnmarshaller());

    public static final GeometryType POINTS = new GeometryType("points",
            POINT_MASK |
                    MULTI_MASK,
            null);

    /** Single polygon */
    public static final GeometryType POLYGON = new GeometryType("polygon",
            POLYGON_MASK,
            PolygonsGeometry.getUnmarshaller());

    /** Single point */
    public static final GeometryType POINT = new GeometryType("point",
            POINT_MASK,
            null);

    /**
     * Grid of rows and columns without coordinates.
     */
    public static final GeometryType NON_GEO_REFERENCED_GRID_GEOMETRY = new GeometryType("non geo referenced grid",
            GRID_MASK |
                    MULTI_MASK,
            null);

    private static int LINE_MASK = 1 << 7;

    /** Single line (a location's line shape); its one cell border is the line */
    public static final GeometryType LINE = new GeometryType("line",
            LINE_MASK,
            null);

    /** Several lines, one per cell */
    public static final GeometryType LINES = new GeometryType("lines",
            LINE_MASK |
                    MULTI_MASK,
            null);

    /** The name the contour code uses for REGULAR_GRID */
    public static final GeometryType RECTANGULAR_GRID = REGULAR_GRID;

    public boolean hasLines() {
        return (mask & LINE_MASK) != 0;
    }

    static {
        // Registers every constant under its name; a constant with a duplicate name would replace
        // the earlier entry.
        GeometryType[] fields = ClassUtils.getPredefinedInstances(GeometryType.class);
        for (int i = 0; i < fields.length; i++) {
            GeometryType field = fields[i];
            map.put(field.getName(), field);
        }
    }

    /**
     * Case-sensitive lookup; unknown names and null give null.
     */
    public static GeometryType get(String name) {
        return (GeometryType) map.get(name);
    }

    private final String name;
    private final GeometryUnmarshaller unmarshaller;
    private final int mask;

    /**
     * Instances created through this public constructor are never added to the map, so get cannot
     * find them.
     */
    public GeometryType(String name, int mask, GeometryUnmarshaller unmarshaller) {
        this.name = name;
        this.mask = mask;
        this.unmarshaller = unmarshaller;
    }

    public String getName() {
        return name;
    }

    public boolean isGrid() {
        return (mask & GRID_MASK) != 0;
    }

    public boolean isRegularGrid() {
        return (mask & REGULAR_GRID_MASK) != 0;
    }

    /**
     * The name the contour code calls isRegularGrid by.
     */
    public boolean isRectangularGrid() {
        return isRegularGrid();
    }

    /**
     * Also true for REGULAR_GRID, which carries QUADRILATERAL_GRID_MASK too; test isRegularGrid
     * first to tell them apart.
     */
    public boolean isQuadrilateral() {
        return (mask & QUADRILATERAL_GRID_MASK) != 0;
    }

    public boolean hasPolygons() {
        return (mask & POLYGON_MASK) != 0;
    }

    public boolean hasPoints() {
        return (mask & POINT_MASK) != 0;
    }

    public boolean hasChainage() {
        return (mask & CHAINAGE_MASK) != 0;
    }

    /**
     * Among the constants, false only for the single-shape POLYGON and POINT.
     */
    public boolean containsMultipleShapes() {
        return (mask & MULTI_MASK) != 0;
    }

    /**
     * Throws rather than returning null for types built without one: QUADRILATERAL_GRID, PROFILE,
     * POINTS and POINT.
     */
    public GeometryUnmarshaller getUnmarshaller() {
        if (unmarshaller == null)
            throw new UnsupportedOperationException("unmarshalling not supported for " + name);
        return unmarshaller;
    }

    @Override
    public String toString() {
        return name;
    }
}
