/*
 * Writes a set of time series to a NetCDF file laid out as station time series, with one station
 * entry for each distinct location and one data variable for each distinct parameter. write first
 * scans the headers into the insertion-ordered locationMap and the inherited parameterMap. It then
 * defines the dimensions, the coordinate, station-label and data variables and the global
 * attributes, calls dataFile.create(), and only after that writes the time, realization, station
 * and data values. The station order fixed by locationMap is reused by writeXYandStations and
 * writeData, so a station has the same index in every variable.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfTimeSeriesTSSerializer extends NetcdfTimeSeriesAbstractSerializer
{
  private static final Logger log = Logger.getLogger(NetcdfTimeSeriesTSSerializer.class);

  private static final String CHAR_LEN_NAME = "char_leng_name";
  private static final String CHAR_LEN_ID = "char_leng_id";
  private static final String STATION_NAME_DIM = "stations";
  private static final String STATION_NAME_VARNAME = "station_names";
  private static final String STATION_ID_VARNAME = "station_id";
  /**
   * Fixed widths of the second dimension of the station id and station name character variables;
   * writeXYandStations cuts names longer than CHARLENGTH_NAME to fit.
   */
  private static final int CHARLENGTH_NAME = 30;
  private static final int CHARLENGTH_ID = 30;

  @Override
  String getExportType()
  {
    // Passed as the export type when the CF-1.4 global attributes are created in write.
    return "NETCDF-CF_TIMESERIES";
  }

  /**
   * Maps each location id to the first header seen for it. Because LinkedHashMap keeps first-seen
   * order, key position n is station index n in every station-based variable.
   */
  private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();

  @Override
  void write(TimeSeriesContent timeSeriesContent) throws Exception
  {
    // first gather headers
    int n = timeSeriesContent.getTimeSeriesCount();
    // Only the first header of each location and parameter is kept here. Other series with the
    // same ids are found again by the scans in writeData.
    for (int i = 0; i < n; i++)
    {
      timeSeriesContent.setTimeSeriesIndex(i);
      TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
      // get locations list (so dimension is known)
      if (!locationMap.containsKey(header.getLocationId()))
      {
        locationMap.put(header.getLocationId(), header);
      }
      // get parameter list (so variables are known)
      if (!parameterMap.containsKey(header.getParameterId()))
      {
        parameterMap.put(header.getParameterId(), header);
      }
    }

    // With no locations or parameters, nothing is defined or written and dataFile.create() is
    // never reached. This early return also guarantees that locationKeySet[0] below exists.
    if (locationMap.size() <= 0 || parameterMap.size() <= 0)
    {
      String error = "No locations and/or parameters to export, export to netcdf will be aborted";
      log.error(error);
      return;
    }

    if (log.isDebugEnabled())
      log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet());
    if (log.isDebugEnabled())
      log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet());

    // create the Time variable
    timeDim = createTimeVariable(timeSeriesContent);

    // determine if ensembles are available
    boolean ensembles = false;
    // A non-empty list of ensemble member indices turns on the realization dimension, whose length
    // is the list size. Otherwise realizationDimension stays null when the data variables are
    // created.
    List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
    if (!ensembleIndicesList.isEmpty())
      ensembles = true;

    // create realization variable
    Dimension realizationDimension = null;
    if (ensembles)
      realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());


    //create dimension for station,stationnames,stationIds
    Dimension stationDimension = dataFile.addDimension(STATION_NAME_DIM, locationMap.size());
    Dimension nchar_id = dataFile.addDimension(CHAR_LEN_ID, CHARLENGTH_ID);
    Dimension nchar_name = dataFile.addDimension(CHAR_LEN_NAME, CHARLENGTH_NAME);

    //create variables for station coordinates x,y(projected) and lat,lon.
    createXYDimensions(stationDimension);

    //create variables for station id and name
    createDimensionForStation(stationDimension, nchar_id, nchar_name);

    // create the timeseries data variables
    float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
    // The same missingValue is later written in place of NaN values and of series that are absent
    // for a station.
    createTimeSeriesDataVariables(timeSeriesContent, realizationDimension, stationDimension, missingValue);

    // Use first header to determine the global attribute
    String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);
    // The geometry datum of the first-seen location sets the coordinate system attribute for the
    // whole file.
    TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
    GeoDatum geodatum = firstHeader.getGeometry().getGeoDatum();
    NetcdfUtils.createGlobalAttributesCF1_4(dataFile, getExportType(), getCoordinateSystem(geodatum));

    // After this call the header information can no longer be changed
    dataFile.create();

    // Values can only be written after create(), and each write relies on a variable defined above
    // under the same name and dimensions.
    writeTimeVariableValues(timeSeriesContent);

    if (ensembles)
      NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);

    writeXYandStations(stationDimension, nchar_id, nchar_name); 

    writeData(timeSeriesContent, stationDimension, ensembleIndicesList, missingValue);
  }


  /**
   * creates the coordinate variables lat, lon, y and x on the station dimension
   */
  private void createXYDimensions(Dimension stationDimension)
  {
    // addVariable takes a dimension list, so the single station dimension is wrapped in one.
    ArrayList<Dimension> statDim = new ArrayList<Dimension>();
    statDim.add(stationDimension);

    NetcdfUtils.createVariable(dataFile, "lat", stationDimension, "latitude", "Station coordinates, latitude",
                               "degrees_north", "Y");
    NetcdfUtils.createVariable(dataFile, "lon", stationDimension, "longitude", "Station coordinates, longitude",
                               "degrees_east", "X");

    dataFile.addVariable("y", DataType.DOUBLE, statDim);
    dataFile.addVariable("x", DataType.DOUBLE, statDim);

    dataFile.addVariableAttribute("y", "standard_name", "projection_y_coordinate");
    dataFile.addVariableAttribute("x", "standard_name", "projection_x_coordinate");

    dataFile.addVariableAttribute("y", "long_name", "y coordinate in local grid");
    dataFile.addVariableAttribute("x", "long_name", "x coordinate in local grid");
    dataFile.addVariableAttribute("y", "axis", "Y");
    dataFile.addVariableAttribute("x", "axis", "X");
    // Explicit fill values are set for the projected coordinates; lat and lon get their attributes
    // inside NetcdfUtils.createVariable.
    dataFile.addVariableAttribute("y", "_FillValue", Double.valueOf(9.96921E36));
    dataFile.addVariableAttribute("x", "_FillValue", Double.valueOf(9.96921E36));

  }


  /**
   * creates the character variables for station id and station name on the station dimension
   */
  private void createDimensionForStation(Dimension stations, Dimension ncharID, Dimension ncharName)
  {
    // station_id:long_name = "station identification code" ;
    ArrayList<Dimension> stationCharIDDims = new ArrayList<Dimension>();
    // station_id is a two-dimensional char variable of shape [stations][char_leng_id], one
    // fixed-width row per station.
    stationCharIDDims.add(stations);
    stationCharIDDims.add(ncharID);
    dataFile.addVariable(getStationIdVarName(), DataType.CHAR, stationCharIDDims);
    dataFile.addVariableAttribute(getStationIdVarName(), "long_name", "station identification code");

    // the name of station - longer label
    // station_names:long_name = "station name" ;
    ArrayList<Dimension> stationCharNameDims = new ArrayList<Dimension>();
    stationCharNameDims.add(stations);
    stationCharNameDims.add(ncharName);
    dataFile.addVariable(getStationNameVarName(), DataType.CHAR, stationCharNameDims);
    dataFile.addVariableAttribute(getStationNameVarName(), "long_name", "station name");
  }


  private void writeXYandStations(Dimension stations, Dimension ncharID, Dimension ncharName) throws IOException
  {

    // Every array is sized by the station dimension length, which equals locationMap.size().
    ArrayDouble.D1 lats = new ArrayDouble.D1(stations.getLength());
    ArrayDouble.D1 longs = new ArrayDouble.D1(stations.getLength());
    ArrayDouble.D1 yLocs = new ArrayDouble.D1(stations.getLength());
    ArrayDouble.D1 xLocs = new ArrayDouble.D1(stations.getLength());

    ArrayChar.D2 stationIds = new ArrayChar.D2(stations.getLength(), ncharID.getLength());
    ArrayChar.D2 stationNames = new ArrayChar.D2(stations.getLength(), ncharName.getLength());

    // Uses the same key order as writeData, so row iStation here describes column iStation of
    // every data variable.
    String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
    for (int iStation = 0; iStation < stations.getLength(); iStation++)
    {
      TimeSeriesHeader header = locationMap.get(locationSet[iStation]);
      String locationId = header.getLocationId();

      // Coordinates come from point 0 of the header geometry only, and both geographic and
      // projected values are taken from that point.
      GeoPoint center = GeometryUtils.getPoint(header.getGeometry(), 0);
      lats.set(iStation, center.getLatitude());
      longs.set(iStation, center.getLongitude());
      yLocs.set(iStation, center.getY());
      xLocs.set(iStation, center.getX());

      stationIds.setString(iStation, locationId);
      String stationName = header.getLocationName();
      // A null name leaves that row unset. Longer names are cut, so a 45-character name keeps its
      // first 30 characters.
      if (stationName != null)
        stationNames.setString(iStation, stationName.substring(0, Math.min(stationName.length(), ncharName.getLength())));
    }
    try
    {
      dataFile.write(getStationNameVarName(), stationNames);
      dataFile.write(getStationIdVarName(), stationIds);

      dataFile.write("lat", lats);
      dataFile.write("lon", longs);
      dataFile.write("y", yLocs);
      dataFile.write("x", xLocs);
    }
    catch (InvalidRangeException e)
    {
      // A range failure is logged and rethrown unchecked, so the caller sees a RuntimeException
      // rather than an IOException.
      log.error("Invalid Range for XY/station variable");
      throw new RuntimeException(e);
    }
  }


  /**
   * Write data into NetCDF file.
   *
   * @param timeSeriesContent
   * @param stationDimension
   * @param ensembleIndicesList
   * @param missingValue
   * @throws IOException
   */
  private void writeData(TimeSeriesContent timeSeriesContent, Dimension stationDimension,
                         List<Integer> ensembleIndicesList, float missingValue) throws IOException
  {

    // Parameter order follows parameterMap insertion order; each parameter produces one write of
    // one whole variable.
    String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
    String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);

    // Write the data values
    // for each parameter id
    for (int iParamater = 0; iParamater < parameterSet.length; iParamater++)
    {

      TimeSeriesHeader timeSeriesHeader = parameterMap.get(parameterSet[iParamater]);
      String parameterId = timeSeriesHeader.getParameterId();
      boolean ensembles = false;
      // Whether the parameter is written in three or two dimensions is decided from its first
      // header alone.
      if (NetcdfUtils.isPartOfEnsemble(timeSeriesHeader))
        ensembles = true;
      // grid to be written
      Object o;
      if (ensembles)
      {

        // for each station id
        ArrayFloat.D3 array3D = new ArrayFloat.D3(timeSeriesContent.getContentTimeCount(), ensembleIndicesList.size(),
                                                  stationDimension.getLength());

        // The 3D array is indexed [time][realization][station], filled one station and one
        // realization at a time.
        for (int iStation = 0; iStation < stationDimension.getLength(); iStation++)
        {
          String locationId = locationMap.get(locationSet[iStation]).getLocationId();
          for (int realizationIndex = 0; realizationIndex < ensembleIndicesList.size(); realizationIndex++)
          {
            // realizationIndex is the position in the list, whereas ensembleMemberIndex is the
            // header value. For example, with the list [0, 5, 7], realizationIndex 1 takes the
            // series whose member index is 5.
            final int ensembleMemberIndex = ensembleIndicesList.get(realizationIndex);
            boolean isTimeSeriesFound = false;
            //Loop all timeSeries, until parameterId, locationId and realizationIndex (=EnsembleMemberIndex) matches
            final int n = timeSeriesContent.getTimeSeriesCount();
            // Linear search over all series for the first one matching parameter, location and
            // member. The total cost is parameters × stations × members × series.
            for (int i = 0; i < n; i++)
            {
              timeSeriesContent.setTimeSeriesIndex(i);
              TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
              if (!header.parameterIdEquals(parameterId) || !header.locationIdEquals(locationId))
                continue;
              if (header.getEnsembleMemberIndex() != ensembleMemberIndex)
                continue;

              isTimeSeriesFound = true;
              break;
            }

            // The break leaves timeSeriesContent positioned on the matched series, so getValue
            // below reads that series. Moving the time series index between the search and these
            // reads would copy the wrong data.
            if (isTimeSeriesFound)
            {
              //a matching timeSeries is found, write it to ArrayFloat
              final int n1 = timeSeriesContent.getContentTimeCount();
              for (int i = 0; i < n1; i++)
              {
                timeSeriesContent.setContentTimeIndex(i);
                float value = timeSeriesContent.getValue();
                // NaN values are stored as missingValue so that the file uses a single missing
                // marker.
                if (Float.isNaN(value))
                  value = missingValue;
                array3D.set(i, realizationIndex, iStation, value);
              }
            }
            else
            {
              //No matching timeSeries is found, write missingValue to ArrayFloat
              final int n1 = timeSeriesContent.getContentTimeCount();
              // A station, parameter and member combination with no series is filled entirely with
              // missingValue rather than left unwritten.
              for (int i = 0; i < n1; i++)
                array3D.set(i, realizationIndex, iStation, missingValue);
            }
          }
        }
        o = array3D;
      }
      else
      {
        //No realization/ensemble

        ArrayFloat.D2 array2D = new ArrayFloat.D2(timeSeriesContent.getContentTimeCount(), stationDimension.getLength());

        // The 2D array is indexed [time][station]; here the ensemble member index is not checked,
        // so the first series for the parameter and location is used.
        for (int iStation = 0; iStation < stationDimension.getLength(); iStation++)
        {

          String locationId = locationMap.get(locationSet[iStation]).getLocationId();
          boolean isTimeSeriesFound = false;
          //Loop all timeSeries, until parameterId and locationId is matched
          final int n = timeSeriesContent.getTimeSeriesCount();
          // Same first-match search as in the ensemble branch, leaving the content positioned on
          // the match.
          for (int i = 0; i < n; i++)
          {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            if (!header.parameterIdEquals(parameterId) || !header.locationIdEquals(locationId))
              continue;

            isTimeSeriesFound = true;
            break;
          }

          if (isTimeSeriesFound)
          {
            //a matching timeSeries is found, write it to ArrayFloat.D2
            final int n1 = timeSeriesContent.getContentTimeCount();
            // The number of rows written is getContentTimeCount(), which sets the size of the time
            // axis of the array.
            for (int i = 0; i < n1; i++)
            {
              timeSeriesContent.setContentTimeIndex(i);
              float value = timeSeriesContent.getValue();
              if (Float.isNaN(value))
                value = missingValue;
              array2D.set(i, iStation, value);
            }
          }
          else
          {
            //No matching timeSeries is found, write missingValue to ArrayFloat
            final int n1 = timeSeriesContent.getContentTimeCount();
            // An absent series becomes a full column of missingValue.
            for (int i = 0; i < n1; i++)
              array2D.set(i, iStation, missingValue);
          }
        }
        o = array2D;
      }

      //Write variable using the name of the timeSeries (CF-conventions)
      final String variableName = getVarname(timeSeriesHeader);
      try
      {
        // The variable name comes from getVarname on the parameter's first header and must name a
        // variable already defined in write.
        dataFile.write(variableName, (Array) o);
      }
      catch (IllegalArgumentException eArg)
      {
        // A rejected name is logged and turned into an IOException, which ends the export through
        // the declared exception.
        log.error("Invalid variable name based on CF-conventions: " + variableName);
        throw new IOException(eArg);
      }
      catch (InvalidRangeException e)
      {
        // Range errors are logged and rethrown unchecked, as in writeXYandStations.
        log.error("Invalid Range for variable with id:" + variableName);
        throw new RuntimeException(e);
      }

    }

  }

  /**
   * Protected, so a subclass can supply another name. The same name is used both when the variable
   * is defined and when it is written.
   */
  protected String getStationNameVarName()
  {
    return STATION_NAME_VARNAME;
  }


  /**
   * Protected like the name getter; the definition and the write of the id variable both go
   * through this method.
   */
  protected String getStationIdVarName()
  {
    return STATION_ID_VARNAME;
  }

}
