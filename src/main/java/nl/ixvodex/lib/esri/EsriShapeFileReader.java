/*
 * Reads shape records one at a time from a shapefile byte stream and turns them into GeoMultiPoint
 * values in a fixed GeoDatum. The constructor reads and checks the 100-byte main header plus an
 * optional block of extra header bytes, so the stream sits at the first record when it returns.
 * Each read call first takes the 8-byte record header through readRecordHeader, which sets
 * recordIndex and recordLength. It then parses the content either as plain little-endian
 * coordinates or, when the shape type id is shifted, in a compressed layout. Scratch arrays are
 * kept between calls and grown on demand, and close releases them along with the stream.
 */
package nl.ixvodex.lib.esri;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.geodatum.CompressedGeoMultiPoint;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Logger;

public class EsriShapeFileReader {
  private static final Logger log = Logger.getLogger(EsriShapeFileReader.class);

  public static final int HEADER_SIZE = 100;
  // compressed records store their shape type id increased by this offset
  private static final int SHAPE_TYPE_OFFSET = 100;

  private final String url;
  private final LittleEndianDataInputStream inputStream;
  private final GeoDatum geoDatum;
  /**
   * Shared empty shape returned for null-shape records and for records rejected by the
   * bounding-box filter, so the return value alone cannot tell the two apart.
   */
  private final GeoMultiPoint nullShape;
  /**
   * Extra header block read right after the main header; it is empty when the caller disallows it
   * or the header gives a length of zero.
   */
  private final byte[] additionalHeaderBytes;

  /**
   * Scratch buffers reused across read calls and replaced only when a record needs more room;
   * bytesBuffer holds raw part-offset or coordinate bytes, and xysBuffer holds the decoded
   * interleaved x,y values.
   */
  private byte[] bytesBuffer = ByteArrayUtils.EMPTY_ARRAY;
  private byte[] tempPartOffsetBytes = ByteArrayUtils.EMPTY_ARRAY;
  private byte[] tempXBytes = ByteArrayUtils.EMPTY_ARRAY;
  private byte[] tempYBytes = ByteArrayUtils.EMPTY_ARRAY;
  private double[] xysBuffer = DoubleArrayUtils.EMPTY_ARRAY;

  public EsriShapeFileReader(final File file, final GeoDatum geoDatum, final int bufferSize, final boolean additionalHeaderBytesAllowed) throws IOException {
    this(new UnsyncBufferedInputStream(new FileInputStream(file), bufferSize), file.length(), file.getPath(), geoDatum, additionalHeaderBytesAllowed);
  }

  public EsriShapeFileReader(final File file, final GeoDatum geoDatum, final boolean additionalHeaderBytesAllowed) throws IOException {
    this(new UnsyncBufferedInputStream(new FileInputStream(file), 1024 * 1024), file.length(), file.getPath(), geoDatum, additionalHeaderBytesAllowed);
  }

  public EsriShapeFileReader(final InputStream inputStream, final long fileLength, final String url, final GeoDatum geoDatum, final boolean additionalHeaderBytesAllowed) throws IOException {
    this.inputStream = new LittleEndianDataInputStream(inputStream);
    this.url = url;
    this.geoDatum = geoDatum;
    this.nullShape = EmptyGeoMultiPoint.getInstance(geoDatum);

    // The header mixes byte orders: the file code, the extra-header length and the file length are
    // read big-endian, while the shape type and bounding box are read little-endian.
    final byte[] headerBytes = IOUtils.readBytes(inputStream, HEADER_SIZE);

    final int[] fileCode = new int[1];
    BinaryUtils.copy(headerBytes, 0, NumberType.INT32_SIZE, fileCode, 0, 1,
        NumberType.INT32, ByteOrder.BIG_ENDIAN);
    if (fileCode[0] != 9994)
      throw new IOException(url + " is not a esri shape file");

    int[] additionalHeaderBytesLength = new int[1];
    if (additionalHeaderBytesAllowed) {
      // Offset 20 holds the length of the extra header block; it is only honoured when the caller
      // allows extra header bytes, otherwise that field is ignored.
      BinaryUtils.copy(headerBytes, 20, NumberType.INT32_SIZE, additionalHeaderBytesLength, 0, 1, NumberType.INT32, ByteOrder.BIG_ENDIAN);
      if (additionalHeaderBytesLength[0] < 0) throw new IOException("negative length for additional header bytes" +
          additionalHeaderBytesLength[0] + ' ' + url);
    } else additionalHeaderBytesLength[0] = 0;

    final int[] headerFileWordLength = new int[1];
    BinaryUtils.copy(headerBytes, 24, NumberType.INT32_SIZE, headerFileWordLength, 0, 1, NumberType.INT32, ByteOrder.BIG_ENDIAN);
    // header stores the file length in 16-bit words
    final long headerFileLength = (headerFileWordLength[0] & 0xFFFFFFFFL) << 1;

    // The mask treats the word count as unsigned before doubling, so a stored count of 50 gives
    // 100 bytes, and that must equal the real length exactly, as it does for a header-only file.
    if (headerFileLength != fileLength)
      throw new IOException("file length specified in header differs from real file length " +
          headerFileLength + ' ' + fileLength + ' ' + url);

    final int[] shapeTypeIntId = new int[1];
    BinaryUtils.copy(headerBytes, 32, NumberType.INT32_SIZE, shapeTypeIntId, 0, 1, NumberType.INT32, ByteOrder.LITTLE_ENDIAN);

    this.shapeType = ShapeFileType.getByIntId(shapeTypeIntId[0]);
    if (this.shapeType == null)
      throw new IOException("File is corrupted, unknown shape type " + shapeTypeIntId[0] + " in file header " + url);

    final double[] boundingBox = new double[8];
    // Eight doubles are decoded from offset 36, but only the first four, the x/y extent, are kept.
    BinaryUtils.copy(headerBytes, 36, 8 * NumberType.DOUBLE_SIZE, boundingBox, 0, 8, ByteOrder.LITTLE_ENDIAN);
    this.minX = boundingBox[0];
    this.minY = boundingBox[1];
    this.maxX = boundingBox[2];
    this.maxY = boundingBox[3];

    if (additionalHeaderBytesLength[0] == 0) additionalHeaderBytes = ByteArrayUtils.EMPTY_ARRAY;
    else {
      // The extra header block is padded to an even byte count, so an odd length such as 7 is
      // followed by one skipped byte, leaving the stream on the first record header.
      additionalHeaderBytes = IOUtils.readBytes(inputStream, additionalHeaderBytesLength[0]);
      if (additionalHeaderBytes.length % 2 != 0) {
        long skipped = inputStream.skip(1);
        if (skipped != 1) throw new EOFException("inputStream.skip(1)");
      }
    }
  }

  public byte[] getAdditionalHeaderBytes() {
    return additionalHeaderBytes;
  }

  public void close() throws IOException {
    inputStream.close();

    // Swapping in the empty arrays lets the grown buffers be reclaimed even while the reader
    // object itself is still referenced.
    bytesBuffer = ByteArrayUtils.EMPTY_ARRAY;
    tempPartOffsetBytes = ByteArrayUtils.EMPTY_ARRAY;
    tempXBytes = ByteArrayUtils.EMPTY_ARRAY;
    tempYBytes = ByteArrayUtils.EMPTY_ARRAY;
    xysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
  }

  private final ShapeFileType shapeType;
  private final double minX;
  private final double minY;
  private final double maxX;
  private final double maxY;

  public ShapeFileType getShapeType() {
    return shapeType;
  }

  public double getMinX() {
    return minX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMaxY() {
    return maxY;
  }

  /**
   * Reads until read returns null at end of stream; null-shape records come back as the shared
   * empty shape and are kept, so the array has one entry per record.
   */
  public GeoMultiPoints readAll() throws IOException {
    final ArrayList<GeoMultiPoint> list = new ArrayList<>();
    GeoMultiPoint geoMultiPoint;
    while ((geoMultiPoint = read()) != null) list.add(geoMultiPoint);
    final GeoMultiPoint[] array = list.toArray(new GeoMultiPoint[list.size()]);
    return new GeoMultiPoints(geoDatum, array);
  }

  public GeoMultiPoint read() throws IOException {
    return read(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
        Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
  }

  /**
   * Returns null only when the stream ends cleanly before a record header. The filter window is
   * applied to the stored extent of multi-point records before their coordinates are read, and to
   * the single coordinate of one-point records after it is read. Rejected records come back as the
   * shared empty shape.
   */
  public GeoMultiPoint read(final double filterMinX, final double filterMaxX,
                            final double filterMinY, final double filterMaxY) throws IOException {
    boolean eof = !readRecordHeader();
    if (eof) return null;

    int shapeTypeIntId = inputStream.readInt();
    // Compressed records store the shape type plus 100, so a stored id of 105 is looked up as id 5
    // with compressed set.
    final boolean compressed = shapeTypeIntId >= SHAPE_TYPE_OFFSET;
    if (compressed) shapeTypeIntId -= SHAPE_TYPE_OFFSET;

    final ShapeFileType shapeType = ShapeFileType.getByIntId(shapeTypeIntId);
    if (shapeType == null)
      throw new IOException("File is corrupted, unknown shape type " + shapeTypeIntId + " in record " + recordIndex + ' ' + url);
    if (shapeType == ShapeFileType.NULL_SHAPE) return nullShape;

    final double minX, minY, maxX, maxY;
    if (shapeType.isContainingMultiplePoints()) {
      minX = inputStream.readDouble();
      minY = inputStream.readDouble();
      maxX = inputStream.readDouble();
      maxY = inputStream.readDouble();
      // On a miss the rest of the record is skipped: recordLength counts the content after the
      // 8-byte record header, and the 4-byte shape type and the 32-byte extent have already been
      // consumed from it.
      if (!GeoPointUtils.intersects(filterMinX, filterMaxX, filterMinY, filterMaxY, minX, maxX, minY, maxY, geoDatum == GeoDatum.WGS_1984)) {
        final int shapeTypeSize = NumberType.INT32_SIZE;
        final int extentSize = 4 * NumberType.DOUBLE_SIZE;
        IOUtils.skipFully(inputStream, recordLength - shapeTypeSize - extentSize);
        return nullShape;
      }
    } else {
      // Single-point types carry no extent, so NaN marks it as unknown.
      minX = Double.NaN;
      minY = Double.NaN;
      maxX = Double.NaN;
      maxY = Double.NaN;
    }

    // Types without parts count as one part, and types without a point list count as one point.
    int numParts = shapeType.isContainingMultipleParts() ? inputStream.readInt() : 1;
    final int numPoints = shapeType.isContainingMultiplePoints() ? inputStream.readInt() : 1;
    if (numParts < 0 || numPoints < 0)
      throw new IOException("negative numParts or numPoints in record " + recordIndex + ' ' + url);
    // These limits keep the later byte-size products in int range: numPoints is capped at
    // Integer.MAX_VALUE / 16 so that 2 * numPoints * 8 cannot overflow, and numParts at
    // Integer.MAX_VALUE / 4 for the 4-byte part offsets.
    if (numPoints > Integer.MAX_VALUE / (2 * NumberType.DOUBLE_SIZE) || numParts > Integer.MAX_VALUE / NumberType.INT32_SIZE)
      throw new IOException("numParts or numPoints too large in record " + recordIndex + ' ' + url);
    // A record with points cannot have more parts than points; zero points with some parts is
    // allowed through.
    if (numPoints != 0 && numParts > numPoints)
      throw new IOException("numParts > numPoints in record " + recordIndex + ' ' + url);

    if (bytesBuffer.length < 2 * numPoints * NumberType.DOUBLE_SIZE) {
      bytesBuffer = new byte[2 * numPoints * NumberType.DOUBLE_SIZE];
    }
    if (xysBuffer.length < 2 * numPoints) {
      xysBuffer = new double[2 * numPoints];
    }

    if (compressed) {
      if (!shapeType.isContainingMultiplePoints())
        throw new IOException("compression not allowed for " + shapeType + ' ' + url);

      // Part offsets are only stored when there is more than one part, as a length-prefixed
      // compressed int block that is validated before use.
      final int partOffsetByteCount = numParts > 1 ? inputStream.readInt() : 0;
      if (partOffsetByteCount < 0) throw new IOException("correctPartOffsetByteCount < 0");

      if (tempPartOffsetBytes.length < partOffsetByteCount) tempPartOffsetBytes = new byte[partOffsetByteCount];
      if (partOffsetByteCount > 0) {
        inputStream.readFully(tempPartOffsetBytes, 0, partOffsetByteCount);
        try {
          CompressUtils.validateInts(tempPartOffsetBytes, 0, partOffsetByteCount);
        } catch (DataFormatException e) {
          throw new IOException(e.getMessage(), e);
        }
      }
      int partOffsetsByteCount = numParts > 1 ? NumberType.INT32_SIZE : 0;
      partOffsetsByteCount += partOffsetByteCount;
      // The part-offset section, counted together with its 4-byte length prefix, is padded to an
      // even size: a 5-byte block gives 4 + 5 = 9, so one byte is skipped and 10 is used for the
      // record size check.
      if (partOffsetsByteCount % 2 != 0) {
        partOffsetsByteCount++;
        final int skipped = inputStream.skipBytes(1);
        if (skipped != 1) throw new EOFException("skipped != 1");
      }

      final int xsBytesCount = inputStream.readInt();
      final int ysBytesCount = inputStream.readInt();
      if (xsBytesCount < 0) throw new IOException("xsBytesCount < 0");
      if (ysBytesCount < 0) throw new IOException("ysBytesCount < 0");

      if (tempXBytes.length < xsBytesCount) tempXBytes = new byte[xsBytesCount];
      inputStream.readFully(tempXBytes, 0, xsBytesCount);

      if (tempYBytes.length < ysBytesCount) tempYBytes = new byte[ysBytesCount];
      inputStream.readFully(tempYBytes, 0, ysBytesCount);

      // The coordinate section, including both 4-byte counts, is padded to an even size in the
      // same way.
      int xyBytesCount = 2 * NumberType.INT32_SIZE + xsBytesCount + ysBytesCount;
      if (xyBytesCount % 2 != 0) {
        xyBytesCount++;
        final int skipped = inputStream.skipBytes(1);
        if (skipped != 1) throw new EOFException("skipped != 1");
      }

      final int correctRecordSize = shapeType.getRecordSize(numPoints, numParts, partOffsetsByteCount, xyBytesCount);
      assert correctRecordSize % 2 == 0;
      // A compressed record must match the header length exactly, while the plain path below only
      // logs a mismatch at debug level.
      if (recordLength != correctRecordSize)
        throw new IOException("incorrect record length " + recordLength + ' ' + correctRecordSize);

      // Small single-part shapes are expanded at once into fresh coordinate arrays; larger ones
      // are only validated and passed on in compressed form together with the temp buffers.
      if (numPoints <= 4 && numParts <= 1) {
        try {
          final double[] xs = new double[numPoints];
          final double[] ys = new double[numPoints];
          CompressUtils.expand(tempXBytes, 0, xsBytesCount, xs, 0, numPoints, bytesBuffer);
          CompressUtils.expand(tempYBytes, 0, ysBytesCount, ys, 0, numPoints, bytesBuffer);
          return GeoPointUtils.createGeoMultiPoint(geoDatum, xs, ys);
        } catch (DataFormatException e) {
          throw new IOException(e.getMessage(), e);
        }
      }

      try {
        CompressUtils.validateReals(tempXBytes, 0, xsBytesCount);
        CompressUtils.validateReals(tempYBytes, 0, ysBytesCount);
      } catch (DataFormatException e) {
        throw new IOException(e.getMessage(), e);
      }

      // With no points, the part count is forced to zero before the compressed shape is built.
      if (numPoints == 0) numParts = 0;

      return new CompressedGeoMultiPoint(
          geoDatum, numPoints, minX, minY, maxX, maxY,
          tempXBytes, 0, xsBytesCount,
          tempYBytes, 0, ysBytesCount,
          numParts,
          tempPartOffsetBytes, 0, partOffsetByteCount);
    }

    final int[] partOffsets;
    // The plain layout is little-endian part offsets, one int per part, followed by interleaved
    // x,y doubles; single-part types use the single offset 0.
    if (shapeType.isContainingMultipleParts()) {
      final int partOffsetsByteCount = numParts * NumberType.INT32_SIZE;
      if (bytesBuffer.length < partOffsetsByteCount) bytesBuffer = new byte[partOffsetsByteCount];
      inputStream.readFully(bytesBuffer, 0, partOffsetsByteCount);
      partOffsets = new int[numParts];
      BinaryUtils.copy(bytesBuffer, 0, partOffsetsByteCount, partOffsets, 0, numParts,
          NumberType.INT32, ByteOrder.LITTLE_ENDIAN);
    } else partOffsets = new int[]{0};

    // For 3 points this reads 3 * 2 * 8 = 48 bytes and decodes six doubles, x0,y0,x1,y1,x2,y2,
    // into xysBuffer.
    final int xysByteCount = numPoints * 2 * NumberType.DOUBLE_SIZE;
    inputStream.readFully(bytesBuffer, 0, xysByteCount);
    BinaryUtils.copy(bytesBuffer, 0, xysByteCount, xysBuffer, 0, numPoints * 2, ByteOrder.LITTLE_ENDIAN);

    final int correctRecordSize = shapeType.getRecordSize(numPoints, numParts);
    if (recordLength != correctRecordSize && log.isDebugEnabled())
      log.debug("incorrect record length " + recordLength + ' ' + correctRecordSize);

    // Z and M values are not kept: multi-point types carry a 16-byte range before the per-point
    // values, and both are skipped so the stream lands on the next record header.
    if (shapeType.isContainingZ()) {
      if (shapeType.isContainingMultiplePoints()) {
        int zRangeBytes = inputStream.skipBytes(2 * NumberType.DOUBLE_SIZE);
        if (zRangeBytes != 2 * NumberType.DOUBLE_SIZE)
          throw new EOFException("zRangeBytes != 2 * NumberType.DOUBLE_SIZE in record " + recordIndex + ' ' + url);
      }

      int zBytes = inputStream.skipBytes(numPoints * NumberType.DOUBLE_SIZE);
      if (zBytes != numPoints * NumberType.DOUBLE_SIZE)
        throw new EOFException("zBytes != numPoints * NumberType.DOUBLE_SIZE in record " + recordIndex + ' ' + url);
    }

    if (shapeType.isContainingM()) {
      if (shapeType.isContainingMultiplePoints()) {
        final int mRangeBytes = inputStream.skipBytes(2 * NumberType.DOUBLE_SIZE);
        if (mRangeBytes != 2 * NumberType.DOUBLE_SIZE)
          throw new EOFException("mRangeBytes != 2 * NumberType.DOUBLE_SIZE in record " + recordIndex + ' ' + url);
      }

      final int mBytes = inputStream.skipBytes(numPoints * NumberType.DOUBLE_SIZE);
      if (mBytes != numPoints * NumberType.DOUBLE_SIZE)
        throw new EOFException("mBytes != numPoints * NumberType.DOUBLE_SIZE in record " + recordIndex + ' ' + url);
    }

    // One-point records are filtered by their only coordinate, treated as a zero-size box.
    if (numPoints == 1 && !GeoPointUtils.intersects(
        filterMinX, filterMaxX, filterMinY, filterMaxY,
        xysBuffer[0], xysBuffer[0], xysBuffer[1], xysBuffer[1],
        geoDatum == GeoDatum.WGS_1984))
      return nullShape;

    return GeoPointUtils.createGeoMultiPoint(geoDatum, numPoints, xysBuffer, 0, numPoints * 2, partOffsets);
  }

  /**
   * Skips one record without parsing it, using only the content length from its header; returns
   * false at end of stream.
   */
  public boolean skip() throws IOException {
    boolean eof = !readRecordHeader();
    if (eof) return false;
    IOUtils.skipFully(inputStream, recordLength);
    return true;
  }

  private final byte[] recordHeaderBytes = new byte[2 * NumberType.INT32_SIZE];
  private int recordIndex = -1;
  private int recordLength = -1;

  /**
   * Returns false only when no header byte is available at all. A header cut short after at least
   * one byte raises EOFException, and the loop covers reads that return fewer bytes than
   * requested.
   */
  private boolean readRecordHeader() throws IOException {
    int n = inputStream.read(recordHeaderBytes);
    if (n == -1) return false;
    while (n < recordHeaderBytes.length) {
      int count = inputStream.read(recordHeaderBytes, n, recordHeaderBytes.length - n);
      if (count < 0) throw new EOFException();
      n += count;
    }

    final int[] header = new int[2];
    BinaryUtils
        .copy(recordHeaderBytes, 0, 2 * NumberType.INT32_SIZE, header, 0, 2, NumberType.INT32, ByteOrder.BIG_ENDIAN);

    recordIndex = header[0];
    // record length is stored in 16-bit words
    recordLength = header[1] * 2;
    return true;
  }
}
