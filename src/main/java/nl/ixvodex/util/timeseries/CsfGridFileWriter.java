/*
 * Writes a Coverage with a regular grid geometry to a CSF raster file, using the grid's north-west
 * corner and cell width as origin and cell size. Each writeGrid closes any open raster and creates
 * the file again, so the file holds only the last grid written. NaN cells are replaced by a marker
 * before the values are written; writeTime is not supported.
 */
package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.csf.CsfRasterFile;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridWriter;
import nl.ixvodex.util.coverage.RegularGridGeometry;

public class CsfGridFileWriter implements GridWriter {
    private File file;
    private CsfRasterFile rasterFile;

    public CsfGridFileWriter(File file) {
        if (file == null) throw new NullPointerException("argument file");
        this.file = file;
        this.rasterFile = null;
    }

    public void writeTime(long time) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void writeGrid(Coverage gridCoverage) throws IOException {
        if (!(gridCoverage.getGeometry() instanceof RegularGridGeometry))
            throw new IllegalArgumentException("grid geometry must be of type Regular");

        Geometry definition = gridCoverage.getGeometry();
        double x = definition.getNorthWest().getX();
        double y = definition.getNorthWest().getY();

        // The previous raster is closed before the file is created again.
        if (this.rasterFile != null) this.rasterFile.close();
        this.rasterFile = null;
        this.rasterFile = new CsfRasterFile(file,
                definition.getRows(), definition.getCols(),
                90, 235, 1,
                x, y, 0.0, definition.getCellWidth());

        int cellCount = definition.getCellCount();
        // Buffer holds one float per cell, filled from the coverage in cell order.
        float[] values = new float[cellCount];

        gridCoverage.read(values);
        // missing value marker: all bits set
        float mv = Float.intBitsToFloat(0xffffffff);

        FloatArrayUtils.replaceNaN(values, mv);

        this.rasterFile.setSomeCells(0, cellCount, values);
    }

    public void close() {
        // Does nothing when no grid has been written.
        if (this.rasterFile != null)
            this.rasterFile.close();
    }

    @Override public String toString() {
        return file.toString();
    }

}
