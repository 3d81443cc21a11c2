/*
 * Writes a NetCDF file holding only the grid geometry and the variable definitions derived from an
 * array of time series headers. The public write opens the file in the inherited dataFile field,
 * and the private write fills it. The private write collects one grid geometry per header, adds a
 * realization dimension when ensembles are present, and creates grid variables once per distinct
 * geometry. It then defines one data variable per parameter, leaves define mode and writes the
 * realization and grid coordinate values.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class NetcdfTimeSeriesHeaderSerializer extends NetcdfTimeSeriesGridSerializer {
	private static final Logger log = Logger.getLogger(NetcdfTimeSeriesHeaderSerializer.class);

	public NetcdfTimeSeriesHeaderSerializer() {
	}

	/**
	 * @throws Exception
	 */
	public void write(final File file, final TimeSeriesHeader[] headers) throws Exception {
        if (headers == null) {
            throw new IllegalArgumentException("content == null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }
		// The writer is held in the inherited dataFile field because the private write and every
		// NetcdfUtils call below take that field.
		dataFile = NetcdfFileWriteable.createNew(file.getPath(),false);
		try {
			write(headers);
		}
		finally {
			// Closing in finally releases the file even when writing throws; clearing the field
			// afterwards stops the instance from keeping a closed writer.
			dataFile.close();
			dataFile = null;
		}
		
    }
	
	/**
	 * @throws Exception
	 */
	private void write(final TimeSeriesHeader[] headers) throws Exception {	
		
        // An entry stays null for a header without geometry or with a non-grid geometry;
        // createDataVariables skips null entries, so such headers get no data variable.
        final Geometry[] geometries = new Geometry[headers.length];
        final int n = headers.length;
		for (int i = 0; i < n; i++) {
			final TimeSeriesHeader header = headers[i];
			final Geometry geometry = header.getGeometry();
			if (geometry != null) {
				if (!geometry.getType().isGrid()) {
                    log.error("Geometry for this timeseries is not of type GRID and cannot be exported yet !");
				} else {
                    geometries[i] = geometry;
                }
            }
		}
		
		boolean ensembles = false;
		final List<Integer> ensembleIndicesList = createEnsembleIndicesList(headers);
    	if (!ensembleIndicesList.isEmpty()) {
    		ensembles = true;
    	}
    	
    	Dimension realizationDimension = null;
    	if (ensembles) {
    		realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
    	}
    	
		final Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap = new HashMap<Geometry, GridVariableProperties>();
		int uniqueGeometryCount = 0;
		for (Geometry geometry : geometries) {
			if (!geometryGridVariablePropertiesMap.containsKey(geometry)) {
				//first geometry gets no postfix, the following ones get 2, 3, etc.
				String variableNamePostfix = (++uniqueGeometryCount <= 1) ? "" : String.valueOf(uniqueGeometryCount);
				NetcdfUtils.createGridVariables(dataFile, geometry, variableNamePostfix, geometryGridVariablePropertiesMap);
			}
		}
		
		final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(Float.NaN);
		
		// null is passed as the time dimension, so no time dimension is defined for these
		// header-only variables.
		createDataVariables(dataFile, headers, null, realizationDimension, geometries, geometryGridVariablePropertiesMap, missingValue);
		
		NetcdfUtils.createGlobalAttributesCF1_6(dataFile, "TimeSeriesHeaders");
		
		// Every dimension, variable and attribute must be added before create(); the value writes
		// below only work after it.
		dataFile.create();
		
		if (ensembles) {
			NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
		}
		
		NetcdfUtils.writeGridVariablesValues(dataFile, geometryGridVariablePropertiesMap);
		
	} // write()

    private void createDataVariables(final NetcdfFileWriteable dataFile, final TimeSeriesHeader[] headers, 
    								 final Dimension timeDimension, final Dimension realizationDimension,
    								 final Geometry[] geometries, final Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap, 
    								 final float missingValue) {
				
        final int n = headers.length;
		for (int i = 0; i < n; i++) {
			final TimeSeriesHeader header = headers[i];

            final String variableName = header.getParameterId();
			// The parameter id is the variable name, so only the first header per parameter
			// defines it; later headers with that parameter are skipped even if their geometry
			// differs.
			if (dataFile.findVariable(variableName) == null) {
				final Geometry geometry = geometries[i];
				if (geometry != null) {
					NetcdfUtils.createDataVariable(dataFile, timeDimension, realizationDimension, geometry, geometryGridVariablePropertiesMap, header, variableName, missingValue);
				}
			}
		}
		
    } // createDataVariables()
	
} // class NetcdfTimeSeriesHeaderSerializer
