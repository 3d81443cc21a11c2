/*
 * Reads one Mosaic grid file into a single coverage time series and hands it out once. read() must
 * run first: it fills timeSeriesGridArray with the grid at the time stored in the file. After
 * that, hasNextTimeSeriesArray stays true until getTimeSeriesArray returns the array and clears
 * the field. The configuration setters do nothing, and the reported time zone is fixed to GMT.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.MosaicGridFileReader;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class MosaicTimeSeriesReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(MosaicTimeSeriesReader.class);

    private File file;
    private boolean valid=true;
    private TimeSeriesArray timeSeriesGridArray = null;

    public MosaicTimeSeriesReader(File file) {
        this.file = file;
    }

    /**
     * The argument is ignored, so getTimeZone reports GMT whatever is passed here.
     */
    public void setTimeZone(TimeZone timeZone) {
    }

    public String getFilename() {
        return file.getName();
    }

    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }

    public boolean getIsValid() {
        return valid;
    }

    public void read() throws TimeSeriesImportException {
        try {
            // Open Mosaic grid file and extract grid information.
            MosaicGridFileReader reader = new MosaicGridFileReader(file);
            try {
                TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor("grid", "grid", "unknown");
                // The array is built as a coverage series on a non-equidistant time step, so the
                // single grid can sit at whatever time the file gives.
                timeSeriesGridArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, descriptor, NoneEquidistantTimeStep.INSTANCE, 1);
                timeSeriesGridArray.putValue(reader.getTime(), reader.readGrid());
            }
            finally {
                // Closing in finally releases the file even when readGrid or getTime throws.
                reader.close();
            }
        }
        catch (IOException e) {
            // The IOException is kept as the cause, so callers see the original read failure
            // behind the import exception.
            throw new TimeSeriesImportException(e.getMessage(), e);
        }
    }

    public void close() throws TimeSeriesImportException {
    }

    public void setLocations(LinkedHashMap ids) {
    }

    public void setParameters(LinkedHashMap ids) {
    }

    public void setParameter(String parameterId) {
    }

    public void setLocation(String locationId) {
    }


    /**
     * True only between a successful read() and the first getTimeSeriesArray call, which lets a
     * caller's loop run exactly once.
     */
    public boolean hasNextTimeSeriesArray() {
        return timeSeriesGridArray != null;
    }

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray res = timeSeriesGridArray;
        // Clearing the field hands the array off, so a second call returns null and
        // hasNextTimeSeriesArray turns false.
        timeSeriesGridArray = null;
        return res;
    }

    public void setUnit(String unit) {
    }

    public void setFewsUnit(String unit) {
    }


    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }

    public void setGeometry(Geometry geometry) {
    }


}
