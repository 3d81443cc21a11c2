/*
 * Writes a NetCDF placeholder file that defines the layout of a scalar time series export. write
 * keeps the first header for each distinct location and each distinct parameter. It stops early
 * when NetcdfUtils finds no data to export. Otherwise it defines a time dimension, an optional
 * realization dimension and a station dimension, plus coordinate, station and data variables. It
 * then creates the file and fills in the realization, coordinate and station values; no time
 * series values are written here.
 */
package nl.ixvodex.netcdf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.Dimension;

public class NetcdfScalarTimeSeriesPlaceholderSerializer extends NetcdfTimeSeriesAbstractSerializer {

  /**
   * Insertion order fixes the station index of each location, and the same order is used when
   * coordinates and station names are written, so the arrays line up. Because the maps are fields,
   * entries from an earlier write on the same instance remain.
   */
  private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
  private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();

  @Override
  protected void write(TimeSeriesContent timeSeriesContent) throws Exception {

    int count = timeSeriesContent.getTimeSeriesCount();
    for (int i = 0; i < count; i++) {
      timeSeriesContent.setTimeSeriesIndex(i);
      TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();

      if (timeSeriesHeader.getDomainParameterCount() > 0) {
        // A series with domain parameters cannot be described by a placeholder, so the whole write
        // fails.
        throw new Exception("Config.Error: No domain parameters supported in placeholder files. Parameter: " + timeSeriesHeader.getParameterId());
      }

      // Only the first header seen for each location and for each parameter is kept.
      if (!this.locationMap.containsKey(timeSeriesHeader.getLocationId())) {
        this.locationMap.put(timeSeriesHeader.getLocationId(), timeSeriesHeader);
      }
      if (!this.parameterMap.containsKey(timeSeriesHeader.getParameterId())) {
        this.parameterMap.put(timeSeriesHeader.getParameterId(), timeSeriesHeader);
      }
    }

    //check if at least one of the parameters/location combinations contains data for export
    boolean dataIsPresent = NetcdfUtils.containsDataForExport(dataFile, this.locationMap, this.parameterMap);
    // When no combination has data to export, nothing is defined and the file is not created.
    if (!dataIsPresent)
      return;

    String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
    Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, -1, timeUnitString);

    HashMap dataVarMap = new HashMap();
    Dimension realizationDimension = null;
    boolean realizationIsPresent = false;
    List<Integer> ensembleIds = createEnsembleIndicesList(timeSeriesContent);
    // The realization dimension is added only when the content has ensemble members, and its size
    // is their count.
    if (!ensembleIds.isEmpty())
      realizationIsPresent = true;

    if (realizationIsPresent) {
      int size = ensembleIds.size();
      realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, size);
    }

    // The station dimension has one station per distinct location.
    Dimension stationDimension = super.dataFile.addDimension("stations", this.locationMap.size());
    GeoDatum geoDatum = extractGeoDatum();
    NetcdfUtils.createCoordinateVariables(super.dataFile, geoDatum, stationDimension, true, true);
    NetcdfUtils.createStationVariables(super.dataFile, stationDimension, "station_id", "station_names");
    float missingFVal = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
    NetcdfUtils.createTimeSeriesDataVariables(super.dataFile, this.parameterMap, timeDimension, realizationDimension, stationDimension, dataVarMap, missingFVal);
    String coordinateSystem = getCoordinateSystem(geoDatum);
    NetcdfUtils.addGlobalAttributes(dataFile, super.metadata, "CF-1.6", coordinateSystem);

    // Add project specific global attribute(s)
    dataFile.addGlobalAttribute("featureType", "timeSeries");

    // Everything above only defines the file; values can be written only after create().
    super.dataFile.create();

    if (realizationIsPresent)
      NetcdfUtils.writeRealizationVariableValues(super.dataFile, ensembleIds);
    NetcdfUtils.writeXYZVariableValues(super.dataFile, this.locationMap.values(), geoDatum);
    NetcdfUtils.writeStationVariableValues(super.dataFile, this.locationMap.values(), "station_id", "station_names");
  }

  private GeoDatum extractGeoDatum(){
    GeoDatum result = null;

    String[] keys = this.locationMap.keySet().toArray(new String[this.locationMap.size()]);
    // The geodatum of the first location is used for all locations, so at least one location must
    // exist for keys[0] to be read.
    TimeSeriesHeader firstTimeSeriesHeader = this.locationMap.get(keys[0]);
    result = firstTimeSeriesHeader.getGeometry().getGeoDatum();

    return result;
  }
}
