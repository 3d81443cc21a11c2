/*
 * Exports time series to a NetCDF file in which every parameter shares one stations dimension.
 * write first scans every series and collects the distinct locations and parameters in first-seen
 * order. It then defines the dimensions, the coordinate and station variables, the parameter
 * variables and the global attributes, calls dataFile.create(), and only after that writes the
 * time, station and value data. Values can only be written after create, into variables defined
 * before it. locationMap and the inherited parameterMap keep insertion order, so a location's
 * position in locationMap is its station index in every array that is written.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

/**
 * Serializer for timeseries content to NetCDF format
 * based on CF-conventions
 * Supported feature types : Time Series - Station
 */
public class NetcdfTimeSeriesTSSerializer extends NetcdfTimeSeriesAbstractSerializer
{
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesTSSerializer.class);

    //dimension names
    private static final String CHAR_LEN_NAME = "char_leng_name";
    /**
     * Name of the dimension that bounds station id strings; its length is CHARLENGTH_ID.
     */
    private static final String CHAR_LEN_ID = "char_leng_id";
    private static final String STATION_NAME_DIM = "stations";
    //variable names
    private static final String STATION_NAME_VARNAME = "station_names";
    /**
     * The station name and id variables are reached through getStationNameVarName and
     * getStationIdVarName, so subclasses can rename them; the coordinate variable names are fixed.
     */
    private static final String STATION_ID_VARNAME = "station_id";
    private static final String LATITUDE_VARNAME = "lat";
    private static final String LONGITUDE_VARNAME = "lon";
    private static final String Y_VARNAME = "y";
    private static final String X_VARNAME = "x";

 //setting for dimensions required
    private static final int CHARLENGTH_NAME = 30;  //Max length of staion names
    /**
     * Both lengths become NetCDF dimensions; station names longer than CHARLENGTH_NAME are cut
     * before writing, while ids are passed to setString unchanged.
     */
    private static final int CHARLENGTH_ID = 10;     //Max length of staion_id's


    /**
     * Tag that identifies this export type.
     */
    @Override
    String getExportType(){
        return "NETCDF-CF_TIMESERIES";
    }

    /**
     * List of locations that are part of the output netcdf
     */
    private LinkedHashMap<String , TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();


    /**
     * This method will create the content of the netcdf file : Create the dimensions , the global attributes,
     * the variables of the locations and the variables of the parameters, and it will pass on to writedata method
     * The timeSeries are collected at beginning , as we require the parameter/location list before we create the dimensions and variables
     * and write it to file.
     */
    @Override
    void write(TimeSeriesContent timeSeriesContent) throws Exception {
        // First pass over all series keeps only the first header seen for each location id and for
        // each parameter id. A location reported for three parameters therefore appears once and
        // defines one station.
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            if (!locationMap.containsKey(header.getLocationId()))
                locationMap.put(header.getLocationId() , header);

            if (!parameterMap.containsKey(header.getParameterId()))
                parameterMap.put(header.getParameterId(),header);
        }
        // If either map is empty, nothing is defined or written and only an error is logged.
        if (locationMap.size() > 0 && parameterMap.size() > 0) {
            if (log.isDebugEnabled())
                log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet());
            if (log.isDebugEnabled())
                log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet());

            timeDim = createTimeVariable(timeSeriesContent);

            //stations (locations)
            Dimension stations = dataFile.addDimension(STATION_NAME_DIM, locationMap.size());
            // The stations dimension length equals the number of distinct locations; the two
            // character dimensions give the fixed widths of the id and name arrays.
            Dimension nchar_id = dataFile.addDimension(CHAR_LEN_ID, CHARLENGTH_ID);
            Dimension nchar_name = dataFile.addDimension(CHAR_LEN_NAME, CHARLENGTH_NAME);
            createXYDimensions(stations);
            createDimensionForStation(stations ,nchar_id ,nchar_name);

            //Create Variables for each parameter
            LinkedHashMap<String, ArrayDouble.D2> dataMap = new LinkedHashMap<String, ArrayDouble.D2>();
            // dataMap is passed in here and later read by writeData with the parameter id as key;
            // a parameter with no entry in it is skipped when values are written.
            createVariablesForParameters(timeSeriesContent, stations, dataMap);

            //Add Global attributes
            String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);
            // Global attributes take the geodatum of the first location in insertion order only;
            // the other locations' datums are not consulted.
            TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
            GeoDatum geodatum =  firstHeader.getGeometry().getGeoDatum();
            addGlobalAttributes(geodatum);

            //NC property : Needed to exit from define mode and enter data mode
            dataFile.create();
            // In data mode the writes go in this order: time values, then station coordinates,
            // names and ids, then parameter values.
            writeTimeDimension(timeSeriesContent);
            writeXYandStations(stations,nchar_id,nchar_name);
            writeData(timeSeriesContent,stations,dataMap);
        }
        else {
            log.error("No locations and/or parameters to export, export to netcdf will be aborted");
        }
    }

    /**
     * Defines four float variables over the stations dimension: lat and lon with CF standard
     * names, degree units and axis attributes, and projected y and x, which also get a _FillValue
     * attribute that lat and lon do not have.
     */
    private void createXYDimensions( Dimension stations) {
        ArrayList<Dimension> statDim = new ArrayList<Dimension>();
        statDim.add(stations);

        dataFile.addVariable(LATITUDE_VARNAME,DataType.FLOAT,statDim);
        dataFile.addVariableAttribute(LATITUDE_VARNAME, "standard_name", "latitude");
        dataFile.addVariableAttribute(LATITUDE_VARNAME, "long_name", "Station coordinates, latitude");
        dataFile.addVariableAttribute(LATITUDE_VARNAME, "units", "degrees_north");
        dataFile.addVariableAttribute(LATITUDE_VARNAME, "axis", "y");

        dataFile.addVariable(LONGITUDE_VARNAME,DataType.FLOAT,statDim);
        dataFile.addVariableAttribute(LONGITUDE_VARNAME, "standard_name", "longitude");
        dataFile.addVariableAttribute(LONGITUDE_VARNAME, "long_name", "Station coordinates, longitude");
        dataFile.addVariableAttribute(LONGITUDE_VARNAME, "units", "degrees_east");
        dataFile.addVariableAttribute(LONGITUDE_VARNAME, "axis", "x");

        dataFile.addVariable(Y_VARNAME,DataType.FLOAT,statDim);
        dataFile.addVariable(X_VARNAME,DataType.FLOAT,statDim);
        dataFile.addVariableAttribute(Y_VARNAME, "standard_name", "projection_y_coordinate");
        dataFile.addVariableAttribute(X_VARNAME, "standard_name", "projection_x_coordinate");
        dataFile.addVariableAttribute(X_VARNAME, "long_name", "x coordinate in local grid");
        dataFile.addVariableAttribute(Y_VARNAME, "long_name", "y coordinate in local grid");
        dataFile.addVariableAttribute(Y_VARNAME, "axis", "Y");
        dataFile.addVariableAttribute(X_VARNAME, "axis", "X");
        dataFile.addVariableAttribute(Y_VARNAME, "_FillValue", Float.valueOf(9.96921E36F));
        dataFile.addVariableAttribute(X_VARNAME, "_FillValue", Float.valueOf(9.96921E36F));
    }

    /**
     * Creates 2 variables for storing the station names and station ids. The assumption is that there is
     * only one station dimension : readers on only one 'station_header' array
     */
    private void  createDimensionForStation(Dimension stations,Dimension nchar_id, Dimension nchar_name){
        // Both variables are 2-D char arrays [station, character]. The getters are used here and
        // again in writeXYandStations, so a subclass that overrides them renames the variable in
        // both places.
        ArrayList stationCharIDDims = new ArrayList();
        stationCharIDDims.add(stations);
        stationCharIDDims.add(nchar_id);
        dataFile.addVariable(getStationIdVarName(), DataType.CHAR, stationCharIDDims);
        dataFile.addVariableAttribute(getStationIdVarName(), "long_name", "station identification code");

        ArrayList stationCharNameDims = new ArrayList();
        stationCharNameDims.add(stations);
        stationCharNameDims.add(nchar_name);
        dataFile.addVariable(getStationNameVarName(), DataType.CHAR, stationCharNameDims);
        dataFile.addVariableAttribute(getStationNameVarName(), "long_name", "station name");
    }

    /**
     * write the latitude, longitude , stationnames and ids to file
     * @param stations
     * @param ncharID
     * @param ncharName
     * @throws IOException
     */
    private void writeXYandStations(Dimension stations , Dimension ncharID , Dimension ncharName) throws IOException {

        // Each array has one entry per station, indexed in locationMap iteration order.
        ArrayFloat.D1 lats = new ArrayFloat.D1(stations.getLength());
        ArrayFloat.D1 longs = new ArrayFloat.D1(stations.getLength());
        ArrayFloat.D1 yLocs = new ArrayFloat.D1(stations.getLength());
        ArrayFloat.D1 xLocs = new ArrayFloat.D1(stations.getLength());
        ArrayChar.D2 stationNumbers = new ArrayChar.D2(stations.getLength(), ncharID.getLength());
        ArrayChar.D2 stationNames =  new ArrayChar.D2(stations.getLength(), ncharName.getLength());

        // Keys are copied to an array so iStation picks the location at that position, the same
        // index writeData uses for the value columns.
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
        for (int iStation = 0; iStation < stations.getLength(); iStation++) {
            TimeSeriesHeader header = locationMap.get(locationSet[iStation]);
            String location = header.getLocationId();
            // Only the first point of each location's geometry is used; latitude, longitude and
            // projected x and y are narrowed from double to float.
            GeoPoint center = header.getGeometry().getPoint(0);
            lats.set(iStation, (float) center.getLatitude());
            longs.set(iStation, (float) center.getLongitude());
            yLocs.set(iStation,(float)center.getY());
            xLocs.set(iStation,(float)center.getX());
            stationNumbers.setString(iStation ,location);
            //trim and write the name
            String stationName = header.getLocationName();
            // A null name leaves that station's row unset. Longer names are cut to the name
            // dimension length, so a 45-character name keeps its first 30 characters.
            if (stationName != null)
             stationNames.setString(iStation, stationName.substring(0, Math.min(stationName.length(), ncharName.getLength())));
        }
        // An InvalidRangeException from any of these writes is logged and rethrown unchecked, so
        // callers see a RuntimeException rather than an IOException.
        try {
            dataFile.write(getStationNameVarName(), stationNames);
            dataFile.write(getStationIdVarName(), stationNumbers);
            dataFile.write(LATITUDE_VARNAME, lats);
            dataFile.write(LONGITUDE_VARNAME, longs);
            dataFile.write(Y_VARNAME,yLocs);
            dataFile.write(X_VARNAME,xLocs);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for XY/station variable");
            throw new RuntimeException(e);
        }
    }

    /**
     * Routine reads the timeseries header information, finds each parameter and its corresponding locations(station number) and read the
     * timeseries values to a 2 dimensional array[timeIndex,stationIndex]
     * @param timeSeriesContent
     * @param stations
     * @param dataMap
     * @throws IOException
     */
    private void  writeData(TimeSeriesContent timeSeriesContent ,Dimension stations,  LinkedHashMap<String,ArrayDouble.D2> dataMap) throws IOException {
        // Keys are turned into arrays once, giving fixed indexes; location indexes follow the same
        // order as the stations dimension.
        String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);

        for(int iParamater = 0 ; iParamater < parameterSet.length ;iParamater++ ){
            String parameter = parameterMap.get(parameterSet[iParamater]).getParameterId();
            // The array filled here comes from dataMap and is indexed [timeIndex, stationIndex].
            ArrayDouble.D2 stationValues = dataMap.get(parameter);
            String varName ="";

            if(stationValues != null) {
                for (int iStation = 0; iStation < stations.getLength(); iStation++) {
                    //a header for each parameter and location (stations) read
                    String location = locationMap.get(locationSet[iStation]).getLocationId();
                    boolean isTimeSeriesFound = false;
                    int n = timeSeriesContent.getTimeSeriesCount();
                    // Linear search over all series for the one matching both parameter and
                    // location, so the cost grows with parameters × stations × series. The first
                    // match wins, and its header also supplies varName.
                    for (int i = 0; i < n; i++) {
                        timeSeriesContent.setTimeSeriesIndex(i);
                        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                        if (header.parameterIdEquals(parameter) && header.locationIdEquals(location)) {
                            varName = getVarname(header);
                            isTimeSeriesFound = true;
                            break;
                        }
                    }
                    if (isTimeSeriesFound) {
                        int timeCount = timeSeriesContent.getContentTimeCount();
                        for (int i = 0; i < timeCount; i++) {
                            timeSeriesContent.setContentTimeIndex(i);
                            double value = timeSeriesContent.getValue();
                            // NaN values are replaced by the content's default missing value, so
                            // the written array holds no NaN.
                            if (Double.isNaN(value))
                                value = timeSeriesContent.getDefaultMissingValue();
                            stationValues.set(i, iStation, value);
                        }
                        //if series not found in this timeSeriesContent add default missing values
                    } else {
                        // A location that has no series for this parameter gets its whole column
                        // filled with the default missing value.
                        int timeCount = timeSeriesContent.getContentTimeCount();
                        for (int i = 0; i < timeCount; i++) {
                            stationValues.set(i, iStation, timeSeriesContent.getDefaultMissingValue());
                        }
                    }
                }
                try {
                    // One write per parameter, made after every station column is filled; varName
                    // comes from the last matching header that was found.
                    dataFile.write(varName, stationValues);
                } catch (IllegalArgumentException eArg) {
                    // An IllegalArgumentException from the write is logged as a naming problem and
                    // rethrown as IOException; an InvalidRangeException becomes a
                    // RuntimeException.
                    log.error("Invalid variable name based on CF-conventions: " + varName);
                    throw new IOException(eArg);
                } catch (InvalidRangeException e) {
                    log.error("Invalid Range for variable with id:" + varName);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Protected so a subclass can choose another name for the station name variable; it is used by
     * both the define step and the write step.
     */
    protected String getStationNameVarName() {
        return STATION_NAME_VARNAME;
    }

    protected String getStationIdVarName() {
        return STATION_ID_VARNAME;
    }
}
