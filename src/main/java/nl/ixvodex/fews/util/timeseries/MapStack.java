/*
 * Holds a stack of grids, one per time, and moves it between TimeSeriesArrays and grid files in
 * ASCII, PCRaster (CSF) or USGS BIL format. There are two ways to build one. The castor route
 * (creatFromCastor) takes period, time step, times and a file template from a map stack
 * description; readGridFiles or getTimeSeriesGridArray then fills the arrays later. The public
 * constructors wrap arrays that already exist and derive file paths in a given directory for
 * writeGridFiles. ASCII and PCRaster use one file per grid, named by replacing '?' characters with
 * the zero-padded grid index; BIL puts every array into one data file plus one header file. The
 * setters only take effect if they are called before the read or write.
 */
package nl.ixvodex.fews.util.timeseries;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.Ascii;
import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.FileComplexType;
import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.Pcrgrid;
import nl.ixvodex.fews.castor.pi.Usgs;
import nl.ixvodex.fews.castor.types.GridFormatType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.io.BilHeader;
import nl.ixvodex.io.BilReader;
import nl.ixvodex.io.BilWriter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.AsciiGridReader;
import nl.ixvodex.util.timeseries.AsciiGridWriter;
import nl.ixvodex.util.timeseries.CsfGridFileReader;
import nl.ixvodex.util.timeseries.CsfGridFileWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * Reads and writes a map stack of grids (ASCII, PCRaster or USGS BIL) and stores the data in TimeSeriesArrays.
 */
public class MapStack {
	/**
	 * Keys looked up in the properties by writeBilFiles; a missing nrBits value becomes 0, and a
	 * missing nrDecimals value leaves the writer's decimal places untouched.
	 */
	public static final String PROP_NRBITS = "nrBits";
	public static final String PROP_NRDECIMALS = "nrDecimals";
	public static final String PROP_SPLITENSEMBLEMEMBERS = "splitEnsembleMembers";

	/**
	 * Upper bound on the grids written per ASCII or PCRaster export; indexes 0..9999999 fit
	 * exactly the seven '?' characters appended to ASCII names.
	 */
	public static final int MAX_NUMBER_GRIDS = 10000000;
	/**
	 * Set only by the castor constructor and stays null for stacks built from arrays;
	 * createGridArrays reads its location id.
	 */
	private MapStackComplexType castor = null;
	/**
	 * One time per grid. Index i matches file number i for ASCII and PCRaster, and block i for
	 * BIL.
	 */
	private long[] times;
	private TimeSeriesArrays gridArrays;
	private PiTimeSeriesHeader header;
	private FileComplexType fileType;
	private GridFormatType gridFormatType;
	/**
	 * No-data value handed to the ASCII and BIL writers; the PCRaster writer is not given it.
	 */
	private float missing = -9999;
	private GeoDatum geoDatumType = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
	/**
	 * Passed unchanged to every reader; it stays NaN until setValueResolution is called.
	 */
	private float valueResolution = Float.NaN;
	/**
	 * Becomes true once grids are read or supplied, so getTimeSeriesGridArray does not read the
	 * files again.
	 */
	private boolean gridArrayLoaded = false;
	/**
	 * Fallback directory, used when a configured file's parent directory is null or does not
	 * exist.
	 */
	private File gridDir = null;
	private Properties properties = null;
	private Period period = null;
	private TimeStep timeStep = null;
	private TimeZone timeZone;

	/**
	 * The only way to reach the private castor constructor; any format or time conversion failure
	 * surfaces from here.
	 */
	public static MapStack creatFromCastor(MapStackComplexType castor, File gridDir, TimeZone timeZone) throws IOException {
		return new MapStack(castor, gridDir, timeZone);
	}

	/**
	 * Start and end are resolved in the given time zone. The time step is anchored at the start
	 * time, so the equidistant times line up with the period. A ValidationException is rethrown as
	 * an IOException that keeps only its message.
	 */
	private MapStack(MapStackComplexType mapstack, File gridDir, TimeZone timeZone) throws IOException {
		castor = mapstack;
		this.gridDir = gridDir;
		this.timeZone = timeZone;

		try {
			DateTimeComplexType startDate = mapstack.getStartDate();
			DateTimeComplexType endDate = mapstack.getEndDate();

			// create period and timestep
			long start = PiCastorUtils.getDateTime(startDate, timeZone);
			long end = PiCastorUtils.getDateTime(endDate, timeZone);
			period = new Period(start, end);
			timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(castor.getTimeStep(), start);

			// create header
			header = new PiTimeSeriesHeader();
			header.setLocationId(castor.getLocationId());
			header.setParameterId(castor.getParameterId());
			header.setTimeStep(timeStep);
		} catch (ValidationException e) {
			throw new IOException(e.getMessage());
		}

		// Starts with one empty coverage array; readBilFiles may replace it with one array per
		// band.
		TimeSeriesArray gridArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, header.getTimeStep(), 0);
		gridArrays = new TimeSeriesArrays(gridArray);

		fileType = castor.getFile();
		// find formattype
		if (fileType.getAscii() != null) {
			gridFormatType = GridFormatType.ASCII;
		} else if (fileType.getPcrgrid() != null) {
			gridFormatType = GridFormatType.PCRGRID;
		} else if (fileType.getUsgs() != null) {
			gridFormatType = GridFormatType.USGS;
		} else {
			throw new IllegalArgumentException("Unknown grid format type");
		}
		// Equidistant steps generate their times from the period, which must already be set above;
		// other steps take the explicit event list, one time per event.
		if (header.getTimeStep().isEquidistant()) {
			times = getTimes(header);
		} else {
			times = getTimes(castor.getEvent());
		}
	}

	/**
	 * Convenience form that wraps a single array into a one-member TimeSeriesArrays.
	 */
	public MapStack(PiTimeSeriesHeader header, TimeSeriesArray gridArray, GridFormatType gridFormatType, String gridName, File gridDirectory) throws IOException {
		this(header, new TimeSeriesArrays(gridArray), gridFormatType, gridName, gridDirectory);
	}

	/**
	 * Each missing argument, or an empty array collection, throws a NullPointerException. Times,
	 * time step and period are all derived from the arrays, and the paths are built only as
	 * configuration; nothing is written yet.
	 */
	public MapStack(PiTimeSeriesHeader header, TimeSeriesArrays gridArrays, GridFormatType gridFormatType, String gridName, File gridDirectory) throws IOException {
		if (gridName == null) {
			throw new NullPointerException("Argument 'gridName' missing");
		}
		if (header == null) {
			throw new NullPointerException("Argument 'keyObject' missing.");
		}
		if (gridDirectory == null) {
			throw new NullPointerException("Argument 'gridDirectory' missing.");
		}
		if (gridArrays == null || gridArrays.size() == 0) {
			throw new NullPointerException("Argument 'gridArray' missing");
		}

		this.gridArrays = gridArrays;
		gridArrayLoaded = true;
		this.header = header;
		this.gridFormatType = gridFormatType;

		times = this.gridArrays.toAllTimesArray();
		timeStep = gridArrays.getCommonTimeStep();
		period = gridArrays.getPeriod();
		fileType = new FileComplexType();
		File file;
		// Format type codes: 0 is ASCII, 1 is PCRaster, 2 is USGS BIL.
		switch (gridFormatType.getType()) {
			case 0: { // ASCII
				if (this.gridArrays.size() > 1) {
					throw new IOException("ASCII grids do not support ensembles.");
				}
				Ascii ascii = new Ascii();
				// A name without '?' gets seven '?' characters, so "rain" becomes "rain????.???"
				// and grid 12 is written as "rain0000.012", because the padded number fills all
				// seven slots in order.
				if (gridName.indexOf('?') == -1) {
					gridName += "????.???";
				}
				file = new File(gridDirectory, gridName);
				ascii.setFile(file.getPath());
				fileType.setAscii(ascii);
				break;
			}
			case 1: { // PCRaster
				if (this.gridArrays.size() > 1) {
					throw new IOException("PcRaser grids do not support ensembles.");
				}
				Pcrgrid pcrGrid = new Pcrgrid();
				// A name without '?' gets three '?' characters, so grid 12 becomes "name.012" and
				// grid 1000 no longer fits the pattern, which makes replacePattern throw.
				if (gridName.indexOf('?') == -1) {
					gridName += ".???";
				}
				file = new File(gridDirectory, gridName);
				pcrGrid.setFile(file.getPath());
				fileType.setPcrgrid(pcrGrid);
				break;
			}
			// BIL takes ensembles: every array goes into the one .bil data file described by the
			// .hdr file.
			case 2: { // USGS BIL
				Usgs usgs = new Usgs();
				file = new File(gridDirectory, gridName + ".bil");
				usgs.setFile(file.getPath());
				file = new File(gridDirectory, gridName + ".hdr");
				usgs.setHeader(file.getPath());
				fileType.setUsgs(usgs);
				break;
			}
			default:
				throw new IOException("Unknown grid format type: " + gridFormatType.toString());
		}

	}

	/*
	* Read the the grids and return grid in the GridArray
	*/
	public TimeSeriesArrays readGridFiles() throws IOException {
		// Returns the same gridArrays object that the readers filled via putOriginal. An
		// unrecognised format reads nothing, but it still returns the arrays.
		if (gridFormatType == GridFormatType.ASCII) {
			readAsciiFiles();
			gridArrayLoaded = true;
		} else if (gridFormatType == GridFormatType.PCRGRID) {
			readPcrgridFiles();
			gridArrayLoaded = true;
		} else if (gridFormatType == GridFormatType.USGS) {
			readBilFiles();
			gridArrayLoaded = true;
		}
		return gridArrays;
	}

	/**
	 * Dispatches on the format chosen at construction; ASCII and PCRaster write only the first
	 * array.
	 */
	public void writeGridFiles() throws IOException {
		if (gridArrays == null) {
			throw new IOException("Can not write grid files: GridArray is null");
		}
		if (gridFormatType == GridFormatType.ASCII) {
			writeAsciiFiles();
		} else if (gridFormatType == GridFormatType.PCRGRID) {
			writerPcrgridFiles();
		} else if (gridFormatType == GridFormatType.USGS) {
			writerUsgsFiles();
		}
	}

	/**
	 * Must be set before writing USGS BIL, because writeBilFiles reads from it without a null
	 * check.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setMissingValue(float missing) {
		this.missing = missing;
	}

	/**
	 * A null argument is ignored and the current datum is kept.
	 */
	public void setGeoDatumType(GeoDatum geoDatumType) {
		if (geoDatumType == null) {
			return;
		}
		this.geoDatumType = geoDatumType;
	}

	public void setValueResolution(float valueResolution) {
		this.valueResolution = valueResolution;
	}

	/**
	 * Retrieve the first grid as a TimeSeriesArray, reading the grid files when they are not loaded yet.
	 */
	public TimeSeriesArray getTimeSeriesGridArray() throws IOException {
		// Returns null when the collection is empty, both when it is already loaded and right
		// after reading.
		if (gridArrayLoaded) {
			if (gridArrays.size() > 0) {
				return gridArrays.get(0);
			}
		} else {
			TimeSeriesArrays timeSeriesArrays = readGridFiles();
			if (timeSeriesArrays.size() > 0) {
				return timeSeriesArrays.get(0);
			}
		}
		return null;
	}

	/**
	 * Retrieve the first grid as a TimeSeriesArray, reading the grid files again when they are not loaded yet
	 * or were loaded with another geo datum.
	 */
	public TimeSeriesArray getTimeSeriesGridArray(
			GeoDatum geoDatumType
	) throws IOException {
		// A change of datum is stored before the files are read again, so the readers use the
		// requested datum and later calls with the same datum hit the loaded branch.
		if (gridArrayLoaded && this.geoDatumType.equals(geoDatumType)) {
			if (gridArrays.size() > 0) {
				return gridArrays.get(0);
			}
		} else {
			this.geoDatumType = geoDatumType;
			TimeSeriesArrays timeSeriesArrays = readGridFiles();
			if (timeSeriesArrays.size() > 0) {
				return timeSeriesArrays.get(0);
			}
		}
		return null;
	}

	private void writerUsgsFiles() throws IOException {
		writeBilFiles();
	}


	/**
	 * Grid file i is named from index i, not from its time. A missing coverage becomes an all-NaN
	 * grid of the array's required geometry; with no such geometry that index is skipped and no
	 * file is written for it.
	 */
	private void writeAsciiFiles() throws IOException {
		String fileText;
		File file;
		File gridDir;
		String name;
		File gridFile;
		fileText = fileType.getAscii().getFile();
		file = new File(fileText);
		gridDir = file.getParentFile();
		name = file.getName();

		// The configured directory is preferred; the stack's own directory is used only when the
		// configured one is missing, and the error is raised only when both are unusable.
		if (gridDir == null || !gridDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Export directory does not exist\n" + gridDir);
			}
			gridDir = this.gridDir;
		}
		TimeSeriesArray gridArray = gridArrays.get(0);

		for (int i = 0; i < gridArray.size() && i < MAX_NUMBER_GRIDS; i++) {
			Coverage gridCoverage = gridArray.getCoverage(i);
			Geometry defaultValueDefinition = gridArray.getRequiredGeometry();
			if (gridCoverage == null && defaultValueDefinition != null) {
				float[] values = new float[defaultValueDefinition.getCellCount()];
				Arrays.fill(values, Float.NaN);
				gridCoverage = gridArray.createValue(values, defaultValueDefinition);
			}
			if (gridCoverage != null) {
				gridFile = new File(gridDir, replacePattern(name, i));
				// Closing in finally releases the file even when writeGrid fails. Either exception
				// is rethrown as a plain IOException that carries only the message.
				try {
					AsciiGridWriter asciiGridWriter = new AsciiGridWriter(gridFile);
					try {
						asciiGridWriter.setNoDataValue(missing);
						asciiGridWriter.writeGrid(gridCoverage);
					} finally {
						asciiGridWriter.close();
					}
				} catch (FileNotFoundException e) {
					throw new IOException(e.getMessage());
				} catch (IOException e) {
					throw new IOException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Every array in gridArrays is handed to one BilWriter call, so ensemble members end up as
	 * bands of one file pair.
	 */
	private void writeBilFiles() throws IOException {
		String bilText = fileType.getUsgs().getFile();
		String hdrText = fileType.getUsgs().getHeader();

		File bilFile = new File(bilText);
		File hdrlFile = new File(hdrText);
		BilWriter bilWriter = new BilWriter(hdrlFile, bilFile);
		try {
			// This check sits inside the try so the writer is still closed when it fails.
			if (header == null) {
				throw new IOException("Export time series descriptor is missing");
			}
			bilWriter.setLocation(header.getLocationId());
			bilWriter.setParameter(header.getParameterId());
			bilWriter.setNoDataValue(missing);

			int nrBits;
			// Property values go through Integer.parseInt, so non-numeric text throws
			// NumberFormatException.
			String nrDecimals = properties.getProperty(PROP_NRDECIMALS);
			if (nrDecimals != null) {
				bilWriter.setDecimalPlaces(Integer.parseInt(nrDecimals));
			}
			String nrBitsText = properties.getProperty(PROP_NRBITS);
			nrBits = nrBitsText == null ? 0 : Integer.parseInt(nrBitsText);
			bilWriter.setNumberBits(nrBits);
			bilWriter.write(gridArrays, "BIL");
		} finally {
			bilWriter.close();
		}
	}

	/**
	 * The data and header paths are resolved one after the other. When a parent directory is
	 * unusable, the file name is kept and moved into the fallback directory, and both files must
	 * then exist.
	 */
	private void readBilFiles() throws IOException {
		String fileText = fileType.getUsgs().getFile();
		File bilFile = new File(fileText);
		File gridDir = bilFile.getParentFile();

		if (gridDir == null || !gridDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Import directory does not exit: " + (gridDir == null ? "null" : gridDir.getPath()));
			}
			bilFile = new File(this.gridDir, bilFile.getName());
		}

		fileText = fileType.getUsgs().getHeader();
		File hdrFile = new File(fileText);
		File hdrDir = hdrFile.getParentFile();

		if (hdrDir == null || !hdrDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Import directory does not exit: " + (hdrDir == null ? "null" : hdrDir.getPath()));
			}
			hdrFile = new File(this.gridDir, hdrFile.getName());
		}

		if (!hdrFile.exists()) {
			throw new IOException("Bil header file does not exit: " + hdrFile.getPath());
		}
		if (!bilFile.exists()) {
			throw new IOException("Bil data file does not exit: " + bilFile.getPath());
		}

		BilReader reader = new BilReader(hdrFile, bilFile);
		try {
			reader.setGeoDatumType(geoDatumType);
			reader.setDefaultValueResolution(valueResolution);
			reader.read();
			BilHeader header = reader.getHeader();

			// Blocks are time steps; for example 24 times need exactly 24 blocks, or nothing is
			// stored.
			if (times.length != header.getNrBlocks()) {
				throw new IOException("Number of blocks in header file does not match the number of times steps");
			}

			// Bands are separate series; a count mismatch rebuilds the arrays, one per band.
			if (gridArrays.size() != header.getNrBands()) {
				createGridArrays(header.getNrBands());
			}

			for (int band = 0; band < header.getNrBands(); band++) {
				for (int block = 0; block < header.getNrBlocks(); block++) {
					Coverage gridCoverage = reader.getGrid(block, band);
					TimeSeriesArray gridArray = gridArrays.get(band);
					// Block index is looked up in times, so block 0 is stored at the first time.
					gridArray.putOriginal(times[block], gridCoverage);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Clears the existing arrays first; each new header gets its band index as parameter id ("0",
	 * "1", ...) and shares the stack's time step.
	 */
	private void createGridArrays(int nrBands) {
		gridArrays.clear();
		for (int i = 0; i < nrBands; i++) {
			String parameterId = String.valueOf(i);
			PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			header.setLocationId(castor.getLocationId());
			header.setParameterId(parameterId);
			header.setTimeStep(timeStep);
			gridArrays.add(new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, timeStep, 0));
		}
	}

	/**
	 * Only the first array is filled. A missing file for index i is skipped, which leaves time i
	 * without a grid instead of failing.
	 */
	private void readAsciiFiles() throws IOException {
		String fileText = fileType.getAscii().getFile();
		File file = new File(fileText);
		File gridDir = file.getParentFile();
		String name = file.getName();

		if (gridDir == null || !gridDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Import directory does not exit: " + (gridDir == null ? "null" : gridDir.getPath()));
			}
			gridDir = this.gridDir;
		}
		TimeSeriesArray gridArray = gridArrays.get(0);
		for (int i = 0; i < times.length; i++) {
			File gridFile = new File(gridDir, replacePattern(name, i));
			if (gridFile.exists()) {
				AsciiGridReader asciiGridReader = new AsciiGridReader(gridFile);
				try {
					asciiGridReader.setGeoDatumType(geoDatumType);
					asciiGridReader.setValueResolution(valueResolution);
					Coverage gridCoverage = asciiGridReader.readGrid();
					gridArray.putOriginal(times[i], gridCoverage);
				} finally {
					asciiGridReader.close();
				}
			}
		}
	}

	/**
	 * Same flow as writeAsciiFiles, but through the CSF writer and without a no-data value.
	 */
	private void writerPcrgridFiles() throws IOException {
		String fileText;
		File file;
		File gridDir;
		String name;
		File gridFile;
		fileText = fileType.getPcrgrid().getFile();
		file = new File(fileText);
		gridDir = file.getParentFile();
		name = file.getName();

		if (gridDir == null || !gridDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Export directory does not exit: " + (gridDir == null ? "null" : gridDir.getPath()));
			}
			gridDir = this.gridDir;
		}
		TimeSeriesArray gridArray = gridArrays.get(0);
		for (int i = 0; i < gridArray.size() && i < MAX_NUMBER_GRIDS; i++) {
			Coverage gridCoverage = gridArray.getCoverage(i);
			Geometry defaultValueDefinition = gridArray.getRequiredGeometry();
			if (gridCoverage == null && defaultValueDefinition != null) {
				float[] values = new float[defaultValueDefinition.getCellCount()];
				Arrays.fill(values, Float.NaN);
				gridCoverage = gridArray.createValue(values, defaultValueDefinition);
			}
			if (gridCoverage != null) {
				gridFile = new File(gridDir, replacePattern(name, i));
				try {
					CsfGridFileWriter csfGridWriter = new CsfGridFileWriter(gridFile);
					try {
						csfGridWriter.writeGrid(gridCoverage);
					} finally {
						csfGridWriter.close();
					}
				} catch (FileNotFoundException e) {
					throw new IOException(e.getMessage());
				} catch (IOException e) {
					throw new IOException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Missing files are skipped, just as in readAsciiFiles. The geo datum goes to the reader's
	 * constructor, and the value resolution goes to each readGrid call.
	 */
	private void readPcrgridFiles() throws IOException {
		String fileText = fileType.getPcrgrid().getFile();
		File file = new File(fileText);
		File gridDir = file.getParentFile();
		String name = file.getName();

		if (gridDir == null || !gridDir.exists()) {
			if (this.gridDir == null || !this.gridDir.exists()) {
				throw new IOException("Import directory does not exist: " + (gridDir == null ? "null" : gridDir.getPath()));
			}
			gridDir = this.gridDir;
		}

		TimeSeriesArray gridArray = gridArrays.get(0);

		for (int i = 0; i < times.length; i++) {
			File gridFile = new File(gridDir, replacePattern(name, i));

			if (gridFile.exists()) {
				CsfGridFileReader csfGridFileReader = new CsfGridFileReader(gridFile, geoDatumType);
				try {
					Coverage gridCoverage = csfGridFileReader.readGrid(valueResolution);
					gridArray.putOriginal(times[i], gridCoverage);
				}
				finally {
					csfGridFileReader.close();
				}
			}
		}
	}

	/**
	 * Insert the number in the name. Will replace the ? characters with the zero padded
	 * gridNumber, e.g. test????.asc becomes test0001.asc
	 */
	public static String replacePattern(String name, int gridNumber) {
		int patternLength = 0;
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '?') {
				patternLength++;
			}
		}
		if (patternLength == 0) {
			throw new IllegalArgumentException("Can not find any ? in " + name);
		}
		String numberText = String.valueOf(gridNumber);
		if (numberText.length() > patternLength) {
			throw new IllegalArgumentException("Grid number to large for pattern " + patternLength + " " + name);
		}
		String text = TextUtils.padLeft(numberText, patternLength, '0');
		int j = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '?') {
				chars[i] = text.charAt(j++);
			}
		}
		return new String(chars);
	}


	/**
	 * Needs a non-null header, which both construction paths set.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("key:");
		buffer.append(header.toString());
		buffer.append(", gridformattype:");
		buffer.append(this.gridFormatType);
		return buffer.toString();
	}

	public PiTimeSeriesHeader getHeader() {
		return header;
	}

	public Period getPeriod() {
		return period;
	}

	public FileComplexType getFileType() {
		return fileType;
	}

	/**
	 * Each event is converted in the stack's time zone, keeping the event order.
	 */
	private long[] getTimes(DateTimeComplexType[] event) {
		long[] times = new long[event.length];
		for (int i = 0; i < event.length; i++) {
			times[i] = PiCastorUtils.getDateTime(event[i], timeZone);
		}
		return times;
	}

	/**
	 * Takes only the time step from the header; the times come from this stack's period, so the
	 * period must be set before the call.
	 */
	public long[] getTimes(PiTimeSeriesHeader header) throws IOException {
		TimeStep timeStep = header.getTimeStep();
		if (!timeStep.isEquidistant()) {
			throw new IOException("This method only supports the EquidistantTimeStep");
		}
		return timeStep.createTimesArray(period);
	}

	/**
	 * Only the path of the format that is set is compared; each format entry must be absent in
	 * both stacks or present with an equal path, and BIL also compares the header path. After that
	 * it compares the arrays in order, the format, the header and the times.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MapStack)) {
			return false;
		}

		MapStack mapStack = (MapStack) o;
		String file = "";
		String header = "";

		// file paths of this map stack
		if (fileType.getAscii() != null) {
			file = fileType.getAscii().getFile();
		} else if (fileType.getPcrgrid() != null) {
			file = fileType.getPcrgrid().getFile();
		} else if (fileType.getUsgs() != null) {
			file = fileType.getUsgs().getFile();
			header = fileType.getUsgs().getHeader();
		}
		if (fileType.getAscii() == null) {
			if (mapStack.getFileType().getAscii() != null) {
				return false;
			}
		} else {
			if (mapStack.getFileType().getAscii() == null || !file.equals(mapStack.getFileType().getAscii().getFile())) {
				return false;
			}
		}
		if (fileType.getPcrgrid() == null) {
			if (mapStack.getFileType().getPcrgrid() != null) {
				return false;
			}
		} else {
			if (mapStack.getFileType().getPcrgrid() == null || !file.equals(mapStack.getFileType().getPcrgrid().getFile())) {
				return false;
			}
		}

		if (fileType.getUsgs() == null) {
			if (mapStack.getFileType().getUsgs() != null) {
				return false;
			}
		} else {
			if (mapStack.getFileType().getUsgs() == null || !file.equals(mapStack.getFileType().getUsgs().getFile())
					|| !header.equals(mapStack.getFileType().getUsgs().getHeader())) {
				return false;
			}
		}
		TimeSeriesArrays arrays = mapStack.gridArrays;
		if (arrays.size() != gridArrays.size()) {
			return false;
		}
		for (int i = 0; i < gridArrays.size(); i++) {
			if (!gridArrays.get(i).equals(arrays.get(i))) {
				return false;
			}
		}

		if (!this.gridFormatType.equals(mapStack.gridFormatType)) {
			return false;
		}
		if (!this.header.equals(mapStack.header)) {
			return false;
		}
		if (!Arrays.equals(times, mapStack.times)) {
			return false;
		}
		return true;
	}

	public GeoDatum getGeoDatum() {
		return geoDatumType;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	/**
	 * Combines arrays, header, file type and format with the multiplier 29; times are not
	 * included.
	 */
	@Override
	public int hashCode() {
		int result;
		result = gridArrays.hashCode();
		result = 29 * result + header.hashCode();
		result = 29 * result + fileType.hashCode();
		result = 29 * result + gridFormatType.hashCode();
		return result;
	}
}
