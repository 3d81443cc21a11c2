/*
 * Imports a WISKI text export in one pass. read() splits the file into blocks, each a run of '#'
 * header lines holding key-value pairs (SANR, CNAME, CUNIT, RINVAL, REXCHANGE) followed by lines
 * of a timestamp and a value. Each block registers a location-parameter pair in tmsReaderMetadata
 * and a list at the matching position in tmsReaderData, and its data lines fill that list with
 * TimeValue items. A caller then picks a pair with setLocation and setParameter, optionally
 * followed by setUnit and setFewsUnit. getTimeSeriesArray then finds the block, converts units and
 * copies the values into a TimeSeriesArray, giving at most one array per selection.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class WISKITimeSeriesReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(WISKITimeSeriesReader.class);
    public static final String readerType = "WISKI";
    private boolean logSystemEvent = false;
    /**
     * Unit label given to a series when neither the header's CUNIT nor setUnit supplied one.
     */
    public static final String unknownUnit = "unknown";

    // Undefined values
    private static final int UNDEFINED = -1;
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    /**
     * Passed to CsvReader as its comment-line prefix in read().
     */
    private String commentLinePrefix = "?";
    /**
     * Raw value that marks a missing measurement. It starts at -777 and is overwritten by each
     * header's RINVAL that parses, and later blocks without RINVAL keep the last value.
     */
    private float externMissingValue = -777.0f;
    /**
     * Substituted for values equal to externMissingValue, so '-777' under the default marker
     * becomes NaN.
     */
    private float missingValue = Float.NaN;
    /**
     * Parses the first field of a data line, a 14-digit timestamp from year down to seconds. Its
     * zone changes only through setTimeZone and is otherwise the JVM default.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // reader
    private boolean isValid = false;
    /**
     * Opened by read() and left open until close(). readMetadata and readDataLines share its
     * position, so a block's header is always consumed before its data.
     */
    private CsvReader reader = null;
    /**
     * The code maps a pair's sequence number s to data block s - 1. This relies on addMetadata
     * growing this list and tmsReaderData together.
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

    // other variables
    private String filename = null;
    /**
     * Optional. When it is null, no conversion happens and unitConverter stays null.
     */
    private UnitConversions unitConverters = null;
    /**
     * Converter chosen by the latest getTimeSeriesArray and applied to every value by
     * fillTimeSeriesArray.
     */
    private UnitConversion unitConverter = null;
    /**
     * parameterId and locationId must both be set before hasNextTimeSeriesArray can return true.
     */
    private String parameterId = null;
    private String locationId = null;
    /**
     * Cleared by setLocation and setParameter, so setUnit must come after them to take effect.
     */
    private String unit = null;
    private String fewsUnit = null;

    /**
     * read() sets firstForecast and lastForecast to 0, so a valid file reports one series and each
     * selection allows one fetch. lastAccesedForecast starts at -1, and resetReadTrack puts it
     * back to firstForecast - 1.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;
    /**
     * Counts readMetadata calls and is reported in header error messages.
     */
    private int numHeaders = 0;

    /**
     * Only stores the name; the file is opened by read().
     */
    public WISKITimeSeriesReader(final String filename) {
        if (filename == null)
            throw new IllegalArgumentException("Aegument 'filename' is null.");
        this.filename = filename;
    }

    public WISKITimeSeriesReader(final String filename, final UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Affects only how data-line timestamps are parsed, so it must be called before read() to
     * matter.
     */
    public void setTimeZone(final TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }

    public void setLocations(LinkedHashMap ids) {
    }

    public void setParameters(LinkedHashMap ids) {
    }

    public void setGridStartPoint(final GridStartPointSimpleType gridStartPoint) {
    }

    public void setGeometry(final Geometry geometry) {
    }

    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Does nothing if read() never opened the file. A close failure is rethrown as a
     * TimeSeriesImportException.
     */
    public void close() throws TimeSeriesImportException {
        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException("Cannot close file" + filename);
        }
    }

    /**
     * A missing or malformed file is logged rather than thrown and leaves isValid false.
     * getNumberOfTimeSeries then returns 0 and hasNextTimeSeriesArray returns false.
     */
    public void read() throws TimeSeriesImportException {
        boolean done = false;
        // Set before opening, so the range is one series even when reading fails; isValid still
        // gates its use.
        firstForecast = 0;
        lastForecast = 0;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            log.error(filename + "  not found.");
        }
        if (done) {
            reader.setCommentLinePrefix(this.commentLinePrefix);
            try {
                // readFile returns false only when a header names neither a usable location nor a
                // parameter.
                if (!readFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + e.getMessage());
            }
        }
        if (done) {
            isValid = true;
        }
    }

    /**
     * Alternates readMetadata and readDataLines. The '#' line that ends one block's data is handed
     * back to readMetadata as the first header line of the next block. Returns false only on a
     * header error. Reaching the end of the file inside data, or an ENDOFFILE report, returns
     * true.
     */
    private boolean readFile() throws IOException {
        boolean done = true;
        boolean finished = false;
        String firstBlockLine = null;
        while (!finished) {
            firstBlockLine = readMetadata(firstBlockLine);
            if (firstBlockLine == null) {
                done = false;
                finished = true;
                continue;
            }
            if (firstBlockLine.indexOf("ENDOFFILE") == 0)
                break;
            // firstBlockLine is first data line
            int sequence = tmsReaderMetadata.getLocationParameterCount();
            ArrayList dataBlock = tmsReaderData.getDataBlock(sequence - 1);
            // readMetadata already consumed this first data line, so it is parsed here before the
            // rest.
            parseDataRecord(dataBlock, firstBlockLine);
            firstBlockLine = readDataLines(dataBlock);
            // Null means the file ended inside a data run, which is a normal finish.
            if (firstBlockLine == null)
                finished = true;
        }
        return done;
    }

    /**
     * Collects header values from the passed line and the following '#' lines, with later values
     * overriding earlier ones, until the first other non-blank line. That line is returned as the
     * block's first data line if addMetadata accepts the header, or null if it rejects it.
     */
    private String readMetadata(final String firstMetadataLine) throws IOException {
        // Cleared by any non-blank line read and set again after each '#' line. So an empty file, or a
        // trailing header with no data, reports ENDOFFILE and adds no entry.
        boolean endOfFile = true;
        String line;
        String buffer;
        String strMissValue = null;
        String subs;

        String locationId = null;
        String parameterId = null;
        String unit = null;
        String parameterLocation = null;

        numHeaders++;

        // The line that ended the previous block's data is itself a header line, so its keys count
        // toward this header.
        if (firstMetadataLine != null) {
            subs = parseKeyValue("SANR", firstMetadataLine);
            if (subs != null) {
                locationId = subs;
            }

            subs = parseKeyValue("CNAME", firstMetadataLine);
            if (subs != null) {
                parameterId = subs;
            }

            subs = parseKeyValue("CUNIT", firstMetadataLine);
            if (subs != null) {
                unit = subs;
            }

            subs = parseKeyValue("RINVAL", firstMetadataLine);
            if (subs != null) {
                strMissValue = subs;
            }

            subs = parseKeyValue("REXCHANGE", firstMetadataLine);
            if (subs != null) {
                parameterLocation = subs;
            }
        }

        while ((line = reader.readLine()) != null) {
            buffer = line.trim();
            if (buffer.length() < 1)
                continue;
            endOfFile = false;
            // Only a '#' at the very start marks a header line here. readDataLines, by contrast,
            // ends data at a '#' anywhere in the line.
            if (buffer.indexOf('#') == 0) {
                subs = parseKeyValue("SANR", buffer);
                if (subs != null) {
                    locationId = subs;
                }

                subs = parseKeyValue("CNAME", buffer);
                if (subs != null) {
                    parameterId = subs;
                }

                subs = parseKeyValue("CUNIT", buffer);
                if (subs != null) {
                    unit = subs;
                }

                subs = parseKeyValue("RINVAL", buffer);
                if (subs != null) {
                    strMissValue = subs;
                }

                subs = parseKeyValue("REXCHANGE", buffer);
                if (subs != null) {
                    parameterLocation = subs;
                }

                endOfFile = true;
            } else {
                // A non-'#' line closes the header; the collected values become a new block before
                // the line is returned.
                if (!addMetadata(locationId, parameterId, parameterLocation, unit, strMissValue))
                    line = null; // an error has occured
                break;
            }
        }
        if (endOfFile)
            line = "ENDOFFILE";
        return line;
    }

    /**
     * When neither SANR nor CNAME was found, the REXCHANGE value serves as both location and
     * parameter. With only one of SANR and CNAME, the header is rejected and the whole read
     * becomes invalid.
     */
    private boolean addMetadata(String locationId, String parameterId, String parameterLocationId, String unit,
                                String strMissValue) {
        boolean done = true;
        if (locationId == null && parameterId == null) {
            locationId = parameterLocationId;
            parameterId = parameterLocationId;
        }
        if (locationId == null || parameterId == null) {
            done = false;
            log.error(filename + ": error in the header nr. " + numHeaders + ".");
        } else {
            if (strMissValue != null)
                try {
                    externMissingValue = Float.parseFloat(strMissValue);
                } catch (NumberFormatException e) {
                    log.error(filename + "- invalid missing value in the header: " + strMissValue);
                }
            // Without CUNIT the two-argument form is used. If the metadata then reports no unit,
            // getTimeSeriesArray falls back to setUnit or 'unknown'.
            if (unit != null)
                tmsReaderMetadata.addLocationParameter(locationId, parameterId, unit);
            else
                tmsReaderMetadata.addLocationParameter(locationId, parameterId);
            // Added in step with the metadata entry, so the pair's sequence number minus one
            // indexes this list.
            tmsReaderData.addDataBlock(new ArrayList<>());
        }
        return done;
    }

    /**
     * Reads data lines and returns recognized line which follows to them
     *
     * @param dataBlock is data recipient
     * @return next recognized line (containing '#')
     * @throws IOException
     */
    private String readDataLines(final ArrayList dataBlock) throws IOException {
        String line;
        String buffer;
        // Returns the '#' line that stopped the run, or null at the end of the file.
        while ((line = reader.readLine()) != null) {
            buffer = line.trim();
            if (buffer.length() < 1)
                continue;
            // Any '#' in the line, not only at its start, ends the data run. readFile then hands
            // that line back to readMetadata as a header.
            if (buffer.indexOf('#') >= 0) { // EndOfBlock marker -> next (or last) header?
                break;
            }
            // The untrimmed line is passed; parseDataRecord trims it itself.
            parseDataRecord(dataBlock, line);
        }
        return line;
    }

    /**
     * Takes the text between the key and the first ';*;' after it, or, only when there is none,
     * the first '|*|'. Returns null if the key is absent, sits at position 0, or has no separator
     * after it. Only the key's first occurrence is examined. Example: key SANR in '#SANR123|*|'
     * gives pos1 = 1 and pos2 = 8, so the value is '123'.
     */
    private String parseKeyValue(final String key, final String buffer) {
        String value = null;
        int pos2;
        int pos1 = buffer.indexOf(key);
        if (pos1 > 0) {
            pos2 = buffer.indexOf(";*;", pos1);
            if (pos2 < 1)
                pos2 = buffer.indexOf("|*|", pos1);
            if (pos2 > 0)
                value = buffer.substring(pos1 + key.length(), pos2);
        }
        return value;
    }

    /**
     * Expects a timestamp and a value separated by spaces, and ignores any further fields. A line
     * with a bad timestamp or value is logged and skipped, so the block just holds fewer items.
     */
    private void parseDataRecord(ArrayList dataBlock, String buffer) {
        TimeValue dataItem;
        boolean formatValid = false;
        String[] fields = TextUtils.splitString(buffer.trim(), ' ');

        if (fields.length > 1) {
            long time = parseDate(fields[0]);
            if (time != Long.MIN_VALUE) {
                float fValue = parseValue(fields[1]);
                // Negative infinity is parseValue's failure marker, so a literal '-Infinity' in
                // the file is rejected too.
                if (fValue != Float.NEGATIVE_INFINITY) {
                    dataItem = new TimeValue(time, fValue);
                    dataBlock.add(dataItem);
                    formatValid = true;
                }
            }
        }
        if (!formatValid)
            log.error("Invalid format of this line (data skipped) : " + buffer);
    }

    /**
     * Returns number of time series. If no time series is available returns 0.
     *
     * @return number of time series
     */
    public int getNumberOfTimeSeries() {
        if (isValid)
            return lastForecast - firstForecast + 1;
        return 0;
    }

    /**
     * Sets parameter to next time series.
     *
     * @param parameterId the parameterId
     */
    public void setParameter(final String parameterId) {
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        // Clears any unit set for the previous series and reopens the single fetch for this
        // selection.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    /**
     * Sets location to next time series.
     *
     * @param locationId the locationId
     */
    public void setLocation(final String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    /**
     * Sets unit to next time series.
     *
     * @param unit the unit
     */
    public void setUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        // Reopens the fetch, so the same pair can be read again with this unit.
        resetReadTrack();
    }

    /**
     * Sets unit to FEWS. Unit will be transferred to this unit.
     * (utilities reader have to know none of units).
     *
     * @param unit the Unit
     */
    public void setFewsUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    /**
     * Return true if and only if there are TimeSeriesArray that have not been accessed.
     * (TimeSeriesArray is accessed by the getTimeSeriesArray() method)
     *
     * @return true, there is a not accessed TimeSeriesArray
     */
    public boolean hasNextTimeSeriesArray() {
        // With lastForecast at 0, this holds until one fetch is made after read() or after a
        // reset.
        if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast)
            return true;
        return false;
    }

    /**
     * Get the TimesSeriesArray ready to be read, that has not been accessed yet. This TimesSeriesArray is then
     * marked as accessed. If there is no TimesSeriesArray ready to be read, this method will return null.
     *
     * @return TimeSeriesArray The time series.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray()) {
            // Counted as accessed even when the pair is absent from the file. Such a selection
            // returns null once and then reports nothing left.
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    private boolean isParameterLocationInFile() {
        boolean isInFile = true;

        if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId))
            isInFile = false;
        return isInFile;
    }

    private void resetReadTrack() {
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        unit = null;
    }

    private TimeSeriesArray getTimeSeriesArray(final String parameterId, final String locationId) {
        TimeSeriesArray tmsArray = null;

        // prepare to get data of given combination
        String fileUnit = tmsReaderMetadata.getParameterUnit(locationId, parameterId);
        // For the descriptor, the header's CUNIT wins over setUnit, so the fallback order is
        // CUNIT, then setUnit, then 'unknown'.
        if (fileUnit == null) {
            if (unit != null)
                fileUnit = unit;
            else
                fileUnit = unknownUnit;
        }
        // For conversion the order is reversed: a unit from setUnit is the source unit in
        // preference to the file's. The descriptor then carries the converter's output unit.
        if (unitConverters != null) {
            if (unit != null)
                unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            else
                unitConverter = unitConverters.getUnitConverter(fileUnit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        // Sequence numbers map to index sequence - 1, as in readFile.
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
        if (dataBlock != null) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            // fillTimeSeriesArray always returns true, so the array is kept whenever the block
            // exists.
            if (!fillTimeSeriesArray(dataBlock, tmsArray))
                tmsArray = null;
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(final String parameterId, final String locationId, final String unit, final int capacity) {
        TimeSeriesDescriptor descriptor =
                new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // Uses a non-equidistant time step, so each value keeps the timestamp from its data line.
        // Capacity is the item count plus one.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE,
                capacity + 1);
        return tmsArray;
    }

    /**
     * Copies items in file order and converts each value when a converter is set.
     */
    private boolean fillTimeSeriesArray(final ArrayList dataBlock, final TimeSeriesArray tmsArray) {
        TimeValue timeValue;
        long date;
        float value;

        boolean done = true;
        for (int count = 0; count < dataBlock.size(); count++) {
            timeValue = (TimeValue) dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();
            // Holds the converter from the latest lookup; it stays null as long as no
            // UnitConversions were supplied.
            if (unitConverter != null)
                value = unitConverter.convert(value);
            tmsArray.putOriginal(date, value);
        }
        return done;
    }

    /**
     * Returns negative infinity for empty or unparseable text. A value equal to
     * externMissingValue, compared as floats, becomes missingValue; with RINVAL -999, the text
     * '-999.0' also maps to NaN.
     */
    private float parseValue(final String valueText) {
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
                if (value == externMissingValue)
                    value = missingValue;
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    /**
     * Returns Long.MIN_VALUE when the text does not match the pattern.
     */
    private long parseDate(final String text) {
        long date;
        try {
            date = dateFormat.parse(text).getTime();
        } catch (ParseException ex) {
            date = Long.MIN_VALUE;
        }
        return date;
    }

    /**
     * This class wraps data item for data blocks (forecasts).
     */
    private class TimeValue {
        private long time = 0;
        private float value = missingValue;

        TimeValue(long time, float value) {
            this.time = time;
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public float getValue() {
            return value;
        }
    }
}
