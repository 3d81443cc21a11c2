/*
 * Streams a collection of multi-point geometries to one shapefile main (.shp) or index (.shx)
 * file, chosen by a flag. write(GeoMultiPoints) first sizes scratch buffers to the largest
 * geometry, then sums the total file length and the overall bounding box, writes the header plus
 * any extended header, and finally emits one record or index entry per geometry. Every call writes
 * a full header, so one call per writer yields one file. Big-endian and little-endian views share
 * a single underlying stream, so bytes land in exactly the order of the calls. The static write
 * produces both files from the same geometries.
 */
package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.geodatum.CompressedGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

/**
 * Writes ESRI .shp and .shx files.
 */
public class ShapeFileWriter implements AutoCloseable
{
  // state
  private final OutputStream outputStream;
  /**
   * When true, the stored shape type is reduced to its 2D form, and CompressedGeoMultiPoint
   * records are written as compressed blocks.
   */
  private final boolean compressed;
  /**
   * Both this and leOutput wrap outputStream directly, so the header can switch byte order field
   * by field without buffering.
   */
  private final DataOutputStream beOutput;
  private final LittleEndianDataOutputStream leOutput;
  private final String url;
  private final ShapeFileType shapeType;
  /**
   * Bytes appended after the 100-byte header; an odd length is followed by one zero byte so every
   * later offset stays even.
   */
  private final byte[] extendedHeaderBytes;
  /**
   * Scratch buffers sized by allocateBuffers for the largest geometry and reused for every record;
   * packing fills partOffsetBytes and xyBytes, which write then copies out.
   */
  private byte[] byteBuffer = null;
  private byte[] partOffsetBytes = null;
  private byte[] xyBytes = null;
  private double[] xsBuffer = null;
  private double[] ysBuffer = null;
  private double[] xysBuffer = null;

  /**
   * Shapefile record numbers start at 1.
   */
  private int recordIndex = 1;

  // updated by updateMinMax
  private double minX = Double.POSITIVE_INFINITY;
  private double minY = Double.POSITIVE_INFINITY;
  private double maxX = Double.NEGATIVE_INFINITY;
  private double maxY = Double.NEGATIVE_INFINITY;

  // updated by write(GeoMultiPoints)
  private int fileLength = -1;

  /**
   * When true, each geometry yields an index entry (offset and length) instead of a shape record.
   */
  private boolean shxFile;
  /**
   * Byte position of the next record in the .shp file; it starts after the padded header and grows
   * by 8 plus the content length per record, so close can compare it to fileLength.
   */
  private int offSet = -1;
  private File file = null;

  public ShapeFileWriter(File file, ShapeFileType type, boolean shxFile,
      boolean compressed, byte[] extendedHeaderBytes) throws IOException
  {
    // Uses a 1 MiB buffer, so small header and field writes are batched before reaching the file.
    this(new BufferedOutputStream(new FileOutputStream(file),
        1048576), file.getPath(), type,
        shxFile, compressed, extendedHeaderBytes);
    // Kept only so close can assert the written file size.
    this.file = file;
  }

  public ShapeFileWriter(OutputStream outputStream, String url,
      ShapeFileType type, boolean shxFile, boolean compressed,
      byte[] extendedHeaderBytes) throws IOException
  {
    if (outputStream == null)
      throw new IllegalArgumentException("outputStream == null");
    if (url == null)
      throw new IllegalArgumentException("url == null");
    if (type == null)
      throw new IllegalArgumentException("type == null");
    if (extendedHeaderBytes == null)
      throw new IllegalArgumentException("secondHeaderBytes == null");

    this.outputStream = outputStream;
    this.url = url;
    // Z and M variants collapse to the plain 2D type, e.g. POLYGON_Z becomes POLYGON (id 5);
    // MULTIPATCH and NULL_SHAPE are rejected with IllegalArgumentException.
    this.shapeType = compressed ? getCompressedType(type) : type;
    this.shxFile = shxFile;
    this.compressed = compressed;
    this.beOutput = new DataOutputStream(outputStream);
    this.leOutput = new LittleEndianDataOutputStream(outputStream);
    this.extendedHeaderBytes = extendedHeaderBytes;
  }

  private static ShapeFileType getCompressedType(ShapeFileType type)
  {
    switch (type)
    {
    case MULTIPATCH:
      throw new IllegalArgumentException("MULTIPATCH");
    case MULTIPOINT:
      return ShapeFileType.MULTIPOINT;
    case MULTIPOINT_M:
      return ShapeFileType.MULTIPOINT;
    case MULTIPOINT_Z:
      return ShapeFileType.MULTIPOINT;
    case NULL_SHAPE:
      throw new IllegalArgumentException("NULL_SHAPE");
    case POINT:
      return ShapeFileType.POINT;
    case POINT_M:
      return ShapeFileType.POINT;
    case POINT_Z:
      return ShapeFileType.POINT;
    case POLYGON:
      return ShapeFileType.POLYGON;
    case POLYGON_M:
      return ShapeFileType.POLYGON;
    case POLYGON_Z:
      return ShapeFileType.POLYGON;
    case POLYLINE:
      return ShapeFileType.POLYLINE;
    case POLYLINE_M:
      return ShapeFileType.POLYLINE;
    case POLYLINE_Z:
      return ShapeFileType.POLYLINE;
    default:
      return null;
    }
  }

  public void close() throws IOException
  {
    // Closing the stream also flushes the buffered file stream, so the length check below sees
    // every byte.
    outputStream.close();
    // Replacing the large buffers with the shared empty array lets their memory be reclaimed once
    // the writer is closed.
    partOffsetBytes = ByteArrayUtils.EMPTY_ARRAY;
    xyBytes = ByteArrayUtils.EMPTY_ARRAY;

    // Runs only with assertions enabled: for a .shp, the tracked offset and, when built from a
    // File, the file size must equal the length written in the header.
    assert shxFile || fileLength == offSet;
    assert shxFile || file == null || file.length() == fileLength;
  }

  public void write(GeoMultiPoints geoMultiPoints) throws IOException
  {
    // Order matters: buffers must exist before updateFileLength packs compressed records to
    // measure them, and the length and bounding box must be known before writeHeader writes them.
    allocateBuffers(geoMultiPoints);
    updateFileLength(geoMultiPoints);
    updateMinMax(geoMultiPoints);
    writeHeader();
    // Example: a 3-byte extended header gives a first record offset of 100 + 3 + 1 = 104.
    offSet = 100 + extendedHeaderBytes.length;
    if ((extendedHeaderBytes.length % 2) != 0)
      offSet += 1;
    int n = geoMultiPoints.size();
    for (int i = 0; i < n; i++)
      write(geoMultiPoints.get(i));
  }

  private void writeHeader() throws IOException
  {
    // Magic number 9994 and five zero ints, then the extended header length and the file length,
    // all big-endian.
    beOutput.writeInt(9994);
    beOutput.writeInt(0);
    beOutput.writeInt(0);
    beOutput.writeInt(0); // Unused; set to 0
    beOutput.writeInt(0);
    beOutput.writeInt(extendedHeaderBytes.length);
    // Length is in 16-bit words, e.g. a 140-byte file stores 70.
    beOutput.writeInt(fileLength / 2); // file
    // length
    leOutput.writeInt(compressed ? 2000 : 1000); // version
    leOutput.writeInt(shapeType.getIntId()); // shape type

    // bounding box
    leOutput.writeDouble(minX);
    leOutput.writeDouble(minY);
    leOutput.writeDouble(maxX);
    leOutput.writeDouble(maxY);

    // Zmin and Zmax, we supply zero values.
    leOutput.writeDouble(0);
    leOutput.writeDouble(0);

    // MMin and MMax, we supply zero values.
    leOutput.writeDouble(0);
    leOutput.writeDouble(0);
    if (extendedHeaderBytes.length > 0)
      leOutput.write(extendedHeaderBytes);
    // pad the extended header to an even length
    if ((extendedHeaderBytes.length % 2) != 0)
      leOutput.writeByte(0);
  }

  /**
   * Folds each geometry's bounds into one box; with no geometries the box stays at positive and
   * negative infinity and is written that way.
   */
  private void updateMinMax(GeoMultiPoints geoMultiPoints)
  {
    int n = geoMultiPoints.size();
    for (int i = 0; i < n; i++)
    {
      GeoMultiPoint multiPoint = geoMultiPoints.get(i);
      minX = Math.min(minX, multiPoint.getMinX());
      minY = Math.min(minY, multiPoint.getMinY());
      maxX = Math.max(maxX, multiPoint.getMaxX());
      maxY = Math.max(maxY, multiPoint.getMaxY());
    }
  }

  private void updateFileLength(GeoMultiPoints geoMultiPoints)
  {
    fileLength = 100 + extendedHeaderBytes.length;
    if ((extendedHeaderBytes.length % 2) != 0)
      fileLength += 1;
    if (shxFile)
    {

      // An index holds one 8-byte entry per geometry, e.g. 3 geometries and no extended header
      // give 100 + 24 = 124 bytes.
      fileLength += geoMultiPoints.size()
          * 4
          * 2;
      return;
    }

    // Each record adds its 8-byte header plus content; e.g. a plain POLYLINE with 2 parts and 5
    // points adds 8 + 4 type + 4 parts + 4 points + 8 offsets + 32 box + 80 coordinates = 140.
    int n = geoMultiPoints.size();
    for (int i = 0; i < n; i++)
    {
      GeoMultiPoint geoMultiPoint = geoMultiPoints.get(i);
      // record header
      fileLength += 8;
      // An empty geometry counts as a null shape: only the 4-byte type, because both packing
      // methods return 0 for it.
      ShapeFileType shapeType = geoMultiPoint.isEmpty() ? ShapeFileType.NULL_SHAPE
          : this.shapeType;
      int length;
      if (compressed)
      {
        // Compressed sizes are known only after packing, so each record is packed here just to
        // measure it and packed again in write.
        int partOffSetByteSize = packPartOffsetsBytes(geoMultiPoint);
        int xyByteSize = packXYBytes(geoMultiPoint);
        length = shapeType.getRecordSize(geoMultiPoint.size(),
            geoMultiPoint.getPartCount(), partOffSetByteSize, xyByteSize);

      }
      else
        length = shapeType.getRecordSize(geoMultiPoint.size(),
            geoMultiPoint.getPartCount());
      assert length % 2 == 0;
      fileLength += length;
    }
  }

  /**
   * Packs the blocks first because their sizes give the record length, then writes either a .shx
   * entry or the full .shp record.
   */
  private void write(GeoMultiPoint geoMultiPoint) throws IOException
  {
    // partOffSets 
    int partOffsetsByteSize = packPartOffsetsBytes(geoMultiPoint);

    // points 
    int xyByteSize = packXYBytes(geoMultiPoint);

    // record length
    ShapeFileType shapeType = geoMultiPoint.isEmpty() ? ShapeFileType.NULL_SHAPE
        : this.shapeType;
    // Must equal the size updateFileLength summed for this geometry, or the header length and the
    // close checks disagree.
    int recordLength = shapeType.getRecordSize(geoMultiPoint.size(),
        geoMultiPoint.getPartCount(), partOffsetsByteSize, xyByteSize);
    assert recordLength % 2 == 0;

    // record header
    if (shxFile)
    {
      // WRITE SHX FILE
      beOutput.writeInt(offSet / 2);
      // An index entry is the record's offset in the .shp, then its content length, both in 16-bit
      // words; offSet then advances past the 8-byte header and content.
      beOutput.writeInt(recordLength / 2);
      offSet += 8;

      offSet += recordLength;
      return;
    }
    else
    {
      // WRITE SHP FILE
      beOutput.writeInt(recordIndex++);
      beOutput.writeInt(recordLength / 2);
      offSet += 8;

      offSet += recordLength;

      // Compressed records are marked by adding 100 to the type id, e.g. 105 for a polygon; other
      // geometries keep the plain id and raw bytes even in compressed mode.
      int intTypeOffset = this.compressed
          && geoMultiPoint instanceof CompressedGeoMultiPoint ? 100
          : 0;
      leOutput.writeInt(shapeType.getIntId() + intTypeOffset);

      // multiple point shapes only: bounding box
      if (shapeType.isContainingMultiplePoints())
      {
        // Fields go out as box, part count, point count, offsets, points; getRecordSize counts the
        // same fields.
        leOutput.writeDouble(geoMultiPoint.getMinX());
        leOutput.writeDouble(geoMultiPoint.getMinY());
        leOutput.writeDouble(geoMultiPoint.getMaxX());
        leOutput.writeDouble(geoMultiPoint.getMaxY());
      }

      // multiple part shapes only: number of parts
      if (shapeType.isContainingMultipleParts())
        leOutput.writeInt(geoMultiPoint.getPartCount());

      // multiple point shapes only: number of points
      if (shapeType.isContainingMultiplePoints())
        leOutput.writeInt(geoMultiPoint.size());

      // multiple part shapes only: partOffSets
      if (shapeType.isContainingMultipleParts())
        outputStream.write(partOffsetBytes, 0, partOffsetsByteSize);

      // point shapes: points
      if (shapeType.isContainingPoint())
        outputStream.write(xyBytes, 0, xyByteSize);
    }
  }

  /**
   * Scans all geometries for the largest point count, part count, byte buffer need and compressed
   * sizes, so every record packs without reallocating.
   */
  private void allocateBuffers(GeoMultiPoints geoMultiPoints)
  {
    int maxSize = 0;
    int maxPartCount = 0;
    int maxByteBufferSize = 0;
    int maxCompressedXYBytesSize = 0;
    int maxCompressedPartOffSetBytesSize = 0;
    int n = geoMultiPoints.size();
    for (int i = 0; i < n; i++)
    {
      GeoMultiPoint geoMultiPoint = geoMultiPoints.get(i);
      maxSize = Math.max(maxSize, geoMultiPoint.size());
      maxPartCount = Math.max(maxPartCount, geoMultiPoint.getPartCount());
      maxByteBufferSize = Math.max(maxByteBufferSize,
          geoMultiPoint.getMinByteBufferSize());
      if (geoMultiPoint instanceof CompressedGeoMultiPoint)
      {
        CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) geoMultiPoint;
        maxCompressedPartOffSetBytesSize = Math.max(
            maxCompressedPartOffSetBytesSize,
            compressedGeoMultiPoint.getMaxCompressedPartOffSetSize());
        maxCompressedXYBytesSize = Math.max(
            maxCompressedXYBytesSize,
            compressedGeoMultiPoint.getMaxCompressedXSize()
                + compressedGeoMultiPoint.getMaxCompressedYSize());
      }
    }
    // Rounded up to even because packing pads an odd size with one extra byte.
    if (maxCompressedPartOffSetBytesSize % 2 != 0)
      maxCompressedPartOffSetBytesSize++;
    if (maxCompressedXYBytesSize % 2 != 0)
      maxCompressedXYBytesSize++;

    // allocate
    this.byteBuffer = new byte[maxByteBufferSize];
    this.xsBuffer = new double[maxSize];
    this.ysBuffer = new double[maxSize];
    this.xysBuffer = new double[2 * maxSize];
    // Compressed layout needs 4 extra bytes for the leading size int; raw layout needs 4 bytes per
    // part offset.
    this.partOffsetBytes = new byte[Math.max(
        maxCompressedPartOffSetBytesSize
            + 4,
        4 * maxPartCount)];
    // Compressed layout needs 8 extra bytes for the two leading size ints; raw layout needs 16
    // bytes per point for x and y doubles.
    this.xyBytes = new byte[Math.max(maxCompressedXYBytesSize
        + 8, 8 * maxSize * 2)];
  }

  /**
   * Returns the number of bytes placed at the start of partOffsetBytes, 0 when the type has no
   * parts or the geometry is empty.
   */
  private int packPartOffsetsBytes(GeoMultiPoint geoMultiPoint)
  {
    // multiple part shapes only: partOffSets
    ShapeFileType shapeType = geoMultiPoint.isEmpty() ? ShapeFileType.NULL_SHAPE
        : this.shapeType;
    if (!shapeType.isContainingMultipleParts())
      return 0;

    if (this.compressed
        && geoMultiPoint instanceof CompressedGeoMultiPoint)
    {
      // With zero or one part no offset block is written in compressed form, though the part count
      // field still is.
      if (geoMultiPoint.getPartCount() <= 1)
        return 0;
      CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) geoMultiPoint;
      // leading int holds the compressed size
      int res = 4;
      int size = compressedGeoMultiPoint.readCompressedPartOffSets(
          partOffsetBytes, res,
          compressedGeoMultiPoint.getMaxCompressedPartOffSetSize());
      res += size;
      // The compressed size is known only after reading, so it fills the 4 bytes reserved at the
      // front, little-endian.
      BinaryUtils.copy(new int[] { size }, 0, 1, partOffsetBytes, 0,
          4, ByteOrder.LITTLE_ENDIAN);
      // Padding keeps the record length a whole number of 16-bit words, as getRecordSize requires
      // even sizes.
      if (res % 2 != 0)
        res += 1;
      return res;
    }
    else
    {
      // Raw offsets are 4-byte little-endian ints, e.g. 3 parts give 12 bytes.
      int res = geoMultiPoint.getPartCount() * 4;
      int[] partOffsets = new int[geoMultiPoint.getPartCount()];
      geoMultiPoint.readPartOffSets(partOffsets, byteBuffer);
      BinaryUtils.copy(partOffsets, 0, geoMultiPoint.getPartCount(),
          partOffsetBytes, 0, res, ByteOrder.LITTLE_ENDIAN);
      return res;
    }
  }

  /**
   * Returns the number of bytes placed at the start of xyBytes, 0 for an empty geometry.
   */
  private int packXYBytes(GeoMultiPoint geoMultiPoint)
  {
    if (geoMultiPoint.isEmpty())
      return 0;

    if (this.compressed
        && geoMultiPoint instanceof CompressedGeoMultiPoint)
    {
      // two leading ints hold the compressed x and y sizes
      int res = 8;
      CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) geoMultiPoint;
      // Compressed layout is x size, y size, x block, y block; each block is checked by
      // validateReals, and a failure surfaces as an unchecked RuntimeException.
      int xsSize = compressedGeoMultiPoint.readCompressedXs(xyBytes, res,
          compressedGeoMultiPoint.getMaxCompressedXSize());
      //Verify the bytes
      try
      {
        CompressUtils.validateReals(xyBytes, res, xsSize);
      }
      catch (DataFormatException e)
      {
        throw new RuntimeException(e);
      }
      res += xsSize;
      int ysSize = compressedGeoMultiPoint.readCompressedYs(xyBytes, res,
          compressedGeoMultiPoint.getMaxCompressedYSize());
      try
      {
        CompressUtils.validateReals(xyBytes, res, ysSize);
      }
      catch (DataFormatException e)
      {
        throw new RuntimeException(e);
      }
      res += ysSize;
      int[] sizes = new int[] { xsSize, ysSize };
      BinaryUtils.copy(sizes, 0, 2, xyBytes, 0,
          8, ByteOrder.LITTLE_ENDIAN);

      if (res % 2 != 0)
        res += 1;
      return res;
    }
    else
    {
      // Raw layout interleaves x and y as little-endian doubles, e.g. 3 points give 48 bytes.
      int res = geoMultiPoint.size() * 2 * 8; // 2 for x and y
      geoMultiPoint.readXYs(xsBuffer, ysBuffer, byteBuffer);
      int j = 0;
      int n = geoMultiPoint.size();
      for (int i = 0; i < n; i++)
      {
        xysBuffer[j++] = xsBuffer[i];
        xysBuffer[j++] = ysBuffer[i];
      }
      BinaryUtils.copy(xysBuffer, 0, geoMultiPoint.size() * 2, xyBytes, 0, res,
          ByteOrder.LITTLE_ENDIAN);
      return res;
    }
  }

  public String getUrl()
  {
    return url;
  }

  /**
   * Writes a .shp and then a .shx beside the given file, uncompressed with no extended header;
   * each writer is closed in finally, and an exception while writing the .shp stops before the
   * .shx is created.
   */
  public static void write(File file, ShapeFileType esriShapeType,
      GeoMultiPoints shapes) throws IOException
  {
    File shpFile = FileUtils.getFileWithOtherExtension(file,
        "shp");
    ShapeFileWriter shpWriter = new ShapeFileWriter(shpFile,
        esriShapeType, false, false, ByteArrayUtils.EMPTY_ARRAY);

    try
    {
      shpWriter.write(shapes);
    }
    finally
    {
      shpWriter.close();
    }

    File shxFile = FileUtils.getFileWithOtherExtension(file,
        "shx");
    // The index pass walks the same geometries in the same order, so its offsets point at the
    // records just written.
    ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile,
        esriShapeType, true, false, ByteArrayUtils.EMPTY_ARRAY);

    try
    {
      shxWriter.write(shapes);
    }
    finally
    {
      shxWriter.close();
    }
  }
}
