/*
 * Reads weather observations from a folder of EKSW text files, one observation time per file, and
 * serves them as time series per location and parameter. read() walks every file in the folder.
 * readFile() takes the time from the file extension and parseFile() cuts fixed character columns
 * out of each data line. Values are collected into one data block per location/parameter pair, so
 * each file adds at most one value to every pair. After read(), callers choose a pair with
 * setLocation/setParameter and then call getTimeSeriesArray(), which builds the array from that
 * block and applies an optional unit conversion.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class EKSWTimeSeriesReader implements TimeSeriesReader {
    private final static Logger log = Logger.getLogger(EKSWTimeSeriesReader.class);
    public static final String readerType = "EKSW";
    private boolean logSystemEvent = true;
    private final static String unknownUnit = "unknown";
    private static final int UNDEFINED = -1;

    /**
     * Lines beginning with a space are comments to CsvReader, but parseFile reads the file line by
     * line and does its own filtering.
     */
    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '\"';
    private float missingValue = Float.NaN;
    /**
     * Parses the file extension as year, month, day and hour. Its time zone is set by setTimeZone
     * and decides the instant each file's values get.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
    /**
     * Used only to format times in the console trace printed by fillTimeSeriesArray.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private boolean isValid = false;
    /**
     * Shared between readFile and parseFile: readFile opens it and closes it again, and parseFile
     * reads from it in between. It is replaced for each file.
     */
    private CsvReader reader = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
    private String filename = null;

    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;

    /**
     * Holds the column layout of a data line, as FileParameter entries built by
     * initializeFileParameters in the constructor.
     */
    private ArrayList fileParameters = new ArrayList();
    /**
     * Raised to 38 by initializeFileParameters, so that the last column (35 to 38) always fits
     * inside the line.
     */
    private int minimalLineLength = 8;
    private int maxLineLength = 64;

    private LinkedHashMap parameterIds = null;
    private LinkedHashMap locationIds = null;
    private String parameterId = null;
    private String locationId = null;
    private String unit = null;

    /**
     * Set to 0 by read(), so that after a read these two bounds describe exactly one time series
     * per selected location/parameter.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;

    private String fewsUnit = null;


    public EKSWTimeSeriesReader(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Aegument 'filename' is null.");
        }

        this.filename = filename;
        initializeFileParameters();
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    public EKSWTimeSeriesReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return filename;
    }

    public void setTimeZone(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }

    /**
     * Must be called before read(). parseFile looks up every line's location in this map, and a
     * line is used only when its location is a key.
     */
    public void setLocations(LinkedHashMap ids) {
        locationIds = ids;
    }

    /**
     * Must be called before read(). markFileParametersToRead keeps only the file columns whose id
     * is a key of this map.
     */
    public void setParameters(LinkedHashMap ids) {
        parameterIds = ids;
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }

    public void setGeometry(Geometry geometry) {
    }

    public boolean getIsValid() {
        return isValid;
    }

    public void close() throws TimeSeriesImportException {
    }

    private void closeReader(CsvReader reader) throws TimeSeriesImportException {
        try {
            reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException("Cannot close file" + reader.getFile().getAbsolutePath());
        }
    }

    /**
     * Treats the name given to the constructor as a folder and reads every file in it. The reader
     * becomes valid if at least one file parses, and values from all successful files are merged.
     */
    public void read() throws TimeSeriesImportException {
        firstForecast = 0;
        lastForecast = 0;
        boolean done = false;

        // When none of the known columns was requested, no file is opened.
        if (markFileParametersToRead()) {
            File folder = new File(filename);
            File[] files = folder.listFiles();

            if (files != null && files.length > 0) {
                int fileCount = files.length;
                for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                    done = readFile(files[fileIndex].getAbsolutePath());
                    if (done) {
                        isValid = true;
                    }
                }
            }
        } else {
            isValid = false;
            log.error("No of the required parameters is available in the " + filename);
        }
    }

    /**
     * Opens one file, takes its time from the extension and parses it. The reader is closed on
     * both paths, and a close failure is only logged.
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
        }

        if (done) {
            long time = parseTimeFromFileName(filename);
            // parseDate returns 0 when the extension does not parse, so any value above 1 means a
            // usable time.
            if (time > 1) {
                try {
                    done = parseFile(time, filename);
                    if (!done) {
                        log.error("The file " + filename + " has unknown format.");
                    }
                } catch (IOException e) {
                    done = false;
                    log.error("Error while reading the file " + filename + " : " + e.getMessage());
                }
                try {
                    closeReader(reader);
                } catch (TimeSeriesImportException e) {
                    log.error("The file " + filename + " cannot be closed : " + e.getMessage());
                }
            } else {
                done = false;
                log.error("Cannot get timestep from the name of the file! File:" + filename);
                try {
                    closeReader(reader);
                } catch (TimeSeriesImportException e) {
                    log.error("The file " + filename + " cannot be closed : " + e.getMessage());
                }
            }
        }

        return done;
    }

    /**
     * Adds one value per requested column for every known location in the file, all at the given
     * time. Returns false when a value cannot be read or the file has fewer than four lines.
     * Values added before such a failure stay in the data blocks.
     */
    private boolean parseFile(long time, String filename) throws IOException {
        boolean done = true;
        String line = null;
        int lineCount = 0;
        String key = "";
        String locationId = "";
        String parameterId = "";
        String value = "";
        TimeValue dataItem = null;

        while ((line = reader.readLine()) != null) {
            // The first three lines are headers and are skipped without being checked.
            if (++lineCount <= 3) {
                continue;
            }

            line = line.trim();
            // Lines too short to hold the eight-character key are skipped, which also keeps
            // substring(0, 8) from failing.
            if (line.length() < 8) {
                continue;
            }

            key = line.substring(0, 8);

            // A line starting with PPP-GRAD, compared case-insensitively, ends the data section,
            // and the rest of the file is ignored.
            if (key.compareToIgnoreCase("PPP-GRAD") == 0) {
                break;
            }

            if (line.length() < minimalLineLength) {
                log.error(filename + ": format invalid." + " Minimal length of the line '" + line + "' " +
                        "(" + line.length() + ")  must be at least " + minimalLineLength);
            } else if (line.length() > maxLineLength) {
                log.error(filename + ": invalid format of the line '" + line + "'." +
                        " Line length (" + line.length() + ") is larger than the max.allowed line length " +
                        " (" + maxLineLength + ")");
            } else {
                // Characters 4 to 8 of the trimmed line hold the location id. For example, a line
                // whose first eight characters are "06  ABCD" gives location "ABCD".
                locationId = line.substring(4, 8).trim();

                if (locationIds.get(locationId) != null) {
                    Iterator i = fileParameters.iterator();
                    while (i.hasNext()) {
                        FileParameter fileParam = (FileParameter) i.next();
                        if (fileParam.readMe == false) {
                            continue;
                        }

                        parameterId = fileParam.id;
                        // Column positions count from the trimmed line. PP takes characters 9 to
                        // 12, which is three characters.
                        value = line.substring(fileParam.pos1, fileParam.pos2);

                        float fValue = parseValue(value);
                        // NEGATIVE_INFINITY is parseValue's marker for a field that cannot be
                        // read. It stops parsing this file and marks it failed.
                        if (fValue != Float.NEGATIVE_INFINITY) {
                            dataItem = new TimeValue(time, fValue);
                            int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);

                            // A sequence below 1 means the pair is new. The pair is registered and
                            // gets a new empty block, so block index sequence - 1 always matches
                            // the pair's sequence.
                            if (sequence < 1) {
                                tmsReaderMetadata.addLocationParameter(locationId, parameterId);
                                sequence = tmsReaderMetadata.getLocationParameterCount();
                                tmsReaderData.addDataBlock(new ArrayList());
                            }
                            tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
                        } else {
                            done = false;
                            break;
                        }
                    }
                    if (!done) {
                        break;
                    }
                }
            }
        }

        if (lineCount < 4) {
            done = false;
        }

        return done;
    }

    /**
     * After read() this is 0 - 0 + 1 = 1 for a valid reader.
     */
    public int getNumberOfTimeSeries() {
        if (isValid) {
            return lastForecast - firstForecast + 1;
        } else {
            return 0;
        }
    }

    /**
     * Clears the unit and restarts iteration, so setUnit has to be called after this method and
     * after setLocation.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null) {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }

        resetProperties();
        resetReadTrack();

        this.parameterId = parameterId;
    }

    public void setLocation(String locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }

        this.locationId = locationId;

        resetProperties();
        resetReadTrack();
    }

    public void setUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }

        this.unit = unit;
        resetReadTrack();
    }

    public void setFewsUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    /**
     * Once read() has run, a reset sets lastAccesedForecast to -1. The first call then returns
     * true because -1 < 0, and after one getTimeSeriesArray it returns false because 0 < 0 fails.
     */
    public boolean hasNextTimeSeriesArray() {
        if (isValid && parameterId != null && locationId != null) {
            if (lastAccesedForecast < lastForecast) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call uses up one step of the iteration. It returns null, though the step is still used
     * up, when the selected pair never appeared in any file.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;

        if (hasNextTimeSeriesArray()) {
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    private boolean isParameterLocationInFile() {
        boolean isInFile = true;

        if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId)) {
            isInFile = false;
        }
        return isInFile;
    }


    private void resetReadTrack() {
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        unit = null;
    }

    /**
     * Converts values only when both a converter set and a file unit are present. The series then
     * carries the converter's output unit, otherwise the file unit or "unknown".
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) throws TimeSeriesImportException {
        TimeSeriesArray tmsArray = null;

        String fileUnit;
        if (unit != null) {
            fileUnit = unit;
        } else {
            fileUnit = unknownUnit;
        }

        unitConverter = null;
        if (unitConverters != null && unit != null) {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }

        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        // isParameterLocationInFile is checked by the caller first, so the sequence is at least 1
        // and the index is valid.
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);

        if (dataBlock != null) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                tmsArray = null;
            }
        }

        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {

        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // Time steps are irregular because the times come from whichever files were read. The
        // capacity gets one extra slot beyond the number of values.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);

        return tmsArray;
    }

    /**
     * Copies each collected time/value pair into the array, converting the value first when a
     * converter is set, and prints it to standard output.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;
        long date = 0;
        float value = 0;

        for (int count = 0; count < dataBlock.size(); count++) {

            TimeValue timeValue = (TimeValue) dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();

            if (unitConverter != null) {
                value = unitConverter.convert(value);
            }

            System.out.print("\n" + testDateTimeFormat.format(new Date(date)) + "," + value);
            tmsArray.putOriginal(date, value);
        }
        System.out.print("\n");
        return done;
    }

    /**
     * The time comes from the extension only. An extension of one character or less, or none at
     * all, gives 0, which readFile rejects.
     */
    private long parseTimeFromFileName(String filename) {
        long date = 0;
        String ext = FileUtils.getFileExt(new File(filename));

        if (ext != null && ext.length() > 1) {
            date = parseDate(ext);
        }

        return date;
    }

    private long parseDate(String text) {
        long date;
        try {
            date = dateFormat.parse(text).getTime();
        } catch (ParseException ex) {
            date = 0;
            log.error("The date format is not correct: " + text);
        }

        return date;
    }

    /**
     * Returns missingValue (NaN) for a field containing '/' and NEGATIVE_INFINITY for an empty
     * field or one that is not a number. Float.parseFloat ignores surrounding blanks, so a field
     * of only spaces ends up as NEGATIVE_INFINITY.
     */
    private float parseValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;

        if (valueText != null && valueText.length() > 0) {
            if (valueText.indexOf('/') < 0) {
                try {
                    value = Float.parseFloat(valueText);
                } catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY;
                }
            } else {
                value = missingValue;
            }
        }

        return value;
    }

    /**
     * Marks each column whose id appears in parameterIds. Marks are never cleared, so columns stay
     * selected across later reads.
     */
    private boolean markFileParametersToRead() {
        boolean anyFound = false;

        Iterator i = fileParameters.iterator();
        while (i.hasNext()) {
            FileParameter fileParam = (FileParameter) i.next();

            String par = (String) parameterIds.get(fileParam.id);
            if (par != null) {
                anyFound = true;
                fileParam.readMe = true;
            }
        }

        return anyFound;
    }

    /**
     * The column ranges are start-inclusive and end-exclusive substring bounds. TL (13 to 16) and
     * TP (16 to 19) are next to each other without overlapping.
     */
    private void initializeFileParameters() {
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("PP", 9, 12));
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("TL", 13, 16));
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("TP", 16, 19));
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("DD", 20, 22));
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("FF", 22, 24));
        fileParameters.add(new EKSWTimeSeriesReader.FileParameter("RRR", 35, 38));
        minimalLineLength = 38;
    }

    /**
     * Describes one fixed-width column of a data line: its parameter id, its substring bounds, and
     * whether it was requested.
     */
    private class FileParameter {
        private boolean readMe = false;
        private int pos1 = 0;
        private int pos2 = 0;
        private String id = "";

        FileParameter(String id, int pos1, int pos2) {
            this.pos1 = pos1;
            this.pos2 = pos2;
            this.id = id;
        }
    }

    /**
     * One observation: the time in milliseconds taken from the file name, and the value read from
     * the line.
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
