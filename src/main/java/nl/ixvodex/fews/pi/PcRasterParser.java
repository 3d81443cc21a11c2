/*
 * Reads one PCRaster grid from a stream and passes it to a TimeSeriesContentHandler. The parse
 * method that takes a File only opens a buffered stream and hands it to the stream parse. The
 * stream parse first reads the fixed-size header and checks its signature, byte order, map type,
 * projection, angle and dimensions. It then reads exactly the cell bytes that the header implies
 * and decodes them into a float array. Finally it sends the geometry, time and header to the
 * handler, and sends the values only when the handler accepts that header. The time set through
 * setTime is kept and used for every later parse.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads a PCRaster map (CSF raster format, version 2) as one grid. The file starts with a 64 byte
 * main header (signature, version, projection, map type and byte order), then the raster header
 * (value scale, cell representation, min/max, upper left corner, rows, cols, cell sizes and angle)
 * and, from byte 256, the cells row by row from the north-west corner. Missing cells become NaN.
 */
public class PcRasterParser implements BinaryParser<TimeSeriesContentHandler> {
    /**
     * Only the first SIGNATURE.length() header bytes are compared with it; PcRasterSerializer also
     * writes it at the start of its header.
     */
    static final String SIGNATURE = "RUU CROSS SYSTEM MAP FORMAT";
    /**
     * Reading exactly this many bytes leaves the stream at the first cell, with no seek needed.
     */
    static final int HEADER_SIZE = 256;
    static final int MAP_TYPE_RASTER = 1;
    /** y decreasing from top to bottom, the projection of all current maps */
    static final int PROJECTION_Y_DECREASING = 1;
    static final int CR_UINT1 = 0x00;
    static final int CR_INT1 = 0x04;
    static final int CR_UINT2 = 0x11;
    static final int CR_INT2 = 0x15;
    static final int CR_UINT4 = 0x22;
    static final int CR_INT4 = 0x26;
    static final int CR_REAL4 = 0x5A;
    static final int CR_REAL8 = 0xDB;

    /**
     * Stays 0 unless setTime is called before parse.
     */
    private long time = 0;

    // (used by PiMapStackParser): parses the grid file
    public void parse(java.io.File file, TimeSeriesContentHandler contentHandler) throws Exception {
        // try-with-resources closes the file even when parsing throws.
        try (BufferedInputStream inputStream = new BufferedInputStream(new java.io.FileInputStream(file))) {
            parse(inputStream, file.getPath(), contentHandler);
        }
    }

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        byte[] headerBytes = new byte[HEADER_SIZE];
        readFully(inputStream, headerBytes, virtualFileName);
        String signature = new String(headerBytes, 0, SIGNATURE.length(), StandardCharsets.US_ASCII);
        if (!signature.equals(SIGNATURE))
            throw new IOException(virtualFileName + " is no PCRaster map (CSF signature missing)");

        // The field at 46 is read as little endian first; if that is not 1 it is reread as big
        // endian. For example, bytes 00 00 00 01 read as 16777216 little endian but as 1 big
        // endian. Any other value fails both reads.
        ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
        // the byte order field holds 1 in the byte order of the file
        if (header.getInt(46) != 1) header.order(ByteOrder.BIG_ENDIAN);
        if (header.getInt(46) != 1)
            throw new IOException(virtualFileName + ": unknown byte order");
        // The mask reads the short as unsigned, so a high value cannot turn negative.
        if ((header.getShort(44) & 0xFFFF) != MAP_TYPE_RASTER)
            throw new IOException(virtualFileName + " is no raster map");
        int projection = header.getShort(38) & 0xFFFF;
        if (projection != PROJECTION_Y_DECREASING)
            throw new IOException(virtualFileName + ": projection " + projection + " (y increasing downwards) is not supported");
        int cellRepr = header.getShort(66) & 0xFFFF;
        double xUL = header.getDouble(84);
        double yUL = header.getDouble(92);
        int rows = header.getInt(100);
        int cols = header.getInt(104);
        double cellSizeX = header.getDouble(108);
        double cellSizeY = header.getDouble(116);
        double angle = header.getDouble(124);
        if (angle != 0)
            throw new IOException(virtualFileName + ": rotated maps (angle " + angle + ") are not supported");
        // The negated comparisons also reject NaN cell sizes.
        if (rows <= 0 || cols <= 0 || !(cellSizeX > 0) || !(cellSizeY > 0))
            throw new IOException(virtualFileName + ": invalid raster header, rows " + rows + ", cols " + cols + ", cell size " + cellSizeX + " x " + cellSizeY);

        int cellSize = getCellSize(cellRepr, virtualFileName);
        // For example, 3 rows by 4 cols of a 4-byte type needs 48 bytes; a shorter stream raises
        // EOFException.
        byte[] cellBytes = new byte[rows * cols * cellSize];
        readFully(inputStream, cellBytes, virtualFileName);
        // The cell buffer uses the byte order found in the header, so multi-byte cells decode in
        // the file's own order.
        ByteBuffer cells = ByteBuffer.wrap(cellBytes).order(header.order());
        float[] values = new float[rows * cols];
        for (int i = 0; i < values.length; i++)
            values[i] = readCell(cells, i * cellSize, cellRepr);

        GeoDatum geoDatum = contentHandler.getDefaultGeoDatum();
        // The origin is the centre of the north-west cell. With xUL 100, yUL 500 and 10 by 10
        // cells it is (105, 495).
        Geometry geometry = RegularGridGeometry.create(geoDatum, geoDatum.createXYZ(xUL + cellSizeX / 2, yUL - cellSizeY / 2, 0), cellSizeX, cellSizeY, rows, cols);
        contentHandler.setGeometry(geometry);
        contentHandler.setTime(time);
        contentHandler.setTimeSeriesHeader(new DefaultTimeSeriesHeader());
        // When the header is rejected, the cells have already been read but are neither stored nor
        // applied.
        if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) return;
        contentHandler.setCoverageValues(values);
        contentHandler.applyCurrentFields();
    }

    /**
     * An unknown code throws here, before the cell array is allocated.
     */
    private static int getCellSize(int cellRepr, String virtualFileName) throws IOException {
        switch (cellRepr) {
            case CR_UINT1:
            case CR_INT1:
                return 1;
            case CR_UINT2:
            case CR_INT2:
                return 2;
            case CR_UINT4:
            case CR_INT4:
            case CR_REAL4:
                return 4;
            case CR_REAL8:
                return 8;
            default:
                throw new IOException(virtualFileName + ": unknown cell representation " + cellRepr);
        }
    }

    /**
     * The missing values are the all-ones pattern for the unsigned and real types and the lowest
     * value for the signed types.
     */
    private static float readCell(ByteBuffer cells, int pos, int cellRepr) {
        switch (cellRepr) {
            case CR_UINT1: {
                // The mask gives 0 to 255, and 255 counts as missing.
                int v = cells.get(pos) & 0xFF;
                return v == 0xFF ? Float.NaN : v;
            }
            case CR_INT1: {
                byte v = cells.get(pos);
                return v == Byte.MIN_VALUE ? Float.NaN : v;
            }
            case CR_UINT2: {
                int v = cells.getShort(pos) & 0xFFFF;
                return v == 0xFFFF ? Float.NaN : v;
            }
            case CR_INT2: {
                short v = cells.getShort(pos);
                return v == Short.MIN_VALUE ? Float.NaN : v;
            }
            case CR_UINT4: {
                // A long holds the full unsigned range. Converting it to float can round large
                // values.
                long v = cells.getInt(pos) & 0xFFFFFFFFL;
                return v == 0xFFFFFFFFL ? Float.NaN : v;
            }
            case CR_INT4: {
                int v = cells.getInt(pos);
                return v == Integer.MIN_VALUE ? Float.NaN : v;
            }
            case CR_REAL4: {
                int bits = cells.getInt(pos);
                // The missing pattern is tested on the raw bits before conversion, because those
                // bits form a NaN and a float == test against NaN is never true.
                return bits == -1 ? Float.NaN : Float.intBitsToFloat(bits);
            }
            // getCellSize has already rejected every other code, so only REAL8 reaches this
            // branch; its double is narrowed to float.
            default: {
                long bits = cells.getLong(pos);
                return bits == -1L ? Float.NaN : (float) Double.longBitsToDouble(bits);
            }
        }
    }

    private static void readFully(BufferedInputStream inputStream, byte[] buffer, String virtualFileName) throws IOException {
        // readNBytes keeps reading until the buffer is full or the stream ends, so a short count
        // means the data ran out.
        int count = inputStream.readNBytes(buffer, 0, buffer.length);
        if (count < buffer.length)
            throw new EOFException(virtualFileName + " ends after " + count + " of " + buffer.length + " bytes, PCRaster map truncated");
    }

    /**
     * Applies to every following parse call on this instance.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
