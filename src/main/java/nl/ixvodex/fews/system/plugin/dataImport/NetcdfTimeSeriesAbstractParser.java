/*
 * Abstract base for NetCDF time series importers: parse(File) or parse(URL) opens the source,
 * clears the per-file caches, fills the wanted-headers map and then hands control to the
 * subclass's parse(handler) while the file is open, closing it afterwards even on failure.
 * Subclasses then use the helpers here to find the time dimension, read values and timestamps, and
 * get fill, scale and offset attributes of the variable they mark as current. The cached variable
 * list, time dimension name and current variable are shared instance state, so one parser should
 * not read two files at once. An optional header factory can take over header creation for each
 * series.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.units.DateUnit;

public abstract class NetcdfTimeSeriesAbstractParser implements FileParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {

	private final static Logger log = Logger.getLogger(NetcdfTimeSeriesAbstractParser.class);

	public static final String NETCDF_GRID = "NETCDF-CF_GRID";
	public static final String NETCDF_TIMESERIES = "NETCDF-CF_TIMESERIES";
	public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";

	protected static final String MISSING_VALUE = "missing_value";
	protected static final String FILL_VALUE = "_FillValue";
	protected static final String OFFSET_VALUE = "add_offset";
	protected static final String SCALE_VALUE = "scale_factor";

	/**
	 * Open only while a parse call runs; subclass helpers that read it are valid only inside
	 * parse(handler).
	 */
	protected NetcdfFile netcdfFile = null;
	private List<Variable> variables = null;

	private Variable currentVariable = null;
	private String nameTimeDimension = null;
	/**
	 * Kept until the next setTimeSeriesHeaders call and turned into wantedHeadersMap at the start
	 * of every parse.
	 */
	private TimeSeriesHeader[] headers;

	protected LinkedHashMap<String, TimeSeriesHeader> wantedHeadersMap = new LinkedHashMap<String, TimeSeriesHeader>();

	/**
	 * The getCurrent* helpers read this variable, so a subclass sets it before asking for its
	 * missing value, scale, offset or time index.
	 */
	public void setCurrentVariable(Variable currentVariable) {
		this.currentVariable = currentVariable;
	}

	public Variable getCurrentVariable() {
		return this.currentVariable;
	}
	
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		headers = timeSeriesHeaders;
		// The map is rebuilt from the new headers on the next parse; without new headers, entries
		// stay across files.
		wantedHeadersMap.clear();
	}	

	private void setHeadersToRead() {
		if (headers != null) {
			for ( int i = 0; i < headers.length; i++ ) {
				String par = headers[i].getParameterId();
				String loc = headers[i].getLocationId();
				String header_id = par + "_" + loc;

				// The first header for a given parameter_location key wins and later duplicates
				// are dropped; parameter H at location L1 gives the key H_L1. The map is
				// cleared when new headers are set.
				if (wantedHeadersMap.get(header_id) == null) {
					wantedHeadersMap.put(header_id,headers[i]);
				}
			}
		}
	}


	public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		try {			
			netcdfFile = NetcdfDataset.openFile(file.getAbsolutePath(), null);
		} catch (Exception e) {
			throw new IOException("problems while opening netcdf file: " + e.getMessage());
		}

		try {

			if (log.isDebugEnabled()) {
				log.debug("File opened for netcdf import: " + file.getAbsolutePath());
			}

			// Both caches belong to the previously opened file and must be dropped before the
			// subclass queries the new one.
			variables = null;
			nameTimeDimension = null;
			setHeadersToRead();
			parse(timeSeriesContentHandler);
		} finally {
			netcdfFile.close();
		}
	}

	abstract void parse(TimeSeriesContentHandler timeSeriesContentHandler) throws Exception;

	// (used by archive NetCDF import, NetcdfArchiveFileImporter): when a factory is set it decides the
	// header of every series found, instead of the wanted headers; the messages it collects are
	// logged once per parser
	private TimeSeriesHeaderFactory timeSeriesHeaderFactory = null;
	private final HashSet<String> headerFactoryWarnings = new HashSet<String>();
	private final HashSet<String> loggedHeaderFactoryWarnings = new HashSet<String>();
	private int connectionRetryCount = 0;
	private long connectionRetryIntervalMillis = 0L;

	public void setTimeSeriesHeaderFactory(TimeSeriesHeaderFactory timeSeriesHeaderFactory) {
		this.timeSeriesHeaderFactory = timeSeriesHeaderFactory;
	}

	protected TimeSeriesHeaderFactory getTimeSeriesHeaderFactory() {
		return timeSeriesHeaderFactory;
	}

	/**
	 * How often, and how long apart, opening a NetCDF source by URL is tried again after a failure.
	 */
	public void setConnectionRetries(int retryCount, long retryIntervalMillis) {
		this.connectionRetryCount = retryCount;
		this.connectionRetryIntervalMillis = retryIntervalMillis;
	}

	/**
	 * Lets the factory set the header for the series of variable at location index locationNr (the
	 * only ensemble member; the forecast time of the file's forecast reference time variable, when
	 * the variable names one). False means the series is skipped.
	 */
	protected boolean setNewTimeSeriesHeaderFromFactory(TimeSeriesContentHandler timeSeriesContentHandler, Variable variable,
	                                                    int locationNr, String externalLocationId) throws Exception {
		// The ensemble member index is always 0 here. The warning set is never cleared, so every
		// call scans all collected messages, and the second set makes each distinct message reach
		// the log once per parser instance.
		boolean res = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(timeSeriesContentHandler, variable, locationNr, 0,
				nl.ixvodex.netcdf.NetcdfUtils.getForecastReferenceTime(variable, netcdfFile), variable.getName(), externalLocationId, headerFactoryWarnings);
		for (String warning : headerFactoryWarnings) {
			if (loggedHeaderFactoryWarnings.add(warning)) log.warn(warning);
		}
		return res;
	}

	/**
	 * As parse(File, ...), for a NetCDF source given by URL (a file or an OPeNDAP address).
	 */
	public void parse(URL url, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		// Attempt 0 is the first try, so with a retry count of 2 the source is opened up to three
		// times, sleeping the interval between tries; with the default of 0 a single failure
		// throws.
		for (int attempt = 0; ; attempt++) {
			try {
				netcdfFile = NetcdfDataset.openFile(url.toString(), null);
				break;
			} catch (Exception e) {
				if (attempt >= connectionRetryCount) throw new IOException("problems while opening netcdf source " + url + ": " + e.getMessage(), e);
				Thread.sleep(connectionRetryIntervalMillis);
			}
		}
		try {
			if (log.isDebugEnabled()) {
				log.debug("Url opened for netcdf import: " + url);
			}
			variables = null;
			nameTimeDimension = null;
			setHeadersToRead();
			parse(timeSeriesContentHandler);
		} finally {
			netcdfFile.close();
		}
	}


	protected List<Variable> getVariables() {
		// The variable list is fetched once per opened file.
		if (variables == null) {
			variables = netcdfFile.getVariables();
		}
		return variables;
	}

	protected String getNameTimeDimension() {
		// The result is worked out once per opened file. It is the
		// first variable, in file order, whose units parse as a date unit and which has exactly
		// one dimension.
		if (nameTimeDimension == null) {
			for (int i = 0; i < getVariables().size(); i++) {
				Variable variable = getVariables().get(i);
				DateUnit dateUnit = getDateUnitFromDimension(variable);

				// only a one-dimensional variable with a date unit counts as the time dimension
				if ((dateUnit != null) && (variable.getDimensions().size()==1)) {
					nameTimeDimension = variable.getName();
					if (nameTimeDimension != null) {
						break;
					}
				}
			}
			if (nameTimeDimension == null) {
				// Thrown on every call for a file without a qualifying variable, since the cache
				// stays null.
				throw new UnsupportedOperationException("Time Dimension not found!");
			}
		}
		return nameTimeDimension;
	}

	protected DateUnit getDateUnitFromDimension(Variable variable) {
		try {
			DateUnit unit = new DateUnit(variable.getUnitsString());
			return unit;
		} catch (Exception e) {
			return null;
		}
	}

	protected float getMissingValueForVariable(String variableName) {
		Variable variable = netcdfFile.findVariable(variableName);
		if (variable != null) {
			return getMissingValue(variable);
		}
		return Float.NaN;
	}

	/**
	 * Unlike getMissingValueForVariable, which gives NaN for an unknown name, this gives 0.0 when
	 * no current variable is set; the scale and offset getters below also give 0.0 in that case.
	 */
	protected float getCurrentMissingValue() {
		if (getCurrentVariable() != null) {
			return getMissingValue(getCurrentVariable());
		}
		return 0.0f;
	}

	protected float getCurrentScaleFactor() {
		if (getCurrentVariable() != null) {
			return getScaleFactorForVariable(getCurrentVariable());
		}
		return 0.0f;
	}

	protected float getCurrentOffSet() {
		if (getCurrentVariable() != null) {
			return getOffSetForVariable(getCurrentVariable());
		}
		return 0.0f;
	}

	protected int getCurrentTimeIndex() {
		if (getCurrentVariable() == null) {
			return -1;
		}
		// Relies on the time coordinate variable's name also being the dimension name; calling
		// this may run the time-dimension search and its exception.
		return getCurrentVariable().findDimensionIndex(this.getNameTimeDimension());
	}

	/**
	 * _FillValue takes precedence over missing_value when both exist; NaN means neither is
	 * present.
	 */
	private float getMissingValue(Variable variable) {
		Attribute attribute = variable.findAttribute(FILL_VALUE);
		if (attribute != null) {
			return attribute.getNumericValue().floatValue();
		}
		attribute = variable.findAttribute(MISSING_VALUE);
		if (attribute != null) {
			return attribute.getNumericValue().floatValue();
		}
		return Float.NaN;
	}

	private float getOffSetForVariable(Variable variable) {
		Attribute offSetFactorVar = variable.findAttribute(OFFSET_VALUE);
		float offSet;
		if (offSetFactorVar != null) {
			offSet = offSetFactorVar.getNumericValue().floatValue();
		} else {
			offSet = 0.0f;
		}
		return offSet;
	}

	private float getScaleFactorForVariable(Variable variable) {
		Attribute scaleFactorVar = variable.findAttribute(SCALE_VALUE);
		float scaleFactor;
		if (scaleFactorVar != null) {
			scaleFactor = scaleFactorVar.getNumericValue().floatValue();
		} else {
			scaleFactor = 1.f;
		}
		return scaleFactor;
	}

	/**
	 * Copies values raw into floats, without applying scale, offset or missing value; null is
	 * returned for a null or empty array.
	 */
	protected float[] readDataFrom1DArray(ucar.ma2.Array array) {
		if (array == null || array.getSize() == 0) {
			return null;
		}

		float[] returnData = new float[(int) array.getSize()];
		ucar.ma2.IndexIterator indexIterator = array.getIndexIterator();

		int index = 0;
		while (indexIterator.hasNext()) {
			// Elements of any type other than Integer, Short, Float or Double (such as Byte or
			// Long) are stored as 0.
			float value = 0;
			Object obj = indexIterator.next();
			if (obj instanceof Integer) {
				value = Float.valueOf(((Integer) obj).floatValue());
			}
			if (obj instanceof Short) {
				Short shortObj = (Short)obj;
				value = shortObj.floatValue();
			}
			if (obj instanceof Float) {
				Float floatObj = (Float)obj;
				value = floatObj;
			}
			if (obj instanceof Double) {
				Double doubleObject = (Double)obj;
				value = doubleObject.floatValue();
			}

			returnData[index] = value;
			index++;
		}
		return returnData;
	}

	/**
	 * Returns an empty array when no variable named after the time dimension exists or it is not a
	 * coordinate variable, so callers must handle a zero length.
	 */
	protected long[] createTimeArray(Variable variable, String nameTimeDimension, long timeZoneOffset) throws Exception {

		long[] convertedTimeArray = new long[0];
		Dimension timeDim = variable.getDimension(variable.findDimensionIndex(nameTimeDimension));
		Variable timeVar = netcdfFile.findVariable(timeDim.getName());

		if (timeVar != null && timeVar.isCoordinateVariable()) {

			// The whole coordinate variable is read, giving one timestamp per step along the time
			// dimension, independent of the section of the data variable being read.
			ucar.ma2.Array timeArray = timeVar.read();
			convertedTimeArray = new long[(int) timeArray.getSize()];

			DateUnit dateUnit = getDateUnitFromDimension(timeVar);
			ucar.ma2.IndexIterator indexIterator = timeArray.getIndexIterator();

			int index = 0;
			while (indexIterator.hasNext()) {
				Date date = null;
				Object obj = indexIterator.next();
				if (obj instanceof Integer) {
					long time = ((Integer) obj).longValue();
					date = dateUnit.makeDate(time);
				}
				if (obj instanceof Short) {
					Short shortObj = (Short)obj;
					date = dateUnit.makeDate(shortObj.shortValue());
				}
				if (obj instanceof Float) {
					Float floatObj = (Float)obj;
					date = dateUnit.makeDate(floatObj.floatValue());
				}
				if (obj instanceof Double) {
					Double doubleObject = (Double)obj;
					date = dateUnit.makeDate(doubleObject);
				}

				// Only reached for unhandled element types; such entries become 0 in the result.
				if (date == null) {
					convertedTimeArray[index] = 0;
					index++;
					continue;
				}

				// For example, value 1 with units "hours since 1970-01-01 00:00:00" gives 3600000
				// ms, and a timeZoneOffset of 3600000 shifts it to 0.
				convertedTimeArray[index] = (date.getTime() - timeZoneOffset);
				index++;
			}

		}

		return convertedTimeArray;
	}

	/**
	 * Gives the read origin at the first element of every dimension, for example {0, 0, 0} for a
	 * three-dimensional variable.
	 */
	protected int[] createOrigin(Variable variable) {
		int size = variable.getDimensions().size();
		int[] sizeArray = new int[size];
		for (int i = 0; i < size; i++) {
			sizeArray[i] = 0;
		}
		return sizeArray;
	}

	/**
	 * Linear search with exact name match over the cached list; null when no variable matches.
	 */
	protected Variable getVariable(String name) throws IOException {
		for (Variable variable : this.getVariables()) {
			if (variable.getName().equals(name)) {
				return variable;
			}
		}

		return null;
	}

	protected Variable findVariable(String name) {
		return netcdfFile.findVariable(name);
	}

	/**
	 * The name is passed to NetcdfFile.readSection as a section specification; the result is a
	 * flat Java array of the variable's element type that the caller must cast.
	 */
	protected Object readSectionTo1DArray(String name) throws IOException, InvalidRangeException {
		return netcdfFile.readSection(name).copyTo1DJavaArray();
	}

	/**
	 * Same as readSectionTo1DArray, but the copy keeps the shape as a nested Java array with one
	 * nesting level per dimension.
	 */
	protected Object readSectionToNDArray(String name) throws IOException, InvalidRangeException {
		return netcdfFile.readSection(name).copyToNDJavaArray();
	}
}
