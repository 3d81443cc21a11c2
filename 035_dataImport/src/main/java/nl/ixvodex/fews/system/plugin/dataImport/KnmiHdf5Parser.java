/*
 * Imports a KNMI HDF5 grid file as regular grids, one coverage per wanted parameter and time,
 * passed to the content handler. parse stores the file and handler, and read then drives the work:
 * it opens the native reader, finds which known groups exist, reads the time from the file or its
 * name, and builds a geometry from the dataset dimensions. It then replaces that geometry with the
 * handler's required one when their sizes match, and reads the values. All native calls act on one
 * file that the static KNMI_Hdf5File calls keep open between fews_h5k_open and fews_h5k_close, so
 * calls must follow that open, group, dims, data order. parse closes the reader in its finally
 * block.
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

/**
 * A class for parsing KNMI H5 grid files into FEWS as regular grids.
 * <p/>
 * The gridStartingPoint passed to the constructor indicates the start point of the grid matrix.
 * KNMI-files : String gridStartingPoint = "NW". With "SW" the rows are flipped.
 */
public class KnmiHdf5Parser implements TimeSeriesFileParser {

	/**
	 * Reader type key under which this parser is known.
	 */
	public final static String readerType = "KNMI-HDF5";

	/**
	 * Set only when read finishes all parameters without throwing; parse checks it afterwards.
	 */
	private boolean isValid = false;
	private File file;
	private KNMI_Hdf5File datafile;
	private String configFilename;

	private TimeSeriesContentHandler contentHandler;
	private final static Logger log = Logger.getLogger(KnmiHdf5Parser.class);
	private String gridStartPoint = "NW";

	private double missing;
	/**
	 * Flat list of pairs: even index is an HDF5 group name, the next index the object inside it;
	 * an empty object name means the group itself is the parameter.
	 */
	private String[] knownParameter = { "image1", "image_data" };
	/**
	 * One missing-value code per pair in knownParameter, so pair i/2 uses missingValue[i / 2].
	 */
	private double[] missingValue = { 65535 };
	/**
	 * Passed unchanged to fews_h5k_data for every data read.
	 */
	private int signed = 0;

	public KnmiHdf5Parser(String configFilename, String gridStartingPoint) {
		this.configFilename = configFilename;
		if (gridStartingPoint == null) {
			throw new IllegalArgumentException("gridStartPoint == null");
		}
		// Only NW and SW are accepted, case-insensitively; SW causes row flipping in read.
		if (!gridStartingPoint.equalsIgnoreCase("NW") && !gridStartingPoint.equalsIgnoreCase("SW")) {
			throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
		}
		this.gridStartPoint = gridStartingPoint;
	}

	public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("file == null");
		}
		if (timeSeriesContentHandler == null) {
			throw new IllegalArgumentException("timeSeriesContentHandler == null");
		}

		this.file = file;
		this.contentHandler = timeSeriesContentHandler;

		try {
			read();
			if (!isValid) {
				throw new IOException("Error parsing: " + file.getName());
			}
		} catch (IOException e) {
			// Rethrows with only the message of the caught exception.
			throw new IOException(e.getMessage());
		} finally {
			// Runs even when open failed or read threw, so the native reader is released on every
			// path.
			KNMI_Hdf5File.fews_h5k_close();
		}
	}

	private void read() throws IOException {
		this.log.debug("Reading file: " + this.file.getAbsolutePath());

		initReader();

		String[] parameters = readParameters();

		for (int i = 0; i < parameters.length; i++) {
			DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
			tmsHeader.setParameterId(parameters[i]);
			// The header must be set before isHeaderWanted, which answers for the header just
			// given.
			this.contentHandler.setHeader(tmsHeader);

			if (this.contentHandler.isHeaderWanted()) {
				this.log.debug("Reading parameter " + parameters[i]);
				long[] times = readTimes(parameters[i]);
				if (times == null) {
					throw new IOException("No valid time found for " + this.file.getName());
				}
				Geometry geometry = getGeometry(parameters[i]);

				// A geometry required by the handler takes precedence, but only if its column and
				// row counts equal the file's.
				Geometry overrulingGeometry = getOverrulingGeometry();
				if (overrulingGeometry != null) {
					if (!gridDefinitionsCompatible(geometry, overrulingGeometry)) {
						throw new IOException("geometry in file does not match required geometry");
					} else
						geometry = overrulingGeometry;
				}

				for (int t = 0; t < times.length; t++) {
					float[] values = getValues(parameters[i], t);
					// Rows are flipped in place, so the Coverage below gets the array already
					// reordered.
					if (this.gridStartPoint.equalsIgnoreCase("SW"))
						GridUtils.flipRows(values, geometry.getCols(), geometry.getRows());

					Coverage gridCoverage = new Coverage(geometry, values);

					// Time is set before putValue so the coverage is stored under times[t].
					contentHandler.setTime(times[t]);
					contentHandler.putValue(gridCoverage);
				}
			}
		}
		this.isValid = true;
	}

	private void initReader() throws IOException {
		int error = KNMI_Hdf5File.fews_h5k_open(this.file.getAbsolutePath());
		if (error != 0) {
			this.log.error("Error reading " + this.file.getAbsolutePath() + " - not a proper Hdf5 file perhaps?");
			throw new IOException("Error reading " + this.file.getAbsolutePath() + " - not a proper Hdf5 file perhaps?");
		}
	}

	private String[] readParameters() throws IOException {
		ArrayList<String> list = new ArrayList<String>();

		// Steps by two over the group and object pairs; fews_h5k_group_exists returns 1 when the
		// pair is present.
		for (int i = 0; i < this.knownParameter.length; i = i + 2) {
			if ((KNMI_Hdf5File.fews_h5k_group_exists(this.knownParameter[i], this.knownParameter[i + 1])) == 1)
				if (this.knownParameter[i + 1].equals("")) {
					list.add(this.knownParameter[i]);
				} else {
					list.add(this.knownParameter[i + 1]);
				}
		}
		// Returns an empty array when no known group exists, in which case read adds nothing but
		// still marks the import valid.
		return list.toArray(new String[0]);
	}

	private long[] readTimes(String parameter) throws IOException {
		long[] times = extractTimesFromFile();

		if (times == null) {
			// fall back on the yyyyMMddHHmm time stamp just before the file extension
			try {
				int posdot = this.file.getName().lastIndexOf(".");
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
				// Takes the 12 characters before the last dot, e.g. "radar_200801151230.h5" gives
				// 200801151230. A name without a dot or too short throws from substring and is
				// caught below, returning null.
				long reftime = dateFormat.parse(this.file.getName().substring((posdot - 12), (posdot))).getTime();
				times = new long[1];
				times[0] = reftime;
			} catch (ParseException e) {
				log.error("Parsing date/time from KNMI-Hdf5 file", e);
				return null;
			} catch (Exception e) {
				log.error("Parsing date/time from KNMI-Hdf5 file", e);
				return null;
			}
			this.log.debug("Retrieving one time - " + new Date(times[0]));
		}

		return times;
	}

	private long[] extractTimesFromFile() {
		long[] times = new long[1];
		// fews_h5k_time fills this buffer; the date text is the bytes before the first zero byte.
		byte[] buffer = new byte[40];
		int error = KNMI_Hdf5File.fews_h5k_time(buffer);
		if (error != 0)
			return null;

		String date = new String();
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0) {
				date = new String(buffer, 0, i);
				break;
			}
		}
		// Turns the month name into a number so the text fits the numeric pattern below.
		date = correctedDate(date);
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy;HH:mm:ss:SSS");
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		try {
			times[0] = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			log.error("Error parsing date/time " + date + " (from " + this.file.getAbsolutePath() + "): ", e);
			return null;
		}

		return times;
	}

	/**
	 * E.g. "15-JAN-2008;12:30:00.000" becomes "15-01-2008;12:30:00:000": characters 3 to 5 are
	 * swapped for the month number, and the character at index 20 is replaced by a colon.
	 */
	private String correctedDate(String date) {
		String[] monthName = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "OKT", "NOV", "DEC" };
		// Runs parallel to monthName, so both "OCT" and "OKT" map to "10".
		String[] monthNumber = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "10", "11", "12" };
		String month = date.substring(3, 6);
		int m = 0;
		for (int i = 0; i < monthName.length; i++) {
			if (month.equalsIgnoreCase(monthName[i])) {
				m = i;
				break;
			}
		}
		return date.substring(0, 3) + monthNumber[m] + date.substring(6, 20) + ":" + date.substring(21);

	}

	private Geometry getGeometry(String parameter) throws IOException {
		Integer rank = new Integer(0);
		int[] shape = new int[5];
		// Also sets the missing field as a side effect.
		String[] names = getGroupObjNames(parameter);

		KNMI_Hdf5File.fews_h5k_open_group(names[0], names[1]);
		KNMI_Hdf5File.fews_h5k_dims(parameter, rank, shape);

		double latFirst = 00.0;
		double lonFirst = 00.0;

		// Each cell size divides the same constant span by one dimension, e.g. shape 500 by 250
		// gives dlon 0.1 and dlat 0.2.
		double dlat = 50.0 / shape[1];
		double dlon = 50.0 / shape[0];

		GeoPoint first = new Wgs1984Point(latFirst, lonFirst);

		return RegularGridGeometry.create(GeoDatum.WGS_1984, first, dlon, dlat, shape[0], shape[1]);
	}

	private String[] getGroupObjNames(String parameter) {
		String[] names = new String[2];
		for (int i = 0; i < this.knownParameter.length; i = i + 2) {
			if (parameter.equalsIgnoreCase(this.knownParameter[i]) || parameter.equalsIgnoreCase(this.knownParameter[i + 1])) {
				names[0] = this.knownParameter[i];
				names[1] = this.knownParameter[i + 1];
				// Stores the missing-value code for this parameter; getValues compares against it
				// afterwards, so this call must come before that comparison.
				missing = this.missingValue[i / 2];
				break;
			}
		}

		return names;
	}

	private float[] getValues(String parameter, int t) throws IOException {
		Integer rank = new Integer(0);
		int[] shape = new int[5];
		String[] names = getGroupObjNames(parameter);

		// The group must be open before fews_h5k_dims and fews_h5k_data can reach the dataset.
		KNMI_Hdf5File.fews_h5k_open_group(names[0], names[1]);

		if (KNMI_Hdf5File.fews_h5k_dims(parameter, rank, shape) != 0) {
			this.log.error("Error reading " + this.file.getAbsolutePath() + " - getting dimensions for parameter: " + parameter);
			throw new IOException("Error reading " + this.file.getAbsolutePath() + " - getting dimensions for parameter: "
					+ parameter);
		}
		// Sized from the first two dimensions only, matching the grid built in getGeometry.
		float data[] = new float[shape[0] * shape[1]];

		if (KNMI_Hdf5File.fews_h5k_data(parameter, data, data.length, signed) != 0) {
			this.log.error("Error reading " + this.file.getAbsolutePath() + " - getting data for parameter: " + parameter);
			throw new IOException("Error reading " + this.file.getAbsolutePath() + " - getting data for parameter: "
					+ parameter);
		}

		int count = 0;
		for (int i = 0; i < (shape[0] * shape[1]); i++) {
			// Values equal to the missing code become NaN, so the coverage carries no raw missing
			// code.
			if (data[i] == this.missing) {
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
		return contentHandler.getRequiredGeometry();
	}

	private boolean gridDefinitionsCompatible(Geometry geometry, Geometry overrulingGeometry) {
		boolean compatible = true;

		// Only counts are compared; the origin and cell size of the required geometry are taken as
		// they are.
		if (geometry.getCols() != overrulingGeometry.getCols() || geometry.getRows() != overrulingGeometry.getRows() ) {
			compatible=false;
			contentHandler
					.error("Number of cols/rows (" + geometry.getCols() + "," + geometry.getRows()
							+ ") read from the file is not the same as in the overruling gridGeometry" + "("
							+ overrulingGeometry.getCols() + "," + overrulingGeometry.getRows() + ") ! " + "Parameter "
							+ contentHandler.getHeader().getParameterId() + " will be skipped");
		}
		return compatible;
	}

}
