package nl.ixvodex.fews.pi;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.BinarySerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

/**
 * Writes a regular grid as a PCRaster map (CSF raster format, version 2): scalar REAL4 cells, row
 * by row from the north-west corner, little endian. Cells equal to the content's missing value are
 * written as the CSF missing value (all bits set).
 */
public class PcRasterSerializer implements BinarySerializer<TimeSeriesContent> {
    private static final int VS_SCALAR = 0xEB;

    @Override
    public void serialize(TimeSeriesContent content, BufferedOutputStream outputStream, String virtualFileName) throws Exception {
        if (content.getContentTimeCount() == 0) return;
        content.setTimeSeriesIndex(0);
        content.setContentTimeIndex(0);
        Geometry geometry = content.getGeometry();
        if (geometry == null || !geometry.getType().isRegularGrid())
            throw new IOException(virtualFileName + ": only regular grids can be written as PCRaster map");

        int rows = geometry.getRows();
        int cols = geometry.getCols();
        float[] values = new float[rows * cols];
        content.readCoverageValues(values);
        float missingValue = content.getDefaultMissingValue();

        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        ByteBuffer cells = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) {
            if (MathUtils.equals(value, missingValue) || Float.isNaN(value)) {
                cells.putInt(-1);
                continue;
            }
            cells.putFloat(value);
            if (value < min) min = value;
            if (value > max) max = value;
        }

        ByteBuffer header = ByteBuffer.allocate(PcRasterParser.HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(PcRasterParser.SIGNATURE.getBytes(StandardCharsets.US_ASCII));
        header.putShort(32, (short) 2); // version
        header.putInt(34, 0); // gis file id
        header.putShort(38, (short) PcRasterParser.PROJECTION_Y_DECREASING);
        header.putInt(40, 0); // no attribute table
        header.putShort(44, (short) PcRasterParser.MAP_TYPE_RASTER);
        header.putInt(46, 1); // byte order
        header.putShort(64, (short) VS_SCALAR);
        header.putShort(66, (short) PcRasterParser.CR_REAL4);
        // min and max in the cell representation, missing when there are no values
        if (min <= max) {
            header.putFloat(68, min);
            header.putFloat(76, max);
        } else {
            header.putInt(68, -1);
            header.putInt(76, -1);
        }
        header.putDouble(84, geometry.getNorthWest().getX());
        header.putDouble(92, geometry.getNorthWest().getY());
        header.putInt(100, rows);
        header.putInt(104, cols);
        header.putDouble(108, geometry.getCellWidth());
        header.putDouble(116, geometry.getCellHeight());
        header.putDouble(124, 0); // angle

        outputStream.write(header.array());
        outputStream.write(cells.array());
    }
}
