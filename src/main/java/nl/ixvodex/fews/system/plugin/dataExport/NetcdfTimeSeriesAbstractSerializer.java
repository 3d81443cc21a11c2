/*
 * Writes a TimeSeriesContent to a new NetCDF file that follows the CF-1.4 conventions, using the
 * netCDF-Java writeable-file API. serialize opens the file, passes control to the subclass write,
 * and always closes the file afterwards. The helpers here run in two phases: in define mode,
 * subclasses call createTimeVariable, createVariablesForParameters and addGlobalAttributes; then,
 * after dataFile.create(), they write data such as writeTimeDimension. TimeSeriesContent works as
 * a cursor: setTimeSeriesIndex and setContentTimeIndex select the current series and time, and its
 * getters read from that position. The open file and the time dimension are held in instance
 * fields, so one instance writes one file at a time.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.units.DateUnit;

public abstract class NetcdfTimeSeriesAbstractSerializer implements FileSerializer<TimeSeriesContent> {
    /**
     * Each export type comes as a plain and a MATROOS variant; getExportType returns one of them,
     * and it ends up in the global "source" attribute.
     */
    public static final String NETCDF_GRID = "NETCDF-CF_GRID";
    public static final String NETCDF_GRID_MATROOS = "NETCDF-CF_GRID_MATROOS";

    public static final String NETCDF_TIMESERIES = "NETCDF-CF_TIMESERIES";
    public static final String NETCDF_TIMESERIES_MATROOS = "NETCDF-CF_TIMESERIES_MATROOS";

    public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";
    public static final String NETCDF_PROFILE_MATROOS = "NETCDF-CF_PROFILE_MATROOS";

    /**
     * Non-null only while serialize runs, so every helper that uses it must be reached from write.
     */
    protected NetcdfFileWriteable dataFile = null;
    /**
     * Set by createTimeVariable; the station overload of createVariablesForParameters reads it, so
     * createTimeVariable must run first.
     */
    protected Dimension timeDim = null;

    protected static final String UNITS_ATTRNAME = "units";
    protected static final String AXIS_ATTRNAME = "axis";
    protected static final String TIME_VARNAME = "time";
    protected static final String FILL_VALUE_ATTRNAME = "_FillValue";
    protected static final String STANDARD_NAME = "standard_name";
    protected static final String LONG_NAME = "long_name";

    protected static final String X_NAME = "x";
    protected static final String Y_NAME = "y";

    /**
     * Filled by the grid subclass in createXYDimensions from getCoordinateUnit.
     */
    protected String yUnit = "";
    protected String xUnit = "";

    protected static final String PROJECTION_X_COORDINATE = "projection_x_coordinate";
    protected static final String PROJECTION_Y_COORDINATE = "projection_y_coordinate";

    private static final String LOCATION_NAME = "location";
    private static final String UNKNOWN = "Unknown";

    /**
     * Shared by all calls on this instance; getTimeUnit resets its time zone before each format,
     * so the zone from the last call sticks.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");

    /**
     * Read, never filled, in this class; its insertion order sets the order in which the station
     * overload of createVariablesForParameters defines variables.
     */
    protected LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<>();

    public void serialize(TimeSeriesContent content, File file) throws Exception {
        if (content == null) {
            throw new IllegalArgumentException("content == null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }

        // The false argument turns off netCDF-Java fill mode for the new file.
        dataFile = NetcdfFileWriteable.createNew(file.getPath(), false);

        // The finally block closes the file even when write throws, and clears the field so
        // nothing after serialize can reach a closed file.
        try {
            write(content);
        } finally {
            dataFile.close();
            dataFile = null;
        }
    }

    /**
     * Value written into the global "source" attribute by addGlobalAttributes.
     */
    abstract String getExportType();

    /**
     * Called with dataFile open in define mode; it must define dimensions, variables and
     * attributes, call dataFile.create(), and only then write data.
     */
    abstract void write(TimeSeriesContent timeSeriesContent) throws Exception;

    /**
     * Returns "m" for a datum measured in meters; otherwise an empty string, which is still
     * written as the units attribute.
     */
    protected String getCoordinateUnit(GeoDatum geoDatum) {
        if (geoDatum.isUsingMeters()) {
            return "m";
        }
        return "";
    }

    /**
     * Adds attributes, so it must run before dataFile.create(); the history stamp is the time of
     * this call.
     */
    protected void addGlobalAttributes(GeoDatum geoDatum) {
        dataFile.addGlobalAttribute("title", "Netcdf data");
        dataFile.addGlobalAttribute("institution", "Example Institute");
        dataFile.addGlobalAttribute("source", "export " + getExportType() + " from FEWS");
        dataFile.addGlobalAttribute("history", "Created at " + new Date(System.currentTimeMillis()));
        dataFile.addGlobalAttribute("references", "http://www.example-institute.example");
        dataFile.addGlobalAttribute("Conventions", "CF-1.4");
        dataFile.addGlobalAttribute("coordinate_system", "" + getCoordinateSystem(geoDatum));
    }

    /**
     * A null datum gives "Unknown"; the MATROOS subclasses override this to map one datum to a
     * short code.
     */
    protected String getCoordinateSystem(GeoDatum geoDatum) {
        if (geoDatum == null) {
            return UNKNOWN;
        }
        return geoDatum.getName();
    }

    /**
     * The dimension comes from the overridable createTimeDim, so subclasses decide whether it is
     * fixed or unlimited; the time variable is a double over that single dimension.
     */
    protected Dimension createTimeVariable(TimeSeriesContent timeSeriesContent) {
        timeDim = createTimeDim(timeSeriesContent);

        ArrayList<Dimension> timeDims = new ArrayList<>();
        timeDims.add(timeDim);

        addTimeVariableAttributes(timeDims, timeSeriesContent.getDefaultTimeZone());

        return timeDim;
    }

    protected Dimension createTimeDim(TimeSeriesContent timeSeriesContent) {
        // Fixed length equal to the content's time count, for example 48 for 48 time steps.
        return dataFile.addDimension(TIME_VARNAME, timeSeriesContent.getContentTimeCount());
    }

    private void addTimeVariableAttributes(ArrayList<Dimension> timeDimArray, TimeZone timeZone) {
        dataFile.addVariable(TIME_VARNAME, DataType.DOUBLE, timeDimArray);
        dataFile.addVariableAttribute(TIME_VARNAME, STANDARD_NAME, TIME_VARNAME);
        dataFile.addVariableAttribute(TIME_VARNAME, LONG_NAME, TIME_VARNAME);
        dataFile.addVariableAttribute(TIME_VARNAME, UNITS_ATTRNAME, getTimeUnit(timeZone));
        dataFile.addVariableAttribute(TIME_VARNAME, AXIS_ATTRNAME, "T");
    }

    /**
     * Concatenating with "" turns a null parameter id into the text "null".
     */
    protected String getVarname(TimeSeriesHeader fewsTimeSeriesHeader) {
        String parameterId = "" + fewsTimeSeriesHeader.getParameterId();
        return parameterId;
    }

    /**
     * The first qualifier id is used as the CF standard_name; with no qualifiers the empty result
     * makes callers skip the attribute.
     */
    private String getStandardName(TimeSeriesHeader header) {
        String standardName = "";
        if (header.getQualifierCount() > 0) {
            standardName = header.getQualifierId(0);
        }
        return standardName;
    }

    /**
     * Defines one float variable per distinct variable name across all series, using the caller's
     * dimension list. When two series share a name, only the first defines it; for example, series
     * for "H" at locations A and B give one variable "H" whose location attribute is A.
     */
    protected void createVariablesForParameters(TimeSeriesContent timeSeriesContent, ArrayList<Dimension> dimensions) {
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);

            TimeSeriesHeader fewsTimeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            String varName = getVarname(fewsTimeSeriesHeader);
            // This check lets repeated parameter ids pass without defining the same variable
            // twice.
            if (dataFile.findVariable(varName) == null) {
                dataFile.addVariable(varName, DataType.FLOAT, dimensions);
                String standardName = getStandardName(fewsTimeSeriesHeader);
                if (!"".equals(standardName)) {
                    dataFile.addVariableAttribute(varName, STANDARD_NAME, standardName);
                }
                dataFile.addVariableAttribute(varName, LONG_NAME, varName);
                dataFile.addVariableAttribute(varName, UNITS_ATTRNAME, fewsTimeSeriesHeader.getUnit());
                dataFile.addVariableAttribute(varName, FILL_VALUE_ATTRNAME, timeSeriesContent.getDefaultMissingValue());
                dataFile.addVariableAttribute(varName, LOCATION_NAME, fewsTimeSeriesHeader.getLocationId());
            }
        }
    }

    /**
     * Defines one float variable over (time, stations) for each parameterMap entry. It also
     * allocates a time-by-station array in dataMap, keyed by parameter id, for the caller to fill
     * and write after create; 24 times and 5 stations give a 24x5 array.
     */
    protected void createVariablesForParameters(
            TimeSeriesContent timeSeriesContent,
            Dimension stations,
            LinkedHashMap<String, ArrayDouble.D2> dataMap) {

        ArrayList<Dimension> varDims = new ArrayList<>();
        varDims.add(timeDim);
        varDims.add(stations);

        // Takes a snapshot of the keys so iteration follows insertion order.
        String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        for (int iParameter = 0; iParameter < parameterSet.length; iParameter++) {
            TimeSeriesHeader header = parameterMap.get(parameterSet[iParameter]);
            String parameter = getVarname(header);

            dataFile.addVariable(parameter, DataType.FLOAT, varDims);
            String parName = header.getParameterId();
            String standardName = getStandardName(header);
            if (!"".equals(standardName)) {
                dataFile.addVariableAttribute(parameter, STANDARD_NAME, standardName);
            }

            // long_name keeps the raw parameter id, while the variable name may be changed by a
            // getVarname override; for example, "WaterLevel" becomes the variable "waterlevel"
            // with long_name "WaterLevel".
            dataFile.addVariableAttribute(parameter, LONG_NAME, parName);
            dataFile.addVariableAttribute(parameter, UNITS_ATTRNAME, header.getUnit());
            dataFile.addVariableAttribute(parameter, FILL_VALUE_ATTRNAME, timeSeriesContent.getDefaultMissingValue());

            ArrayDouble.D2 data = new ArrayDouble.D2(timeSeriesContent.getContentTimeCount(), stations.getLength());
            dataMap.put(header.getParameterId(), data);
        }
    }

    /**
     * Must run after dataFile.create(); it fills one array with every time step and writes it in a
     * single call.
     */
    protected void writeTimeDimension(TimeSeriesContent timeSeriesContent) throws Exception {
        ArrayDouble.D1 time = new ArrayDouble.D1(timeSeriesContent.getContentTimeCount());
        final int n = timeSeriesContent.getContentTimeCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setContentTimeIndex(i);
            /* Convert each time to a value in the unit of the time variable */

            DateUnit dateUnit = new DateUnit(getTimeUnit(timeSeriesContent.getDefaultTimeZone()));

            // makeValue converts the millisecond timestamp into the unit string's minutes since
            // the epoch; a time of 3,600,000 ms gives 60.0.
            double value = dateUnit.makeValue(new Date(timeSeriesContent.getTime()));
            time.set(i, value);
        }
        dataFile.write(TIME_VARNAME, time);
    }

    /**
     * Formats instant 0 in the given zone, so the origin is always the epoch, only written in
     * local form; UTC gives "minutes since 1970-01-01 00:00:00.0 +0000", and a zone one hour ahead
     * gives "1970-01-01 01:00:00.0 +0100", which is the same instant.
     */
    private String getTimeUnit(TimeZone timezone) {
        /* Minutes since the epoch, written in the given time zone */
        timeFormat.setTimeZone(timezone);
        String formattedStartTime = timeFormat.format(0);
        return "minutes since " + formattedStartTime;
    }


}
