/*
 * Reads legacy binary coverage records from a DataInput and turns them into Coverage objects. Each
 * public reader first requires the version string "1.0", then resolves the grid geometry through
 * unmarshallGeometry. That geometry is read inline, replaced by the default geometry when an
 * inline irregular definition is skipped, or reused from the previous coverage or the default.
 * Grid readers check that min and max agree on NaN, then read compressed value bytes and verify
 * their uncompressed size before building the Coverage; the profile reader instead fills a float
 * array by label lookup.
 */
package nl.ixvodex.util.coverage;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FilePointer;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Resource;

/**
 * Readers for obsolete coverage formats, kept for backward compatibility.
 */
public class ObsoleteCoverageFormats {

  private ObsoleteCoverageFormats() {
  }

  public static Coverage unmarshallGridCoverage(String version, DataInput in, FilePointer filePointer, Resource resource, Coverage previousGridCoverage, Geometry defaultGeometry) throws IOException {
    if (!version.equals("1.0")) {
      throw new IOException("Illegal format; Unknown version format;" + version);
    }

    float minValue;
    float maxValue;
    // The geometry flag is one byte in this format, while the float and short grid readers read it
    // as a four-byte int; every later field depends on reading the right width.
    final boolean containsGeometry = in.readByte() != 0;
    final Geometry geometry = unmarshallGeometry(in, previousGridCoverage, defaultGeometry, containsGeometry);
    minValue = in.readFloat();
    maxValue = in.readFloat();
    // Min and max must be both NaN or both numbers; exactly one NaN is rejected as a corrupt
    // header, and both NaN selects missings status 3.
    if (Float.isNaN(minValue) ^ Float.isNaN(maxValue)) {
      throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
    }
    final int missingsStatus = Float.isNaN(minValue) ? 3 : 0;

    final int numberTypeIntId = in.readByte();
    final NumberType numberType = NumberType.getByIntId(numberTypeIntId);
    if (numberType == null) {
      throw new IOException("Unknown number type " + numberTypeIntId);
    }

    int missingValue;
    float valueResolution;
    float valueOffset;
    // Only integer number types store a missing value, resolution and offset in the stream;
    // floating types have none, so Integer.MIN_VALUE and NaN are used instead.
    if (numberType.isInteger()) {
      missingValue = in.readInt();
      valueResolution = in.readFloat();
      valueOffset = in.readFloat();
    } else {
      missingValue = Integer.MIN_VALUE;
      valueResolution = Float.NaN;
      valueOffset = Float.NaN;
    }

    // Without a resource the compressed bytes are loaded into memory. With one, only the length
    // and the current file position are kept and the bytes are skipped, so the Coverage reads them
    // from the resource later. The position must be taken before skipBytes so it points at the
    // first compressed byte.
    if (resource == null) {
      final byte[] compressedValues = unmarshallCompressedBytes(in, geometry, numberType);
      return new Coverage(geometry, compressedValues, minValue, maxValue, missingsStatus, numberType, valueResolution, valueOffset, missingValue);

    } else {
      final int compressedLength = in.readInt();
      final int resourcePos = (int) filePointer.getFilePointer();
      in.skipBytes(compressedLength);
      return new Coverage(geometry, resource, resourcePos, compressedLength, minValue, maxValue, missingsStatus, numberType, valueResolution, valueOffset, missingValue);
    }
  }


  public static Coverage unmarshallFloatGrid(String version, DataInput in, Coverage previousGridCoverage, Geometry defaultGeometry) throws IOException {
    if (!version.equals("1.0")) {
      throw new IOException("Illegal format; Unknown version format;" + version);
    }

    // Unlike the generic grid reader, this format stores the geometry flag as a four-byte int.
    final boolean containsGeometry = in.readInt() != 0;
    final Geometry geometry = unmarshallGeometry(in, previousGridCoverage, defaultGeometry, containsGeometry);

    final float minValue = in.readFloat();
    final float maxValue = in.readFloat();
    if (Float.isNaN(minValue) ^ Float.isNaN(maxValue)) {
      throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
    }
    final int missingsStatus = Float.isNaN(minValue) ? 3 : 0;

    final byte[] compressedBytes = unmarshallCompressedBytes(in, geometry, NumberType.REAL4);
    return new Coverage(geometry, compressedBytes, minValue, maxValue, missingsStatus, NumberType.REAL4, Float.NaN, Float.NaN, Integer.MIN_VALUE);
  }

  public static Coverage unmarshallShortGrid(String version, DataInput in, Coverage previousGridCoverage, Geometry defaultGeometry) throws IOException {
    if (!version.equals("1.0")) {
      throw new IOException("Illegal format; Unknown version format;" + version);
    }

    final boolean containsGeometry = in.readInt() != 0;
    final Geometry geometry = unmarshallGeometry(in, previousGridCoverage, defaultGeometry, containsGeometry);

    final short shortMinValue = in.readShort();
    final short shortMaxValue = in.readShort();
    final short missingValue = in.readShort();
    final float valueResolution = in.readFloat();
    final float valueOffset = in.readFloat();
    // Stored shorts are scaled as offset + resolution * raw; for example, offset 10, resolution
    // 0.5 and raw 4 give 12.
    final float minValue = shortMinValue == missingValue ? Float.NaN : valueOffset + valueResolution * shortMinValue;
    final float maxValue = shortMinValue == missingValue ? Float.NaN : valueOffset + valueResolution * shortMaxValue;
    if (Float.isNaN(minValue) ^ Float.isNaN(maxValue)) {
      throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
    }
    final int missingsStatus = Float.isNaN(minValue) ? 3 : 0;

    final byte[] compressedBytes = unmarshallCompressedBytes(in, geometry, NumberType.INT2);
    return new Coverage(geometry, compressedBytes, minValue, maxValue, missingsStatus, NumberType.INT2, valueResolution, valueOffset, missingValue);
  }

  /**
   * Reads a length-prefixed compressed block and only inspects its header for the uncompressed
   * size; the bytes are returned still compressed. That size must equal cell count times type
   * size, so 100 cells of a 4-byte type need exactly 400 uncompressed bytes.
   */
  private static byte[] unmarshallCompressedBytes(DataInput in, Geometry geometry, NumberType numberType) throws IOException {
    final int bufferSize = in.readInt();
    final byte[] res = new byte[bufferSize];
    in.readFully(res);
    try {
      final int byteSize = CompressUtils.getUncompressedSize(res, 0, res.length);
      if (byteSize != geometry.getCellCount() * numberType.getSize()) {
        throw new IOException("byteSize != cellCount * numberType.getSize()");
      }
      return res;
    } catch (DataFormatException e) {
      throw new IOException(e.getMessage());
    }
  }

  private static Geometry unmarshallGeometry(DataInput in, Coverage previousGridCoverage, Geometry defaultGeometry, boolean containsGeometry) throws IOException {
    final Geometry geometry;
    if (containsGeometry) {
      final String typeName = in.readUTF();
      // An inline irregular definition is read past but not used; defaultGeometry takes its place,
      // and the skip checks that its cell count matches.
      if (typeName.equals("irregular")) {
        skipIrregularGridGeometry(in, defaultGeometry);
        geometry = defaultGeometry;
      } else {
        GeometryType geometryType = GeometryType.get(typeName);
        if (geometryType == null) {
          throw new IOException("Unknown geometry type " + typeName);
        }
        geometry = geometryType.getUnmarshaller().unmarshall(in);
      }
    } else if (previousGridCoverage != null) {
      geometry = previousGridCoverage.getGeometry();
    } else {
      if (defaultGeometry == null) {
        throw new IOException("Default geometry should be specfied");
      }
      geometry = defaultGeometry;
    }
    return geometry;
  }

  private static void skipIrregularGridGeometry(DataInput in, Geometry geometry) throws IOException {
    final String check = in.readUTF();
    if (!check.equals("IrregularGridDefinition")) {
      throw new IOException("Illegal format; IrregularGridDefinition tag missing;" + check);
    }
    final String version = in.readUTF();
    if (!version.equals("1.0")) {
      throw new IOException("Illegal format; Unknown version format;" + version);
    }
    // res is the stored cell count; each cell occupies three eight-byte values, so 3 * res * 8
    // bytes are skipped, for example 240 bytes for 10 cells.
    final int res = in.readInt();

    // header fields that are not needed
    in.readUTF();
    {
      in.readInt();
    }
    {
      in.readInt();
    }
    final int n = in.skipBytes(3 * res * 8);
    if (n != 3 * res * 8) {
      throw new IOException();
    }
    if (geometry.getCellCount() != res) {
      throw new IOException("Marshalled IrregularGridDefinition should be the same as default Geometry");
    }
  }

  public static Coverage unmarshallLongitudinalProfile(String version, DataInput in, Coverage previousCoverage, Geometry defaultGeometry) throws IOException {
    if (!version.equals("1.0")) {
      throw new IOException("Illegal format; Unknown version format;" + version);
    }

    // When the size is omitted it comes from the previous coverage, so such records must be read
    // in stream order with the previous result passed in.
    final boolean containsProfileSize = in.readInt() != 0;
    if (previousCoverage == null && !containsProfileSize) {
      throw new IOException("previousGridCoverage == null && !containsProfileSize");
    }
    final int profileSize = containsProfileSize ? in.readInt() : previousCoverage.getObsoleteProfileSize();

    // Cells whose label never appears stay NaN; labels unknown to the default geometry are read
    // and dropped, and a repeated label overwrites the earlier value.
    final float[] values = new float[defaultGeometry.getCellCount()];
    Arrays.fill(values, Float.NaN);

    for (int i = 0; i < profileSize; i++) {
      final String label = in.readUTF();
      final float value = in.readFloat();
      final int index = defaultGeometry.getLabels().indexOf(label);
      if (index != -1) {
        values[index] = value;
      }
    }
    final Coverage res = new Coverage(defaultGeometry, values);
    // Stored so that a following record without its own size can reuse it.
    res.setObsoleteProfileSize(profileSize);
    return res;
  }

}
