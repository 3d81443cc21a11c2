package nl.ixvodex.fews.pi;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

/**
 * Serializes coverages to the ESRI ASCII grid format. Please note that values
 * of cells with no data is replaced with the missing value
 * (which is the parameter default missing value when available)!
 */
public class EsriAsciiGridSerializer implements TextSerializer<TimeSeriesContent> {
    //
    // Fields
    //
    private EsriAsciiGridUtils.FirstCellCoordinate firstCellCoordinateType = EsriAsciiGridUtils.FirstCellCoordinate.CENTER;
    private float[] buffer = Clasz.floats.emptyArray();
    private int timeSeriesIndex = 0;
    private int contentTimeIndex = 0;

    /**
     *
     * @param writer the line writer
     * @param content the time series content to write
     * @param encoding not used
     *
     * @throws Exception having to do with IO or FormatExceptions
     */
    @Override
    public void serialize(final TimeSeriesContent content, final LineWriter writer, final String encoding) throws Exception {
        final String missingValueString = content.getDefaultMissingValue('.');
        final float missingValue = content.getDefaultMissingValue();

        // Do not write anything if there are no times
        if (content.getContentTimeCount() == 0) return;
        // Select the series and time before the geometry and values are read.
        content.setTimeSeriesIndex(timeSeriesIndex);
        content.setContentTimeIndex(contentTimeIndex);

        final Geometry geometry = content.getGeometry();
        EsriAsciiGridUtils.writeHeader(writer, geometry, firstCellCoordinateType, missingValueString, dxDySupported);
        // The header is already written, so a null geometry gives a header with no rows.
        if(geometry == null) return;

        // Non-grid geometries are written as one value per line: size rows of a single column.
        final int rowCount = geometry.getType().isGrid() ?  geometry.getRows() : geometry.size();
        final int colCount = geometry.getType().isGrid() ? geometry.getCols() : 1;
        // The buffer is reused across calls and only reallocated when the geometry size changes.
        if (buffer.length != geometry.size())
            buffer = new float[geometry.size()];
        content.readCoverageValues(buffer);

        final int maxDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(content.getValueResolution());
        // Each cell reserves 15 bytes, including its separating space, so a 3-column grid gets a
        // 45-byte line buffer.
        final byte[] line = new byte[15 * colCount];
        final int missingValueStrLen = missingValueString.length();
        for (int iRow = 0; iRow < rowCount; iRow++) {
            int pos = 0;
            for (int iCol = 0; iCol < colCount; iCol++) {
                if (iCol > 0) line[pos++] = ' ';
                // Values are row-major; with 4 columns, row 2 column 1 reads buffer index 2 * 4 +
                // 1 = 9.
                final float value = buffer[iRow * colCount + iCol];
                if (MathUtils.equals(value, missingValue)) {
                    // Write the missing value for the Coverage cell value that has a 'no-data' value
                    missingValueString.getBytes(0, missingValueStrLen, line, pos);
                    pos += missingValueStrLen;
                } else if (value==0.0f) {
                    line[pos++] = '0';
                } else {
                    // Above 8 decimals the resolution is ignored and the decimals come from the
                    // value itself; if still more than 8, Float.toString is used, which may give
                    // scientific notation.
                    int decimals = maxDecimals > 8 ? MathUtils.getMaxNumberOfDecimals(value) : maxDecimals;
                    if (decimals > 8) {
                        final String valStr = Float.toString(value);
                        valStr.getBytes(0, valStr.length(), line, pos);
                        pos+=valStr.length();
                    } else {
                        pos = TextUtils.format(line,pos,value,0,decimals);
                    }
                }
            }
            writer.writeLine(line, 0, pos);
        }
    }

    private boolean dxDySupported = false;

    /**
     * When true, grids with cells that are not square are written with dx and dy instead of a
     * dummy cell size.
     */
    public void setDxDySupported(final boolean dxDySupported) {
        this.dxDySupported = dxDySupported;
    }

    public void setTimeSeriesIndex(final int timeSeriesIndex) {
        this.timeSeriesIndex = timeSeriesIndex;
    }

    public void setContentTimeIndex(final int contentTimeIndex) {
        this.contentTimeIndex = contentTimeIndex;
    }

    /**
     * Sets the first cell coordinate type.
     * @see nl.ixvodex.fews.pi.EsriAsciiGridUtils.FirstCellCoordinate
     * @param firstCellCoordinateType the type not null
     */
    public void setFirstCellCoordinateType(final EsriAsciiGridUtils.FirstCellCoordinate firstCellCoordinateType) {
        Arguments.require.notNull(firstCellCoordinateType);
        this.firstCellCoordinateType = firstCellCoordinateType;
    }
}
