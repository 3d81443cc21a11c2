/*
 * Reads one little-endian binary radar mosaic: a fixed header (GMT time, grid dimensions,
 * projection numbers, north-west corner, cell sizes, variable name, unit, scale, missing marker
 * and radar names) followed by 16-bit cell values. parse stores the handler and a little-endian
 * stream in fields, then calls parseHeader, which builds a regular WGS 1984 grid and passes the
 * time, geometry, resolution and header to the handler. If the handler rejects that header, parse
 * returns before reading any data. Otherwise the integers are scaled to floats, the rows are
 * reversed and one coverage is applied. State lives in instance fields, so buffers are reused
 * between calls, and two parses running at once on one instance would share them.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class MosaicRadarTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(MosaicRadarTimeSeriesParser.class);

    private Geometry geometry = null; // raster.
    private int nx1 = 0;
    private int ny1 = 0;
    private int nz1 = 0;
    private String projection = null;
    private int scale = 0;
    private int trulat1 = 0;
    private int trulat2 = 0;
    private int trulon = 0;
    private float nwLon = 0; // north west longitude
    private float nwLat = 0; // north west latitude
    private float xyScale = 0;
    private float dx1 = 0;
    private float dy2 = 0;
    private int iBbMode = 0;
    private String varName = null;
    private String varUnit = null;
    private int varScale = 0;
    private int imissing = 0;
    private int nradars = 0;
    private String[] radarNames = null;
    private float dxyScale = 0;
    private int size = 0;
    /**
     * Holds Long.MIN_VALUE until a header has been read; debugHeader formats it.
     */
    private long time = Long.MIN_VALUE;
    /**
     * Both buffers start empty, so the first parse always allocates them.
     */
    private float[] values = FloatArrayUtils.EMPTY_ARRAY;
    private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;
    private LittleEndianDataInputStream is = null;
    private TimeSeriesContentHandler contentHandler = null;

    public MosaicRadarTimeSeriesParser() {
    }

    @Override
    public void parse(
        final BufferedInputStream inputStream,
        final String virtualFileName,
        final TimeSeriesContentHandler contentHandler) throws Exception {


        this.contentHandler = contentHandler;
        is = new LittleEndianDataInputStream(inputStream);
        // Must come first: it sets geometry, varScale and imissing, which are used below, and it
        // gives the handler the header that the rejection check tests.
        parseHeader();
        if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
            return;
        }


        // Buffers are reallocated only when the cell count changes. For example, a 3500 x 7000
        // grid needs 24,500,000 floats and 49,000,000 bytes; checkGridDimensions keeps the doubled
        // count within int range.
        if (values.length != geometry.size()) {
            values = new float[geometry.size()];
            byteBuffer = new byte[geometry.size() * 2]; // since values are 2 bytes
        }

        // Reads exactly two bytes per cell and throws if the stream ends early.
        is.readFully(byteBuffer);
        // Each INT16 is multiplied by 1/varScale, so with varScale 10 a stored 253 becomes 25.3. A
        // varScale of 0 makes the factor infinite.
        BinaryUtils.copy(
            byteBuffer,
            0,
            geometry.size() * 2, // number of bytes to read
            values,
            0,
            geometry.size(),
            NumberType.INT16,
            0,
            1f / varScale, // correcting for scale
            imissing * varScale,
            ByteOrder.LITTLE_ENDIAN);

        // Trailing bytes are only logged at debug level and do not cause an error.
        if (is.available() > 0) {
            log.debug("Too many bytes available in " + virtualFileName);
        }

        // Flips the row order of the array in place, so the handler receives the rows in the
        // opposite order to the file.
        GridUtils.reverseOrderRows(values, geometry);

        contentHandler.setCoverageValues(values);
        contentHandler.applyCurrentFields();

    }


    /**
     * Every read advances the stream, so the order of the reads and the skip widths fix the header
     * layout; moving any of them shifts all later fields.
     */
    private void parseHeader()
        throws IOException {

        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

        final int year = is.readInt();
        final int month = is.readInt();
        final int day = is.readInt();
        final int hour = is.readInt();
        final int minute = is.readInt();
        final int second = is.readInt();
        final Calendar gmtCalendar = new GregorianCalendar(DateUtils.GMT);

        // Calendar months are zero-based, so a file month of 7 is stored as 6 (July).
        gmtCalendar.set(year, month - 1, day, hour, minute, second);
        time = gmtCalendar.getTimeInMillis();
        contentHandler.setTime(time);

        nx1 = is.readInt();
        ny1 = is.readInt();
        nz1 = is.readInt();
        // Checked before any size is derived from the dimensions.
        checkGridDimensions(nx1, ny1, nz1);

        projection = IOUtils.readText(is, 4).trim();

        scale = is.readInt();

        trulat1 = is.readInt();
        trulat2 = is.readInt();
        trulon = is.readInt();
        // The cast happens before the division, so it is floating-point: -130000 with scale 1000
        // gives -130.0.
        nwLon = (float) is.readInt() / scale;
        nwLat = (float) is.readInt() / scale;
        xyScale = is.readInt();
        final int dx1int = is.readInt();
        final int dy2int = is.readInt();
        dxyScale = is.readInt();
        // dxyScale is a float, so 10 / 1000 gives 0.01 rather than 0.
        dx1 = dx1int / dxyScale;
        dy2 = dy2int / dxyScale;

        // Skips one 4-byte value per vertical level.
        IOUtils.skipFully(is, 4 * nz1);

        iBbMode = is.readInt();
        // Skips nine 4-byte integers after iBbMode, then another 4 bytes before the variable name.
        IOUtils.skipFully(is, 9 * 4);

        IOUtils.skipFully(is, 4);

        varName = IOUtils.readText(is, 20);

        varUnit = IOUtils.readText(is, 6);

        varScale = is.readInt();

        imissing = is.readInt();
        nradars = is.readInt();

        if (nradars > 0) {
            final List<String> names = new ArrayList<String>();
            for (int i = 0; i < nradars; i++) {
                // Each radar name takes a 4-character field, trimmed.
                names.add(IOUtils.readText(is, 4).trim());
            }
            radarNames = names.toArray(new String[names.size()]);
        }


        // Includes every level, but the grid and the data read use only nx1 * ny1 cells.
        size = nx1 * ny1 * nz1;

        // The corner is the outer edge, so the first cell centre lies half a cell south and east:
        // corner 55.0, -130.0 with 0.01-degree cells gives 54.995, -129.995.
        final GeoPoint firstCellCenter = new Wgs1984Point(nwLat - (dy2 / 2f), nwLon + (dx1 / 2f));
        geometry = RegularGridGeometry.create(GeoDatum.WGS_1984, firstCellCenter, dx1, dy2, ny1, nx1);
        contentHandler.setGeometry(geometry);
        // One step of the stored integer, for example 0.1 when varScale is 10.
        contentHandler.setValueResolution(1f / varScale);

        header.setParameterId(varName);
        header.setUnit(varUnit);
        contentHandler.setTimeSeriesHeader(header);

        debugHeader();
    }

    /**
     * Rejects non-positive nx or ny and negative nz, which allows nz to be zero. The products are
     * computed as long so they cannot overflow. Their limit is Integer.MAX_VALUE / 2 =
     * 1,073,741,823 cells, so 40000 x 40000 is rejected.
     */
    private static void checkGridDimensions(final int nx, final int ny, final int nz) throws IOException {
        // values are 2 bytes each, the byte buffer must fit in an array
        final long maxCells = Integer.MAX_VALUE / 2;
        if (nx <= 0 || ny <= 0 || nz < 0) {
            throw new IOException("Invalid grid dimensions " + nx + " x " + ny + " x " + nz);
        }
        final long cells = (long) nx * ny;
        if (cells > maxCells || cells * nz > maxCells) {
            throw new IOException("Grid dimensions too large " + nx + " x " + ny + " x " + nz);
        }
    }

    /**
     * Builds one line per header field, plus one per radar name, only when debug logging is
     * enabled.
     */
    private void debugHeader() {
        if (!log.isDebugEnabled()) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(DateUtils.GMT);
        final List<String> header = new ArrayList<String>(10);
        header.add(dateFormat.format(new Date(time)));

        header.add("nx1 = " + nx1);
        header.add("ny1 = " + ny1);
        header.add("nz1 = " + nz1);
        header.add("size = " + size);
        header.add("projection = " + projection);
        header.add("scale = " + scale);
        header.add("trulat1 = " + trulat1);
        header.add("trulat2 = " + trulat2);
        header.add("trulon = " + trulon);
        header.add("nw_lon = " + nwLon);
        header.add("nw_lat = " + nwLat);
        header.add("xy_scale = " + xyScale);
        header.add("dx1 = " + dx1);
        header.add("dy2 = " + dy2);
        header.add("i_bb_mode = " + iBbMode);
        header.add("varName = " + varName);
        header.add("varUnit = " + varUnit);
        header.add("var_scale = " + varScale);
        header.add("imissing = " + imissing);
        header.add("nradars = " + nradars);
        if (radarNames != null) {
            for (int i = 0; i < radarNames.length; i++) {
                final String radarName = radarNames[i];
                header.add("radarName = " + radarName);

            }
        }
        header.add("dxyScale = " + dxyScale);

        log.debug(TextUtils.join(header, '\n'));

    }

}
