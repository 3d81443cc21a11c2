/*
 * Reads a McIDAS AREA binary image into one coverage of the time series handler. parse wraps the
 * stream, and parserDirectoryBlock reads the 64-word directory block into directoryBlock.
 * parseData then takes the image size, byte layout, data offset, image time and grid placement
 * from that array before reading the pixels, so the directory must be read first. Pixels are read
 * line by line after each line's prefix, and only the first spectral band is kept, in a row-major
 * float array. Unless the handler supplies an overruling geometry, a regular grid on a Lambert
 * conformal conic datum is built from directory values.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;

import nl.ixvodex.fews.util.geodatum.LambertConformalConicPoint;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser for McIDAS AREA files.
 */

public class McIdasAreaParser  implements BinaryParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();

    // constants
    private static final int CODE_1_relativePositionOfTheImageObjectInTheADDEDataset = 0;
    /**
     * Each constant is a zero-based index into directoryBlock, one less than the word number in
     * its name.
     */
    private static final int CODE_4_nominalYearandJuliandayImage = 3;
    private static final int CODE_6_upperleftImageLineCoordinate = 5;
    private static final int CODE_7_upperleftImageElementCoordinate = 6;
    private static final int CODE_9_numberLinesImage = 8;
    private static final int CODE_10_numberDataPointsPerLine = 9;
    private static final int CODE_11_numberBytesPerDataPoint = 10;
    private static final int CODE_14_numberSpectralBands = 13;
    private static final int CODE_17_yearJulianday = 16;
    private static final int CODE_25 = 24;
    private static final int CODE_32_memo = 31;
    private static final int CODE_34_byteOffsetDataBlock = 33;
    private static final int CODE_46_actualImageStartYearJulianDay = 45;
    private static final int CODE_49_lengthPrefixDocumentation = 48;
    private static final int CODE_50_lengthPrefixCalibration = 49;
    private static final int CODE_51_lengthPrefixBandList = 50;
    private static final int CODE_52_sourceType = 51;
    private static final int CODE_53_calibrationType = 52;
    private static final int CODE_57_originalSourceType = 56;
    private static final int CODE_59_scaling = 58;
    private static final int CODE_64_numberOfCommentCards = 63;

    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    // variables
    private int directoryBlock[] = null;

    /**
     * Returns one word of directoryBlock, which holds the 64 big-endian words of the directory
     * block; the array is allocated on the first parse and overwritten on later ones.
     */
    private long getVariable( int code ) {
        return directoryBlock[code];
    }

    /**
     * Unpacks the four bytes of one directory word into four characters, most significant byte
     * first, so a word whose bytes are the codes of 'A','B','C','D' in that order gives "ABCD".
     */
    private String getStringValue( int code ) {
        final int bUp1 = directoryBlock[code];
        long tmp = bUp1 >> 24;
        final char up = (char) (tmp % 256);
        tmp = bUp1 >> 16;
        final char up1 = (char) (tmp % 256);
        tmp = bUp1 >> 8;
        final char up2 = (char) (tmp % 256);
        tmp = bUp1;
        final char up3 = (char) (tmp % 256);

        String string = new String( new char[] { up, up1, up2, up3 } );
        return string;
    }

    /**
     * Each date word is followed by a time word, which getDate reads from the next index.
     */
    private static boolean isDateValue( int code ) {
        return code == CODE_4_nominalYearandJuliandayImage
            || code == CODE_17_yearJulianday
            || code == CODE_46_actualImageStartYearJulianDay;
    }

    private int getIntVariable( int code ) {
        return (int) getVariable( code );
    }

    /**
     * Words 25 through 32 and the source, calibration and original source type words hold
     * four-character text.
     */
    private static boolean isStringValue( int code ) {
        return (code >= CODE_25 && code <= CODE_32_memo )
                || code == CODE_52_sourceType
                || code == CODE_53_calibrationType
                || code == CODE_57_originalSourceType;
    }

    /**
     * These are end-of-month day-of-year totals: the first twelve entries are for a common year,
     * the last twelve for a leap year.
     */
    static final int[] CUMULATIVE_DAYS = { 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365,
            31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366 };

    private long getDate( int code ) {

        // The word holds year * 1000 + day of year. Years below 1000 are shifted into the 2000s
        // when under 70 and into the 1900s otherwise, so 124045 gives 2024, day 45, and 5045 gives
        // 2005, day 45.
        int value = (int) getVariable( code );
        int year = (value / 1000) % 10000;
        if ( year < 1000 )
            year += year < 70 ? 2000 : 1900;
        int dayOfYear = value % 1000;
        boolean isLeap = (year % 4) == 0;
        // Starting at the matching half of the table, mi advances to the first month whose
        // cumulative total reaches dayOfYear. For day 45 of 2024 it stops at index 13 (total 60),
        // giving month 2 and day 45 - 31 = 14.
        int mi = isLeap ? 12 : 0;
        while ( dayOfYear > CUMULATIVE_DAYS[mi])
            mi++;
        // Index 11 and index 23 both give 0 here, which is mapped to December.
        int month = (mi + 1) % 12;
        if ( month == 0 )
            month = 12;
        int day = dayOfYear;
        if ( month > 1 )
            day -= CUMULATIVE_DAYS[mi - 1];

        // The next word holds the time as HHMMSS without leading zeros. It is left-padded to six
        // digits, so 93000 becomes "093000", that is 09:30:00.
        value = getIntVariable(code + 1);
        String timeText = value + "";
        int n = 6 - timeText.length();
        for ( int i = 0; i < n; i++ ) {
            timeText = "0" + timeText;
        }
        int hour = Integer.parseInt( timeText.substring( 0, 2 ) );
        int minute = Integer.parseInt( timeText.substring( 2, 4 ) );
        int second = Integer.parseInt( timeText.substring( 4, 6 ) );

        return DateUtils.getTime( year, month, day, hour, minute, second );
    }

    /**
     * Reads exactly 64 four-byte words, 256 bytes, from the start of the stream. When debug
     * logging is on it also logs every word, with date and text words decoded.
     */
    private void parserDirectoryBlock( DataInputStream is ) throws Exception {

        if ( directoryBlock == null ) {
            directoryBlock = new int[64];
        }

        for ( int i = 0; i < 64; i++ ) {
            directoryBlock[i] = is.readInt();
        }

        if(log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            for ( int i = 0; i <= 63; i++ ) {
                if (isDateValue( i )){
                    String dateText = DateUtils.toString( getDate( i ) );
                    log.debug(dateText);
                    // Skips the time word, which getDate already consumed together with the date.
                    i++;
                } else if( isStringValue( i ) ) {
                    String v = getStringValue( i );
                    sb.append(v);
                    // Consecutive text words are joined and logged as one string once the next
                    // word is not text.
                    if (!isStringValue( i + 1)) {
                        log.debug(sb.toString());
                        sb = new StringBuilder();
                    }
                } else {
                    long value = getVariable( i );
                    if(log.isDebugEnabled()) {
                        log.debug(i + 1 + " " + value);
                    }
                }
            }
            log.debug((String) null);
        }
    }

    private void parseData( DataInputStream is ) throws Exception {

        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        // number of spectral bands
        int numberSpectralBands=getIntVariable(CODE_14_numberSpectralBands);

        // number of data lines
        int numberLinesImage=getIntVariable(CODE_9_numberLinesImage);

        // number of data points per line
        int numberDataPointsPerLine=getIntVariable(CODE_10_numberDataPointsPerLine);

        // Negative sizes are rejected before allocation. multiplyExact then rejects a pixel count
        // that does not fit in an int, such as 50000 x 50000.
        if (numberLinesImage < 0 || numberDataPointsPerLine < 0) {
            throw new Exception("Invalid image dimensions " + numberLinesImage + " x " + numberDataPointsPerLine + " in " + this.virtualFileName);
        }
        final int numberOfValues;
        try {
            numberOfValues = Math.multiplyExact(numberDataPointsPerLine, numberLinesImage);
        } catch (ArithmeticException e) {
            throw new Exception("Image dimensions " + numberLinesImage + " x " + numberDataPointsPerLine + " too large in " + this.virtualFileName);
        }

        // number of bytes per data point
        int numberBytesPerDataPoint=getIntVariable(CODE_11_numberBytesPerDataPoint);

        // byte offset to the data block
        int byteOffsetDataBlock=getIntVariable(CODE_34_byteOffsetDataBlock);

        // length of documentation per line
        int linePrefixLength =     getIntVariable(CODE_49_lengthPrefixDocumentation) +
                                getIntVariable(CODE_50_lengthPrefixCalibration) +
                                getIntVariable(CODE_51_lengthPrefixBandList);

        // data length (bands * points per line * lines)
        int lineDataLength = numberSpectralBands * numberDataPointsPerLine * numberLinesImage;

        // length of one line
        int lineLength = linePrefixLength + lineDataLength;

        if(log.isDebugEnabled()) {
            log.debug("numberSpectralBands " + numberSpectralBands + " numberLinesImage " + numberLinesImage + " numberDataPointsPerLine " + numberDataPointsPerLine +
                    " numberBytesPerDataPoint " + numberBytesPerDataPoint + " byteOffsetDataBlock " + byteOffsetDataBlock);
            log.debug("linePrefixLength " + linePrefixLength + " lineDataLength " + lineDataLength + " lineLength " + lineLength);
        }

        // get or create geometry
        Geometry geometry = contentHandler.getOverrulingGeometry();
        // A geometry supplied by the handler takes precedence. Otherwise the grid is placed from
        // the upper-left element and line words, used as x and y, with fixed datum parameters.
        if(geometry == null) {
            // The integer words are widened to float and passed to createXYZ as x and y of the
            // first grid point.
            float upperleftImageElementCoordinate = getVariable(CODE_7_upperleftImageElementCoordinate);
            float upperleftImageLineCoordinate = getVariable(CODE_6_upperleftImageLineCoordinate);
            GeoDatum gd = LambertConformalConicPoint.getGeoDatum(new Wgs1984Point(40.0, 0.0), 33.5, 46.5);
            GeoPoint gp = gd.createXYZ(upperleftImageElementCoordinate, upperleftImageLineCoordinate, 0.0);
            int scale = getIntVariable(CODE_59_scaling);
            // The grid extent is the pixel count times the scaling word in each direction, so 1000
            // points per line with scaling 4 span 4000 units.
            double sizeX = (double) numberDataPointsPerLine * scale;
            double sizeY = (double) numberLinesImage * scale;
            geometry = RegularGridGeometry.create(gd, gp, sizeX, sizeY, numberLinesImage, numberDataPointsPerLine);
            contentHandler.setGeometry(geometry);
            if(log.isDebugEnabled()) {
                if(log.isInfoEnabled()) {
                    log.info("upperleftImageElementCoordinate " + upperleftImageElementCoordinate + " upperleftImageLineCoordinate " + upperleftImageLineCoordinate + " scaling " + scale);
                }
                if(log.isInfoEnabled()) {
                    log.info("Created geometry: " + geometry.getGeoDatum().toString() + ", first GeoPoint " + gp);
                }
            }
        }

        // image time
        long time = getDate( CODE_4_nominalYearandJuliandayImage );
        if(log.isDebugEnabled()) {
            log.debug(DateUtils.toString(time));
        }
        // The nominal image time from words 4 and 5 becomes the time of the single coverage.
        contentHandler.setTime(time);
        contentHandler.setGeometry(geometry);
        contentHandler.setValueResolution(1.0f);

        // Set coverage values
        // skip to the data block (the 256 byte directory block has already been read)
        skipFully(is, byteOffsetDataBlock - 256L);

        float[] values = new float[numberOfValues];

        // cycle lines
        float value;

        // For each image line, the summed documentation, calibration and band-list prefix is
        // skipped first. Points then follow with their bands interleaved per point.
        for (int line = 0; line < numberLinesImage; line++) {

            // skip prefix
            if ( linePrefixLength > 0)
                skipFully( is, linePrefixLength );
            // cycle data points
            for ( int dp = 0; dp < numberDataPointsPerLine; dp++) {
                // cycle spectral blocks
                for ( int b = 0; b < numberSpectralBands; b++) {
                    // Every band value is read, even those that are discarded, so the stream stays
                    // aligned with the next pixel.
                    value = 0.0f;
                    // read value
                    switch(numberBytesPerDataPoint) {
                        // 1-byte values are read unsigned, and 2- and 4-byte values signed. Any
                        // other size throws as soon as a value is read. With a band count of zero
                        // nothing is read and the array stays all zeros.
                        case 1:
                            value = (float)is.readUnsignedByte();
                            break;
                        case 2:
                            value =  (float)is.readShort();
                            break;
                        case 4:
                            value = (float)is.readInt();
                            break;
                        default:
                            throw new Exception("Unexpected dataSize " + numberBytesPerDataPoint + " in " + this.virtualFileName);
                    }
                    // process first band only for now
                    if (b == 0) {
                        // A raw value of -1 marks a pixel without data and is stored as NaN.
                        if (value == -1) {
                            value = Float.NaN;
                        }
                        values[line * numberDataPointsPerLine + dp] = value;
                    }
                }
            }
        }

        // The filled array, together with the time, geometry and resolution set above, is applied
        // as one coverage.
        contentHandler.setCoverageValues(values);
        contentHandler.applyCurrentFields();
    }

    @Override
    public void parse( BufferedInputStream bis, String virtualFileName, TimeSeriesContentHandler contentHandler ) throws Exception {

        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;

        this.fastDateFormat = FastDateFormat.getInstance(DATE_PATTERN, this.contentHandler.getDefaultTimeZone(), Locale.US, fastDateFormat);
        // Both steps read from this one stream, so after the directory the stream sits at byte
        // 256, which the skip to the data block relies on.
        DataInputStream is = new DataInputStream( bis );
        parserDirectoryBlock( is );
        parseData( is );
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, or none. When it skips none, one byte is
     * read instead, which advances the stream or throws EOFException at end of input, so the loop
     * cannot spin forever.
     */
    private static void skipFully( DataInputStream is, long n ) throws IOException {
        while ( n > 0 ) {
            long skipped = is.skip( n );
            if ( skipped <= 0 ) {
                is.readByte();
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private static final String DATE_PATTERN = "HHmmss";
    private FastDateFormat fastDateFormat = null;
}
