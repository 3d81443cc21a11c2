/*
 * Helpers around shapefile data: one writes shapes to a second shapefile in WGS 1984 coordinates,
 * and the other loads chosen dbase columns into per-attribute arrays that line up with the shape
 * records. createLatLongFile converts the shapes, checks the converted extent, compresses
 * multi-point types, writes them through ShapeFileWriter and copies the source file's modification
 * time. readAttributes resolves column indices by field name through getAttributeIndices,
 * registers the arrays through putValues, then fills them row by row from the reader.
 */
package nl.ixvodex.lib.esri;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public class EsriShapeFileUtils {
  private static final Logger log = Logger.getLogger(EsriShapeFileUtils.class);

  private EsriShapeFileUtils() {
  }

  public static void createLatLongFile(final File latLongShapeFile, GeoMultiPoints shapes, ShapeFileType shapeType,
                                       final File shapeFile) throws IOException {
    final GeoDatum geoDatum = shapes.getGeoDatum();
    try {
      shapes = shapes.convert(GeoDatum.WGS_1984);
    } catch (Exception e) {
      throw new IOException("Converting shape file from " + geoDatum + " to WGS 1984 failed: " + shapeFile, e);
    }
    // Converted coordinates outside ±181 on either axis are taken as a sign that the source datum
    // given for the shapes is wrong.
    if (shapes.getMinX() < -181.0 ||
        shapes.getMaxX() > 181.0 ||
        shapes.getMinY() < -181.0 ||
        shapes.getMaxY() > 181.0)
      throw new IOException("According to coordinates the specified geodatum is wrong " + geoDatum + ':' + shapeFile);

    // Only types with a point list are compressed, and the same flag tells the writer to use the
    // compressed record layout.
    final boolean compress = shapeType.isContainingMultiplePoints();
    if (compress) shapes = shapes.compress(8.999999999999999e-06);

    // The datum name is written as the extra header block in UTF-8, with " 2.0" appended for WGS
    // 1984.
    final String geoDatumName = geoDatum == GeoDatum.WGS_1984 ? geoDatum.getName() + " 2.0" : geoDatum.getName();
    final byte[] secondHeader = geoDatumName.getBytes("UTF-8");
    final ShapeFileWriter writer = new ShapeFileWriter(latLongShapeFile, shapeType, false, compress, secondHeader);

    try {
      writer.write(shapes);
    } finally {
      writer.close();
    }

    // The written file takes the source file's modification time; failure is only checked by the
    // assert, so it passes silently when assertions are off.
    final boolean succesful = latLongShapeFile.setLastModified(shapeFile.lastModified());
    assert succesful;
  }

  public static void readAttributes(Set<String> wantedTextAttributeNames, Set<String> wantedNumberAttributeNames,
                                    DbaseFileReader reader, final int shapeCount, final String shapeFile,
                                    Map<String, String[]> attributeTextValues, Map<String, double[]> attributeNumberValues
                                    ) throws ValidationException, IOException {

    // The dbase file must have exactly one row per shape so that row i lines up with shape i.
    if (reader.getHeader().getNumRecords() != shapeCount)
      throw new ValidationException("Number of records (" + reader.getHeader().getNumRecords() +
          ") in dbf file differs from number of records (" + shapeCount + ") in shape file" + '\n' + shapeFile);

    DbaseFileHeader header = reader.getHeader();

    int[] textIndices = getAttributeIndices(wantedTextAttributeNames, shapeFile, header);
    String[][] textColumns = new String[wantedTextAttributeNames.size()][];
    for (int i = 0; i < textColumns.length; i++) {
      int index = textIndices[i];
      // Columns missing from the dbase file get no array and, through putValues, no map entry.
      if (index != -1) textColumns[i] = new String[shapeCount];
    }
    // The arrays are put into the maps before they are filled, so the maps hold the filled values
    // once the row loop ends.
    putValues(wantedTextAttributeNames, textColumns, attributeTextValues);

    int[] numberIndices = getAttributeIndices(wantedNumberAttributeNames, shapeFile, header);
    double[][] numberColumns = new double[wantedNumberAttributeNames.size()][];
    for (int i = 0; i < numberColumns.length; i++) {
      int index = numberIndices[i];
      if (index != -1) numberColumns[i] = new double[shapeCount];
    }
    putValues(wantedNumberAttributeNames, numberColumns, attributeNumberValues);

    UniqueList<String> uniqueStrings = new UniqueList<>(shapeCount);
    for (int i = 0; i < shapeCount; i++) {
      DbaseFileReader.Row row = reader.readRow();
      for (int j = 0; j < textIndices.length; j++) {
        int column = textIndices[j];
        if (column == -1) continue;
        Object object = row.read(column);
        // Text values are trimmed and passed through UniqueList so that equal strings share one
        // instance; a null cell becomes the empty string.
        textColumns[j][i] = object == null ? "" : uniqueStrings.addIfAbsent(object.toString().trim());
      }
      for (int j = 0; j < numberIndices.length; j++) {
        int column = numberIndices[j];
        if (column == -1) continue;
        Object object = row.read(column);
        try {
          // Numeric cells may arrive as a Number or as text; null or unparseable values become
          // NaN.
          numberColumns[j][i] = object == null ? Double.NaN :
              object instanceof Number ? ((Number) object).doubleValue() : TextUtils.parseDouble(object.toString());
        } catch (NumberFormatException e) {
          numberColumns[j][i] = Double.NaN;
        }
      }
    }
  }

  /**
   * Relies on names being iterated in the same order as in getAttributeIndices, so that values[i]
   * belongs to the i-th name.
   */
  private static void putValues(final Set<String> names, final Object[] values, Map map) {
    int i = 0;
    for (final String attributeName : names) {
      final Object column = values[i++];
      if (column == null) continue;
      map.put(attributeName, column);
    }
  }

  private static int[] getAttributeIndices(final Set<String> attributeNames, final String shapeFile, final DbaseFileHeader header) {
    final int[] res = new int[attributeNames.size()];
    int i = 0;
    for (final String attributeName : attributeNames) {
      final int attributeIndex = getAttributeIndex(header, attributeName);
      if (attributeIndex == -1)
        log.error("Can not find column " + attributeName + " in " + shapeFile + '\n' + "specify another attibute name");
      res[i++] = attributeIndex;
    }
    return res;
  }

  /**
   * Field names must match exactly, including case; the first matching field wins, and -1 means
   * there is no match.
   */
  private static int getAttributeIndex(DbaseFileHeader dbfHeader, String idAttributeName) {
    int n = dbfHeader.getNumFields();
    for (int i = 0; i < n; i++)
      if (dbfHeader.getFieldName(i).equals(idAttributeName)) return i;
    return -1;
  }
}
