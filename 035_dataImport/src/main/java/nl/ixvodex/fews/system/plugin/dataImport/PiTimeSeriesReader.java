/*
 * Reads a PI XML time series file through the library reader and serves the parsed arrays to the
 * import framework one location/parameter selection at a time. The constructor builds the library
 * reader for the file, and read() parses the whole file once into timeSeriesArrays and marks this
 * reader valid. setParameter and setLocation choose which array getTimeSeriesArray returns. A read
 * track made of firstForecast, lastForecast and lastAccesedForecast limits each selection to a
 * single array, and setting either id rearms it. Most of the remaining interface setters are
 * no-ops here.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.pi.PiIoException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.io.XmlReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

/**
 * Adapter around nl.ixvodex.fews.pi.PiTimeSeriesReader. The whole file is read once in read(), and
 * at most one array is handed out per location/parameter selection.
 */
public class PiTimeSeriesReader extends XmlReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(PiTimeSeriesReader.class);


    // Private static fields and variables
    private static final int UNDEFINED = -1;

    private boolean logSystemEvent = false;
    private String filename;
    /**
     * Library reader bound to the file at construction; read() and the ordnance datum methods
     * delegate to it.
     */
    private nl.ixvodex.fews.pi.PiTimeSeriesReader piTimeSeriesReader;

    private boolean isValid = false;

    private TimeZone timeZone = null;
    private String parameterId = null;
    private String locationId = null;

    /**
     * Read track bounds; read() sets both to 0, so each selection covers exactly one index.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    /**
     * Index of the last array handed out for the current selection; resetReadTrack puts it at
     * firstForecast - 1.
     */
    private int lastAccesedForecast = UNDEFINED;

    /**
     * Stays null until read() succeeds, and the private lookup then returns null for every
     * selection.
     */
    private TimeSeriesArrays timeSeriesArrays = null;

    public PiTimeSeriesReader(String filename) {
        // The null unit and flag conversions are passed straight to the library reader.
        this(filename, null, null);
    }

    public PiTimeSeriesReader(String filename, UnitConversions unitConverters,
                              FlagConversions timeSeriesFlagConverter) {
        if (filename == null) {
            throw new IllegalArgumentException("Argument 'filename' is null.");
        }
        this.filename = filename;
        File file = new File(this.filename);
        try {
            // The library reader is created here, before read(), so any PiIoException it raises
            // surfaces from this constructor as an unchecked RuntimeException.
            this.piTimeSeriesReader = new nl.ixvodex.fews.pi.PiTimeSeriesReader(file, unitConverters,
                    timeSeriesFlagConverter);
        } catch (PiIoException e) {
            throw new RuntimeException(e);
        }
    }

    public void read() {
        // With both bounds at 0, a reset gives lastAccesedForecast -1. hasNextTimeSeriesArray then
        // sees -1 < 0, one get raises it to 0, and after that hasNext is false.
        this.firstForecast = 0;
        this.lastForecast = 0;

        try {
            // The zone is forwarded only if setTimeZone was called, and only a call made before
            // read() affects parsing; otherwise the library reader keeps its own default.
            if (timeZone != null) {
                piTimeSeriesReader.setDefaultTimeZone(timeZone);
            }
            this.timeSeriesArrays = piTimeSeriesReader.read();
            this.isValid = true;
        } catch (PiIoException e) {
            // On failure isValid stays false, so hasNextTimeSeriesArray returns false and no
            // arrays are served; the error is logged, not thrown.
            log.error("Cannot read file " + filename + "\n" + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader#close()
     */
    public void close() throws TimeSeriesImportException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setLocations(java.util.LinkedHashMap)
     */
    public void setLocations(LinkedHashMap ids) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setParameters(java.util.LinkedHashMap)
     */
    public void setParameters(LinkedHashMap ids) {
    }

    /** Sets {@link #parameterId}. Resets read track {@link #lastAccesedForecast} */
    public void setParameter(String parameterId) {
        if (parameterId == null) {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }
        this.resetReadTrack();
        this.parameterId = parameterId;
    }

    /** Sets {@link #locationId}. Resets read track {@link #lastAccesedForecast} */
    public void setLocation(String locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }
        this.locationId = locationId;
        this.resetReadTrack();
    }

    public boolean hasNextTimeSeriesArray() {
        // isValid is set only after a successful read(), and both ids must have been given since
        // construction.
        return (this.isValid && this.parameterId != null && this.locationId != null && this.lastAccesedForecast < this.lastForecast);
    }

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (this.hasNextTimeSeriesArray()) {
            // The track advances before the lookup, so a selection with no matching array still
            // uses up its slot and the next call returns null.
            this.lastAccesedForecast++;
            array = getTimeSeriesArray(parameterId, locationId);
        }
        return array;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader#setUnit(java.lang.String)
     */
    public void setUnit(String unit) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setFewsUnit(java.lang.String)
     */
    public void setFewsUnit(String unit) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setRecordTimeIgnore(boolean)
     */
    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setGridStartPoint(nl.ixvodex.fews.castor.types.GridStartPointSimpleType )
     */
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setGeometry(nl.ixvodex.util.coverage.Geometry)
     */
    public void setGeometry(Geometry geometry) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader#getFilename()
     */
    public String getFilename() {
        return this.filename;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setTimeZone(java.util.TimeZone)
     */
    public void setTimeZone(TimeZone timeZone) {
        // Null is rejected, so the GMT fallback in getTimeZone applies only when no zone was ever
        // set.
        if (timeZone == null) {
            throw new IllegalArgumentException("Argument 'timeZone' is null.");
        }
        this.timeZone = timeZone;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader#getTimeZone ()
     */
    public TimeZone getTimeZone() {
        if (this.timeZone != null) {
            return this.timeZone;
        }
        // GMT is only reported here when no zone was set; read() does not pass it to the library
        // reader.
        return DateUtils.GMT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader#getIsValid ()
     */
    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Resets the read track so that the next time series array can be requested again.
     */
    private void resetReadTrack() {
        // After read() firstForecast is 0, so this yields -1, one below lastForecast, allowing one
        // more array.
        this.lastAccesedForecast = this.firstForecast - 1;
    }

    /**
     * Scans the parsed arrays in order and returns the first whose header matches both ids. For
     * example, "H.obs" matches a header with "h.OBS" because case is ignored. Returns null if
     * nothing matched or nothing was read.
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) {
        TimeSeriesArray tmsArray = null;

        if (this.timeSeriesArrays != null) {
            for (int i = 0; i < this.timeSeriesArrays.size(); i++) {
                TimeSeriesArray array = this.timeSeriesArrays.get(i);
                TimeSeriesHeader header = array.getHeader();
                if (parameterId.compareToIgnoreCase(header.getParameterId()) == 0
                        && locationId.compareToIgnoreCase(header.getLocationId()) == 0) {
                    tmsArray = array;
                    break;
                }
            }
        }
        return tmsArray;
    }

    /**
     * Answers from whatever the library reader parsed during read().
     */
    public boolean hasOrdnanceDatums() {
        return piTimeSeriesReader.hasOrdnanceDatums();
    }

    public TimeSeriesArrays getOrdnanceDatumArrays() {
        return piTimeSeriesReader.getOrdnanceDatumArrays();
    }
}
