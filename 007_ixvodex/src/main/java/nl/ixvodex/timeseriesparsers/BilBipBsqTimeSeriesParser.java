/*
 * Reads a raw binary raster whose layout is described by a text header of the same path with a
 * "hdr" extension. It sends each band of each time block to the content handler as a float grid.
 * parse first calls parseHeader, which fills headerProperties from the header file (unless
 * setHeaderProperties preset them) and derives byte order, pixel type, grid size, layout, geometry
 * and padding. parseTimFile then reads one yyyyMMddHHmm time per block from a "tim" file. Last,
 * the data loop reads the pixels. setVirtualInputDir must be called before parse, because the
 * header and time files are opened through that directory.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class BilBipBsqTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler>, VirtualInputDirConsumer, FileFilter {
    private VirtualInputDir virtualInputDir = null;
    private String virtualFileName = null;
    private String headerFileName = null;
    private TimeSeriesContentHandler contentHandler = null;
    /**
     * Reused for every band; only its parameter id changes, set to the band index as text ("0",
     * "1", ...).
     */
    private final DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
    /**
     * Keys are trimmed and upper-cased when read from the header file, so lookups use names such
     * as "NROWS"; a preset map must use the same upper-case keys.
     */
    private final Map<String, String> headerProperties = new HashMap<>(10);
    /**
     * When true, parseHeader does not read the header file and uses the preset map as it is.
     */
    private boolean headerPreset = false;

    private ByteOrder byteOrder = null;
    private NumberType numberType = null;
    private int nRows = -1;
    private int nCols = -1;
    /**
     * These byte counts come from SKIPBYTES, BANDROWBYTES, TOTALROWBYTES and BANDGAPBYTES, each
     * defaulting to 0 when absent; they stay -1 only until parseHeader runs.
     */
    private int skipBytes = -1;
    private int bandRowBytes = -1;
    private int totalRowBytes = -1;
    private int bandGapBytes = -1;
    private String layout = "";
    private int nBands = -1;
    private int nBlocks = -1;
    /**
     * Null when no time file exists for a single block; otherwise holds at least nBlocks times.
     */
    private long[] times = null;

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;

        // Read header
        parseHeader();

        // nBlocks is at least 1 after parseHeader, because NBLOCKS defaults to 1 and must be
        // positive.
        if (nBlocks > 0)
            parseTimFile();

        // Skip leading bytes
        IOUtils.skipFully(inputStream, skipBytes);

        // Parse data
        int nPixels = nRows * nCols;
        // The same array is refilled for every band, so each setCoverageValues call receives the
        // grid of the band just read.
        final float[] values = new float[nPixels];
        for (int block = 0; block < nBlocks; block++) {
            // times is null when a single-block file has no time file; the handler's current time
            // is then left unchanged.
            if (times != null && times.length > block)
                contentHandler.setTime(times[block]);
            // In BSQ each band is a full nRows x nCols grid stored after the previous one. A
            // single band without row padding is read this way whatever the layout.
            if (layout.equalsIgnoreCase("BSQ") || (nBands == 1 && Math.max(totalRowBytes, bandRowBytes) <= nCols * numberType.getSize())) {
                final byte[] buffer = new byte[nPixels * numberType.getSize()];
                for (int band = 0; band < nBands; band++) {
                    timeSeriesHeader.setParameterId(TextUtils.toString(band));
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);
                    IOUtils.readFully(inputStream, buffer);
                    // Converts nPixels values of numberType, read in the header's byte order, from
                    // the whole band buffer into the float grid.
                    BinaryUtils.copy(buffer, 0, nPixels * numberType.getSize(), values, 0, nPixels, numberType, 0, 1, Integer.MIN_VALUE, byteOrder);
                    // The gap is skipped only between bands, not after the last band of a block.
                    if (band < nBands - 1 && bandGapBytes > 0)
                        IOUtils.skipFully(inputStream, bandGapBytes);
                    contentHandler.setCoverageValues(values);
                    contentHandler.applyCurrentFields();
                }
            } else {
                // One buffer holds a full row across all bands. For example, with 3 bands, 100
                // columns of 2-byte ints and no padding, this gives max(0, 3 * max(0, 200)) = 600
                // bytes; a larger TOTALROWBYTES widens it so that the padding is consumed too.
                final byte[] buffer = new byte[Math.max(totalRowBytes, nBands * Math.max(bandRowBytes, nCols * numberType.getSize()))];
                // The mark covers the whole block, so every band can rewind to the block's first
                // row. After the last band, the stream sits at the next block.
                inputStream.mark(nRows * buffer.length);
                for (int band = 0; band < nBands; band++) {
                    timeSeriesHeader.setParameterId(TextUtils.toString(band));
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);
                    // Each band rereads all rows of the block and extracts only its own slice.
                    inputStream.reset();
                    if (layout.equalsIgnoreCase("BIL")) {
                        int pixelRowBytes = nCols * numberType.getSize();
                        // A band's slice starts band * rowStride into the row. With 200 pixel
                        // bytes and BANDROWBYTES 0, band 2 occupies bytes 400 to 599.
                        int rowStride = Math.max(bandRowBytes, pixelRowBytes);
                        for (int row = 0; row < nRows; row++) {
                            IOUtils.readFully(inputStream, buffer);
                            BinaryUtils.copy(buffer, band * rowStride, pixelRowBytes, values, row * nCols, nCols, numberType, 0, 1, Integer.MIN_VALUE, byteOrder);
                        }
                    } else if (layout.equalsIgnoreCase("BIP")) {
                        int size = numberType.getSize();
                        for (int row = 0; row < nRows; row++) {
                            IOUtils.readFully(inputStream, buffer);
                            for (int col = 0; col < nCols; col++)
                                BinaryUtils.copy(buffer, (col * nBands + band) * size, size, values, row * nCols + col, 1, numberType, 0, 1, Integer.MIN_VALUE, byteOrder);
                        }
                    }
                    contentHandler.setCoverageValues(values);
                    contentHandler.applyCurrentFields();
                }
            }
        }
    }

    @Override
    public boolean accept(File file) {
        // The extension is compared case-insensitively, so "BIL" and "Bsq" are accepted as well.
        return "bil".equalsIgnoreCase(FileUtils.getFileExt(file)) ||
                "bsq".equalsIgnoreCase(FileUtils.getFileExt(file)) ||
                "bip".equalsIgnoreCase(FileUtils.getFileExt(file));
    }

    public void setHeaderProperties(Map<String, String> map) {
        headerProperties.clear();
        headerProperties.putAll(map);
        // An empty map clears the preset, so the next parse reads the header file again.
        headerPreset = !map.isEmpty();
    }

    private void parseTimFile() throws Exception {
        // Times in the time file are interpreted in the handler's default time zone.
        final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(),
                Locale.US, null);
        final String virtualFileName = FileUtils.getPathWithOtherExtension(this.virtualFileName, "tim");
        if (virtualInputDir.exists(virtualFileName)) {
            // The array starts at nBlocks entries but grows if the file lists more; extra times
            // are kept, not rejected.
            times = new long[nBlocks];
            int timeCount = 0;
            try (LineReader readers = virtualInputDir.getReader(virtualFileName)) {
                final String[] values = new String[1];
                while (readers.readLine(' ', values) != -1) {
                    final String dateTime = values[0];
                    // Blank lines yield an empty first field and are skipped without counting.
                    if (dateTime.isEmpty())
                        continue;
                    times = LongArrayUtils.ensureCapacity(times, timeCount + 1);
                    try {
                        times[timeCount++] = dateFormat.parseToMillis(dateTime);
                    } catch (ParseException e) {
                        throw new Exception("Date time " + dateTime + " violates with pattern yyyyMMddHHmm");
                    }
                }
            }
            times = LongArrayUtils.resize(times, timeCount);
            // Fewer times than blocks is an error, because every block must be given a time.
            if (timeCount < nBlocks)
                throw new Exception("File with timestep definitions is incomplete, only " + timeCount + " of " + nBlocks + " time steps found: " + virtualFileName);
        } else {
            // A missing time file is only allowed for a single block.
            times = null;
            if (nBlocks > 1)
                throw new Exception("File with timestep definitions not found: " + virtualFileName);
        }
    }

    private void parseHeader() throws Exception {
        if (!headerPreset) {
            headerProperties.clear();
            headerFileName = FileUtils.getPathWithOtherExtension(virtualFileName, "hdr");
            try (LineReader reader = virtualInputDir.getReader(headerFileName)) {
                // Lines starting with ';' are treated as comments and skipped.
                reader.setCommentLinePrefix(';');

                final String[] values = new String[2];
                while (reader.readLine(' ', '"', values) != -1) {
                    // Names differing only in case, such as "nrows" and "NROWS", count as
                    // duplicates and fail.
                    if (headerProperties.put(values[0].trim().toUpperCase(), values[1].trim()) != null)
                        throw new Exception("Duplicate header item " + values[0] + " at " + reader.getFileAndLineNumber());
                }
            }
        }

        // BYTEORDER is required, but an empty value selects the platform's native order.
        parseByteOrder();
        nRows = getPositiveInt("NROWS");
        nCols = getPositiveInt("NCOLS");
        String pixelType = getString("PIXELTYPE", "UNSIGNEDINT");
        int nBits = getNonNegativeInt("NBITS", 8);
        numberType = null;
        if (pixelType.equalsIgnoreCase("SIGNEDINT"))
            numberType = NumberType.getSignedIntType(nBits);
        else if (pixelType.equalsIgnoreCase("UNSIGNEDINT"))
            numberType = NumberType.getUnsignedIntType(nBits);
        else
            throw new Exception("Unsupported PIXELTYPE " + pixelType + " in " + headerFileName);
        if (numberType == null)
            throw new Exception("Unsupported PIXELTYPE " + pixelType);

        // Integer pixel types get a value resolution of 1.
        contentHandler.setValueResolution(numberType.isInteger() ? 1 : Float.NaN);

        // LAYOUT has no usable default: an absent value becomes "" and is rejected below.
        layout = getString("LAYOUT", "");
        if (!layout.equalsIgnoreCase("BIL") && !layout.equalsIgnoreCase("BIP") && !layout.equalsIgnoreCase("BSQ"))
            throw new Exception("Unsupported LAYOUT is specified in" + headerFileName);

        nBands = getPositiveInt("NBANDS", 1);
        nBlocks = getPositiveInt("NBLOCKS", 1);

        double ulx = getDouble("ULXMAP", Double.NaN);
        double uly = getDouble("ULYMAP", Double.NaN);
        double xDim = getDouble("XDIM", 1);
        double yDim = getDouble("YDIM", 1);
        // Both ULXMAP and ULYMAP are needed for a georeferenced grid anchored at that upper-left
        // point; if either is missing, the grid has no coordinates. Cell sizes default to 1.
        if (Double.isNaN(ulx) || Double.isNaN(uly)) {
            contentHandler.setGeometry(NonGeoReferencedGridGeometry.create(nRows, nCols));
        } else {
            GeoPoint point = contentHandler.getDefaultGeoDatum().createXYZ(ulx, uly, 0);
            contentHandler.setGeometry(RegularGridGeometry.create(contentHandler.getDefaultGeoDatum(), point, xDim, yDim, nRows, nCols));
        }

        skipBytes = getNonNegativeInt("SKIPBYTES", 0);
        bandRowBytes = getNonNegativeInt("BANDROWBYTES", 0);
        totalRowBytes = getNonNegativeInt("TOTALROWBYTES", 0);
        bandGapBytes = getNonNegativeInt("BANDGAPBYTES", 0);
    }

    private void parseByteOrder() throws Exception {
        String byteOrder = getString("BYTEORDER");
        if (byteOrder == null || byteOrder.isEmpty()) {
            this.byteOrder = ByteOrder.nativeOrder();
        } else {
            // "I" selects little-endian and "M" big-endian, compared case-insensitively.
            if (byteOrder.equalsIgnoreCase("I"))
                this.byteOrder = ByteOrder.LITTLE_ENDIAN;
            else if (byteOrder.equalsIgnoreCase("M"))
                this.byteOrder = ByteOrder.BIG_ENDIAN;
            else
                throw new Exception("Unknown byte order " + byteOrder);
        }
    }

    private String getString(String key, String defaultValue) {
        String value = headerProperties.get(key);
        if (value == null)
            return defaultValue;
        return value;
    }

    /**
     * Unlike the two-argument overload, a missing key is an error here.
     */
    private String getString(String key) throws Exception {
        String value = headerProperties.get(key);
        if (value == null)
            throw new Exception("Can not found header property " + key + " in " + headerFileName);
        return value;
    }

    /**
     * A non-numeric value fails with the "integer" message; zero or a negative value, such as "0",
     * falls through to the "positive" message.
     */
    private int getPositiveInt(String key) throws Exception {
        String str = getString(key);
        try {
            int value = TextUtils.parseInt(str);
            if (value > 0)
                return value;
        } catch (NumberFormatException ignored) {
            throw new Exception("Expected integer instead of " + str + " for header element " + key);
        }
        throw new Exception("Expected positive integer instead of " + str + " for header element " + key);
    }

    private int getPositiveInt(String key, int defaultValue) throws Exception {
        String str = getString(key, null);
        if (str == null)
            return defaultValue;
        try {
            int value = TextUtils.parseInt(str);
            if (value > 0)
                return value;
        } catch (NumberFormatException ignored) {
            throw new Exception("Expected integer instead of " + str + " for header element " + key);
        }
        throw new Exception("Expected positive integer instead of " + str + " for header element " + key);
    }

    /**
     * Zero is accepted here, so padding fields may be "0".
     */
    private int getNonNegativeInt(String key, int defaultValue) throws Exception {
        String str = getString(key, null);
        if (str == null)
            return defaultValue;
        try {
            int value = TextUtils.parseInt(str);
            if (value >= 0)
                return value;
        } catch (NumberFormatException ignored) {
            throw new Exception("Expected integer instead of " + str + " for header element " + key);
        }
        throw new Exception("Expected non negative integer instead of " + str + " for header element " + key);
    }

    private double getDouble(String key, double defaultValue) throws Exception {
        String str = getString(key, null);
        if (str == null)
            return defaultValue;
        try {
            return TextUtils.parseDouble(str);
        } catch (NumberFormatException ignored) {
            throw new Exception("Expected number instead of " + str + "for header element " + key);
        }
    }

    @Override
    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }
}
