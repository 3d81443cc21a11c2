package nl.ixvodex.util.io;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

/**
 * Reads the attribute columns of a shape file from its dBase file.
 */
public final class ShapeFileUtils {

    private ShapeFileUtils() {
    }

    /**
     * The dbf must have exactly shapeCount (not deleted) records. Wanted names without a matching
     * column (case insensitive) are left out of the maps. Text is trimmed, with blank read as "".
     * Numbers that are blank or unparsable become NaN. configFiles only name the files in errors.
     */
    public static void readAttributes(Set<String> wantedTextAttributeNames, Set<String> wantedNumberAttributeNames,
                                      DBaseFileReader reader, int shapeCount,
                                      Map<String, String[]> attributeTextValues, Map<String, double[]> attributeNumberValues,
                                      Set<?> configFiles) throws IOException {
        String[] textNames = wantedTextAttributeNames.toArray(new String[0]);
        DBaseColumn[] textColumns = getColumns(reader, textNames);
        String[][] texts = new String[textNames.length][];
        for (int i = 0; i < textNames.length; i++) {
            if (textColumns[i] != null) texts[i] = new String[shapeCount];
        }
        String[] numberNames = wantedNumberAttributeNames.toArray(new String[0]);
        DBaseColumn[] numberColumns = getColumns(reader, numberNames);
        double[][] numbers = new double[numberNames.length][];
        for (int i = 0; i < numberNames.length; i++) {
            if (numberColumns[i] != null) numbers[i] = new double[shapeCount];
        }

        // Equal text values share a single String instance across all rows and columns.
        UniqueList<String> uniqueStrings = new UniqueList<>(shapeCount);
        int row = 0;
        while (reader.next()) {
            if (row == shapeCount)
                throw new IOException("More records in dbf file " + reader.getFileName() + " than shapes (" + shapeCount + ") in shape file " + configFiles);
            for (int j = 0; j < textColumns.length; j++) {
                if (textColumns[j] == null) continue;
                String s = reader.getString(textColumns[j]);
                texts[j][row] = s == null ? "" : uniqueStrings.addIfAbsent(s);
            }
            for (int j = 0; j < numberColumns.length; j++) {
                if (numberColumns[j] == null) continue;
                String s = reader.getString(numberColumns[j]);
                try {
                    numbers[j][row] = s == null ? Double.NaN : TextUtils.parseDouble(s);
                } catch (NumberFormatException e) {
                    numbers[j][row] = Double.NaN;
                }
            }
            row++;
        }
        if (row != shapeCount)
            throw new IOException("Number of records (" + row + ") in dbf file " + reader.getFileName() + " differs from number of records (" + shapeCount + ") in shape file " + configFiles);

        for (int i = 0; i < textNames.length; i++) {
            if (texts[i] != null) attributeTextValues.put(textNames[i], texts[i]);
        }
        for (int i = 0; i < numberNames.length; i++) {
            if (numbers[i] != null) attributeNumberValues.put(numberNames[i], numbers[i]);
        }
    }

    private static DBaseColumn[] getColumns(DBaseFileReader reader, String[] names) {
        DBaseColumn[] res = new DBaseColumn[names.length];
        for (int i = 0; i < names.length; i++) {
            for (int j = 0, n = reader.getColumns(); j < n; j++) {
                DBaseColumn column = reader.getColumn(j);
                if (column.getName().equalsIgnoreCase(names[i])) {
                    res[i] = column;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Writes the shapes to file (with its shx index) and a dbf file beside it with one VALUE per
     * shape. With deleteExisting, files of the same names are deleted first; a file that can not be
     * deleted aborts with an IOException.
     */
    /**
     * Writes the shapes, converted to WGS 1984, as a lat long (sll) shape file: compressed
     * coordinates with the name of the datum in the additional header (as DataStoreSllFileResource
     * reads it). source is the shape file the shapes were read from, named in errors.
     */
    public static void createLatLongFile(java.io.File file, nl.ixvodex.util.geodatum.GeoMultiPoints shapes, ShapeFileType shapeFileType, java.io.File source) throws IOException {
        final nl.ixvodex.util.geodatum.GeoDatum geoDatum = nl.ixvodex.util.geodatum.GeoDatum.WGS_1984;
        final nl.ixvodex.util.geodatum.GeoMultiPoints latLongShapes = shapes.convert(geoDatum);
        try {
            final ShapeFileWriter writer = new ShapeFileWriter(file, shapeFileType, false, true, geoDatum.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try {
                writer.write(latLongShapes);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new IOException("Can not write lat long file " + file + " for " + source + ": " + e.getMessage(), e);
        }
    }

    public static void writeShapeFile(java.io.File file, ShapeFileType shapeFileType, nl.ixvodex.util.geodatum.GeoMultiPoints shapes, float[] values, boolean deleteExisting) throws IOException {
        if (values.length != shapes.size()) throw new IllegalArgumentException("values.length != shapes.size()");
        final java.io.File dbfFile = nl.ixvodex.util.FileUtils.getFileWithOtherExtension(file, "dbf");
        final java.io.File shxFile = nl.ixvodex.util.FileUtils.getFileWithOtherExtension(file, "shx");
        if (deleteExisting) {
            for (java.io.File f : new java.io.File[]{file, dbfFile, shxFile}) {
                if (f.exists() && !f.delete()) throw new IOException("Can not delete " + f);
            }
        }
        ShapeFileWriter.write(file, shapeFileType, shapes);

        final org.geotools.data.shapefile.dbf.DbaseFileHeader header = new org.geotools.data.shapefile.dbf.DbaseFileHeader();
        header.setNumRecords(values.length);
        header.addColumn("VALUE", 'F', 20, 4);
        try (java.io.RandomAccessFile randomAccessFile = new java.io.RandomAccessFile(dbfFile, "rw");
             java.nio.channels.FileChannel channel = randomAccessFile.getChannel()) {
            randomAccessFile.setLength(0);
            final org.geotools.data.shapefile.dbf.DbaseFileWriter writer = new org.geotools.data.shapefile.dbf.DbaseFileWriter(header, channel);
            try {
                for (float value : values) writer.write(new Object[]{value});
            } finally {
                writer.close();
            }
        }
    }
}
