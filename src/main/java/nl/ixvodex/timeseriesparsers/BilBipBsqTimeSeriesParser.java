/*
 * Decodes a raw BIL, BIP or BSQ raster into one coverage per band and time block and sends each
 * one to a TimeSeriesContentHandler. parse first fills the header fields, either from a preset
 * property map or from the .hdr file next to the data file. It then reads the per-block times from
 * the .tim file, and only after that walks the binary stream, so setVirtualInputDir must be called
 * before parse. Grid geometry, value resolution, the band parameter id and the block time all
 * reach the handler before each band's values are applied.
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

/**
 * Parses binary raster content in BIL, BIP or BSQ layout.
 * Header info is parsed from the accompanying hdr file unless header properties are preset, times are parsed from the tim file if available.
 * This parser implements VirtualInputDirConsumer and will find the header file and tim file from the provided virtualInputDir.
 */
public class BilBipBsqTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler>, VirtualInputDirConsumer, FileFilter {

    /**
     * Both the .hdr and the .tim file are looked up here by swapping the extension of
     * virtualFileName, so this must be set before parse runs.
     */
    private VirtualInputDir virtualInputDir = null;
    private String virtualFileName = null;

    private String headerFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    /**
     * Reused for every band; only the parameter id changes, set to the band index as text ("0",
     * "1", ...).
     */
    private final DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
    /**
     * Keys read from the .hdr file are trimmed and upper-cased, which is why every getter looks
     * them up by upper-case name.
     */
    private final Map<String, String> headerProperties = new HashMap<String, String>(10);
    /**
     * True only when a non-empty map was preset; parse then skips reading the .hdr file.
     */
    private boolean headerPreset = false;

    //properties from header
    private ByteOrder byteOrder = null;
    private NumberType numberType = null;
    /**
     * The -1 values are placeholders; parseHeader replaces each of these before any data is read.
     */
    private int nRows = -1;
    private int nCols = -1;
    private int skipBytes = -1;
    /**
     * Row padding: bandRowBytes is the stride of one band's row in BIL, and totalRowBytes is the
     * stride of a full row across all bands. A value of 0 means no padding, and the unpadded size
     * is used instead.
     */
    private int bandRowBytes = -1;
    private int totalRowBytes = -1;
    /**
     * Bytes skipped between consecutive bands; only the contiguous (BSQ or single-band) path uses
     * them.
     */
    private int bandGapBytes = -1;
    private String layout = "";
    private int nBands = -1;
    private int nBlocks = -1;

    //properties from tim file
    private long[] times = null;

    @Override
    public void parse(BufferedInputStream binaryIn, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {

        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;

        parseHeader();

        // parseHeader defaults NBLOCKS to 1 and rejects values below 1, so the tim lookup always
        // runs.
        if (nBlocks > 0)
            parseTimFile();

        // SKIPBYTES precedes only the first block; later blocks follow the previous one with no
        // gap.
        IOUtils.skipFully(binaryIn, skipBytes);

        // The values array is reused for every band and block; each band overwrites all nRows *
        // nCols cells before setCoverageValues is called.
        final int nValues = nRows * nCols;
        float[] values = new float[nValues];

        for (int i = 0; i < nBlocks; i++) {

            // With no tim file, or fewer times than blocks, no time is set for this block.
            if (times != null && times.length > i)
                contentHandler.setTime(times[i]);

            // A single band without row padding is read as one contiguous grid whatever the layout.
            // In BSQ the bands follow each other, each nRows * nCols cells.
            if (layout.equalsIgnoreCase("BSQ") || (nBands == 1 && Math.max(totalRowBytes, bandRowBytes) <= nCols * numberType.getSize())) {
                // One buffer holds a whole band, e.g. 100 x 200 cells of 2 bytes is 40000 bytes.
                final byte[] bytes = new byte[nValues * numberType.getSize()];

                for (int j = 0; j < nBands; j++) {

                    timeSeriesHeader.setParameterId(TextUtils.toString(j));
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);

                    IOUtils.readFully(binaryIn, bytes);

                    BinaryUtils.copy(bytes, 0, nValues * numberType.getSize(), values, 0, nValues,
                            numberType, 0f, 1f, Integer.MIN_VALUE, byteOrder);

                    // BANDGAPBYTES is skipped only between bands, not after the last one, so the
                    // next block starts right after the last band.
                    if (j < nBands - 1 && bandGapBytes > 0)
                        IOUtils.skipFully(binaryIn, bandGapBytes);

                    contentHandler.setCoverageValues(values);
                    contentHandler.applyCurrentFields();
                }

            } else {

                //bil or bip
                byte[] bytes = new byte[Math.max(totalRowBytes,
                        nBands * Math.max(bandRowBytes, nCols * numberType.getSize()))];

                // One buffer covers a full row of all bands: the larger of TOTALROWBYTES and
                // nBands padded band rows, e.g. 3 bands of 100 two-byte cells without padding give
                // 600 bytes. The mark limit spans all nRows rows of the block, so each band can
                // rewind to the block start.
                binaryIn.mark(nRows * bytes.length);

                for (int j = 0; j < nBands; j++) {

                    timeSeriesHeader.setParameterId(TextUtils.toString(j));
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);

                    // Each band rereads the whole block from the mark and extracts only its own
                    // cells. After the last band the stream sits just past the block, where the
                    // next iteration marks again.
                    binaryIn.reset();

                    if (layout.equalsIgnoreCase("BIL")) {

                        int rowBytes = nCols * numberType.getSize();
                        int bandRowBytes = Math.max(this.bandRowBytes, rowBytes);
                        // Band j's row starts j padded band rows into the buffer; with 200-byte
                        // rows, band 2 starts at byte 400.
                        int bandOffset = j * bandRowBytes;

                        for (int row = 0; row < nRows; row++) {
                            IOUtils.readFully(binaryIn, bytes);
                            BinaryUtils.copy(bytes, bandOffset, rowBytes, values, row * nCols, nCols, numberType, 0f, 1f,
                                    Integer.MIN_VALUE, byteOrder);
                        }
                    } else if (layout.equalsIgnoreCase("BIP")) {
                        int cellSize = numberType.getSize();
                        for (int row = 0; row < nRows; row++) {
                            IOUtils.readFully(binaryIn, bytes);
                            for (int col = 0; col < nCols; col++) {
                                // Cells are interleaved by band, so cell col of band j starts at
                                // (col * nBands + j) * cellSize; for 3 bands of 2 bytes, column 5
                                // of band 1 starts at byte 32.
                                BinaryUtils.copy(bytes, (col * nBands + j) * cellSize, cellSize, values, row * nCols + col,
                                        1, numberType, 0f, 1f, Integer.MIN_VALUE, byteOrder);
                            }
                        }
                    }

                    contentHandler.setCoverageValues(values);
                    contentHandler.applyCurrentFields();
                }
            }
        }
    }

    /**
     * Matches data files by extension, case-insensitively; the .hdr and .tim companion files are
     * not accepted.
     */
    @Override
    public boolean accept(File pathname) {
        return "bil".equalsIgnoreCase(FileUtils.getFileExt(pathname)) || "bsq".equalsIgnoreCase(FileUtils.getFileExt(pathname))
                || "bip".equalsIgnoreCase(FileUtils.getFileExt(pathname));
    }

    /**
     * If headerProperties is not set, it must be provided with the associated .hdr file.
     */
    public void setHeaderProperties(Map<String, String> headerProperties) {
        // The entries are copied into this parser's own map. An empty map clears the preset, so
        // the .hdr file is read again on the next parse.
        this.headerProperties.clear();
        this.headerProperties.putAll(headerProperties);
        this.headerPreset = !headerProperties.isEmpty();
    }

    /**
     * The first space-separated item of each non-blank line is a yyyyMMddHHmm time in the
     * handler's default time zone, one per block in order.
     */
    private void parseTimFile() throws Exception {

        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, null);

        String timFileName = FileUtils.getPathWithOtherExtension(virtualFileName, "tim");
        if (virtualInputDir.exists(timFileName)) {
            // Sized for nBlocks but grown when the file lists more; any surplus times are kept,
            // but parse only reads the first nBlocks.
            times = new long[nBlocks];
            int count = 0;
            try (LineReader reader = virtualInputDir.getReader(timFileName)) {

                String[] items = new String[1];
                while (reader.readLine(' ', items) != -1) {

                    String t = items[0];
                    if (t.isEmpty())
                        continue;

                    times = LongArrayUtils.ensureCapacity(times, count + 1);

                    try {
                        times[count++] = dateFormat.parseToMillis(t);
                    } catch (ParseException e) {
                        throw new Exception("Date time " + t + " violates with pattern yyyyMMddHHmm");
                    }
                }
            }

            // Trims the array to the times actually read; fewer than nBlocks fails, e.g. 3 times
            // for 5 blocks.
            times = LongArrayUtils.resize(times, count);
            if (count < nBlocks)
                throw new Exception("File with timestep definitions is incomplete, only " + count + " of " + nBlocks + " time steps found: " + timFileName);

        } else {
            // A missing tim file is accepted only for a single block, which is then read without a
            // time.
            times = null;
            if (nBlocks > 1)
                throw new Exception("File with timestep definitions not found: " + timFileName);
        }
    }

    /**
     * NROWS and NCOLS must be present and LAYOUT must be one of the three supported values; the
     * other properties fall back to defaults.
     */
    private void parseHeader() throws Exception {

        if (!headerPreset) {

            // Drops the previous file's entries so keys from an earlier hdr cannot carry over, and
            // the duplicate check below sees only this file.
            headerProperties.clear();

            headerFileName = FileUtils.getPathWithOtherExtension(virtualFileName, "hdr");
            try (LineReader reader = virtualInputDir.getReader(headerFileName)) {

                // Lines starting with ';' are skipped as comments; each other line yields a key
                // and a value, with '"' passed to the reader as the quote character.
                reader.setCommentLinePrefix(';');

                String[] items = new String[2];
                while (reader.readLine(' ', '"', items) != -1) {

                    // A key given twice, even in a different case, is an error rather than
                    // last-one-wins.
                    String s = headerProperties.put(items[0].trim().toUpperCase(), items[1].trim());
                    if (s != null)
                        throw new Exception("Duplicate header item " + items[0] + " at " + reader.getFileAndLineNumber());
                }
            }
        }

        parseByteOrder();

        nRows = getPositiveInt("NROWS");
        nCols = getPositiveInt("NCOLS");

        // PIXELTYPE defaults to unsigned and NBITS to 8, so a minimal header yields unsigned
        // bytes.
        String pixelTypeIdentifier = getString("PIXELTYPE", "UNSIGNEDINT");
        int nBits = getNonNegativeInt("NBITS", 8);

        numberType = null;
        if (pixelTypeIdentifier.equalsIgnoreCase("SIGNEDINT"))
            numberType = NumberType.getSignedIntType(nBits);
        else if (pixelTypeIdentifier.equalsIgnoreCase("UNSIGNEDINT"))
            numberType = NumberType.getUnsignedIntType(nBits);
        else
            throw new Exception("Unsupported PIXELTYPE " + pixelTypeIdentifier + " in " + headerFileName);

        // Reached when the NumberType lookup returns null for this NBITS.
        if (numberType == null)
            throw new Exception("Unsupported PIXELTYPE " + pixelTypeIdentifier);

        // Integer pixel types report a resolution of 1; all others report NaN.
        contentHandler.setValueResolution(numberType.isInteger() ? 1f : Float.NaN);

        layout = getString("LAYOUT", "");
        if (!(layout.equalsIgnoreCase("BIL") || layout.equalsIgnoreCase("BIP") || layout.equalsIgnoreCase("BSQ")))
            throw new Exception("Unsupported LAYOUT is specified in" + headerFileName);

        // NBANDS and NBLOCKS default to 1 but must be positive when present.
        nBands = getPositiveInt("NBANDS", 1);
        nBlocks = getPositiveInt("NBLOCKS", 1);

        //Optional
        double ulx = getDouble("ULXMAP", Double.NaN);
        double uly = getDouble("ULYMAP", Double.NaN);
        double dx = getDouble("XDIM", 1d);
        double dy = getDouble("YDIM", 1d); //TODO: switch sign?                          //TODO determine pixel origin (center or corner)

        // The grid is georeferenced only when both ULXMAP and ULYMAP are present. XDIM and YDIM
        // default to 1.
        if (!Double.isNaN(ulx) && !Double.isNaN(uly)) {
            // ULXMAP/ULYMAP give the grid's upper-left point, and XDIM and YDIM give the cell
            // sizes.
            GeoPoint geoPoint = contentHandler.getDefaultGeoDatum().createXYZ(ulx, uly, 0d);
            contentHandler.setGeometry(RegularGridGeometry.create(contentHandler.getDefaultGeoDatum(), geoPoint, dx, dy, nRows,
                    nCols));
        } else {
            contentHandler.setGeometry(NonGeoReferencedGridGeometry.create(nRows, nCols));
        }

        // Missing byte offsets default to 0, which the read loops treat as no padding or gap.
        skipBytes = getNonNegativeInt("SKIPBYTES", 0);
        bandRowBytes = getNonNegativeInt("BANDROWBYTES", 0);
        totalRowBytes = getNonNegativeInt("TOTALROWBYTES", 0);
        bandGapBytes = getNonNegativeInt("BANDGAPBYTES", 0);
    }

    private void parseByteOrder() throws Exception {
        String value = getString("BYTEORDER", null);
        if (value == null || value.isEmpty()) {
            byteOrder = ByteOrder.nativeOrder();
        } else if (value.equalsIgnoreCase("I")) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        } else if (value.equalsIgnoreCase("M")) {
            byteOrder = ByteOrder.BIG_ENDIAN;
        } else {
            throw new Exception("Unknown byte order " + value);
        }
    }

    private String getString(String key, String defaultValue) {
        String s = headerProperties.get(key);
        if (s == null)
            return defaultValue;

        return s;
    }

    /**
     * Throws for a missing key; used for required properties.
     */
    private String getString(String key) throws Exception {
        String s = headerProperties.get(key);
        if (s == null)
            throw new Exception("Can not found header property " + key + " in " + headerFileName);

        return s;
    }

    /**
     * A non-integer and a zero or negative value both throw, with different messages; the parse
     * failure is reported before the sign check.
     */
    private int getPositiveInt(String key) throws Exception {
        String s = getString(key);
        int x;
        try {
            x = TextUtils.parseInt(s);
            if (x > 0)
                return x;
        } catch (NumberFormatException e) {
            throw new Exception("Expected integer instead of " + s + " for header element " + key);
        }

        throw new Exception("Expected positive integer instead of " + s + " for header element " + key);
    }

    private int getPositiveInt(String key, int defaultValue) throws Exception {
        String s = getString(key, null);

        if (s == null)
            return defaultValue;

        int x;
        try {
            x = TextUtils.parseInt(s);
            if (x > 0)
                return x;
        } catch (NumberFormatException e) {
            throw new Exception("Expected integer instead of " + s + " for header element " + key);
        }

        throw new Exception("Expected positive integer instead of " + s + " for header element " + key);
    }

    /**
     * Zero is accepted here, unlike in getPositiveInt, because byte offsets may be zero.
     */
    private int getNonNegativeInt(String key, int defaultValue) throws Exception {
        String s = getString(key, null);
        if (s == null)
            return defaultValue;

        int x;
        try {
            x = TextUtils.parseInt(s);
            if (x >= 0)
                return x;
        } catch (NumberFormatException e) {
            throw new Exception("Expected integer instead of " + s + " for header element " + key);
        }

        throw new Exception("Expected non negative integer instead of " + s + " for header element " + key);
    }

    /**
     * A missing key gives the default; a present but unparsable value throws.
     */
    private double getDouble(String key, double defaultValue) throws Exception {

        String s = getString(key, null);

        if (s == null)
            return defaultValue;

        try {
            return TextUtils.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Exception("Expected number instead of " + s + "for header element " + key);
        }
    }

    @Override
    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }
}
