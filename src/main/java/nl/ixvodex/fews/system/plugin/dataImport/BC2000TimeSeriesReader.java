/*
 * Reads one file of tab-separated date/value rows into memory and hands it out as a
 * TimeSeriesArray for a requested location and parameter, optionally converting units. read must
 * be called first: it takes the external location and parameter ids from the file name, stores the
 * non-NaN values in a data block registered for that pair, and sets isValid. Callers then choose a
 * location and parameter, and after that any unit, before checking hasNextTimeSeriesArray and
 * calling getTimeSeriesArray. Each of those setters rearms the read track, so one array can be
 * fetched per selection.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class BC2000TimeSeriesReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(BC2000TimeSeriesReader.class);

    public final static String readerType = "BC2000";

    private final int DATECOLUMN = 0;
    private final int VALUECOLUMN = 1;

    private boolean logSystemEvent = false;
    private final static String unknownUnit = "unknown";
    private static final int UNDEFINED = -1;

    private char columnSeparatorChar = '\t';
    private String commentLinePrefix = "?";
    private char fileNameToken = '_';

    /**
     * parseValue returns this for null, empty or unparsable text. readFile drops NaN values, so
     * with this default such rows are not stored.
     */
    private float missingValue = Float.NaN;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Set only by read, when the file opened, readFile threw no IOException and every row date
     * parsed.
     */
    private boolean isValid = false;

    private CsvReader reader = null;
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

    private String filename = null;
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;
    private String parameterId = null;
    private String locationId = null;
    private String unit = null;
    private String externalParameterId = null;
    private String externalLocationId = null;

    /**
     * read sets firstForecast and lastForecast to 0. With lastAccesedForecast reset to -1, exactly
     * one array is then available per selection.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;

    private String fewsUnit = null;

    public BC2000TimeSeriesReader(String filename) {
        if (filename == null)
            throw new IllegalArgumentException("Argument 'filename' is null.");
        this.filename = filename;
    }


    public BC2000TimeSeriesReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return filename;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return dateFormat.getTimeZone();
    }

    public boolean getIsValid() {
        return isValid;
    }

    /**
     * A missing file is only logged and leaves isValid false. An invalid file name, by contrast,
     * propagates as TimeSeriesImportException from parseParameterLocationId. An IOException or a
     * false result from readFile also leaves isValid false, although rows already stored stay in
     * tmsReaderData.
     */
    public void read() throws TimeSeriesImportException {
        boolean done = false;
        // These become the bound that hasNextTimeSeriesArray checks; before read both are
        // UNDEFINED.
        firstForecast = 0;
        lastForecast = 0;

        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException fnfe) {
            log.error(filename + "  not found.");
        }

        if (done) {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);

            parseParameterLocationId(reader.getFile());

            try {
                if (!readFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException ioex) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + ioex.getMessage());
            }
        }
        if (done) {
            isValid = true;
        }
    }

    /**
     * With the default token a name like "LOC_PAR" makes "LOC" the externalLocationId and "PAR"
     * the externalParameterId. Only the first two elements are used, and fewer than two throws.
     */
    private void parseParameterLocationId(File file) throws TimeSeriesImportException {
        final String name = FileUtils.getNameWithoutExt(file);
        String[] ids = TextUtils.splitString(name, fileNameToken);
        if (ids.length < 2) {
            throw new TimeSeriesImportException("File name invalid! Expected location and parameter id seperated by token: " + fileNameToken);
        }
        externalLocationId = ids[0];
        externalParameterId = ids[1];
    }

    public void close() throws TimeSeriesImportException {
        if (reader == null) return;

        try {
            reader.close();
        } catch (IOException ioex) {
            throw new TimeSeriesImportException("Cannot close file" + filename);
        }
    }

    public void setLocations(LinkedHashMap ids) {
    }

    public void setParameters(LinkedHashMap ids) {
    }

    public void setParameter(String parameterId) {
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        // Because the unit is cleared here, setUnit must be called after setParameter and
        // setLocation. Otherwise the array gets unit "unknown" and no conversion.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    public void setLocation(String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    public boolean hasNextTimeSeriesArray() {
        // Trace after read: first and last forecast are 0 and a setter sets lastAccesedForecast to
        // -1, so -1 < 0 gives true. getTimeSeriesArray raises it to 0, and the check stays false
        // until another setter runs.
        if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) {
            return true;
        } else {
            return false;
        }
    }

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;

        if (hasNextTimeSeriesArray()) {
            // The counter advances before the existence check, so a pair that is not in the file
            // uses up the turn and returns null.
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    public void setUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        resetReadTrack();
    }

    public void setFewsUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {

    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
        // ignore for this type
    }

    public void setGeometry(Geometry geometry) {
        // ignore for this type!
    }

    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) {
        TimeSeriesArray tmsArray = null;
        String fileUnit;

        if (unit != null) {
            fileUnit = unit;
        } else {
            fileUnit = unknownUnit;
        }

        // Reset on each call so that fillTimeSeriesArray never applies a converter left over from
        // an earlier selection.
        unitConverter = null;
        if (unitConverters != null && unit!=null) {
            // A converter is looked up only when a unit was set. The array is then labelled with
            // the converter's output unit instead of the file unit.
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }

        // get time series data
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);

        if (dataBlock != null ) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());

            if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                tmsArray = null;
            }
        }
        return tmsArray;
    }

    private boolean readFile() throws IOException {
        boolean success = true;
        boolean parseException = false;
        // Sequence 0 is taken as not registered. The pair is then added, its sequence becomes the
        // new pair count, and an empty block is appended so that block index sequence - 1 lines up
        // with it.
        int sequence = tmsReaderMetadata.getLocationParameterDataSequence(externalLocationId, externalParameterId);

        if (sequence == 0) {
            tmsReaderMetadata.addLocationParameter(externalLocationId,externalParameterId);
            sequence = tmsReaderMetadata.getLocationParameterCount();
            tmsReaderData.addDataBlock(new ArrayList());
        } 

        String[] items;
        while ((items = reader.readCSVLineTrimElements()) != null) {
            if (items.length-1 < VALUECOLUMN) {
                continue;   // ignore
            }
            // parse date
            long time;
            try {
                time = dateFormat.parse(items[DATECOLUMN]).getTime();
            }
            catch (ParseException e) {
                // Only the first bad date is logged, but every bad date makes the method return
                // false, which read turns into an invalid reader.
                if (!parseException) {
                    log.warn("File contains invalid dates: " + e.getMessage());
                    parseException = true;
                }
                success = false;
                continue;
            }

            // parse value
            float value = parseValue(items[VALUECOLUMN]);
            // NaN values, from empty or unparsable text, are left out rather than stored as gaps.
            if (!Float.isNaN(value)) {
                TimeValue dataItem = new TimeValue(time, value);
                tmsReaderData.addItemToDataBlock(sequence-1, dataItem);
            }
        }

        return success;
    }


    private float parseValue(String valueText) {
        float value = missingValue;

        if (valueText != null) {
            if (valueText.length() > 0) {
                try {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException e) {
                    // Unparsable text gives the missing value, so readFile does not store it.
                    value = missingValue;
                }
            }
        }
        return value;
    }


    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int items) {
        TimeSeriesArray tmsArray = null;

        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId, unit);
        // The capacity is one more than the number of stored rows, and the time step is
        // non-equidistant because each row carries its own time.
        tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, items+1);

        return tmsArray;
    }


    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;

        for (int count = 0; count < dataBlock.size(); count++) {
            TimeValue timeValue = (TimeValue) dataBlock.get(count);
            long date = timeValue.getTime();
            float value = timeValue.getValue();
            if (unitConverter != null) {
                // Conversion is applied here, value by value, to the raw file values kept in the
                // data block.
                value = unitConverter.convert(value);
            }

            tmsArray.putOriginal(date, value);
        }

        return done;
    }


    private void resetReadTrack() {
        // Sets the counter one step before firstForecast, so hasNextTimeSeriesArray can return
        // true again.
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        // Only the file unit is cleared; fewsUnit is kept across selections.
        unit = null;
    }

    private boolean isParameterLocationInFile() {
        return tmsReaderMetadata.locationParameterExists(locationId, parameterId);
    }

    public char getFileNameToken() {
        return fileNameToken;
    }

    public void setFileNameToken(char fileNameToken) {
        this.fileNameToken = fileNameToken;
    }

    public char getColumnSeparatorChar() {
        return columnSeparatorChar;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }
}
