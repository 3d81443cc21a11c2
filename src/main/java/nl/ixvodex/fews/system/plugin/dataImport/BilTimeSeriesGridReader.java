/*
 * Imports a gridded BIL time series, from sibling .hdr, .bil and .tim files or from a gzipped tar
 * of them, and hands it out one parameter and location at a time. read loads every grid once,
 * keeps only bands that have an entry in the parameter map, and caches them per mapped parameter
 * id. Callers then choose a band with setParameter, a location with setLocation and optionally a
 * source unit with setUnit. After that, hasNextTimeSeriesArray and getTimeSeriesArray yield one
 * array per selection, converted to the FEWS unit when a converter exists. The parameter map and
 * geometry must be set before read to take effect.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.BilHeader;
import nl.ixvodex.io.BilReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class BilTimeSeriesGridReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(BilTimeSeriesGridReader.class);

    public static final int BIL = 0;
    public static final int BSQ = 1;
    public static final int BIP = 2;

    private boolean logSystemEvent = false;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private File file;
    /**
     * Optional source of unit converters; null turns conversion off.
     */
    private final UnitConversions unitConverters;
    /**
     * Looked up again on every convertDataValues call, so it follows the unit and FEWS unit of the
     * latest request.
     */
    private UnitConversion unitConverter = null;

    private BilReader bilReader;
    private BufferedReader timReader;

    // properties
    private HashMap parameterIds = new HashMap();
    /**
     * Band index as text, chosen by setParameter and parsed back to an int to find the band.
     */
    private String parameterId;
    private String locationId;
    /**
     * Source unit of the current selection; setParameter and setLocation reset it to null, and
     * getTimeSeriesArray treats null as unknown.
     */
    private String unit = "unknown";

    // content det
    private TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 0);
    /**
     * True only once read has cached every block; hasNextTimeSeriesArray requires it.
     */
    private boolean isValid = false;
    /**
     * read sets firstForecast and lastForecast to 0, so each selection offers exactly one array;
     * lastAccesedForecast counts arrays handed out since the last reset.
     */
    private int firstForecast = -1;
    private int lastForecast = -1;
    private int lastAccesedForecast = -1;
    /**
     * Replaces the header geometry when it was set through setGeometry before read.
     */
    private Geometry overrulingGeometry;
    /**
     * Target unit for conversion, passed with unit to the converter lookup.
     */
    private String fewsUnit = null;

    /**
     * Only the path is stored; the file is opened in read.
     */
    public BilTimeSeriesGridReader(String fileName, UnitConversions unitConverters) {
        if (fileName == null)
            throw new IllegalArgumentException("Aegument 'filename' is null.");

        file = new File(fileName);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return file.getName();
    }

    /**
     * Sets the zone used to parse the times file; it must be set before read, as the .tim tokens
     * carry no zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return dateFormat.getTimeZone();
    }

    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Loads all grids and caches each mapped band under its parameter id, then closes the readers
     * whether or not it succeeded. Missing files, I/O errors and bad dates all surface as
     * TimeSeriesImportException with the original as cause.
     */
    public void read() throws TimeSeriesImportException {
        try {
            // reading
            firstForecast = 0;
            lastForecast = 0;

            initReaders();

            bilReader.read();
            long[] times = readTimes();
            BilHeader header = bilReader.getHeader();

            // Check integrity
            if (times.length != header.getNrBlocks()) {
                throw new TimeSeriesImportException("Number of blocks in header file does not match the number of times in the Time" +
                    " file: " + file.getName());
            }

            // Blocks are the outer loop, so each cached array receives its times in block order.
            // Example: map {"0" -> "Q"} with 2 bands and 3 blocks caches three grids for band 0
            // under Q; band 1 is read and discarded.
            for (int block = 0; block < header.getNrBlocks(); block++) {
                for (int band = 0; band < header.getNrBands(); band++) {
                    Coverage gridCoverage = bilReader.getGrid(block, band);
                    if (isValidParameter(band)) {
                        TimeSeriesArray timeSeriesArray =
                            getTimeSeriesArray("unknown", getParameterId(band));
                        timeSeriesArray.putOriginal(times[block], gridCoverage);
                    }
                }
            }

            isValid = true;
        } catch (FileNotFoundException e) {
            throw new TimeSeriesImportException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TimeSeriesImportException(e.getMessage(), e);
        } catch (ParseException e) {
            throw new TimeSeriesImportException(e.getMessage(), e);
        } finally {
            close();
        }
    }

    /**
     * A .gz extension in any case means a gzipped tar; otherwise the parts are derived from the
     * path, for example /data/grid.hdr for /data/grid.bil if getNameWithoutExt yields grid. Any
     * failure closes partly opened readers before the TimeSeriesImportException leaves.
     */
    private void initReaders() throws TimeSeriesImportException {
        String fileExt = FileUtils.getFileExt(file);
        if ("gz".equalsIgnoreCase(fileExt)) {
            InputStream hdrStream = null;
            InputStream dataStream = null;
            InputStream timStream = null;
            try {
                log.debug("Reading file: " + file.getAbsolutePath());
                // At most 100000 bytes of buffer; a zero-length file skips the archive and then
                // fails as a missing header.
                int bufSize = (int) Math.min(file.length(), 100000);// no more than 100Kb buffer
                if (bufSize > 0) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    TarInputStream tarInputStream;
                    try {
                        tarInputStream = new TarInputStream(new BufferedInputStream(new GZIPInputStream(fileInputStream, bufSize), bufSize));
                    } catch (IOException e) {
                        fileInputStream.close();
                        throw e;
                    }
                    try {
                        TarEntry tarEntry;
                        while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                            if (!tarEntry.isDirectory()) {
                                String tarEntryName = tarEntry.getName();
                                if (tarEntryName != null) {
                                    // Each entry is copied into memory; if two entries share a
                                    // suffix, the later one is used.
                                    byte[] buffer = readEntry(tarInputStream);

                                    if (tarEntryName.endsWith(".hdr")) {
                                        hdrStream = new ByteArrayInputStream(buffer);
                                    } else if (tarEntryName.endsWith(".bil")) {
                                        dataStream = new ByteArrayInputStream(buffer);
                                    } else if (tarEntryName.endsWith(".tim")) {
                                        timStream = new ByteArrayInputStream(buffer);
                                    }
                                }
                            }
                        }
                    } finally {
                        tarInputStream.close();
                    }
                }

                log.debug("Finished writing file to datastore: " + file.getAbsolutePath());

                // Checked in the order header, data, times, so the message names the first missing
                // part.
                if (hdrStream == null) {
                    throw new TimeSeriesImportException("Can not import because Header file can not be read from archive: " + file.getName());
                } else if (dataStream == null) {
                    throw new TimeSeriesImportException("Can not import because BIL file can not be read from archive: " + file.getName());
                } else if (timStream == null) {
                    throw new TimeSeriesImportException("Can not import because Times file can not be read from archive: " + file.getName());
                } else {
                    bilReader = new BilReader(hdrStream, dataStream);
                    if (overrulingGeometry != null)
                        bilReader.setGeometry(overrulingGeometry);
                    timReader = new BufferedReader(new InputStreamReader(timStream));
                }
            } catch (IOException e) {
                close();
                throw new TimeSeriesImportException(e.getMessage(), e);
            } catch (TimeSeriesImportException e) {
                close();
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        } else {
            // init bil and header reader
            String name = FileUtils.getNameWithoutExt(file);
            String root = file.getParent() + "/" + name;
            String hdrFileName = root.concat(".hdr");
            String bilFileName = root.concat(".bil");

            try {
                bilReader = new BilReader(new File(hdrFileName), new File(bilFileName));
                if (overrulingGeometry != null)
                    bilReader.setGeometry(overrulingGeometry);
            } catch (FileNotFoundException e) {
                close();
                throw new TimeSeriesImportException(e.getMessage(), e);
            }

            String timFileName = root.concat(".tim");
            File timesFile = new File(timFileName);
            try {
                timReader = new BufferedReader(new FileReader(timesFile));
            } catch (FileNotFoundException e) {
                close();
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        }
    }

    /**
     * Maps a band index to its configured parameter id; null when the band has no entry.
     */
    private String getParameterId(int band) {
        return (String) parameterIds.get(String.valueOf(band));
    }

    /**
     * Copies until read returns -1, which on a tar stream marks the end of the current entry.
     */
    private static byte[] readEntry(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns epoch milliseconds in file order, so index i is block i's time. Blank lines are
     * skipped, only the first token is parsed, and a bad token throws ParseException.
     */
    private long[] readTimes() throws IOException, ParseException {
        String res;
        ArrayList list = new ArrayList();
        while ((res = timReader.readLine()) != null) {
            if (res.trim().length() == 0) continue;
            String[] tokens = TextUtils.splitString(res);
            Date date = dateFormat.parse(tokens[0]);
            list.add(date);
        }

        long[] times = new long[list.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = ((Date) list.get(i)).getTime();
        }
        return times;
    }

    /**
     * The null checks let this run after initReaders failed before a reader existed.
     */
    public void close() throws TimeSeriesImportException {
        if (timReader != null) {
            try {
                timReader.close();
            } catch (IOException e) {
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        }

        if (bilReader != null) {
            try {
                bilReader.close();
            } catch (IOException e) {
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        }
    }

    public void setLocations(LinkedHashMap ids) {
        // do nothing for BIL reader
    }

    /**
     * Keys must be band indices as strings, such as "0", because lookups use String.valueOf(band),
     * and values are cast to String. Entries accumulate across calls; null leaves the map
     * unchanged.
     */
    public void setParameters(LinkedHashMap ids) {
        if (ids == null) return; // use native id
        parameterIds.putAll(ids);
    }

    /**
     * Clears unit and restarts the read track, so setUnit has to come after setParameter and
     * setLocation or the unit is lost.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");

        resetProperties();
        resetReadTrack();

        this.parameterId = parameterId;
    }

    public void setLocation(String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");

        resetProperties();
        resetReadTrack();

        this.locationId = locationId;
    }

    /**
     * After read, a reset puts lastAccesedForecast at -1, so this is true once; getTimeSeriesArray
     * raises it to 0, which equals lastForecast, and the next call returns false.
     */
    public boolean hasNextTimeSeriesArray() {
        return (isValid && parameterId != null && locationId != null && (lastAccesedForecast < lastForecast));
    }

    /**
     * Advances the read track only when an array is pending, but builds a result either way.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        if (hasNextTimeSeriesArray()) lastAccesedForecast++;

        // fall back to the unknown unit when none is set
        if (unit == null)
            unit = "unknown";

        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId, unit);

        // The selected parameter is a band index; text that is not a number becomes -1, which
        // finds no band unless the map has a "-1" key. Example: map {"0" -> "Q"} with
        // setParameter("0") returns the cached Q grids, while setParameter("Q") returns an empty
        // coverage array.
        int parameterId;
        try {
            parameterId = Integer.parseInt(this.parameterId);
        } catch (NumberFormatException e) {
            parameterId = -1;
        }

        TimeSeriesArray timeSeriesArray;
        if (isValidParameter(parameterId)) {
            timeSeriesArray = new TimeSeriesArray(descriptor, getTimeSeriesArray("unknown", getParameterId(parameterId)));
            // Converted grids are written to a copy, so the cached array keeps the original values.
            convertDataValues(timeSeriesArray);
        } else {
            timeSeriesArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,
                descriptor, NoneEquidistantTimeStep.INSTANCE, 0);
        }

        return new TimeSeriesArray(descriptor, timeSeriesArray);
    }

    public void setUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");

        // Only the read track is reset, so the current selection can be read again in the new
        // unit.
        resetReadTrack();
        this.unit = unit;
    }

    public void setFewsUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");

        // Restarts the read track, so the current selection can be read again with the new target
        // unit.
        fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
        // do nothing for BIL grid reader
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
        // do nothing for BIL grid reader
    }

    /**
     * Null is ignored, so a geometry once set stays; it only reaches readers created by a later
     * read.
     */
    public void setGeometry(Geometry geometry) {
        if (geometry != null) {
            overrulingGeometry = geometry;

        }
    }

    /**
     * After read this gives -1, one below index 0, the only index offered.
     */
    private void resetReadTrack() {
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        unit = null;
    }

    /**
     * A band counts only when the parameter map has an entry for its index.
     */
    private boolean isValidParameter(int band) {
        return parameterIds.get(String.valueOf(band)) != null;
    }

    /**
     * Looks up the cached array for a parameter id and, on first use, creates and registers an
     * empty coverage array so that later blocks are appended to the same one.
     */
    private TimeSeriesArray getTimeSeriesArray(String locationId, String parameterId) {
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId,"unknown" );
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(descriptor);

        if (timeSeriesArray == null) {
            timeSeriesArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,
                descriptor, NoneEquidistantTimeStep.INSTANCE, 0);
            timeSeriesArrays.add(timeSeriesArray);
        }

        return timeSeriesArray;
    }

    /**
     * A converter is looked up only when a converter source and a known unit are present; without
     * one the grids stay as read. Each non-null coverage is read into a float array sized by its
     * cell count, for example 12 floats for a 3 by 4 grid whose geometry reports 12 cells,
     * converted in place and written back with the same geometry.
     */
    private void convertDataValues(TimeSeriesArray gridArray) throws TimeSeriesImportException {
        if (unitConverters != null && unit != null && !unit.equals("unknown")) {
            this.unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
        }else{
            this.unitConverter = null;
        }

        if (unitConverter == null)
            return;

        for (int i = 0; i < gridArray.size(); i++) {
            Coverage gridCoverage = gridArray.getCoverage(i);

            if (gridCoverage != null) {
                float[] gridData = new float[gridCoverage.getGeometry().getCellCount()];

                try {
                    gridCoverage.read(gridData);
                } catch (IOException e) {
                    throw new TimeSeriesImportException(e.getMessage(), e);
                }

                convertValues(gridData);

                gridArray.setValue(i, gridData, gridCoverage.getGeometry());
            }
        }
    }

    /**
     * Applies the current converter to every cell; convertDataValues calls this only once
     * unitConverter is non-null.
     */
    private void convertValues(float values[]) {
        for (int i = 0; i < values.length; i++) {
            values[i] = unitConverter.convert(values[i]);
        }
    }
}
