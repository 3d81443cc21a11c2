/*
 * Imports gridded time series from HDF5 files through the static calls of KNMI_Hdf5File. parse
 * opens the file, read walks each known parameter group found in it, and the finally block closes
 * the file whatever happens. For each parameter the content handler first gets a header and may
 * decline it. Otherwise one time is taken from the file's time attribute, or else from the file
 * name. A geometry is then built from the dataset dimensions, optionally replaced by the handler's
 * required geometry, and each time step's values become a Coverage. The fields missing and storage
 * are shared state set by getGroupObjNames and read by getValues, so the group lookup must come
 * before the data read.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.knmi_hdf5.KNMI_Hdf5File;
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

public class LandsatHdf5Parser implements TimeSeriesFileParser {
	private static final Logger log = Logger.getLogger(LandsatHdf5Parser.class);
	public static final String readerType = "Landsat-HDF5";

	/**
	 * Set only after read has handled all parameters; parse turns a false value into an
	 * IOException.
	 */
	private boolean isValid = false;
	private File file;
	private KNMI_Hdf5File datafile;
	private String configFilename;
	private TimeSeriesContentHandler contentHandler;

	/**
	 * Row order of the grid in the file: "SW" makes read flip the rows of each value array before
	 * building the coverage, while "NW" leaves them as read.
	 */
	private String gridStartPoint="NW";
	
	/**
	 * Missing-data marker and storage code of the parameter most recently looked up by
	 * getGroupObjNames; getValues reads them right after that lookup.
	 */
	private double missing;
	private int storage;
	/**
	 * Flat list of group/object name pairs: the even index is the group and the odd index the
	 * object, where an empty object means the group name alone identifies the parameter. Pair k
	 * (index 2k) matches entry k of missingValue and signed, so all three arrays must be extended
	 * together.
	 */
	private String[] knownParameter =
	{"LAI", "","   ET", "","FVC", "", "LST", "", "SZA", "", "SC", ""};
	private double[] missingValue =
	{ -10,    -10000,    -10000,       -8000,    -20000, 0};
	/**
	 * Storage code per pair, passed unchanged to fews_h5k_data.
	 */
	private int[] signed =
	{ 1,  1,1,1,1,2};

	
	/**
	 * Constuctor for Landsat Hdf5 Parser
	 */
	public LandsatHdf5Parser(String configFilename,String gridStartingPoint) {
		super();
		this.configFilename = configFilename;
		// Only NW and SW are accepted, compared case-insensitively, so a bad value fails at
		// construction rather than during parsing.
		if (gridStartingPoint==null) {
			throw new IllegalArgumentException("gridStartPoint == null");
		}
		if (!gridStartingPoint.equalsIgnoreCase("NW")&&!gridStartingPoint.equalsIgnoreCase("SW")) {
			throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
		}
		this.gridStartPoint=gridStartingPoint;
	}

	public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
		// Some minor checking
		if (file == null)
			throw new IllegalArgumentException("file == null");
		if (timeSeriesContentHandler == null)
			throw new IllegalArgumentException("timeSeriesContentHandler == null");

		// Seems valid, let's read this file
		this.file = file;
		contentHandler = timeSeriesContentHandler;
		try {
			read();
			if (!isValid)
				throw new IOException("Error parsing: " + file.getName());
		} catch (IOException e) {
			// Rewrapping keeps only the message, so the cause and its stack trace are not carried
			// along.
			throw new IOException(e.getMessage());
		} finally {
			// The HDF5 handle opened in initReader is global, so it is closed on success, on an
			// invalid result and on exceptions alike.
			KNMI_Hdf5File.fews_h5k_close();
		}
	}

	private void read() throws IOException {
		String[] parameters;
		long[] times;
		float[] values;
		Coverage gridCoverage;
		
		log.debug("Reading file: " + file.getAbsolutePath());

		// Must run first: every later KNMI_Hdf5File call works on the file opened here.
		initReader();
		
		parameters = readParameters();
		for (int i = 0; i < parameters.length; i++) {
			
			DefaultTimeSeriesHeader tmsHeader;
			tmsHeader = new DefaultTimeSeriesHeader();
			tmsHeader.setParameterId(parameters[i]);
			// The header is sent before any data so the handler can decide whether this parameter
			// is wanted; an unwanted parameter is not read at all.
			contentHandler.setHeader(tmsHeader);
			if (contentHandler.isHeaderWanted() == false)
				continue;
			
			log.debug("Reading parameter " + parameters[i]);
			
			times = readTimes(parameters[i]);	//Read "times" and check (later) if file geometry matches with grid geometry
			if (times == null)
				throw new IOException("No time found in file or file name: " + file.getAbsolutePath());
			Geometry geometry = getGeometry(parameters[i]);
			
			// A required geometry from the handler replaces the file geometry only when the row
			// and column counts agree; otherwise the whole import fails.
			Geometry overrulingGeometry = getOverrulingGeometry();
			if (overrulingGeometry != null) {
				// Geometry defined in file and geometry defined in configSourceFile must be compatible.

				if (gridDefinitionsCompatible(geometry, overrulingGeometry)) {
					// the overruling geometry is used for this coverage
					geometry = overrulingGeometry;
				} else {
					throw new IOException("geometry in file does not match required geometry");
				}

			}
			for (int t = 0; t < times.length; t++) {
				values = getValues(parameters[i], t);
				//Write Coverage to datastore
				if (gridStartPoint.equalsIgnoreCase("SW")) {
					// Flipping is done in place using the current geometry's columns and rows,
					// which may be those of the overruling geometry.
					GridUtils.flipRows(values,geometry.getCols(),geometry.getRows());
				}
				gridCoverage = new Coverage(geometry, values);
				contentHandler.setTime(times[t]);
				contentHandler.putValue(gridCoverage);
			}
		}
		isValid = true;
	}
	private void initReader() throws IOException {
		int error = KNMI_Hdf5File.fews_h5k_open(file.getAbsolutePath());
		if (error != 0) {
			log.error("Error reading " + file.getAbsolutePath() + " - not a proper Hdf5 file perhaps?");
			throw new IOException("Error reading " + file.getAbsolutePath() + " - not a proper Hdf5 file perhaps?");
		}
	}

	
	private String[] readParameters() throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		int i = 0;
		while (i < knownParameter.length){
			// A pair is listed when its group/object exists; the reported id is the object name,
			// or the group name when the object is empty. For example, the pair ("LST", "") yields
			// "LST".
			if (KNMI_Hdf5File.fews_h5k_group_exists(knownParameter[i], knownParameter[i + 1]) == 1) {
				if (knownParameter[i + 1].equals(""))
					list.add(knownParameter[i]);
				else
					list.add(knownParameter[i + 1]);
			}
			i += 2;
		}
		return (String[]) list.toArray(new String[]{
		});
	}



	private long[] readTimes(String parameter) throws IOException {
		long[] times;

		// A time stored in the file takes precedence, and the file name is only a fallback. A name
		// such as x_yyyyMMddHHmm.h5 gives the twelve digits before the last dot, parsed in the
		// handler's default time zone. Either way exactly one time is returned.
		if ((times = extractTimesFromFile()) == null) {
			// We'll have to construct the reference time from the filename

			// Note: it is a better idea to have TimeUtils a util to parse times
			// from filenames based on a format string.
			// For instance: dateTimeFormat="yyyy-DDDD-j*.h5.BZ2"? or some style
			times = new long[1];
			try {
				int posdot = file.getName().lastIndexOf(".");
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
				// A name with fewer than twelve characters before the last dot, or with no dot,
				// makes substring throw; the general catch below turns that into null.
				long reftime = dateFormat.parse(file.getName().substring(posdot - 12, posdot)).getTime();
				times[0] = reftime;
			} catch (ParseException e) {
				log.error("Parsing date/time from Landsat-Hdf5 file", e);
				return null;
			} catch (Exception e) {
				// Cannot read the time from the file name! Return null to inform
				log.error("Parsing date/time from Landsat-Hdf5 file", e);
				return null;
			}
			log.debug("Retrieving one time - " + new Date(times[0]));
		}

		return times;
	}

	private long[] extractTimesFromFile() {
		long[] times = new long[1];
		String date;
		// The time attribute is read into a 40-byte buffer and cut at the first zero byte. With no
		// zero byte the string stays empty, falls into the final branch and returns null through
		// the length check.
		byte[] buffer = new byte[40];
		int error = KNMI_Hdf5File.fews_h5k_time(buffer);
		if (error != 0)
			return null;
		date = new String();
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0) {
				date = new String(buffer, 0, i);
				break;
			}
		}
		// The string length selects the layout: 14, 12 and 8 digits are padded with zero minutes,
		// seconds or hours to one yyyyMMddHHmmss pattern. For example, 12 digits get "00"
		// appended.
		if (date.length() == 14) {
			// yyyymmddhhmmss
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
			try {
			times[0] = dateFormat.parse(date).getTime();
			} catch (ParseException e) {
				log.error("Error parsing date/time " + date + " (from " + file.getAbsolutePath() + "): ", e);
				return null;
			}
	
		} else if (date.length() == 12) {
			// yyyymmddhhmm
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
			try {
				times[0] = dateFormat.parse(date + "00").getTime();
			} catch (ParseException e) {
				log.error("Error parsing date/time " + date + " (from " + file.getAbsolutePath() + "): ", e);
				return null;
			}
		} else if (date.length() == 8) {
			// yyyymmdd
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
			try {
				times[0] = dateFormat.parse(date + "000000").getTime();
				
			} catch (ParseException e) {
				log.error("Error parsing date/time " + date + " (from " + file.getAbsolutePath() + "): ", e);
				return null;
			}
		} else {
	
			// Any other length must be at least 21 characters and is read as day, month
			// abbreviation, year and a time with milliseconds, after correctedDate has rewritten
			// it.
			if (date.length() < 21)
				return null;
			// Replace the month abbreviation by its number
			date = correctedDate(date);
	
			// dd-mm-yyyy;hh:mm:ss:ddd
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy;HH:mm:ss:SSS");
			dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
			try {
				times[0] = dateFormat.parse(date).getTime();
			} catch (ParseException e) {
				log.error("Error parsing date/time " + date + " (from " + file.getAbsolutePath() + "): ", e);
				return null;
			}
		}
		return times;
	}

	/**
	 * Replaces the month abbreviation at positions 3-6 by the month number
	 * and the character at position 20 by a colon.
	 * 
	 * @param aDate date string with a month abbreviation
	 */
	private String correctedDate(String aDate) {
			String[] monthName = {
			"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
			"JUL", "AUG", "SEP", "OCT", "OKT","NOV", "DEC"};
			
			String[] monthNumber = {
			"01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10","10", "11", "12"};
			// Matching ignores case and accepts both OCT and OKT for October, so the two arrays
			// must stay aligned index for index. If no abbreviation matches, m stays 0 and month
			// 01 is used.
			String month = aDate.substring(3, 6);
			int m = 0;
			for (int i = 0;i<monthName.length;i++) {
				if (month.equalsIgnoreCase(monthName[i])) {
					m = i;
					break;
				}
			}
			return aDate.substring(0,3)+monthNumber[m]+aDate.substring(6,20)+":"+aDate.substring(21);
	}

	private Geometry getGeometry(String parameter) throws IOException {
		Integer rank = new Integer(0);
		int[] shape = new int[5];

		String[] names = getGroupObjNames(parameter);
		// Resolving the names through getGroupObjNames also sets missing and storage as a side
		// effect.
		KNMI_Hdf5File.fews_h5k_open_group(names[0], names[1]);
		KNMI_Hdf5File.fews_h5k_dims(parameter, rank, shape);

		// Fixed extent of 50.0 degrees starting at 0,0
		double latFirst = 0.0;
		double lonFirst = 0.0;
		// The grid always spans 50 degrees in each direction from latitude 0 and longitude 0, so
		// cell size follows from the dimensions. For example, shape[1] = 500 gives dlat 0.1 and
		// shape[0] = 250 gives dlon 0.2.
		double dlat = 50.0/shape[1];
		double dlon = 50.0/shape[0];
		GeoPoint first = new Wgs1984Point(latFirst, lonFirst);
		return RegularGridGeometry.create(GeoDatum.WGS_1984, first,	dlon, dlat, shape[0], shape[1]);
	}

	private String[] getGroupObjNames(String parameter) {
		String[] names = new String[2];
		// Compares the parameter case-insensitively against both names of each pair, and records
		// that pair's missing value and storage code via index i/2. With no match the names stay
		// null and the shared fields keep their previous values.
		for (int i = 0; i < knownParameter.length; ){
			if (parameter.equalsIgnoreCase(knownParameter[i]) || parameter.equalsIgnoreCase(knownParameter[i + 1])) {
				names[0] = knownParameter[i];
				names[1] = knownParameter[i + 1];
				missing = missingValue[i/2];
				storage = signed[i/2];
				break;
			}
			i += 2;
		}
		return names;
	}

	private float[] getValues(String parameter, int t) throws IOException {
		Integer rank = new Integer(0);
		float[] data;
		int[] shape = new int[5];
		String[] names = getGroupObjNames(parameter);
		KNMI_Hdf5File.fews_h5k_open_group(names[0], names[1]);
		// The group is reopened and its dimensions are read again for each time step; the buffer
		// size is the product of the first two dimensions.
		if (KNMI_Hdf5File.fews_h5k_dims(parameter, rank, shape) != 0) {
			log.error("Error reading " + file.getAbsolutePath() + " - getting dimensions for parameter: " + parameter);
			throw new IOException("Error reading " + file.getAbsolutePath()
					+ " - getting dimensions for parameter: " + parameter);
		}
		data = new float[shape[0] * shape[1]];
		if (KNMI_Hdf5File.fews_h5k_data(parameter, data, data.length, storage) != 0) {
			log.error("Error reading " + file.getAbsolutePath() + " - getting data for parameter: " + parameter);
			throw new IOException("Error reading " + file.getAbsolutePath() + " - getting data for parameter: "
									+ parameter);
		}
		int count = 0;
		// Values exactly equal to the parameter's missing marker become NaN; for the pair at index
		// 2 that marker is -10000.
		for (int i = 0; i < shape[0] * shape[1]; i++) {
			if (data[i] == missing) {
				data[i] = Float.NaN;
				count++;
			}
		}
		return data;
	}

	private void close() throws IOException {
		KNMI_Hdf5File.fews_h5k_close();
	}
	private Geometry getOverrulingGeometry() {
		// May be null, in which case read keeps the geometry built from the file.
		return contentHandler.getRequiredGeometry();
	}
	/**
	 * Check compatibility of two grid geometries. If they aren't compatible,
	 * also log a usage error message
	 * 
	 * @param geometry1
	 *            a valid (!= null) grid geometry
	 * @param geometry2
	 *            a valid (!= null) grid geometry
	 * @return true if OK, false if deemed to be not compatible
	 */
	private boolean gridDefinitionsCompatible(Geometry geometry1, Geometry geometry2) {
		// Again very basic check for now
		boolean result = true;
		// Only the row and column counts are compared; origin and cell size are not checked.
		if (geometry1.getCols() != geometry2.getCols() || geometry1.getRows() != geometry2.getRows()) {
			result = false;
			contentHandler.error("Number of cols/rows ("
					+ geometry1.getCols()
					+ ","
					+ geometry1.getRows()
					+ ") read from the file is not the same as in the overruling gridGeometry"
					+ "(" + geometry2.getCols() + "," + geometry2.getRows() + ") ! "
					+ "Parameter " + contentHandler.getHeader().getParameterId() + " will be skipped");
		}
		return result;
	}
}
