package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * This interface describes the basic behaviour of a timeseries reader
 */
@Deprecated
public interface TimeSeriesReader {

    /**
     * Time and float value pair. Only the package-private constructor sets the fields, and it
     * always replaces the NaN default.
     */
    public static class TimeValue {
        private long time = 0;
        private float value = Float.NaN;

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

    /**
     * String denoting an unknown string value
     */
    public static final String UNKNOWN = "unknown";
    /**
     * Integer sentinel, next to UNKNOWN for strings.
     */
    public static final int UNDEFINED = -1;

    public String getFilename();

    public void setTimeZone(TimeZone timeZone);

    public TimeZone getTimeZone();

    /**
     * Returns an indication if the file this parser is for is valid.
     *
     * @return True if the file is claimed to be valid
     */
    public boolean getIsValid();

    /**
     * Read the specified file
     *
     * @throws TimeSeriesImportException
     */
    public void read() throws TimeSeriesImportException;

    /**
     * Close the specified file
     *
     * @throws TimeSeriesImportException if some error occurred while closing (e.g. metadata)
     */
    public void close() throws TimeSeriesImportException;

    /**
     * Set the location map to use for a file
     *
     * @param locations
     */
    public void setLocations(LinkedHashMap locations);

    /**
     * Set the parameter map
     *
     * @param parameters
     */
    public void setParameters(LinkedHashMap parameters);

    /**
     * Set the current parameter
     *
     * @param parameter
     */
    public void setParameter(String parameter);

    /**
     * Set the current location
     *
     * @param location
     */
    public void setLocation(String location);

    /**
     * Is there another time series available for reading
     *
     * @return True if there's another block of data available for reading
     */
    public boolean hasNextTimeSeriesArray();

    /**
     * Get the TimeSeriesArray (>> class to read and store time series in memory)
     *
     * @return TimeSeriesArray
     * @throws TimeSeriesImportException
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException;

    /**
     * Set the unit
     *
     * @param unit
     */
    public void setUnit(String unit);

    /**
     * Set the FEWS unit
     *
     * @param unit
     */
    public void setFewsUnit(String unit);

    /**
     * Set a flag to ignore record time in the data file.
     *
     * @param flag
     */
    public void setRecordTimeIgnore(boolean flag);

    /**
     * Set the grid start point (the relative position of the start point)
     *
     * @param gridStartPoint
     */
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint);

    /**
     * Set the geometry
     *
     * @param geometry
     */
    public void setGeometry(Geometry geometry);
}
