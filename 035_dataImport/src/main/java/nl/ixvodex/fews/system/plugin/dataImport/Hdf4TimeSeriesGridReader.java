/*
 * Reads one gridded time series from an HDF4 file, clipped to a grid geometry supplied by the
 * caller. The caller first hands over the geometry and the map of wanted parameter ids, then calls
 * read(). read() loads the header, sets the file boundary from the geometry's corners and drops
 * wanted ids the file does not offer. Each setParameter or setLocation call clears the done flag.
 * getTimeSeriesArray then builds a one-step coverage series and sets done again, so
 * hasNextTimeSeriesArray yields exactly one series per selection.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class Hdf4TimeSeriesGridReader implements TimeSeriesReader   {
	private static final Logger log = Logger.getLogger(Hdf4TimeSeriesGridReader.class);


	private String filename; // filename of the HDF4 file
	private DateFormat dateFormat; // a date format

	private boolean isValid; // flag is set to true if the file can be parsed
	private boolean logSystemEvent;

	private String unit; // unit of the file data (property is set from outside)
	private String currentParameter; // FEWS parameter Id (property is set from outside)
	private String currentLocation; // FEWS locaton Id (property is set from outside)
	private String fewsUnit; // FEWS unit
	private Hdf4Reader hdf4Reader;
	private  Geometry definedGeometry;
	private LinkedHashMap parameterIds;
	private boolean done;


	public Hdf4TimeSeriesGridReader(String filename, String fileType) {

		if (filename == null)
			throw new IllegalArgumentException("Argument " + filename + " is null.");

		if (fileType == null)
			fileType = "hdf4";

		this.filename = filename;
		dateFormat = new SimpleDateFormat("yyyy MM dd HH");

		logSystemEvent = false;
		unit = "unknown";
		currentParameter = null;
		currentLocation = null;
		isValid = false;
		fewsUnit = null;
		definedGeometry = null;
		parameterIds =null;

		hdf4Reader = new Hdf4Reader(filename, fileType);

	}

	public String getFilename() {
		return filename;
	}

	public void setTimeZone(TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone() {
		return DateUtils.GMT;
	}

	public boolean getIsValid() {
		return isValid;
	}

	public void read() throws TimeSeriesImportException {

		if (definedGeometry == null)
			log.error("No grid geometry Set");

		try {

			hdf4Reader.readHeader();

			// The boundary check result becomes the validity flag; a false result is only logged,
			// and read still goes on to prune the parameter map.
			isValid = hdf4Reader.setBoundary(definedGeometry.getNorthWest(), definedGeometry.getSouthEast());


			if (!isValid) {
				log.error("HDF4 file InValid And/Or No data can be read for the Swat does not fall within the defined Grid Defintion: Check "
						  + filename);
			}

			HashMap availableParameterIds = hdf4Reader.getAvailableParameterIds();
			// The keys are copied to an array first so entries can be removed from the map inside
			// the loop without disturbing iteration; for example wanted {A, B} with only A in the
			// file leaves {A}.
			String[] parameters = new String[parameterIds.size()];
			parameters = (String[])(String[])parameterIds.keySet().toArray(parameters);
			for (int i=0; i< parameters.length; i++){
				if (!availableParameterIds.containsKey(parameters[i]))
					parameterIds.remove(parameters[i]);
			}

		} catch (Exception e) {
			// Any failure ends here and is not thrown, so callers learn of it only through
			// getIsValid().
			log.error("Error while reading the HDF4 file " + filename + " : " + e.getMessage());
			isValid = false;
		}
	}

	public void close() throws TimeSeriesImportException{

		try{
			hdf4Reader.close();
		}catch(Exception e){
			throw new TimeSeriesImportException(e.getMessage());
		}
	}

	public void setLocations(LinkedHashMap ids) {
	}

	public void setParameters(LinkedHashMap ids) {
		this.parameterIds = ids;
	}

	public void setParameter(String parameterId) {
		if (parameterId == null) {
			throw new NullPointerException("Argument currentParameter is null");
		}
		currentParameter = parameterId;
		resetProperties();
	}

	public void setLocation(String locationId) {
		if (locationId == null)
			throw new IllegalArgumentException("Argument 'currentLocation' is null.");
		currentLocation = locationId;
		resetProperties();
	}

	public boolean hasNextTimeSeriesArray() {
		// True only after setParameters has supplied a map, and only until the series for the
		// current selection has been returned.
		return parameterIds != null && !done ;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setFewsUnit(String unit) {
		if (unit == null)
			throw new IllegalArgumentException("Argument 'unit' is null.");

		this.fewsUnit = unit;
	}

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException{

		TimeSeriesArray array = getTimeSeriesGridArray(currentParameter, currentLocation);

		return array;
	}


	public void setRecordTimeIgnore(boolean recordTimeIgnore)
	{
		// not used by this reader
	}

	public void setGridStartPoint(GridStartPointSimpleType geometryHint) {

	}

	public void setGeometry(Geometry geometryHint) {
		// A null hint is ignored, so an earlier geometry stays in force.
		if (geometryHint != null)
			this.definedGeometry = geometryHint;
	}

	private void resetProperties() {
		done = false;
	}

	private TimeSeriesArray getTimeSeriesGridArray(String parameterId, String locationId) throws TimeSeriesImportException {

		if (definedGeometry == null)
			log.error("No grid geometry Set");


		// The requested id is taken out of the pending map, but the done flag, not the map,
		// controls hasNextTimeSeriesArray.
		if (parameterIds.containsKey(parameterId)){
			parameterIds.remove(parameterId);
		}

		TimeSeriesDescriptor tsDescriptor = new TimeSeriesDescriptor(locationId,parameterId, "unknown");
		// A non-equidistant coverage series starting with capacity 0; it receives a single value
		// below.
		TimeSeriesArray ts = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,tsDescriptor, NoneEquidistantTimeStep.INSTANCE, 0);


		// The target coverage is shaped by the configured geometry, not by the file's own grid.
		Coverage definedGridCoverage = ts.createValue(definedGeometry);

		try{
			Coverage readGridCoverage = hdf4Reader.readGrid(parameterId);

			definedGridCoverage.put(readGridCoverage);

			// All data in the file shares the single time that the reader reports.
			ts.putValue(hdf4Reader.getTime(), definedGridCoverage);

		}catch(Exception e){
			throw new TimeSeriesImportException(e.getMessage());
		}
		// done is set only on success; after an exception it stays false.
		done = true;
		return ts;



	}





}
