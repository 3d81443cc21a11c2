package nl.ixvodex.lib.shapefile;

import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Writes the polygons of time series coverages to a shapefile.
 * Call create() first and close() when done.
 */
@Deprecated
public class ShapeWriter {
  private static final Logger log = Logger.getLogger(ShapeWriter.class);
  private GeoDatum geoDatum = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
  private TimeZone timeZone = DateUtils.GMT;
  /**
   * The leading space puts each valid type at an index above 0, which the constructor check relies
   * on.
   */
  private String allowedShapeTypes = " POLYGON POLYLINE POINT";
  private ShapeLib.ShpAttribute[] shpAttributes;
  String shapeFile;
  String shapeFileType;

  /**
   * Creates Polyline shapefile at path
   * @param path
   */
  public ShapeWriter(String path) {
    this(path, "POLYLINE");
  }

  /**
   * Creates shapefile of POINT type
   * @param path
   * @param isPoint
   */
  public ShapeWriter(String path, boolean isPoint) {
    // Selects POINT whatever value isPoint holds.
    this(path, "POINT");
  }

  /**
   * ShapeWriter
   * @param path shapefile location
   * @param shapeType shapefile type, POLYLINE, POLYGON or POINT
   */
  private ShapeWriter(String path, String shapeType) {
    if (path == null)
      throw new NullPointerException("Argument  Shape File path  missing");
    if (allowedShapeTypes.indexOf(shapeType) <= 0)
      throw new IllegalArgumentException("only Shape of Types " + allowedShapeTypes + " allowed ");
    this.shapeFile = path;
    this.shapeFileType = shapeType;
  }

  /**
   * create with default single ID field
   * @return field numbers, or null when creation failed
   */
  public int[] create() {
    // The default layout is one INTEGER field named ID, width 32, with no decimals.
    ShapeLib.ShpAttribute[] shpAttributes = { new ShapeLib.ShpAttribute("ID", "INTEGER", 32, 0) };
    return create(shpAttributes);
  }

  /**
   * create shapefile with non-standard attributes
   * @param shpAttributes
   * @return field numbers, or null when creation failed
   */
  public int[] create(ShapeLib.ShpAttribute[] shpAttributes) {
    // An empty array is rejected. A null array throws NullPointerException on length.
    if (shpAttributes.length <= 0) {
      throw new IllegalArgumentException(
          " No valid Attributes passed, number of attributes should be atleast = 1");
    } else {
      this.shpAttributes = shpAttributes;
    }

    // convert shape attributte list into seperate arrays
    String[] fieldNames = new String[shpAttributes.length];
    String[] fieldType = new String[shpAttributes.length];
    int[] fieldWidth = new int[shpAttributes.length];
    int[] fieldNumDecimals = new int[shpAttributes.length];
    // Allocated zero-filled and handed to the native create call; it is returned to the caller on
    // success.
    int[] fieldNumbers = new int[shpAttributes.length];
    for (int i = 0; i < shpAttributes.length; i++) {
      ShapeLib.ShpAttribute shpAttribute = shpAttributes[i];
      fieldNames[i] = shpAttribute.getKey();
      fieldType[i] = shpAttribute.getType();
      fieldWidth[i] = shpAttribute.getWidth();
      fieldNumDecimals[i] = shpAttribute.getDecimals();
    }

    // call native dll
    int errorCode = ShapeLib.createShapeFile(shapeFile, shapeFileType, fieldNames, fieldType, fieldWidth,
        fieldNumDecimals, fieldNumbers);
    // Any non-zero code counts as failure. It is logged only at debug level, and the caller
    // receives null.
    if (errorCode != 0) {
      Integer anErrorCode = new Integer(errorCode);
      if (log.isDebugEnabled())
        log.debug("Shapelib.createShapeFile returned error code " + anErrorCode);
      return null;
    } else {
      return fieldNumbers;
    }
  }

  /**
   * Writes every polygon of every coverage as one shape. Null or empty input writes nothing.
   */
  public void write(TimeSeriesArrays polygonArrays) {
    int i;

    try {
      if (polygonArrays == null || polygonArrays.size() == 0)
        return;
      if (polygonArrays.containsScalars())
        throw new IllegalArgumentException("Only 'TimeSeriesGridArray' supported");

      // The running point count carries across arrays, so ID values keep increasing over the whole
      // file.
      int totShapes = 0;

      int n = polygonArrays.size();
      for (i = 0; i < n; i++) {
        // Get time series definition
        TimeSeriesArray array = polygonArrays.get(i);
        // insert the time series
        totShapes = writeTimeSeriesArray(array, totShapes);
      }
    } catch (Exception e) {
      // Every failure, including the scalar check above, reaches the caller as a RuntimeException.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public void setGeoDatum(GeoDatum geoDatum) {
    // A null argument keeps the current datum.
    if (geoDatum != null)
      this.geoDatum = geoDatum;
  }

  /**
   * writes the polygons of a time series array into the shapefile
   * @param array
   * @param index running point count before this array
   * @return running point count after this array
   */
  private int writeTimeSeriesArray(TimeSeriesArray array, int index) {
    int iShape, nrofShapes;
    Coverage polygon;
    Geometry geometry;
    GeoMultiPoint polygonShape;
    int i, n, nrofPoints, iPoint;
    float[] xCoords, yCoords;
    byte[] byteBuffer;

    if (array == null)
      throw new NullPointerException("Argument 'array' missing");

    // initialize
    iPoint = index;

    for (i = 0, n = array.size(); i < n; i++) {
      polygon = array.getCoverage(i);
      // Time steps without a coverage are skipped.
      if (polygon == null)
        continue;

      geometry = polygon.getGeometry();
      for (iShape = 0, nrofShapes = geometry.size(); iShape < nrofShapes; iShape++) {
        try {
          polygonShape = geometry.getPolygon(iShape);

          // convert polygonShape
          nrofPoints = polygonShape.size();
          xCoords = new float[nrofPoints];
          yCoords = new float[nrofPoints];
          // Scratch buffer for readXYs, sized by the shape itself.
          byteBuffer = new byte[polygonShape.getMinByteBufferSize()];
          polygonShape.readXYs(xCoords, yCoords, byteBuffer);
          // The count is raised before it is stored, so each ID is the cumulative point count
          // including this shape. Starting at 0, shapes of 4 and 5 points get IDs 4 and 9.
          iPoint += nrofPoints; 

          // A one-space string goes to field number 1 and the point count to field number 0. The
          // float and double arrays each hold a single zero.
          String[] strValue = new String[1];
          strValue[0] = " ";        
          int[] strIndex = new int[1];
          strIndex[0] = 1;
          int[] intValue = new int[1];
          intValue[0] = iPoint;
          int[] intIndex = new int[1];
          intIndex[0] = 0;
          float[] floatValue = new float[1];
          int[] floatIndex = new int[1];
          double[] doubleValue = new double[1];
          int[] doubleIndex = new int[1];
          ShapeLib.writeShapeFile(xCoords, yCoords, strValue, strIndex, intValue, intIndex, floatValue,
              floatIndex, doubleValue, doubleIndex);
        } catch (Exception e) {
          throw new RuntimeException(e.getMessage(), e);
        }
      }
    }
      return iPoint;
  }

  @Override
  public String toString() {
    return "";
  }

  /**
   * Call after create() and all writes.
   */
  public void close() {
    ShapeLib.closeShapeFile();
  }

}
