/*
 * Describes one shape file, with its sibling .dbf if present, as a cache source: id, datum,
 * charset, modification time, extent and shape count. The extent is read lazily on the first
 * getter call and held in four fields. write reads the shapes with the given bounds, drops empty
 * ones, keeps the matching dbf rows aligned, and writes a lat/long shape file plus, when the
 * source had one, a new .dbf beside it. Equality depends on the shape file alone.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.libx.geotools.DbaseFileWriter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public class ShapeFileCacheBuilder implements ShapesCacheBuilder {
    private final File shapeFile;
    private Charset charset;
    private final File dbfFile;
    private final GeoDatum geoDatum;
    private final String id;

    /**
     * NaN means not yet loaded; every extent getter tests minX, so one loadExtent fills all four.
     */
    private double minX = Double.NaN;
    private double maxX = Double.NaN;
    private double minY = Double.NaN;
    private double maxY = Double.NaN;

    public ShapeFileCacheBuilder(File shapeFile, GeoDatum geoDatum, Charset charset) {
        this.shapeFile = shapeFile;
        this.charset = charset;
        File dbfFile = FileUtils.getFileWithOtherExtension(shapeFile, "dbf");
        // Checked once here, so a .dbf created later is ignored and dbfFile stays null.
        this.dbfFile = dbfFile.exists() ? dbfFile : null;
        this.geoDatum = geoDatum;
        this.id = FileUtils.getPathWithoutExt(shapeFile.getPath());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public GeoDatum getGeoDatum() throws Exception {
        return geoDatum;
    }

    @Override
    public Charset getCharSet() throws Exception {
        return charset;
    }

    @Override
    public long getModifiedTime() throws Exception {
        long shapeFileModifiedTime = shapeFile.lastModified();
        // File.lastModified returns 0 for a missing file; the result is the newer of the shape and
        // dbf times.
        if (shapeFileModifiedTime == 0) throw new FileNotFoundException(shapeFile.getPath());
        if (dbfFile == null) return shapeFileModifiedTime;
        return Math.max(shapeFileModifiedTime, dbfFile.lastModified());
    }

    @Override
    public double getMinX() throws Exception {
        if (Double.isNaN(minX)) loadExtent();
        return minX;
    }

    @Override
    public double getMaxY() throws Exception {
        if (Double.isNaN(minX)) loadExtent();
        return maxY;
    }

    @Override
    public double getMinY() throws Exception {
        if (Double.isNaN(minX)) loadExtent();
        return minY;
    }

    @Override
    public double getMaxX() throws Exception {
        if (Double.isNaN(minX)) loadExtent();
        return maxX;
    }

    @Override
    public int getShapeCount() throws Exception {
        // Without a .dbf, shapes are counted by skipping through the whole shape file; with one,
        // the record count comes from the dbf header and the shape file is not opened.
        if (dbfFile == null) {
            boolean additionalHeaderBytesAllowed = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
            EsriShapeFileReader reader = new EsriShapeFileReader(shapeFile, geoDatum, additionalHeaderBytesAllowed);
            try {
                int res = 0;
                while (reader.skip()) res++;
                return res;
            } finally {
                reader.close();
            }
        }

        DbaseFileReader dbaseFileReader = new DbaseFileReader(dbfFile, charset);
        try {
            return dbaseFileReader.getHeader().getNumRecords();
        } finally {
            dbaseFileReader.close();
        }
    }

    private void loadExtent() throws Exception {
        boolean additionalHeaderBytesAllowed = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
        EsriShapeFileReader reader = new EsriShapeFileReader(shapeFile, geoDatum, 100, additionalHeaderBytesAllowed);
        try {
            minX = reader.getMinX();
            maxX = reader.getMaxX();
            minY = reader.getMinY();
            maxY = reader.getMaxY();

            // Falls back to reading every shape when the file's reader reports NaN extent; if that
            // also gives NaN, each getter reloads on every call.
            if (Double.isNaN(minX)) {
                GeoMultiPoints multiPoints = reader.readAll();
                minX = multiPoints.getMinX();
                maxX = multiPoints.getMaxX();
                minY = multiPoints.getMinY();
                maxY = multiPoints.getMaxY();
            }
        } finally {
            reader.close();
        }
    }

    @Override
    public void write(File sllFile, double minX, double maxX, double minY, double maxY) throws Exception {
        // Output dbf takes the sll path with a .dbf extension, and exists only when the source has
        // a dbf.
        File dbfFile = this.dbfFile == null ? null : FileUtils.getFileWithOtherExtension(sllFile, "dbf");
        ArrayList<GeoMultiPoint> shapeList = new ArrayList<GeoMultiPoint>();
        ArrayList<Object[]> dbfRows = dbfFile == null ? null : new ArrayList<Object[]>();
        boolean additionalHeaderBytesAllowed = FileUtils.getFileExt(shapeFile).equalsIgnoreCase("sll");
        EsriShapeFileReader reader = new EsriShapeFileReader(shapeFile, geoDatum, 100, additionalHeaderBytesAllowed);
        final ShapeFileType shapeType;
        final DbaseFileHeader header;
        try {
            shapeType = reader.getShapeType();
            DbaseFileReader dbaseFileReader = this.dbfFile == null ? null : new DbaseFileReader(this.dbfFile, charset);
            try {
                header = dbaseFileReader == null ? null : dbaseFileReader.getHeader();
                GeoMultiPoint shape;
                while ((shape = reader.read(minX, maxX, minY, maxY)) != null) {
                    // A row is read for every shape, before empty shapes are skipped, so rows stay
                    // paired with the shapes kept.
                    DbaseFileReader.Row row = dbfFile == null ? null : dbaseFileReader.readRow();
                    if (shape.isEmpty()) continue;
                    shapeList.add(shape);

                    if (row != null) dbfRows.add(getRowValues(row, header.getNumFields()));
                }
            } finally {
                if (dbaseFileReader != null) dbaseFileReader.close();
            }
        } finally {
            reader.close();
        }
        // Built after both readers are closed; header and shapeType were captured inside the try
        // blocks for use here.
        GeoMultiPoints shapes = new GeoMultiPoints(geoDatum, shapeList.toArray(new GeoMultiPoint[shapeList.size()]));
        EsriShapeFileUtils.createLatLongFile(sllFile, shapes, shapeType, shapeFile);
        if (dbfFile != null) writeDBaseFile(dbfFile, header, dbfRows);
    }

    private void writeDBaseFile(File dbfFile, DbaseFileHeader header, ArrayList<Object[]> rows) throws Exception {
        RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
        try {
            FileChannel channel = randomAccessFile.getChannel();
            try {
                // Record count is reset to the rows kept, so dropped empty shapes are not counted
                // in the copied source header.
                header.setNumRecords(rows.size());
                DbaseFileWriter dbaseFileWriter = new DbaseFileWriter(header, channel, charset);
                for (int i = 0, n = rows.size(); i < n; i++)  dbaseFileWriter.write(rows.get(i));
            } finally {
                channel.close();
            }
        } finally {
            randomAccessFile.close();
        }
    }

    private static Object[] getRowValues(DbaseFileReader.Row row, int columnCount) throws Exception {
        Object[] res = new Object[columnCount];
        // Copies columns 0 to columnCount-1 in order, matching the header field count passed by
        // write.
        for (int i = 0; i < res.length; i++) res[i] = row.read(i);
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShapeFileCacheBuilder that = (ShapeFileCacheBuilder) o;
        // Datum and charset are ignored, so builders on the same file compare equal, consistent
        // with hashCode.
        if (!shapeFile.equals(that.shapeFile)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return shapeFile.hashCode();
    }
}
