/*
 * Reads gridded time series from a GRIB source, given as a file path or a stream, into
 * coverage-typed TimeSeriesArray objects, one per forecast member. read() must run first: it loads
 * an optional XML config that maps parameter ids to level codes, opens the GRIB data, takes the
 * base and forecast times from the first light record, and sets the range of forecast indexes.
 * Callers then set a parameter and a location, optionally a unit, a FEWS unit and record-time
 * ignore, and loop over hasNextTimeSeriesArray and getTimeSeriesArray. Each array resolves a grid
 * geometry, a level and a list of dates, then builds one coverage per date, either from packed
 * bytes with rescaled ref and scale or from decoded float values.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribPDSLevel;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;
import net.sourceforge.jgrib.GribRecordPDS;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType;
import nl.ixvodex.fews.castor.RecordDefinition;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class GribTimeSeriesReader implements TimeSeriesReader {
	
	private static final Logger log = Logger.getLogger(GribTimeSeriesReader.class);

	/**
	 * GRIBBASIC looks records up by the parameter id as a string, with no forecast index; GRIB
	 * passes the forecast index and lets read() open an ensemble range.
	 */
	public final static int GRIBBASIC = 0;
	public final static int GRIB = 1;
	
	/**
	 * Sentinel returned by GribReaderConfiguration.getLevel for parameters absent from the config
	 * map; getTimeSeriesGridArray then takes the level code from the GRIB file instead.
	 */
	public final static int NO_LEVEL = Integer.MIN_VALUE;

	private int readerType =GRIBBASIC;

	private boolean logSystemEvent = false;

	/**
	 * Marks forecast indexes not yet set by read() and a parameter id that failed to parse;
	 * hasNextTimeSeriesArray yields nothing while parameterId holds it.
	 */
	private static final int UNDEFINED = -1;
	
	private boolean isValidGrib = false;
	private String filename = null;
	private InputStream inputStream = null;
	/**
	 * Used only in messages and getFilename; stays "inputStream" when the stream constructor
	 * without a filename is used.
	 */
	private String filenameText = "inputStream";
	
	private String configFilename = null;
	private GridStartPointSimpleType gridStartPoint = GridStartPointSimpleType.NW;
	private UnitConversions unitConverters = null;
	/**
	 * Chosen per array in getTimeSeriesGridArray and then read by fillTimeSeriesArray and
	 * convertValues; it stays null when no UnitConversions were supplied, and values then pass
	 * through unconverted.
	 */
	private UnitConversion unitConverter = null;
	private Geometry  overrulingGeometry = null;

	private GribFile gribFile = null;

	private String[] parameters = null;

	/**
	 * Inclusive range of forecast indexes plus a cursor that sits one below firstForecast after a
	 * reset. For an ensemble of 10 members without a control forecast the range is 1..10, the
	 * cursor starts at 0, and 10 arrays are produced.
	 */
	private int firstForecast =UNDEFINED;
	private int lastForecast = UNDEFINED;
	private int lastAccesedForecast = UNDEFINED;
	private boolean gribRecordTimeIgnore = false;

	private int parameterId = -1;
	private String locationId = null;

	private String unit = null;

	/**
	 * externalForecastTime is the base time of the first light record; the Current copy is
	 * restored by resetProperties and stamped on each array. forecastTime is the local forecast
	 * time, used as the only timestamp when record times are ignored.
	 */
	private long externalForecastTime = 0;
	private long externalForecastTimeCurrent = 0;
	private long forecastTime = 0;

	private String fewsUnit = null;
	
	private GribReaderConfiguration gribReaderConfiguration;
	
	/**
	 * A non-null filename makes openGribFile open the file by path rather than read a stream.
	 */
	public GribTimeSeriesReader(int readerType,String configFilename,  String filename) {
		if (filename == null) {
			throw new IllegalArgumentException("Aegument 'filename' is null.");
		}
		this.filename = filename;
		this.readerType = readerType;
		filenameText = filename;
		this.configFilename = configFilename;
	}
	
	public GribTimeSeriesReader(int readerType,String configFilename, String filename, UnitConversions unitConverters) {
		this(readerType,configFilename,  filename);
		this.unitConverters = unitConverters;
	}
	
	/**
	 * Leaves filename null, so openGribFile reads from the stream instead.
	 */
	public GribTimeSeriesReader(int readerType,String configFilename, InputStream inputStream, UnitConversions unitConverters) {
		if (inputStream == null) {
			throw new IllegalArgumentException("Arument 'inputStream' is null.");
		}
		this.readerType = readerType;
		this.inputStream = inputStream;
		this.unitConverters = unitConverters;
		this.configFilename = configFilename;
	}
	
	public GribTimeSeriesReader(int readerType,String configFilename, String filename, InputStream inputStream, UnitConversions unitConverters) {
		this(readerType,configFilename,inputStream, unitConverters);
		this.filenameText = filename;
	}
	public String getFilename() {
		return filenameText;
	}

	/**
	 * getTimeZone always reports GMT, so a requested zone is ignored; the location and parameter
	 * maps below are ignored too, because selection happens through setLocation and setParameter.
	 */
	public void setTimeZone(TimeZone timeSeriesArrayTimeZone) {
	}

	public TimeZone getTimeZone() {
		return DateUtils.GMT;
	}

	public void setLocations(LinkedHashMap locations) {
	}

	public void setParameters(LinkedHashMap parameters) {
	}

	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
		if (gridStartPoint == null) {
			throw new IllegalArgumentException("Argument 'gridStartPoint' is null.");
		}
		this.gridStartPoint = gridStartPoint;
	}

	/**
	 * A null geometry keeps any earlier overruling geometry in place.
	 */
	public void setGeometry(Geometry geometry) {
		if (geometry != null) {
			overrulingGeometry = geometry;
		}
	}

	public boolean getIsValid() {
		return isValidGrib;
	}

	public void read() throws TimeSeriesImportException {
		// The config is loaded anew on each read; with a null configFilename it counts as valid
		// and empty, so every level code then comes from the GRIB file.
		gribReaderConfiguration = new GribReaderConfiguration(configFilename);
		if (!gribReaderConfiguration.isConfigFileValid()) {
			// An invalid config returns without throwing and leaves isValidGrib false, so no
			// arrays are produced, whereas an unreadable GRIB source throws.
			isValidGrib = false;
			return;
		}
		
		isValidGrib = openGribFile();
		
		if (!isValidGrib) {
			throw new TimeSeriesImportException(filenameText +": is not a valid GRIB file.");
		}
		parameters = gribFile.getTypeIds();
		
		// For GRIBBASIC, and for GRIB without ensembles, the range is the single index 0, giving
		// one array.
		firstForecast=0;
		lastForecast=0;		
		if (readerType == GRIB) { 
			if (gribFile.getIsEnsemble()) {	
				lastForecast = gribFile.getNumberOfEnsembles();
				// Index 0 is included only when the file holds a control forecast; otherwise
				// members start at 1.
				if (!gribFile.getIsControlForecast()){
					firstForecast=1;
				}				
			}
		}
		// Puts the cursor just below firstForecast so the next getTimeSeriesArray call reads the
		// first member.
		resetReadTrack();
	}

	public int getNumberOfTimeSeries() {
		if (isValidGrib) {
			// Inclusive count: a range of 0..10 gives 11, and 0..0 gives 1.
			return lastForecast-firstForecast+1;
		}
		return 0;
	}

	public void setParameter(String parameterId) {
		if (parameterId == null) {
			throw new IllegalArgumentException("Argument 'parameterId' is null.");
		}
		// Clears the unit override and record-time ignore, so setUnit and setRecordTimeIgnore only
		// take effect when called after setParameter and setLocation.
		resetProperties();
		resetReadTrack();

		try {
			// A non-numeric id is stored as UNDEFINED with only a warning, which makes
			// hasNextTimeSeriesArray return false until a numeric id is set.
			this.parameterId = parseIntId(parameterId);			
		} catch (TimeSeriesImportException e) {
			// not valid parameterId, give back the "-1" value.
			this.parameterId = UNDEFINED;
			log.warn("Parameter '" + parameterId + "' is not valid, it has not a numeric value");			
		}
	}

	public void setLocation(String locationId) {
		if (locationId == null) {
			throw new IllegalArgumentException("Argument 'locationId' is null.");
		}
		this.locationId = locationId;
		// Like setParameter, this clears the unit override and record-time ignore and rewinds the
		// cursor.
		resetProperties();
		resetReadTrack();
	}

	public void setUnit(String unit) {
		if (unit == null) {
			throw new IllegalArgumentException("Argument 'unit' is null.");
		}
		this.unit = unit;		
		resetReadTrack();
	}		
	
	/**
	 * Sets the FEWS unit. The FEWS unit is the target unit to which the GRIB file
	 * data will be converted, if data aren't already in that unit. Note: the FEWS	
	 * unit is different from the unit property, because the unit property  is
	 * introduced by the GribConfigFile so that user can override the loaded unit from the
	 * one opened in the file.
	 * @param unit FEWS Unit
	 */
	public void setFewsUnit(String unit) {
		if (unit == null) {
			throw new IllegalArgumentException("Argument 'unit' is null.");
		}
		this.fewsUnit = unit;		
		resetReadTrack();
	}	

	public void setRecordTimeIgnore(boolean gribRecordTimeIgnore) {
		this.gribRecordTimeIgnore = gribRecordTimeIgnore;
	}

	public boolean hasNextTimeSeriesArray() {
		// Needs a valid file, a numeric parameter, a location, and a cursor below lastForecast.
		if (isValidGrib && parameterId != UNDEFINED && locationId != null && lastAccesedForecast < lastForecast) {
				return true;		
		}
		return false;
	}

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
		TimeSeriesArray array = null;
		if (hasNextTimeSeriesArray() == true) {
			// The cursor advances before the lookup, so a forecast whose grid or level is missing
			// yields null and is not retried.
			lastAccesedForecast++;
			array = getTimeSeriesGridArray(parameterId, locationId, lastAccesedForecast);
		}
		return array;
	}
			
	private void resetReadTrack() {
		lastAccesedForecast = firstForecast -1;
	}
	
	private void resetProperties() {
		// fewsUnit is deliberately left alone here; only the per-parameter override and the time
		// options are cleared.
		unit = null;
		gribRecordTimeIgnore = false;
		externalForecastTimeCurrent= externalForecastTime;   
	}

	public void close() throws TimeSeriesImportException {
	}

	private boolean openGribFile() throws TimeSeriesImportException {
		// Library exceptions become TimeSeriesImportException; false is returned only when the
		// source has no light records.
		boolean isValidFile = false;
		try {
			if (filename != null) {
				gribFile =  new GribFile(filename);	
			}
			else {
				gribFile =  new GribFile(inputStream);				
			}
		} catch (FileNotFoundException noFileError) {
			throw new TimeSeriesImportException("GRIB file not found " + noFileError);
		} catch (IOException ioError) {
			throw new TimeSeriesImportException("GRIB IOException :  " + ioError);
		} catch (NoValidGribException noGrib) {
			throw new TimeSeriesImportException("No valid GRIB file :  " + noGrib);
		} catch (NotSupportedException noSupport) {
			throw new TimeSeriesImportException("GRIB format not supported :  " + noSupport);
		}
	
		GribRecord[] gribLight = gribFile.getLightRecords();
		if (gribLight.length > 0) {
			// Base and forecast times come from the first light record only and serve every array
			// read afterwards.
			getForecastTimes(gribLight[0].getPDS());
			isValidFile = true;
		}
		return isValidFile;
	}
		
	private StringBuffer getGrigFileParametersInfo() {
		// Space-separated list of the file's type ids, used only in the debug message when a
		// parameter has no grid.
		StringBuffer info = new StringBuffer();
		for (int i=0; i<parameters.length; i++) {
			info.append(parameters[i]+ " ");
		}
		return info;
	}	

	private int parseIntId(String strId) throws TimeSeriesImportException{
		try {
			int intId = Integer.parseInt(strId);		
			return intId;
		} catch (NumberFormatException e) {
			throw  new TimeSeriesImportException("parameter '"+ strId + "' has not a numeric value");
		}
	}
	
	private TimeSeriesArray getTimeSeriesGridArray(int parameterId, String locationId, int forecastIndex)
																throws TimeSeriesImportException {
		// Resolves, in order, the grid, its geometry, the level code, the level, the dates and a
		// sample record; a null grid or level ends the lookup with null.
		GribRecordGDS gds = getGeometryRecord(parameterId);
		if (gds == null) {
			return null;
		}
		Geometry geometry = getGeometry(gds);
		if (overrulingGeometry != null) {
			if (isGeometryCompatible(geometry, overrulingGeometry)) {
				geometry = overrulingGeometry;
			}
		}		
		
		// A level configured in the config file takes precedence over the levels present in the
		// GRIB file.
		int levelCode = gribReaderConfiguration.getLevel(parameterId);
		if (levelCode == NO_LEVEL) {
			// this parameter is not configured in the config file, get it from the grib file
			levelCode = getLevelCode(parameterId, gds);
		}
		
		GribPDSLevel level = getGridLevel(parameterId, gds, levelCode);
		if (level == null) {
			return null;
		}
		
		Date[] dates = getDates(parameterId, gds, level, forecastIndex);
		
		//We need this record below to initialise the TimeSeriesGridArray and descriptor
		GribRecord record = getGribRecord(parameterId, gds, level, dates[0], forecastIndex);
		String paramUnit = record.getUnit();
				
		// When conversions are available, the converter runs from the config unit override, or
		// else from the record's own unit, to fewsUnit, and the array is labelled with the
		// converter's output unit.
		if (unitConverters != null) {
		
		
			if (unit != null) // overrule unit in GRIB with unit specfied in import module config file
				unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
			else{
				unitConverter = unitConverters.getUnitConverter(record.getUnit(), fewsUnit);
				
			}
			paramUnit = unitConverter.getOutputUnitType(); // use unit converted to in import module config file			
		}
		
		// Sized from the date count of this parameter, level and forecast.
		TimeSeriesArray tmsArray = initiateTimeSeriesArray(parameterId, locationId, paramUnit, dates.length);
		
		// forecastTime is passed in for the record-time-ignore case; the base time is set as the
		// array's forecast time afterwards.
		fillTimeSeriesArray(parameterId, forecastTime, gds, level, dates, forecastIndex, geometry, tmsArray);
		tmsArray.setForecastTime(externalForecastTimeCurrent);
		return tmsArray;
	}
		
	private void getForecastTimes(GribRecordPDS pds) {		
		// Both times are taken in milliseconds from the PDS local calendars.
		long time = pds.getLocalBaseTime().getTimeInMillis();
		externalForecastTime = time;
		externalForecastTimeCurrent = externalForecastTime;
		forecastTime = pds.getLocalForecastTime().getTimeInMillis();  		
	}
	
	private GribRecordGDS getGeometryRecord(int parameterId) {
		// When several grids exist only the first is used; an empty result returns null, and the
		// caller then gives back a null array.
		GribRecordGDS[] gdsArray =  gribFile.getGridsForType(parameterId);
		if (gdsArray.length < 1 ){				
			log.debug(filenameText +": no grid geometry found for parameter " + parameterId +",\n" +
								"available parameters in this file: " + getGrigFileParametersInfo().toString() );
			return null;
		}			
		if (gdsArray.length >1) {
			log.debug(filenameText +": " + gdsArray.length +" grid geometry available for " + 
							parameterId + ", only the first geometry wil be used !");			
		}
		GribRecordGDS gds = gdsArray[0];
		return gds;
	}
	
	private Geometry getGeometry(GribRecordGDS gds) {		
		// Works from the centres of the first and last cells as the GDS reports them.
		double firstCellCenterLat = gds.getGridLat1(); 
		double firstCellCenterLon = gds.getGridLon1();
		double lastCellCenterLat = gds.getGridLat2();
		double lastCellCenterLon = gds.getGridLon2();
		
		// GRIB longitudes may run 0..360; a first longitude above 180 is shifted into -180..180,
		// and the last one is shifted only together with it so the span stays continuous.
		if (firstCellCenterLon > 180) {
			firstCellCenterLon -= 360;
		}
		
		// The last longitude is shifted only when the first one was, so a span such as 350..10
		// becomes -10..10 and is not split.
		if (lastCellCenterLon > 180 && gds.getGridLon1() > 180) {
			lastCellCenterLon -= 360;
		}
		
		// Spacing is span divided by cell count minus one, so NX and NY must be at least 2.
		// Example: lat 60..50, lon -10..10, NX 21, NY 11 give dx = 20/20 = 1 and dy = 10/10 = 1.
		double dx = Math.abs((lastCellCenterLon - firstCellCenterLon) / (gds.getGridNX() - 1));
		double dy = Math.abs((lastCellCenterLat - firstCellCenterLat) / (gds.getGridNY() - 1));
		
		double upperLeftCellCenterLat = Math.max(firstCellCenterLat, lastCellCenterLat);
		double upperLeftCellCenterLon = Math.min(firstCellCenterLon, lastCellCenterLon);
		// Moves from the upper-left cell centre to its outer corner by half a cell; in the
		// example, centre (60,-10) becomes corner (60.5,-10.5). Rows are NY and columns NX.
		GeoPoint nw = new Wgs1984Point(upperLeftCellCenterLat + dy / 2d, upperLeftCellCenterLon - dx / 2d);
		return RegularGridGeometry.create(GeoDatum.WGS_1984, nw, dx, dy, gds.getGridNY(), gds.getGridNX());
	}
		
	private int getLevelCode(int parameterId, GribRecordGDS gds) {
		// Level types found for this parameter and grid; when there is more than one, the first is
		// used and an error is logged naming it.
		int[] levelTypes =  gribFile.getZunitsForTypeGrid(parameterId , gds);
		
		if (levelTypes.length != 1) {
			GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelTypes[0]);
			
			log.error(filenameText +": there are more " +
							"levels for the parameter " + parameterId + " ! " +
							"The values for the level "+ levelTypes[0] + " " +
							"("+ levels[0].getName()+","+ levels[0].getUnits() +") wil be taken.");
			
		}
		int unit =  levelTypes[0];
		return unit;
	}
	
	private GribPDSLevel getGridLevel(int parameterId, GribRecordGDS gds, int levelCode){
		GribPDSLevel level = null;
		// Only the first matching level is used, and each extra one is reported; no match logs an
		// error and returns null.
		GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelCode);
		
		if (levels.length > 0) {
			if (levels.length > 1) {
				log.error(filenameText +": there are more " +
						"levels for parameter " + parameterId + " and levelCode "+ levelCode +"! " +
						"The values for the level "+ levels[0].getIndex() + "(" + 
						levels[0].getName() + "," + levels[0].getUnits()+") wil be taken.");
			}
			// wil take always the first level from the array
			level = levels[0];			
		} else {
			log.error(filenameText +": the level code " + levelCode + " " + 
					"for parameter "+ parameterId + " not found in this file !");
		}		
		
		return level;
	}
	
	private Date[] getDates(int parameterId, GribRecordGDS gds, GribPDSLevel level, int forecastIndex)
																	throws TimeSeriesImportException {
		Date[] dates;
		// GRIBBASIC uses the string-id overload without a forecast index; either way an empty or
		// null result raises an exception instead of returning null.
		if (readerType == GRIBBASIC) {
			dates = gribFile.getDatesForTypeGridLevel(String.valueOf(parameterId), gds, level);
		} else {
			dates= gribFile.getDatesForTypeGridLevel(parameterId, gds, level, forecastIndex);		
		}
		
		if (dates == null || dates.length < 1){
			throw new TimeSeriesImportException("no dates for the parameter ! " + parameterId + "and forecast nr "+ forecastIndex);
		}
		return dates;
	}

	private TimeSeriesArray initiateTimeSeriesArray(int parameterId, String locationId, String unit, int capacity) {
		TimeSeriesDescriptor descriptor  =  new TimeSeriesDescriptor (locationId, String.valueOf(parameterId), unit);
		// Capacity is one more than the number of dates.
		TimeSeriesArray tmsArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, 
							descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1);
		return tmsArray;
	}
	
	private GribRecord getGribRecord(int parameter, GribRecordGDS gds, GribPDSLevel level, Date date, int forecastIndex) 
																throws TimeSeriesImportException{
		// The reader type picks the same lookup overloads as getDates; library failures are
		// wrapped as TimeSeriesImportException.
		try {
			GribRecord gribRecord;
			if (readerType == GRIBBASIC) {
				gribRecord = gribFile.getRecord(String.valueOf(parameter), gds, level.getLevel(), date);
			} else {
				gribRecord = gribFile.getRecord(parameter, gds, level.getLevel(), date, forecastIndex);
			}
			return gribRecord;
		} catch (IOException ioe) {
			throw new TimeSeriesImportException("Couldn't convert GribLightRecords to GribRecords !", ioe) ;
		} catch (NoValidGribException nvge) {
			throw new TimeSeriesImportException("Couldn't convert GribLightRecords to GribRecords !", nvge) ;
		} catch (NotSupportedException nse) {
			throw new TimeSeriesImportException("Couldn't convert GribLightRecords to GribRecords !", nse) ;
		}	
	}
	
	private void fillTimeSeriesArray(int parameter, long forecastTime, GribRecordGDS gds, GribPDSLevel level,
										Date[] dates, int forecastIndex, 
										Geometry geometry, TimeSeriesArray tmsArray)
																	throws TimeSeriesImportException {
		boolean infiniteValuesFound = false;
		StringBuffer infiniteValuesTimes = new StringBuffer();
		 SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
		
		// Fetches a full record for each date and adds one coverage per date to the array.
		for (int count = 0; count< dates.length; count++){
			Date date = dates[count];
System.out.println(count+":"+date);			
			GribRecord record = getGribRecord(parameter, gds, level, date, forecastIndex);			
		
			byte[] compressedBytes = record.getCompressedBytes();
			 			
			// coverage has to have FLIP_Y_AXIS origin at NW !!
			// Therefore if grid at source is handled as SW, it has to be flipped
			// On the other hand if gridStartPoint = SW, it should be decompressed
			// and converted to origin NW
			// So grid data will be returned always as NW, and it is
			if (compressedBytes != null && gridStartPoint == GridStartPointSimpleType.NW) { 
				// COMPRESSED IMPORT
				Coverage gridCoverage = new Coverage(geometry);				
				
				// if units are equal add values to array as they are ....
				// if units are not equal put values to array as compressed units
				// with scale = record scale * multiplier, ref  = rec ref * multiplier + incr
				// if there are MV then minvalue = NaN and putCompressedValues(....)
				float ref, scale, minValue, maxValue;
				
				if (unitConverter == null) {
					ref = record.getRef();
					scale = record.getScale();
					minValue = record.getMinValue();
					maxValue = record.getMaxValue();
				} else {
					// A linear conversion is moved into the packing parameters: with multiplier 2
					// and increment 1, ref 10 becomes 21, scale 0.5 becomes 1.0, and min and max
					// map like ref.
					ref = record.getRef() * unitConverter.getMultiplier() + unitConverter.getIncrement();
					scale = record.getScale() * unitConverter.getMultiplier();
					minValue = record.getMinValue() * unitConverter.getMultiplier() + unitConverter.getIncrement();
					maxValue = record.getMaxValue() * unitConverter.getMultiplier() + unitConverter.getIncrement();
				}
				
				// A NaN minimum selects missing status 3, otherwise 0, as the note above about
				// missing values describes.
				int missingsStatus = Float.isNaN(minValue)? 3: 0;
																	
				gridCoverage.putCompressedValues(compressedBytes, 
										record.getCompressedNumberType(), ref, scale,
										(int)record.getCompressedNumberType().getDefaultMissingValue(),
										minValue, maxValue, missingsStatus);
								
				// With record times ignored every grid is put at forecastTime, so all dates share
				// one timestamp.
				if (gribRecordTimeIgnore) {
					tmsArray.putValue(forecastTime, gridCoverage);
				} else {
					tmsArray.putValue(date.getTime(), gridCoverage);
				}
				record.dispose();
			} else {										
				// NONCOMPRESSED	
				// also flip grid rows if grid at source is handles as SW
				// gridCoverage.getValues() returns always origin at NW????

				
				float[] values = record.getValues();
				// Values are copied out before the record is disposed.
				record.dispose();
				
				// With a converter, convertValues turns infinities into NaN without logging;
				// without one they are replaced in place and their times are collected for the
				// warning.
				if(unitConverter != null) {
					values = convertValues(values);
				} else {
				 if (replaceInfiniteValues(values, Float.NaN)) {
					 infiniteValuesFound = true;
					 infiniteValuesTimes.append((dateTimeFormat.format(date)));
					 infiniteValuesTimes.append(",");				 	
				 }
				}
				// Rows are flipped for SW grids so that the coverage origin is NW, as in the
				// packed path.
				if (gridStartPoint == GridStartPointSimpleType.SW) {
					GridUtils.flipRows(values, geometry.getCols(), geometry.getRows());
				}
				Coverage gridCoverage = new Coverage(geometry);
				gridCoverage.putValues(values, record.getScale());
				
				if (gribRecordTimeIgnore) {
					tmsArray.putValue(forecastTime, gridCoverage);	
				} else {
					tmsArray.putValue(date.getTime(), gridCoverage);
				}
			}
		}
		// One warning per array, listing affected times as MM-dd HH:mm, comma separated.
		if (infiniteValuesFound) {
			TimeSeriesDescriptor header = (TimeSeriesDescriptor)tmsArray.getHeader();
			log.warn(filenameText + ": grids for " + header.getParameter() + "/" + header.getStationReference() +
					" contains one or more infinite values at the times: " + infiniteValuesTimes.toString());
		}
	}
	
	private float[] convertValues(float[] values) {		
		// Writes into a new array and leaves the input unchanged; converted infinities become NaN.
		float[] convertedValues = new float[values.length];
		for (int i=0; i< values.length; i++) {	
			float value = unitConverter.convert(values[i]);
			if (Float.isInfinite(value)) {
				value = Float.NaN;
			}
			convertedValues [i]= value;
		}
		return convertedValues;
	}

	private boolean isGeometryCompatible( Geometry geometry, Geometry overrulingGeometry) {
		boolean compatible = true;
		// Only row and column counts are compared; origin and cell size of the overruling geometry
		// are not checked.
		if (geometry.getCols() != overrulingGeometry.getCols() ||
			geometry.getRows() != overrulingGeometry.getRows()) {
			
			compatible = false;
			log.warn("Import.Warn: Number of cols/rows (" + geometry.getCols() + "," + geometry.getRows() + ") " +
												"read from the file is not the same as in the overruling grid geometry" +
												"(" + overrulingGeometry.getCols() + "," +  overrulingGeometry.getRows() + ") ! " + 
												" The reader wil use the grid geometrys as specified in the grib-file !");
		}
		return compatible;
	}
		
	private boolean replaceInfiniteValues(float[] array, float newValue) {		
		// Works in place and returns true if at least one element was replaced.
		boolean found = false;
		for (int i=0; i<array.length; i++) {
			if (Float.isInfinite(array[i])) {
				array[i] = newValue;
				found = true;
			}
		}
		return found;
	}
	
	/*
	 * Grib reader configuration representation
	 */
	
	private class GribReaderConfiguration {
		
		/**
		 * Starts true, so a null config filename counts as valid with an empty map.
		 */
		private boolean configFileValid = true;
		private String configFilename;
		/**
		 * Maps an Integer parameter id to an Integer level id.
		 */
		private Map  recordDefinitionMap = new HashMap();
		
		public GribReaderConfiguration (String configFilename) {
			this.configFilename = configFilename;
			if (configFilename != null) { 
				File file = new File(configFilename);
				// A missing file marks the config invalid and keeps the empty map; an existing
				// file is parsed.
				if (!file.exists()) {
					log.error(configFilename +" not found !");
					configFileValid = false;
				} else {
					recordDefinitionMap = unmarshalConfiguration(file);			
				}
			}
		}
	
		public String getConfigFilename() {
			return configFilename;
		}
		
		public boolean isConfigFileValid() {
			return configFileValid;
		}

		public int getLevel(int parameterId) {
			// The parameter id is boxed so that it matches the Integer keys built in
			// createRecordMap.
			Integer levelId = (Integer)recordDefinitionMap.get(new Integer(parameterId));
			if (levelId != null) {			
				return levelId.intValue();
			}
			return NO_LEVEL;
		}
		
		private Map unmarshalConfiguration(File configurationFile){
			Map recordMap = new HashMap();
			GribTimeSeriesReaderComplexType gribTimeSeriesReaderComplexType;
			Reader reader = null;
			try {
				// Castor unmarshalling; any exception marks the config invalid and returns an
				// empty map, and the reader is closed in finally either way.
				Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);			
				reader = new BufferedReader(new FileReader (configurationFile));
				InputSource source = new InputSource(reader);
				source.setSystemId(configurationFile.toString());
				gribTimeSeriesReaderComplexType = (GribTimeSeriesReaderComplexType) unmarshaller.unmarshal(source);
				recordMap = createRecordMap(gribTimeSeriesReaderComplexType.getRecordDefinition());				
			} catch (Exception e) {
				configFileValid = false;
				log.error(configFilename +": this grib reader configuration is invalid:\n" +
						e.getMessage(),e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
						// nothing left to do when closing fails
					}
				}
			}
			return recordMap;
		}
	
		private Map createRecordMap(RecordDefinition[] recordDefinition) {
			Map recordMap = new HashMap();
			
			if (recordDefinition == null) {
				return recordMap;
			}
			
			int n = recordDefinition.length;
			// Stops at the first non-numeric or duplicate entry; the earlier entries stay in the
			// map, but the config is invalid, so read() produces nothing.
			for (int i=0; i<n; i++) {
				// Surrounding whitespace is trimmed before ids are parsed.
				String strParId = recordDefinition[i].getParameterId().trim();
				String strLevelId = recordDefinition[i].getLevelId().trim();

				Integer parId = getIntegerValue(strParId);				
				if (parId == null) {
					configFileValid = false;
					log.error(configFilename +": parameter Id is not a number - " +strParId+ ". You should specify parameter Id's as they are used in grib file itself !");
					break;
				} 
				Integer levelId = getIntegerValue(strLevelId);
				if (levelId == null) {
					configFileValid = false;
					log.error(configFilename +": level Id is not a number - " +strLevelId+ ". You should specify level Id's as they are used in grib file itself !");
					break;
				} 
				 
				// A parameter may appear only once, because each id maps to a single level.
				if (recordMap.get(parId) != null) {
					configFileValid = false;
					log.error(configFilename +": parameterId " +strParId+ " is specified more than once !");
					break;
				}
							
				recordMap.put(parId,levelId);		
			}		
			return recordMap;
		}
		
		private Integer getIntegerValue(String valueText) {			
			Integer intValue = null;
			// Returns null for null, empty or non-numeric text, and otherwise the signed decimal
			// value.
			if (valueText != null && valueText.length() > 0 ) {
				try {
					int value = Integer.parseInt(valueText);
					intValue = new Integer(value);
				} catch (NumberFormatException nfe) {
					// set in any case to the null
				}
			} 
			
			return intValue;
		}		
	}
}
