package nl.ixvodex.visalmo;

import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

@Deprecated
public interface TimeSeriesReader
{
    // ----------------------------------------------------------------------------------------------------------------- [STATIC]
    public static final int UNDEFINED = -1;
    /**
     * Text sentinel for a field whose value is not known.
     */
    public static final String UNKNOWN = "unknown";

    // ----------------------------------------------------------------------------------------------------------------- [INTERFACE]
    public String getFilename();

    public void setTimeZone(TimeZone timeZone);

    public TimeZone getTimeZone();

    public boolean getIsValid();

    public void read() throws TimeSeriesImportException;

    public void close() throws TimeSeriesImportException;

    public void setLocations(LinkedHashMap locations);

    public void setParameters(LinkedHashMap parameters);

    public void setParameter(String parameter);

    public void setLocation(String location);

    public boolean hasNextTimeSeriesArray();

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException;

    public void setUnit(String defaultUnit);

    public void setFewsUnit(String fewsUnit);

    public void setRecordTimeIgnore(boolean ignore);

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint);

    public void setGeometry(Geometry geometry);

    // ----------------------------------------------------------------------------------------------------------------- [DEFINITIONS]
    public static class TimeValue
    {
        /**
         * The only constructor sets both fields, so the NaN default is never observed. The
         * constructor is package-private, so instances are created only within this package.
         */
        private long time = 0;
        private float value = Float.NaN;

        TimeValue(long time, float value)
        {
            this.time = time;
            this.value = value;
        }

        public long getTime()
        {
            return time;
        }

        public float getValue()
        {
            return value;
        }
    }
}
