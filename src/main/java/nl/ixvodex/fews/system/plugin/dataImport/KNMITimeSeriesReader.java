/*
 * Reads every file in a folder written in a fixed-column text format and serves the stored values
 * back as TimeSeriesArrays, one location and parameter pair at a time. read calls readFile for
 * each file; parseFile stores each value line as a time-value pair in a data block owned by that
 * location and parameter, using the time from the file's first line. A caller then picks a pair
 * with setLocation and setParameter, optionally setUnit and setFewsUnit, and pulls arrays while
 * hasNextTimeSeriesArray is true. The metadata, the data blocks and the read position are instance
 * state shared by these calls.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * TimeSeriesReader for KNMI format. 
 * 
 * The format is as follows:
 *  - the first line contains the date and time of the begining of the time series
 *  - each line has a location, a parameter and the value
 * 
 */
public class KNMITimeSeriesReader implements TimeSeriesReader {

    private static final Logger log = Logger.getLogger(KNMITimeSeriesReader.class);

    public static final String readerType = "KNMI";
    /**
     * Not read or written anywhere in this class.
     */
    private boolean logSystemEvent = false;

    private static final String unknownUnit = "unknown";
    private static final int UNDEFINED = -1;
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    /**
     * A line starting with a space counts as a comment for the CsvReader; the fixed-column layout
     * below depends on data lines starting at column 0.
     */
    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '\"';
    /**
     * Stored for value lines whose value column is empty, and the default value of TimeValue.
     */
    private float missingValue = Float.NaN;
    /**
     * Only the first line of each file is parsed with this pattern; setTimeZone changes its zone
     * and so must be called before read.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Set once any file in the folder parses completely; every accessor returns nothing while it
     * is false.
     */
    private boolean isValid = false;
    /**
     * Replaced for each file in readFile; parseFile reads through it.
     */
    private CsvReader reader = null;
    /**
     * Holds the location and parameter pairs with 1-based sequence numbers; the data block of
     * sequence s is stored at index s - 1 in tmsReaderData.
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
    private String filename = null;

    private TimeSeriesArrays timeSeriesArrays = null;

    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;

    private String parameterId = null;
    private String locationId = null;
    private String unit = null;
    /**
     * read sets both bounds to 0, so a valid reader reports exactly one series per location and
     * parameter selection.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    /**
     * Starts at -1, below lastForecast, which allows one getTimeSeriesArray call until the next
     * selection resets it.
     */
    private int lastAccesedForecast = UNDEFINED;
    private String fewsUnit = null;
    
    /**
     * filename is the path of a folder, not of a single file; read lists its entries.
     */
    public KNMITimeSeriesReader(String filename) {
        if (filename == null) throw new IllegalArgumentException("Aegument 'filename' is null.");
        this.filename = filename;
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    /**
     * With converters, getTimeSeriesArray converts values from the unit set with setUnit into the
     * unit set with setFewsUnit.
     */
    public KNMITimeSeriesReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return filename;
    }

    public void setTimeZone(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }
    
    public java.util.TimeZone getTimeZone() {
        // Returns GMT regardless of the zone given to setTimeZone.
        return nl.ixvodex.util.DateUtils.GMT;
    }

    public void setLocations(LinkedHashMap ids) {}

    public void setParameters(LinkedHashMap ids) {}
    
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {}
    
    public void setGeometry(Geometry geometry) {}

    public boolean getIsValid() {
        return isValid;
    }

    public void close() throws TimeSeriesImportException {}

    private void closeReader(CsvReader reader) throws TimeSeriesImportException {
        try {
            reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException("Cannot close file" + reader.getFile().getAbsolutePath());
        }
    }

    /**
     * Data blocks accumulate across files, so a pair found in several files gets one value per
     * file, each at that file's time.
     */
    public void read() throws TimeSeriesImportException {
        firstForecast = 0;
        lastForecast = 0;
        File folder = new File(filename);
        // listFiles returns null when the path is not a readable folder; nothing is read then and
        // isValid stays false.
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            int m = files.length;
            for (int j = 0; j < m; j++) {
                boolean done = readFile(files[j].getAbsolutePath());
                if (done) {
                    isValid = true;
                }
            }
        }
    }

    /**
     * Returns true only if the file opens and parses; open, parse and close failures are logged
     * instead of thrown, so one bad file does not stop the others.
     */
    private boolean readFile(String filename) {
        boolean done = false;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            log.error(filename + "  not found.");
        }
        if (done) {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            reader.setQuoteChar(quoteChar);
            try {
                if (!parseFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + e.getMessage());
            }
            // The reader is closed whether or not parsing succeeded.
            try {
                closeReader(reader);
            } catch (TimeSeriesImportException e) {
                log.error("The file " + filename + " cannot be closed : " + e.getMessage());
            }
        }
        return done;
    }

    /**
     * Returns false if the first line is not a date, a later line has no location or parameter or
     * an unreadable value, or the file has fewer than two lines. Blocks added before a break stay
     * in the metadata.
     */
    private boolean parseFile() throws IOException {
        boolean done = true;
        int lineCount = 0;
        String line;
        long time = 0;
        String tmsString = "";
        String locationId = "";
        String parameterId = "";
        String value = "";
        TimeValue dataItem = null;
        while( (line = reader.readLine())  != null ) {
            lineCount++;
            if ( lineCount == 1 ) {
                tmsString = line.trim();
                time = parseDate(tmsString);
                if (time == TIME_UNDEFINED) {
                    done = false;
                    break;
                }
             // line below 1st line:
            } else {
                // Fixed columns: characters 0-4 are the location, 5-10 the parameter and 11 onward
                // the value, so "ABCDEPRM   4.5" gives "ABCDE", "PRM" and "4.5".
                if (line.length() > 5) {
                    locationId = line.substring(0, 5).trim();
                    parameterId = line.substring(5, Math.min(11, line.length())).trim();
                } else {
                    locationId = "";
                    parameterId = "";
                }
                if (line.length() > 11) {
                    value = line.substring(11).trim();
                } else {
                    value = "";
                }
               
                if (locationId.length() > 0 && parameterId.length() > 0) {
                    int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
                    // A sequence below 1 means the pair is new; it is added with the next sequence
                    // number and an empty data block at the matching index.
                    if (sequence < 1) {// locationId/parameterId not found yet.
                        tmsReaderMetadata.addLocationParameter(locationId, parameterId);
                        sequence = tmsReaderMetadata.getLocationParameterCount();
                        tmsReaderData.addDataBlock( new ArrayList() );
                    }
                    float fValue = parseValue(value);
                    // NEGATIVE_INFINITY is parseValue's signal for text that is not a number and
                    // ends parsing of this file.
                    if (fValue != Float.NEGATIVE_INFINITY) {
                        dataItem = new TimeValue(time, fValue);
                        tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
                    } else {
                        done = false;
                        break;
                    }
                } else {
                    done = false;
                    break;
                }
            }           
        }
        // A file with only a date line holds no values and counts as failed.
        if (lineCount < 2) {
            done = false;
        }
        return done;
    }

    public int getNumberOfTimeSeries() {
        // With both bounds at 0 this is 1 for a valid reader.
        if (isValid) return lastForecast - firstForecast + 1;
        else return 0;
    }

    public void setParameter(String parameterId) {
        if (parameterId == null) throw new IllegalArgumentException("Argument 'parameterId' is null.");
        // A new selection clears any unit and rewinds the read position, so setUnit must be called
        // after setLocation and setParameter.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    public void setLocation(String locationId) {
        if (locationId == null) throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    public void setUnit(String unit) {
        if (unit == null) throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        resetReadTrack();
    }

    public void setFewsUnit(String unit) {
        if (unit == null) throw new IllegalArgumentException("Argument 'unit' is null.");
        fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {}

    public boolean hasNextTimeSeriesArray() {
        // Requires a successful read, both ids, and a position still below lastForecast.
        if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) return true;
        else return false;
    }

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray()) {
            // The position advances even when the pair is not in the file, so the caller then
            // receives null once.
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    private boolean isParameterLocationInFile() {
        boolean isInFile = true;
        if ( !tmsReaderMetadata.locationParameterExists(locationId, parameterId) ) {
            isInFile = false;
        }
        return isInFile;
    }

    /**
     * Rewinds to one before the first forecast so the next getTimeSeriesArray call is allowed.
     */
    private void resetReadTrack() {
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        unit = null;
    }

    /**
     * The array's unit is the converter's output unit when converters and a unit are both set,
     * otherwise the unit given or "unknown".
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId)
        throws TimeSeriesImportException {
        TimeSeriesArray tmsArray = null;
        // get unit:
        String fileUnit;
        if (unit != null) fileUnit = unit;
        else fileUnit = unknownUnit;
        // unit conversion is only allowed if unit is given:
        unitConverter = null;
        if ( unitConverters != null && unit != null ) {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }
        // Sequence numbers are 1-based, hence dataSequence - 1 for the block index.
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
        if ( dataBlock != null ) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            if ( !fillTimeSeriesArray(dataBlock, tmsArray) ) tmsArray = null;
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // Times come straight from the stored items, so the array uses a non-equidistant time
        // step; capacity leaves room for one extra entry.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1);
        return tmsArray;
    }

    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;
        long date = 0;
        float value = 0;
        for (int count = 0; count < dataBlock.size(); count++) {
            TimeValue timeValue = (TimeValue)dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();
            // unitConverter is set by getTimeSeriesArray just before this call; null means values
            // are stored unchanged.
            if (unitConverter != null) {
                value = unitConverter.convert(value);
            }
            System.out.print("\n" + testDateTimeFormat.format( new Date(date) ) + "," + value);
            tmsArray.putOriginal(date, value);
        }
        return done;
    }

    private long parseDate(String dateString) {
        long date;
        try {
            date = (dateFormat.parse(dateString)).getTime();
        } catch (ParseException ex) {
            // Long.MIN_VALUE marks an unreadable date, and parseFile rejects the file when it sees
            // it.
            date = TIME_UNDEFINED;
            log.error("The date format is not correct: " + dateString);
        }
        return date;
    }

    private float parseValue(String valueText) {
        float value = missingValue;
        // An empty or null value text yields missingValue, so a line with a location and parameter
        // but no value still stores a point.
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    /**
     * Inner class so its default value can refer to the reader's missingValue; one instance holds
     * one time and value point of a data block.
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
