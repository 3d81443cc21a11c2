/*
 * Defines a NetCDF file for time series that lie on a grid. It checks every series' geometry,
 * defines the time and grid dimensions (plus a realization dimension when ensembles exist), one
 * data variable per distinct variable name and the global metadata attributes, then creates the
 * file. Only realization and grid coordinate values are written afterwards; this class writes no
 * values into the data variables.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class NetcdfGridTimeSeriesPlaceholderSerializer extends NetcdfTimeSeriesAbstractSerializer {
	private static final Logger log = Logger.getLogger(NetcdfGridTimeSeriesPlaceholderSerializer.class);

	/**
	 * Validation runs over all series before anything is defined, so an empty input or any series
	 * without a usable grid geometry logs an error and returns without calling dataFile.create().
	 */
	@Override
	protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
		// First: check requirements are fulfilled, timeseries must be on a grid
		if (timeSeriesContent.getTimeSeriesCount() < 1) {
			log.error("No timeSeries found to export to netcdf, export will be aborted.");
			return;
		}
		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		Geometry[] geometries = new Geometry[timeSeriesCount];
		for (int i = 0; i < timeSeriesCount; i++) {
			// setTimeSeriesIndex moves a shared cursor that getTimeSeriesHeader reads from, so the
			// index must be set before each header lookup here and in createDataVariables.
			timeSeriesContent.setTimeSeriesIndex(i);
			Geometry geometry = timeSeriesContent.getTimeSeriesHeader().getGeometry();
			if (geometry == null) {
				log.error("No geometry found for this timeseries, export of placeholder will be aborted for: " + dataFile.getLocation());
				return;// timeseries must be on grid
			} else if (!geometry.getType().isGrid() && !NetcdfUtils.isIrregularGeometry(geometry)) {
				log.error("Geometry for this timeseries is not a valid regular, curvilinear or irregular grid and cannot be exported with netcdf placeholder export, export of placeholder will be aborted for: " + dataFile.getLocation());
				return; // timeseries must be on grid
			} else {
				geometries[i] = geometry;
			}
		}
		String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
		Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, -1, timeUnitString);
		// Only create realization variables and dimensions when realization exists:
		boolean ensembles = false;
		// The realization dimension is created only for a non-empty list, and its length is the
		// number of ensemble indices.
		List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
		if (!ensembleIndicesList.isEmpty()) {
			ensembles = true;
		}
		Dimension realizationDimension = null;
		if (ensembles) {
			realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
		}
		// timeseries are located on the grid, define the dimensions of the grid:
		Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap = NetcdfUtils.createGridVariables(dataFile, geometries);
		// The fill value written to each data variable is derived from the content's default
		// missing value.
		float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
		createDataVariables(dataFile, timeSeriesContent, timeDimension, realizationDimension, geometries, geometryGridVariablePropertiesMap, missingValue);
		// Add global attributes to this file:
		NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6,UGRID-0.9");
		// Dimensions, variables and attributes must all be defined before create(); variable
		// values can only be written after it.
		dataFile.create();
		// The realization and grid variable values are written after the file has been created:
		if (ensembles) {
			NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
		}
		NetcdfUtils.writeGridVariablesValues(dataFile, geometryGridVariablePropertiesMap);
	}

	/**
	 * geometries is indexed in step with the series index, so geometries[i] belongs to the series
	 * selected by setTimeSeriesIndex(i).
	 */
	private void createDataVariables(final NetcdfFileWriteable dataFile, final TimeSeriesContent timeSeriesContent
		 , Dimension timeDimension, Dimension realizationDimension, Geometry[] geometries, Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap, float missingValue) throws Exception {
		int n = timeSeriesContent.getTimeSeriesCount();
		for (int i = 0; i < n; i++) {
			timeSeriesContent.setTimeSeriesIndex(i);
			TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
			String variableName = getVarname(header);
			// Only the first timeseries per variable name is exported, later ones with the same name are skipped
			if (dataFile.findVariable(variableName) == null) {
				Geometry geometry = geometries[i];
				if (geometry != null) {
					GridVariableProperties gridVariableProperties = geometryGridVariablePropertiesMap.get(geometry);
					NetcdfUtils.createGridDataVariable(dataFile, variableName, header, timeDimension, realizationDimension
						, gridVariableProperties, null, null, missingValue, variableDecoratorFunction, Collections.EMPTY_MAP);
				}
			}
		}
	}
}
