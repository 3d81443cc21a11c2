package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * A parser for grib 2 file
 *<br>
 *<br>
 * Constructor arguments:
 *<br>
 * argument: file_name_of_grids_definitions_file (filename of the config file with parameter name, geodatum, ...)
 *<br>
 * argument: grid start point (NW or SW, NW by default). With SW the rows of each grid are flipped;
 * this does not flip the georeference, it is simply the numbering of the cells.
 */

public class Grib2TimeSeriesParser implements TimeSeriesFileParser {

    private static final Logger log = Logger.getLogger(Grib2TimeSeriesParser.class);
    /** For the moment not used, just for init */
    public static final String readerType = "GRIB2";
    private boolean isValid = false;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private File file;

    private NetcdfFile datafile;
    private String configFilename;
    private String gridStartPoint = "NW";
    private TimeSeriesContentHandler contentHandler;

    public Grib2TimeSeriesParser(String configFilename, String gridStartingPoint) {
        this.configFilename = configFilename;
        if (gridStartingPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");
		if (!gridStartingPoint.equalsIgnoreCase("NW") &&
			!gridStartingPoint.equalsIgnoreCase("SW"))
			throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
		gridStartPoint = gridStartingPoint;
    }

    /**
     * @param file the file to parse
     * @param timeSeriesContentHandler the content handler
     * @throws IOException io problem reading file
     */
    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {

        if (file == null)
            throw new IllegalArgumentException("file == null");

        if (timeSeriesContentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");

        this.file = file;
        // Per-file state is kept in fields, so one instance handles one parse at a time.
        contentHandler = timeSeriesContentHandler;  // save on class level

        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        try {
            read();
            if (!isValid)
                throw new IOException("Error parsing: " + file.getName());
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            // The NetCDF file is closed even when reading fails.
            close();
        }
    }

	private void read() throws IOException {

		log.info("Reading file: " + file.getAbsolutePath());

        initReader();
        // Every variable in the file, including coordinate variables, is offered as a parameter.
        // The handler's isHeaderWanted decides which ones are read.
        Variable[] parameters = readParameters();
        for (int i = 0; i < parameters.length; i++) {
            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            tmsHeader.setParameterId(parameters[i].getName());
            // The header must be set before isHeaderWanted, because the handler decides per
            // parameter id.
            contentHandler.setHeader(tmsHeader);

            if (contentHandler.isHeaderWanted()) {

                log.info ("Getting parameter " + parameters[i].getName());

                long[] times = readTimes(parameters[i], parameters);
                if (times == null)
                    throw new IOException("Can not determine times of parameter " + parameters[i].getName());
                Geometry geometry = getGeometry(parameters[i]);

                // The required geometry replaces the file's georeference only when the row and
                // column counts match. Otherwise reading stops with an IOException.
                Geometry overrulingGeometry = getOverrulingGeometry();

                if (overrulingGeometry != null) {
                    if (!gridDefinitionsCompatible(geometry,overrulingGeometry))
                        throw new IOException("geometry in file does not match required geometry");
                    geometry = overrulingGeometry;
                }

                for (int t = 0; t < times.length; t++) {
                    float[] values = getValues(parameters[i], t);
                    // The values are flipped in place, before the coverage wraps them.
                    if (gridStartPoint.equalsIgnoreCase("SW"))
                        GridUtils.flipRows(values, geometry.getCols(), geometry.getRows());
                    Coverage gridCoverage = new Coverage(geometry, values);
                    contentHandler.setTime(times[t]);
                    contentHandler.putValue(gridCoverage);
                }
            }
        }

        isValid = true;
    }

    /**
     * Initialze the grib reader
     */
    private void initReader() throws IOException {
        datafile = NetcdfFile.open(file.getAbsolutePath());
    }

    /**
     * Read the parameters in the grib file
     * @return the parameter variables
     * @throws IOException if an I/O error occurs
     */
    private Variable[] readParameters() throws IOException {

        List list = datafile.getVariables();
        Variable[] params = new Variable[list.size()];
        for (int i = 0; i < params.length; i++)
            params[i] =  (Variable)list.get(i);

        return params;
    }

    /**
     * Read the time axis of a given parameter variable
     *
     * @param parameter the given parameter variable
     * @return the time axis
     * @throws IOException a I/O problem occurs during reading
     */
    private long[] readTimes(Variable parameter, Variable[] parameters) throws IOException {

        // Time sources are tried in order: the valid_date/valid_time variable pair, then the
        // parameter's time dimension, then the file name.
        long[] valid_times = extractValidDateTime(parameters);
        if (valid_times != null) return valid_times;

        int tidx = indexTime(parameter);
        if (tidx < 0) {
            String filename = file.getName();
            // parse(String) reads from the start of the text, so the file name must begin with
            // yyyyMMdd. No zone is set here, so the JVM default zone applies.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            long[] times = new long[1];
            try {
                times[0] = dateFormat.parse(filename).getTime();
                log.info("Retrieving one time " + new Date(times[0]));
                return times;
            } catch (ParseException e) {
                log.error("Parsing date/time from name of GRIB file",e);
                return null;
            }

        }

        Dimension dim = parameter.getDimension(tidx);
        // The first coordinate variable of the time dimension holds offsets in hours from a
        // reference time.
        Variable timevar = (Variable)dim.getCoordinateVariables().get(0);
        long[] times = new long[dim.getLength()];
        Array offset = timevar.read();
        try {
            // The trailing 'Z' is quoted, so it is matched as literal text. The format is set to
            // UTC.
            Attribute attrib = timevar.findAttribute("GRIB_orgReferenceTime");
            SimpleDateFormat dateFormat;
            if (attrib != null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            } else {
                attrib = timevar.findAttribute("units");
                // Trailing text after HH:mm is ignored. For example, "hours since 2008-01-15
                // 12:00:00" parses as 12:00.
                dateFormat = new SimpleDateFormat("'hours since' yyyy-MM-dd HH:mm");
            }

            long reftime = dateFormat.parse(attrib.getStringValue()).getTime();


            Index idx = offset.getIndex();
            for (int i = 0; i < times.length; i++) {
                // An offset of 6 hours adds 6 × 3,600,000 = 21,600,000 ms.
                times[i] = reftime + 3600000L * offset.getLong(idx.set(i));
            }
        } catch (ParseException e) {
            log.error("Parsing date/time from GRIB file",e);
            return null;
        } catch (Exception e) {
            log.error("Parsing date/time from GRIB file",e);
            return null;
        }

        log.info ("Retrieving " + dim.getLength() + " times - starting at " + new Date(times[0]));
        return times;
    }

    /**
     * returns the variable index of the time dimension
     *
     * @param parameter the variable
     * @return the index of the time within the parameter
     */
    private int indexTime(Variable parameter) {
        // Tries common spellings of the time dimension name and returns -1 if none is found.
        int idx = parameter.findDimensionIndex("time");
        if (idx < 0) idx = parameter.findDimensionIndex("Time");
        if (idx < 0) idx = parameter.findDimensionIndex("TIME");
        if (idx < 0) idx = parameter.findDimensionIndex("date");
        if (idx < 0) idx = parameter.findDimensionIndex("Date");
        if (idx < 0) idx = parameter.findDimensionIndex("DATE");
        return idx;
    }

    /**
     * returns the variable index of the longitude dimension
     *
     * @param parameter the variable
     * @return the index of the longitude within the parameter
     */
    private int indexLongitude(Variable parameter) {
        int idx = parameter.findDimensionIndex("lon");
        if (idx < 0) idx = parameter.findDimensionIndex("longitude");
        if (idx < 0) idx = parameter.findDimensionIndex("Longitude");
        if (idx < 0) idx = parameter.findDimensionIndex("LONGITUDE");
        if (idx < 0) idx = parameter.findDimensionIndex("LON");
        if (idx < 0)
            log.error("Can not find longitudinal coordinate");
        return idx;
    }

    /**
     * returns the variable index of the latitude dimension
     *
     * @param parameter the variable
     * @return the index of the latitude within the parameter
     */
    private int indexLatitude(Variable parameter) {
        int idx = parameter.findDimensionIndex("lat");
        if (idx < 0) idx = parameter.findDimensionIndex("latitude");
        if (idx < 0) idx = parameter.findDimensionIndex("Latitude");
        if (idx < 0) idx = parameter.findDimensionIndex("LATITUDE");
        if (idx < 0) idx = parameter.findDimensionIndex("LAT");
        if (idx < 0)
            log.error("Can not find latitudinal coordinate");
        return idx;
    }

    /**
     * Extracts the valid date and time from 2 parameters, called valid_date and valid_time
     * and tries to convert that to 1 time series
     * @param parameters the parameter variables
     * @return the time axis
     */
    private long[] extractValidDateTime(Variable[] parameters) {
        /* find location of the valid_time and valid_date */
        int idxtime = -1;
        int idxdate = -1;
        // When several variables share the name, the first one wins.
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getName().equals("valid_time")) {
                idxtime = i;
                break;
            }
        }
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getName().equals("valid_date")) {
                idxdate = i;
                break;
            }
        }
        if (idxtime >= 0 && idxdate >= 0) {
            // One time per element of valid_time. valid_date is indexed with the same positions.
            long[] times = new long[(int)parameters[idxtime].getSize()];
            try {
                Array validTime = parameters[idxtime].read();
                Array validDate = parameters[idxdate].read();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmm");
                dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
                DecimalFormat form = new DecimalFormat("0000");
                Index ti = validTime.getIndex();
                Index di = validDate.getIndex();
                for (int i = 0; i < times.length; i++) {
                    // A date of 20080115 and a time of 600 become "20080115 0600". The zero
                    // padding keeps HHmm at four digits.
                    String dateTime = validDate.getLong(di.set(i))+ " " + form.format(validTime.getLong(ti.set(i)));
                    times[i] = dateFormat.parse(dateTime).getTime();
                }
            } catch (IOException e) {
                log.error("Error reading file" + file.getAbsolutePath() + ": " + e.getMessage());
                return null;
            } catch (ParseException p) {
                log.error("Error parsing the date and time in the valid_date/valid_time parameters in file " + file.getAbsolutePath() + ": " + p.getMessage());
                return null;
            }
            return times;
        }
        return null;
    }

    /**
     * Get the geometry of a given parameter variable
     * @param parameter the parameter variable
     * @return the geometry
     * @throws IOException if an I/O problem occurs
     */
    private Geometry getGeometry(Variable parameter) throws IOException {

        // Longitude and latitude values come from the first coordinate variable of each dimension.
        Variable lon = (Variable)parameter.getDimension(indexLongitude(parameter)).getCoordinateVariables().get(0);
        Variable lat = (Variable)parameter.getDimension(indexLatitude(parameter)).getCoordinateVariables().get(0);

        Array lonCrd = lon.read();
        Array latCrd = lat.read();

        Index lonIdx = lonCrd.getIndex();
        Index latIdx = latCrd.getIndex();

        lonIdx.set(0);
        latIdx.set(0);
        double lonFirst = lonCrd.getDouble(lonIdx);
        double latFirst = latCrd.getDouble(latIdx);

        lonIdx.set(1);
        latIdx.set(1);
        // Spacing is taken from the first two coordinates only, so the axes are assumed to be
        // regular. A descending latitude such as 60.0, 59.5 gives dlat = -0.5.
        double dlon = lonCrd.getDouble(lonIdx) - lonFirst;
        double dlat = latCrd.getDouble(latIdx) - latFirst;

        GeoPoint first = new Wgs1984Point(latFirst, lonFirst);

        // Rows follow the latitude count and columns follow the longitude count.
        return RegularGridGeometry.create(GeoDatum.WGS_1984, first, dlon, dlat, (int)latCrd.getSize(), (int)lonCrd.getSize());

    }

    /**
     * Get the values for a given parameter variable and a time index
     * @param parameter the parameter variable
     * @param t the time index
     * @return the values for time t
     * @throws IOException if an I/O problem occurs
     */
    private float[] getValues(Variable parameter, int t) throws IOException {

        // getShape gives the full extent. Below, the time dimension is narrowed to the single step
        // t.
        int[] shape = parameter.getShape();
		int[] origin = new int[parameter.getRank()];
		int[] idx = new int[parameter.getRank()];
        int timeIdx = indexTime(parameter);
        int latIdx = indexLatitude(parameter);
        int lonIdx = indexLongitude(parameter);

        for (int i = 0; i < origin.length; i++) {
            origin[i] = 0;
            idx[i] = 0;
        }

        if (timeIdx >= 0) {
            origin[timeIdx] = t;
            shape[timeIdx] = 1;
        }

        try {
            Array values = parameter.read(origin, shape);
            Index valuesIdx = values.getIndex();

			// The array is sized from the latitude and longitude extents. Dimensions other than time, latitude
			// and longitude are read only at index 0.
			float[] data = new float[shape[latIdx] * shape[lonIdx]];
			int k = 0;
			// Latitude is the outer loop, so the data is row-major and row 0 is the first latitude
			// stored in the file.
			for (int lat = 0; lat < shape[latIdx]; lat++)
				for (int lon = 0; lon < shape[lonIdx]; lon++) {
		            idx[latIdx] = lat;
		            idx[lonIdx] = lon;
		            valuesIdx.set(idx);
		            data[k] = values.getFloat(valuesIdx);
					k++;
				}

            return data;
        } catch (InvalidRangeException e) {
            // origin and shape are derived from the variable's own shape, so an out-of-range read
            // is not expected here.
            throw new IOException("Programming error: " + e.getMessage());
        }

    }

    private void close() throws IOException {
        if (datafile != null)
            datafile.close();
    }

    /**
     * Retrieves the geometry required by the content handler, if any
     * @return the required geometry or null
     */
    private Geometry getOverrulingGeometry() {
        return contentHandler.getRequiredGeometry();
    }

    /**
     * Compare the grid definitions
     *
     * @param geometry the grid definition
     * @param overrulingGeometry the required grid definition
     * @return true if compatible
     */
    private boolean gridDefinitionsCompatible(Geometry geometry, Geometry overrulingGeometry) {

        boolean compatible = true;

        // Only the row and column counts are compared. Origin and cell size are not checked.
        if (geometry.getCols() != overrulingGeometry.getCols() ||
                geometry.getRows() != overrulingGeometry.getRows()) {
            compatible = false;
            contentHandler.error("Number of cols/rows (" + geometry.getCols() + "," + geometry.getRows() + ") " +
                    "read from the file is not the same as in the overruling gridGeometry" +
                    "(" + overrulingGeometry.getCols() + "," + overrulingGeometry.getRows() +
                    ") ! Parameter " + contentHandler.getHeader().getParameterId() + " will be skipped");
        }

        return compatible;
    }


}
