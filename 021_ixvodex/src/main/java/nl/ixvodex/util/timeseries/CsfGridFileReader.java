package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.csf.CsfRasterFile;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridReader;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

public class CsfGridFileReader implements GridReader {

    CsfRasterFile csfRasterFile;
    private File file;
    private RegularGridGeometry gridGeometry;

    /**
     * Opens the raster and builds a regular grid whose first cell centre lies half a cell right of
     * and below the upper-left corner. For example, xul 1000, yul 5000 and cell size 10 give
     * (1005, 4995). Cells are square.
     */
    public CsfGridFileReader(File file, GeoDatum geoDatumType) throws IOException {
        this.file = file;
        this.csfRasterFile = new CsfRasterFile(file, 1);

        double cellSize = this.csfRasterFile.getCellSize();
        int cols = this.csfRasterFile.getNrCols();
        int rows = this.csfRasterFile.getNrRows();

        double xul = this.csfRasterFile.getXUL();
        double yul = this.csfRasterFile.getYUL();

        EditableGeoPoint firstCellCenter = geoDatumType.createXYZ(xul + cellSize / 2.0, yul - cellSize / 2.0, 0.0);

        this.gridGeometry = RegularGridGeometry.create(geoDatumType, firstCellCenter, cellSize, cellSize, rows, cols);
    }

    public Geometry getGridDefinition() {
        return this.gridGeometry;
    }

    public long getTime() {
        // File.lastModified returns 0 when the file is missing or unreadable.
        return file.lastModified() ;
    }

    public Coverage readGrid() throws IOException {
        // A NaN value resolution is passed on to putValues.
        return readGrid(Float.NaN);
    }

    public Coverage readGrid(float valueResolution) throws IOException {
        double[] buffer = new double[this.gridGeometry.getCellCount()];

        this.csfRasterFile.useAs(219);
        this.csfRasterFile.getSomeCells(0, getGridDefinition().getCellCount(), buffer);

        // missing value marker: all bits set
        double mv = Double.longBitsToDouble(0xffffffffffffffffL);
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == mv)
                buffer[i] = Double.NaN;
        }

        float[] floats = ArrayConversionUtils.toFloatArray(buffer);

        Coverage res = new Coverage(this.gridGeometry);
        res.putValues(floats, valueResolution);
        return res;
    }

    public void close() throws IOException {
        this.csfRasterFile.close();
    }

}
