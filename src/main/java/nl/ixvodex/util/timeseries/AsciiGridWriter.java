/*
 * Writes a Coverage as an ASCII grid file. writeGrid fixes a RegularGridGeometry, then writeHeader
 * emits six header lines and writeCellValues one text line per grid row. Any other geometry is
 * cast to QuadrilateralGridGeometry and replaced by a regular one with unit cells anchored at its
 * first cell centre. setNoDataValue must come before writeGrid, and close after it.
 */
package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.ixvodex.io.BufferedAsciiWriter;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.GridWriter;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;

public class AsciiGridWriter implements GridWriter {
    /**
     * Text written for NaN cells, both in the header and in the data.
     */
    private float noData = -9999;
    private Coverage gridCoverage;
    private BufferedAsciiWriter writer;
    private RegularGridGeometry geometry;

    public AsciiGridWriter(final String path) throws IOException{
        this(new File(path));
    }

    public AsciiGridWriter(final File file) throws IOException {
        writer = new BufferedAsciiWriter(new FileOutputStream(file), 10000);
    }

    public void setNoDataValue(final float noData) {
        this.noData = noData;
    }

    public void writeGrid(final Coverage gridCoverage) throws IOException {
        if (gridCoverage == null)
            throw new NullPointerException("Argument grid missing");
        this.gridCoverage = gridCoverage;
        if (gridCoverage.getGeometry() instanceof RegularGridGeometry) {
            this.geometry = (RegularGridGeometry) gridCoverage.getGeometry();
        } else {
            QuadrilateralGridGeometry gd = (QuadrilateralGridGeometry) gridCoverage.getGeometry();
            geometry = RegularGridGeometry.create(gd.getGeoDatum(), gd.getFirstCellCenter(), 1.0, 1.0, gd.getRows(), gd.getCols());
        }
        writeHeader();
        writeCellValues();
    }

    private void writeCellValues() throws IOException {
        String noDataText = Float.toString(noData);
        int rows = geometry.getRows();
        int cols = geometry.getCols();
        int cellIndex;
        float[] values = new float[geometry.getCellCount()];
        gridCoverage.read(values);
        final float valueResolution = gridCoverage.getValueResolution();
        // Decimals needed for the resolution: 0.01 gives ceil(log10(100)) = 2. A NaN resolution
        // gives 100, which keeps every value off the fast path.
        final int maxNumberOfDecimals = Float.isNaN(valueResolution) ? 100 : (int) Math.ceil(MathUtils.log10(1f / valueResolution));
        final float minValue = -1e9f / MathUtils.exp10(maxNumberOfDecimals);
        final float maxValue = 1e9f / MathUtils.exp10(maxNumberOfDecimals);
        // Row buffer of 15 bytes per column, reused for each row; k is the write position in it.
        byte[] lineChars = new byte[15 * cols];
        float value;
        String valueText;
        int noDataTextLength = noDataText.length();

        for (int i = 0; i < rows; i++) {
            int k = 0;
            for (int j = 0; j < cols; j++) {
                cellIndex = geometry.getCellIndex(j, i);
                value = values[cellIndex];
                if (Float.isNaN(value)) {
                    // This getBytes overload copies the low byte of each char, which is enough for
                    // the ASCII characters of these number texts.
                    noDataText.getBytes(0, noDataTextLength, lineChars, k);
                    k += noDataTextLength;
                } else if (value == 0) {
                    lineChars[k++] = (byte) '0';
                } else if (maxNumberOfDecimals < 5 && minValue < value && value < maxValue) {
                    k = MathUtils.format(lineChars, k, value, maxNumberOfDecimals); // fast double
                } else {
                    // Outside the fast range Float.toString is used, which may give exponent
                    // notation such as 1.0E10.
                    valueText = Float.toString(value);
                    valueText.getBytes(0, valueText.length(), lineChars, k);
                    k += valueText.length();
                }
                lineChars[k++] = ' ';
            }
            writer.write(lineChars, 0, k);
            writer.newLine();
        }
    }

    private void writeHeader() throws IOException {
        writer.write("ncols         " + geometry.getCols());
        writer.newLine();
        writer.write("nrows         " + geometry.getRows());
        writer.newLine();
        // The lower-left cell is column 0 of the last row. Its centre is written, so the reader
        // takes the origin as a centre without shifting it.
        int lowerLeftCellIndex = geometry.getCellIndex(0, geometry.getRows()-1);
        writer.write("xllcenter     " + geometry.getCellCenterX(lowerLeftCellIndex));
        writer.newLine();
        writer.write("yllcenter     " + geometry.getCellCenterY(lowerLeftCellIndex));
        writer.newLine();
        // Cells must be square because the format has one cellsize; this check runs after four
        // header lines are already written.
        if (geometry.getCellWidth() != geometry.getCellHeight()) {
            throw new IllegalArgumentException("Ascii grid only supports rectangular cells, cell width should equals cell height");
        }
        writer.write("cellsize      " + geometry.getCellWidth());
        writer.newLine();
        writer.write("NODATA_value  " + String.valueOf(noData));
        writer.newLine();
    }

    public void writeTime(final long time) throws IOException {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void close() throws IOException {
        writer.close();
    }

}
