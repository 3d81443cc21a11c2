/*
 * Displays a gridded or polygon coverage as a map layer and answers value queries for screen
 * pixels. A pixel-to-cell map converts a pixel into a cell index, and per-layer Buffers fetched by
 * identityKey hold the values read from the coverages. The layer also builds tooltips, highlights
 * the cells under a sketched line or points, and exports cells with values as a polygon shapefile
 * with a matching dBase table. isLoadRequired reports whether the coverages, an elevation layer or
 * the grid lines still have to be loaded.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.DecimalFormat;
import java.util.function.Function;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.CompressedGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

@SuppressWarnings({"StandardVariableNames", "JavaDoc"})
public class CoverageLayer extends Layer
  implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer,
  TemporaryImageConsumer, PixelMapConsumer, LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer,
  CloneableObject, MemorySizeProvider {
  // Scratch character buffer passed to TextUtils.format for tooltip values; it is static, so every
  // instance of the layer shares it.
  private static final char[] TEMP_BUFFER = new char[20];
  // Key under which this layer's Buffers are fetched with Buffers.get and discarded with
  // Buffers.remove.
  private final long identityKey = IdentityKey.next();

  // isLoadRequired asks for a load while a loader is set and neither coverage nor loadedCoverage
  // exists yet.
  private Supplier<Coverage, Exception> loader = null;
  private volatile Coverage loadedCoverage = null;

  // Raw entries belong to this layer when they fall in [offset, nextLayerOffset); the cell index
  // is raw minus offset, so with offset 1 a raw 5 is cell 4 and a raw 0 is no cell.
  private int[] pixelToCellIndexMap = null;
  private int pixelToCellIndexMapOffset = 1;
  private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;
  private ClassBreaks classBreaks = null;
  // While true, getCellsWithChainageAtLine returns empty arrays instead of reading the map.
  private boolean pixelsToCellIndexMapDirty = true;

  private Coverage coverage = null;
  private Coverage directionCoverage = null;
  private Coverage uCoverage = null;
  private Coverage vCoverage = null;
  private Coverage redCoverage = null;
  private Coverage greenCoverage = null;
  private Coverage blueCoverage = null;
  private Geometry geometry = null;
  private String[] labels = null;
  private int[] uniqueCircleSizes = null;
  private int[] circleIndices = null;
  private int bitmapHeight = 0;
  private int bitmapWidth = 0;
  private boolean hasArrows = false;
  private ProjectionAccelerator projectionAccelerator = null;
  private ShapePainter shapePainter = null;
  // Recomputed from the sketch fields by calculateHighlightedGridCells whenever
  // highlightedCellDirty is set.
  private int[] highlightedCellIndices = Clasz.ints.emptyArray();
  private boolean highlightedCellDirty = false;
  private boolean toolTipVisible = false;
  private volatile Color gridLineColor = null;
  private volatile GeoMultiPoints gridLines = null;
  private volatile GeoMultiPoint gridCellCenters = null;
  private boolean localDatumReferenceLayer = false;
  private boolean localDatumVisible = false;
  // Start as an inverted range so the first plotted value replaces both bounds; clear restores
  // this state.
  private float plottedMinValue = Float.POSITIVE_INFINITY;
  private float plottedMaxValue = Float.NEGATIVE_INFINITY;
  private ElevationLayer elevationLayer = null;
  private boolean isQuadtreeWaterLevelsLayer = false;
  private boolean isQuadtreeSubgridVelocitiesLayer = false;
  private PolygonsGeometry quadtreeGeometry = null;

  // Sketch defaults are empty and non-null, so highlight calculation can run before any sketch is
  // set.
  private GeoMultiPoints sketchGeoMultiPoints = GeoMultiPoints.NONE;
  private GeoPoint[] sketchGeoPoints = GeoPoint.clasz.emptyArray();
  private ShapeType sketchType = ShapeType.POINT;

  // Returns NaN when no cell lies under the pixel or the buffers stay dirty after a read attempt.
  // Subgrid velocity layers return the per-pixel speed, e.g. u=3 and v=4 give 5; other layers
  // delegate to the cell-based overload with the pixel's local datum height.
  public float getValue(int x, int y) {
    assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

    int cellIndex = getCellIndexAtXY(x, y);
    if (cellIndex == -1)
      return Float.NaN;

    // try-with-resources closes the Buffers handle on every return path.
    try (Buffers buffers = Buffers.get(identityKey)) {
      if (buffers.valueBufferDirty)
        readCoveragesInterruptible(buffers);

      // Still dirty after the read means the read did not complete, so no value is reported.
      if (buffers.valueBufferDirty)
        return Float.NaN;

      if (isQuadtreeSubgridVelocitiesLayer) {
        if (x < 0 || x >= bitmapWidth)
          return Float.NaN;
        if (y < 0 || y >= bitmapHeight)
          return Float.NaN;
        // Row-major pixel index: with width 100, x=5 and y=2 give 205.
        int index = y * bitmapWidth + x;
        if (index < 0 || index >= buffers.pixelUBuffer.length)
          return Float.NaN;
        if (index < 0 || index >= buffers.pixelVBuffer.length)
          return Float.NaN;
        float u = buffers.pixelUBuffer[index];
        float v = buffers.pixelVBuffer[index];
        return (float)Math.sqrt(u * u + v * v);
      }

      return getValue(cellIndex, getPixelZ(x, y), buffers);
    }
  }

  // Returns 0 when the local datum is hidden or no height buffer exists, and NaN while heights are
  // being rebuilt. No bounds check is done, so x and y must lie inside the bitmap.
  public float getPixelZ(int x, int y) {
    if (!localDatumVisible)
      return 0;
    try (Buffers buffers = Buffers.get(identityKey)) {
      if (buffers.pixelZsDirty)
        return Float.NaN;
      float[] pixelZBuffer=buffers.pixelZBuffer;
      // Identity comparison with the shared empty array marks "no heights"; a filled buffer is
      // never that instance.
      if (pixelZBuffer==Clasz.floats.emptyArray())
        return 0;
      return pixelZBuffer[y * bitmapWidth + x];
    }
  }

  // Drops the coverages, geometry and labels, discards this layer's buffers and resets the plotted
  // range; loader, class breaks and the pixel map are left as they are.
  public void clear() {
    assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
    geometry = null;
    uniqueCircleSizes = null;
    circleIndices = null;
    coverage = null;
    directionCoverage = null;
    uCoverage = null;
    vCoverage = null;
    redCoverage = null;
    greenCoverage = null;
    blueCoverage = null;
    labels = null;
    hasArrows = false;
    Buffers.remove(identityKey);
    quadtreeGeometry = null;
    plottedMinValue = Float.POSITIVE_INFINITY;
    plottedMaxValue = Float.NEGATIVE_INFINITY;
  }

  @Override
  public void dispose() {
    // Disposal only hides the layer; the fields are not cleared.
    setVisible(false);
  }

  @Override
  public void paint(Graphics g) {
    // intentionally paints nothing
  }

  @Override
  public void paintImmediately(int x, int y, int w, int h) {
    // intentionally paints nothing
  }

  // Caches the painter's projection accelerator for mapping sketch lines to pixels. shapePainter
  // must be non-null because it is dereferenced at once.
  @Override
  public void setShapePainter(ShapePainter shapePainter) {
    this.shapePainter = shapePainter;
    projectionAccelerator = shapePainter.getProjectionAccelerator();
  }

  // Only stores the sketch and marks it dirty; the cells are worked out later by
  // calculateHighlightedGridCells. sketchType is not null-checked.
  public void setHighlightedGridCells(GeoMultiPoints sketchGeoMultiPoints, GeoPoint[] sketchGeoPoints, ShapeType sketchType) {
    Arguments.require.notNull(sketchGeoMultiPoints).notNull(sketchGeoPoints);
    this.sketchGeoMultiPoints = sketchGeoMultiPoints;
    this.sketchGeoPoints = sketchGeoPoints;
    this.sketchType = sketchType;
    highlightedCellDirty = true;
  }

  // Collects cells from one line sketch and from each sketch point. A compressed multipoint is
  // treated as a polygon and yields the cells inside it; any other line yields the cells it
  // crosses.
  private void calculateHighlightedGridCells() {
    assert !isDisplayable() || ThreadUtils.isEventDispatchThread();

    if (coverage == null && uCoverage == null) {
      highlightedCellIndices = Clasz.ints.emptyArray();
      return;
    }
    int[] cellIndices;
    if (sketchType == ShapeType.LINE && !sketchGeoMultiPoints.isEmpty()) {
      assert sketchGeoMultiPoints.size() == 1;
      GeoMultiPoint geoMultiPoint = sketchGeoMultiPoints.get(0);
      if (geoMultiPoint instanceof CompressedGeoMultiPoint) {
        cellIndices = GridUtils.getIndicesInsidePolygon(sketchGeoMultiPoints, geometry);
      } else {
        @SuppressWarnings("AutoUnboxing") Box<int[], double[]> cellsWithChainageAtLine = getCellsWithChainageAtLine(geoMultiPoint);
        cellIndices = cellsWithChainageAtLine.getObject0();
      }
    } else
      cellIndices = Clasz.ints.emptyArray();

    // The array grows by one slot per point and is trimmed to the slots filled; points outside
    // every cell (-1) are dropped, so 3 line cells and 2 points with one outside end as 4 indices.
    int index = cellIndices.length;
    cellIndices = Clasz.ints.resizeArray(cellIndices, cellIndices.length + sketchGeoPoints.length);
    for (GeoPoint p : sketchGeoPoints) {
      int cellIndex = getCellIndexAtXY(p.getLatitude(), p.getLongitude());
      if (cellIndex != -1)
        cellIndices[index++] = cellIndex;
    }
    highlightedCellIndices = Clasz.ints.resizeArray(cellIndices, index);
    highlightedCellDirty = false;
  }

  // Returns parallel arrays of cell indices and the chainage at which the line enters each cell.
  // The result is empty without geometry, for geometry without polygons, or while the pixel map is
  // dirty. Only consecutive repeats are collapsed, so a line that re-enters a cell lists it again.
  public Box<int[], double[]> getCellsWithChainageAtLine(GeoMultiPoint line) {
    if (geometry == null)
      return new Box<>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());

    GeometryType type = geometry.getType();
    if (!type.hasPolygons())
      return new Box<>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());

    if (pixelsToCellIndexMapDirty)
      return new Box<>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());

    @SuppressWarnings("AutoUnboxing")
    Box<int[], double[]> lineInCellIndices = ProjectionUtils.getPixelsWithChainageAtMultiLine(line, projectionAccelerator);

    int[] pixelIndices = lineInCellIndices.getObject0();
    double[] chainages = lineInCellIndices.getObject1();

    int[] cellIndices = Clasz.ints.emptyArray();
    double[] cellChainages = Clasz.doubles.emptyArray();

    int previousCellIndex = -1;
    int nCellIndices = 0;
    for (int i = 0; i < pixelIndices.length; ++i) {
      int pixelIndex = pixelIndices[i];
      int rawCellIndex = pixelToCellIndexMap[pixelIndex];
      // Raw values below offset or at or above the next layer's offset belong to no cell of this
      // layer.
      if (rawCellIndex < pixelToCellIndexMapOffset)
        continue;
      if (rawCellIndex >= pixelToCellIndexMapNextLayerOffset)
        continue;
      int cellIndex = rawCellIndex - pixelToCellIndexMapOffset;
      if (cellIndex == previousCellIndex)
        continue;
      // Indices grow through ensureCapacity and chainages through an exact resize; both are
      // trimmed to nCellIndices when returned.
      cellIndices = Clasz.ints.ensureCapacity(cellIndices, nCellIndices + 1);
      cellChainages = Clasz.doubles.resizeArray(cellChainages, nCellIndices + 1);
      assert cellIndex >= 0;
      cellIndices[nCellIndices] = cellIndex;
      cellChainages[nCellIndices] = chainages[i];
      ++nCellIndices;
      previousCellIndex = cellIndex;
    }
    return new Box<>(Clasz.ints.resizeArray(cellIndices, nCellIndices), Clasz.doubles.resizeArray(cellChainages, nCellIndices));
  }

  // null hides the tooltip when tooltips are off or the pointer is not over a cell; otherwise it
  // shows value text then cell centre.
  @Override
  public String getToolTipText(MouseEvent event) {
    assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
    if (!toolTipVisible)
      return null;
    int x = event.getX();
    int y = event.getY();
    int cellIndex = getCellIndexAtXY(x, y);
    if (cellIndex == -1)
      return null;
    return getValueText(x, y) + " " + getCenterText(cellIndex);
  }

  // The number of decimals follows the coverage's value resolution; coverage and classBreaks must
  // both be set here.
  private String getValueText(int x, int y) {
    float value = getValue(x, y);
    int nDecimals = MathUtils.getNumberOfDecimals(coverage.getValueResolution());
    String t = TextUtils.format(value, TextUtils.getDecimalSeparator(), nDecimals, nDecimals, TEMP_BUFFER);
    if (classBreaks.getUnit() != null)
      t += " " + classBreaks.getUnit();
    return t;
  }

  // Gives the centre of the cell in the map's datum; subgrid velocity layers use the quadtree
  // geometry. WGS_1984 prints Y first as "lat, long", other datums print X first; metre datums
  // round to whole numbers, others keep two decimals. The parent must be a BufferedMapBeanx.
  private String getCenterText(int cellIndex) {
    GeoDatum geoDatum = ((BufferedMapBeanx) getParent()).getGeoDatum();
    Geometry g = geometry;
    if (isQuadtreeSubgridVelocitiesLayer)
      g = quadtreeGeometry;
    if (g == null)
      return "";
    GeoPoint point = geoDatum.create(GeometryUtils.getPoint(g, cellIndex));
    boolean latLon = geoDatum == GeoDatum.WGS_1984;
    String pattern = geoDatum.isUsingMeters() ? "0" : "0.00";
    DecimalFormat df = new DecimalFormat(pattern);
    if (latLon)
      return "lat, long=" + df.format(point.getY()) + ", " + df.format(point.getX());
    else
      return "x, y=" + df.format(point.getX()) + ", " + df.format(point.getY());
  }

  // Deletes any old .shp, .dbf and .shx first, reads the coverages if needed, and throws
  // InterruptedIOException if the read did not complete. Polygons and table rows come from the
  // same visible set in ascending index order, so row n of the table matches polygon n.
  public void writeShapeFile(File file, GeoDatum geoDatum, Function<String, String> getMappedShapeId) throws IOException {
    if (file.exists())
      if (!file.delete())
        throw new IOException("Can not delete " + file);
    File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
    if (dbfFile.exists())
      if (!dbfFile.delete())
        throw new IOException("Can not delete " + dbfFile);
    File shxFile = FileUtils.getFileWithOtherExtension(file, "shx");
    if (shxFile.exists())
      if (!shxFile.delete())
        throw new IOException("Can not delete " + shxFile);

    try (Buffers buffers = Buffers.get(identityKey)) {
      if (buffers.valueBufferDirty)
        readCoveragesInterruptible(buffers);
      if (buffers.valueBufferDirty)
        throw new InterruptedIOException("Reading the coverage was interrupted for " + file);
      IntSet visibleShapes = getVisibleShapes(buffers);
      GeoMultiPoints polygons = getPolygons(geoDatum, visibleShapes);
      ShapeFileWriter.write(file, ShapeFileType.POLYGON, polygons);
      writeDbFile(dbfFile, visibleShapes, getMappedShapeId, buffers);
    }
  }

  // The result array is sized to the visible count, which the assert checks against the polygons
  // added.
  private GeoMultiPoints getPolygons(GeoDatum geoDatum, IntSet visibleShapes) {
    GeoMultiPoint[] polygons = new GeoMultiPoint[visibleShapes.size()];
    EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
    int nPolygons = 0;
    int nShapes = geometry.size();
    for (int i = 0; i < nShapes; ++i) {
      if (!visibleShapes.contains(i))
        continue;
      GeoMultiPoint polygon = geometry.getPolygon(i, tempGeoMultiPoint);
      // When the geometry fills the shared temporary, it is closed and copied to an immutable
      // polygon, because the temporary is overwritten on the next shape.
      if (polygon == tempGeoMultiPoint) {
        tempGeoMultiPoint.closePolygon();
        polygon = tempGeoMultiPoint.toImmutable();
      }
      polygons[nPolygons++] = polygon.convert(geoDatum);
    }
    assert nPolygons == polygons.length;
    return new GeoMultiPoints(geoDatum, polygons);
  }

  // SHAPE_ID is added only when a mapping function is given, and its width is at least 1 even when
  // every mapped id is null or empty. VALUE is always present; DIRECTION, U and V appear only when
  // their coverages exist, each 18 wide with 4 decimals.
  private void writeDbFile(File file, IntSet visibleShapes, Function<String, String> getMappedShapeId,
                           Buffers buffers) throws IOException {
    try (DBaseFileWriter writer = new DBaseFileWriter(file, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
      writer.setRows(visibleShapes.size());
      DBaseColumn idColumn = null == getMappedShapeId ? null :
        writer.addCharacterColumn("SHAPE_ID", Math.max(getMaxShapeIdLength(visibleShapes, getMappedShapeId), 1));
      DBaseColumn valueColumn = writer.addNumericColumn("VALUE", 18, 4);
      DBaseColumn directionColumn = null == directionCoverage ? null : writer.addNumericColumn("DIRECTION", 18, 4);
      DBaseColumn uColumn = null == uCoverage ? null : writer.addNumericColumn("U", 18, 4);
      DBaseColumn vColumn = null == vCoverage ? null : writer.addNumericColumn("V", 18, 4);
      // Columns must all be defined before the header is written, and rows follow in the same
      // ascending order as getPolygons.
      writer.writeHeader();
      int n = geometry.size();
      for (int i = 0; i < n; ++i) {
        if (!visibleShapes.contains(i))
          continue;
        // Exported values use height 0, with no local datum correction.
        writer.setDouble(valueColumn, getValue(i, 0, buffers));
        if (null != idColumn)
          writer.setString(idColumn, getMappedShapeId.apply(geometry.getLabel(i)));
        if (null != directionCoverage)
          writer.setDouble(directionColumn, buffers.directionBuffer[i]);
        if (null != uCoverage)
          writer.setDouble(uColumn, buffers.uBuffer[i]);
        if (null != vCoverage)
          writer.setDouble(vColumn, buffers.vBuffer[i]);
        writer.writeRow();
      }
      writer.writeEndOfFileMark();
    }
  }

  // Length of the longest mapped id among visible shapes; null ids are skipped and 0 is returned
  // when none remain.
  private int getMaxShapeIdLength(IntSet visibleShapes, Function<String, String> getMappedShapeId) {
    int max = 0;
    int n = geometry.size();
    for (int i = 0; i < n; ++i) {
      if (visibleShapes.contains(i)) {
        String shapeId = getMappedShapeId.apply(geometry.getLabel(i));
        if (null != shapeId)
          max = Math.max(max, shapeId.length());
      }
    }
    return max;
  }

  // A shape is visible when its value at height 0 is not NaN and its polygon is not empty.
  private IntSet getVisibleShapes(Buffers buffers) {
    EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
    IntSet visibleShapes = new IntSet(geometry.size() / Long.SIZE);
    int n = geometry.size();
    for (int i = 0; i < n; ++i) {
      if (Float.isNaN(getValue(i, 0, buffers)))
        continue;
      GeoMultiPoint polygon = geometry.getPolygon(i, tempGeoMultiPoint);
      if (polygon.isEmpty())
        continue;
      visibleShapes.add(i);
    }
    return visibleShapes;
  }

  public Supplier<Coverage, Exception> getLoader() {
    return loader;
  }

  public void setLoader(Supplier<Coverage, Exception> loader) {
    this.loader = loader;
  }

  @Override
  public boolean isElevationLayer() {
    return localDatumReferenceLayer;
  }

  // Besides setting the flag read by isElevationLayer, this resets the pixel map to empty and
  // dirty, with offset 1 and no upper layer bound.
  public void markAsLocalDatumReferenceLayer() {
    localDatumReferenceLayer = true;
    pixelToCellIndexMap = Clasz.ints.emptyArray();
    pixelsToCellIndexMapDirty = true;
    pixelToCellIndexMapOffset = 1;
    pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;
  }

  public boolean isQuadtreeWaterLevelsLayer() {
    return isQuadtreeWaterLevelsLayer;
  }

  public void setQuadTreeWaterLevelsLayerType(boolean isQuadtreeWaterLevelsLayer) {
    this.isQuadtreeWaterLevelsLayer = isQuadtreeWaterLevelsLayer;
  }

  public boolean isQuadtreeSubgridVelocitiesLayer() {
    return isQuadtreeSubgridVelocitiesLayer;
  }

  public void setQuadTreeSubGridVelocitiesLayerType(boolean isQuadtreeSubgridVelocitiesLayer) {
    this.isQuadtreeSubgridVelocitiesLayer = isQuadtreeSubgridVelocitiesLayer;
  }

  // An elevation layer that still needs loading is checked first, then a pending loader, then each
  // coverage, then the grid lines. Fields are copied to locals so each null check and the call
  // after it use the same reference.
  @Override
  public boolean isLoadRequired() throws Exception {
    ElevationLayer el = elevationLayer;
    if (el instanceof LoadableLayer && ((LoadableLayer)el).isLoadRequired())
      return true;
    Coverage coverage_ = coverage;
    Coverage directionCoverage_ = directionCoverage;
    Coverage uCoverage_ = uCoverage;
    Coverage vCoverage_ = vCoverage;
    if (loader != null && coverage_ == null && loadedCoverage == null)
      return true;
    if (coverage_ != null && coverage_.isLoadRequired())
      return true;
    if (directionCoverage_ != null && directionCoverage_.isLoadRequired())
      return true;
    if (uCoverage_ != null && uCoverage_.isLoadRequired())
      return true;
    if (vCoverage_ != null && vCoverage_.isLoadRequired())
      return true;
    return isLoadGridLinesRequired();
  }

  // False without geometry or without a grid line colour. Polygon or line geometry needs its grid
  // lines; for other geometry, or once grid lines exist, only a non-rectangular grid whose cell
  // centres are still missing needs loading.
  private boolean isLoadGridLinesRequired() {
    Geometry geometry_ = geometry;
    if (geometry_ == null)
      return false;
    Color gridLineColor_ = gridLineColor; // volatile
    if (gridLineColor_ == null)
      return false;
    GeometryType type = geometry_.getType();
    // grid lines are still to be loaded for polygons or lines; otherwise only the cell centers may be missing
    if (!type.hasPolygons() && !type.hasLines() || gridLines != null)
      return !type.isRectangularGrid() && gridCellCenters == null;
    // Reached only for polygon or line geometry whose grid lines have not been built.
    return true;
  }
}
