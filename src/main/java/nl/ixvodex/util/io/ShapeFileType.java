package nl.ixvodex.util.io;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.ShapeType;

/**
 * Represents the shape types supported documented in the ESRI Technical
 * Description.
 */
public enum ShapeFileType
{
  /**
   * The int ids are the ESRI shape type codes. getByIntId indexes TYPES by these ids.
   */
  NULL_SHAPE(0, "Null Shape", null, 0x0000),

  POINT(1, "Point", ShapeType.POINT, 0x0000),

  POLYLINE(3, "Polyline", ShapeType.LINE, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS),

  POLYGON(5, "Polygon", ShapeType.POLYGON, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS),

  MULTIPOINT(8, "Multipoint", ShapeType.POINT, Flags.MULTIPLE_POINTS),

  POINT_Z(11, "PointZ", ShapeType.POINT, Flags.HAS_Z | Flags.HAS_M),

  POLYLINE_Z(13, "PolylineZ", ShapeType.LINE, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS | Flags.HAS_Z | Flags.HAS_M),

  POLYGON_Z(15, "PolygonZ", ShapeType.POLYGON, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS | Flags.HAS_Z | Flags.HAS_M),

  MULTIPOINT_Z(18, "MultiPointZ", ShapeType.POINT, Flags.MULTIPLE_POINTS
      | Flags.HAS_Z | Flags.HAS_M),

  POINT_M(21, "PointM", ShapeType.POINT, Flags.HAS_M),

  POLYLINE_M(23, "PolylineM", ShapeType.LINE, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS | Flags.HAS_M),

  POLYGON_M(25, "PolygonM", ShapeType.POLYGON, Flags.MULTIPLE_POINTS
      | Flags.MULTIPLE_PARTS | Flags.HAS_M),

  MULTIPOINT_M(28, "MultipointM", ShapeType.POINT, Flags.MULTIPLE_POINTS
      | Flags.HAS_M),

  /**
   * MULTIPATCH has no flags, so the writer treats it as having a single point and no parts.
   */
  MULTIPATCH(31, "Multipatch", null, 0);

  interface Flags
  {
    /** Whether the shape type supports multiple points. */
    int MULTIPLE_POINTS = 1;
    /** Whether the shape type supports multiple parts. */
    int MULTIPLE_PARTS = 2;
    /** Whether the shape type supports Z ordinates. */
    int HAS_Z = 4;
    /** Whether the shape type supports M ordinates */
    int HAS_M = 8;
  }

  private static final ShapeFileType[] TYPES;
  private static final Map<String, ShapeFileType> MAP;

  private final int intId;
  private final String name;
  private final ShapeType shapeType;

  // Flags
  private final boolean containingMultiplePoints;
  private final boolean containingMultipleParts;
  private final boolean containingZ;
  private final boolean containingM;

  static
  {
    final ShapeFileType[] constants = ShapeFileType.class.getEnumConstants();
    // Holds 32 slots because the largest id is 31. Ids without a constant stay null.
    TYPES = new ShapeFileType[32];
    MAP = new HashMap<String, ShapeFileType>(constants.length);

    for (final ShapeFileType constant : constants)
    {
      // Keyed by the display name, so get("PolylineZ") finds POLYLINE_Z but get("POLYLINE_Z")
      // returns null.
      MAP.put(constant.name, constant);
      TYPES[constant.intId] = constant;
    }
  }

  private ShapeFileType(final int intId, final String name, final ShapeType shapeType, final int flags)
  {
    this.intId = intId;
    this.name = name;
    this.shapeType = shapeType;

    this.containingMultiplePoints = (flags & Flags.MULTIPLE_POINTS) != 0;
    this.containingMultipleParts = (flags & Flags.MULTIPLE_PARTS) != 0;
    this.containingZ = (flags & Flags.HAS_Z) != 0;
    this.containingM = (flags & Flags.HAS_M) != 0;
  }

  /**
   * Returns the shape type with the given name.
   * 
   * @param name
   *          the name
   * @return the shape type
   * @throws NullPointerException
   *           if name is {@code null}
   */
  public static ShapeFileType get(final String name)
  {
    if (name == null) throw new NullPointerException("argument name'");
    return MAP.get(name);
  }

  /**
   * Returns null for negative ids, ids of 32 or more, and unassigned ids such as 2.
   */
  public static ShapeFileType getByIntId(final int intId)
  {
    if (intId < 0) return null;
    if (intId >= TYPES.length) return null;
    return TYPES[intId];
  }

  /**
   * Returns the int id of the shape type.
   * 
   * @return the int id
   */
  public int getIntId()
  {
    return this.intId;
  }

  /**
   * Returns the name of the shape type.
   * 
   * @return the name
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Returns a flag indicating whether this shape type is a point shape type.
   * 
   * @return a point shape indicator
   */
  public boolean isPoint()
  {
    return shapeType == ShapeType.POINT;
  }

  /**
   * Returns a flag indicating whether this shape type is a line shape type.
   * 
   * @return a line shape indicator
   */
  public boolean isLine()
  {
    return shapeType == ShapeType.LINE;
  }

  /**
   * Returns a flag indicating whether this shape type is a polygon shape type.
   * 
   * @return a polygon shape indicator
   */
  public boolean isPolygon()
  {
    return shapeType == ShapeType.POLYGON;
  }

  /**
   * Gets the shape type.
   * 
   * @return the shape type
   */
  public ShapeType getShapeType()
  {
    return shapeType;
  }

  /**
   * Returns a flag indicating whether this shape type supports points. Returns
   * {@code true} for all shape types except {@link #NULL_SHAPE}.
   * 
   * @return a contains point indicator
   */
  public boolean isContainingPoint()
  {
    // This is also true for MULTIPATCH.
    return this != NULL_SHAPE;
  }

  /**
   * Returns a flag indicating whether this shape type supports multiple points.
   * 
   * @return a contains multiple points indicator
   */
  public boolean isContainingMultiplePoints()
  {
    return containingMultiplePoints;
  }

  /**
   * Returns a flag indicating whether this shape type supports multiple parts.
   * 
   * @return a contains multiple parts indicator
   */
  public boolean isContainingMultipleParts()
  {
    return containingMultipleParts;
  }

  /**
   * Returns a flag indicating whether this shape type supports Z ordinates.
   * 
   * @return a contains Z indicator
   */
  public boolean isContainingZ()
  {
    return containingZ;
  }

  public boolean isContainingM()
  {
    return containingM;
  }

  /**
   * Size for uncompressed data. For POLYGON with 1 part and 4 points: 4 + 4 + 4 + 4 (offsets) + 32
   * (box) + 64 (points) = 112.
   */
  public int getRecordSize(final int numPoints, final int numParts)
  {
    int partBytes = containingMultipleParts ? numParts * 4 : 0;

    int pointBytes = numPoints * getCoorCount() * 8;
    return getRecordSize(numPoints, numParts, partBytes, pointBytes);

  }

  /**
   * Returns the record content size, excluding the 8-byte record header. Odd byte counts are
   * rejected because record lengths are stored in 16-bit words. Single-part types accept 0 or 1
   * parts.
   */
  public int getRecordSize(final int numPoints, final int numParts, int partOffsetsByteSize, int pointsByteSize)
  {
    if (numPoints < 0) throw new IllegalArgumentException("numPoints < 0");
    if (numParts < 0) throw new IllegalArgumentException("numParts < 0");
    if (!containingMultipleParts && numParts > 1)
      throw new IllegalArgumentException("!containingMultipleParts && numParts > 1");
    if (partOffsetsByteSize % 2 != 0)
      throw new IllegalArgumentException("partOffsetsByteSize % 2 != 0");
    if (pointsByteSize % 2 != 0)
      throw new IllegalArgumentException("pointsByteSize % 2 != 0");

    int shapeTypeBytes = 4;
    int numPartBytes = containingMultipleParts ? 4 : 0;
    int numPointBytes = containingMultiplePoints ? 4 : 0;

    // The extent covers every ordinate, so a Z type reserves 2 * 4 * 8 = 64 bytes.
    int extentBytes = containingMultiplePoints ? 2 * getCoorCount() * 8 : 0;

    return shapeTypeBytes
        + numPartBytes
        + numPointBytes
        + partOffsetsByteSize
        + extentBytes
        + pointsByteSize;

  }

  /**
   * Get the number of coordinates supported by this shape type.
   * 
   * @return the coor count
   */
  public int getCoorCount()
  {
    // Ranges from 2 to 4. For example, POINT_M gives 3 and POINT_Z gives 4.
    int res = 2;
    if (containingZ) res++;
    if (containingM) res++;
    return res;

  }

  /**
   * Gets the name of the shape type.
   * 
   * @return the name
   */
  @Override
  public String toString()
  {
    return this.name;
  }
}
