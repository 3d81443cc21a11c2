/*
 * Reads gridded records from a binary file, a .Z or .gz compressed file, or a zip entry, one
 * record at a time. The first readHeader call opens the stream, chooses big- or little-endian
 * decoding from the first year field, and stores the decoder in inputStream. After that,
 * readHeader and readValues must alternate, because each header read assumes the previous record's
 * values were fully consumed. readHeader keeps the grid size, parameter code and two times in
 * fields that readValues and the getters use. close releases the stream and any zip file, after
 * which a new readHeader opens the source again from the start.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.io.UncompressInputStream;

import org.apache.log4j.Logger;

/**
 * Nimrod file reader
 */
@SuppressWarnings({"MagicNumber"})
class NimrodFileReader {
	private static final Logger log = Logger.getLogger(NimrodFileReader.class);
	// Only one source is set: file by the first constructor, or zipFile together with
	// zipFileEntryName by the second.
	private File file;
	private ZipFile zipFile;
	private String zipFileEntryName;
	// Grid dimensions from the last header read; readValues reads rows * columns values.
	private int rows;
	private int columns;
	private int parameter;
	private int valueType;
	// Dates from the last header read, null until readHeader has parsed one.
	private Date forecastTime;
	private Date time;
	// Decoder for the detected byte order, shared by readHeader and readValues; null before the
	// first readHeader and after close.
	FilterInputStream inputStream;

	public NimrodFileReader(File file) throws IOException {
		this.file = file;
	}

	// The caller may close the zip file after construction; getInputStream reopens it by name.
	public NimrodFileReader(ZipFile zipFile, String entryName) throws IOException {
		this.zipFile = zipFile;
		this.zipFileEntryName = entryName;
	}

	// Reads one grid of 2-byte signed values row by row into a flat row-major array, so cell (i,
	// j) lands at i * columns + j; with 3 columns, row 1 column 2 is index 5. Values are returned
	// as read, without scaling or missing-value mapping. It must follow a successful readHeader,
	// which sets rows and columns and leaves the stream at the first value.
	public float[] readValues() throws IOException {
		if (inputStream == null) {
			log.error("Input stream not opened. Read header first");
		}
		DataInput in = (DataInput) inputStream;
		float[] values = new float[rows * columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++)
				values[i * columns + j] = in.readShort();
		}
		// When the NIMROD_DUMP_VALUES global property is true, each row is logged at debug level,
		// prefixed with its row index.
		boolean dumpValues = GlobalProperties.getBoolean("NIMROD_DUMP_VALUES", false);
		if (dumpValues) {
			if (log.isDebugEnabled())
				log.debug("Values: ");
			for (int i = 0; i < rows; i++) {
				String valuesLine = i + ": ";
				for (int j = 0; j < columns; j++) {
					valuesLine = valuesLine + values[i * columns + j];
				}
				if (log.isDebugEnabled()) {
					log.debug(valuesLine);
				}
			}
		}
		return values;
	}

	// Reads the next record header and returns false at end of input or when the header cannot be
	// handled. The first call opens the stream. Later calls first skip 4 bytes left after the
	// previous record's values, then the 4-byte length field that precedes every header. After
	// that length field the header takes 520 bytes, which leaves the stream at the first grid
	// value.
	public boolean readHeader() throws IOException {
		DataInput in;
		try {
			if (inputStream == null) {
				in = getInputStream();
			} else {
				in = (DataInput) inputStream;
				in.readFully(new byte[4]);
			}
			// Header length
			in.readFully(new byte[4]);
		} catch (EOFException e) {
			// Running out of input before a header starts is the normal end of the data, so it is
			// reported as false, not as an error.
			return false;
		}
		try {
			// General header section
			int year;
			int month;
			int day;
			int hour;
			int minute;
			int second;
			// The first six fields give the validity time and the next five give the forecast
			// time; the forecast time has no seconds field, so it gets 0.
			year = in.readUnsignedShort();
			month = in.readUnsignedShort();
			day = in.readUnsignedShort();
			hour = in.readUnsignedShort();
			minute = in.readUnsignedShort();
			second = in.readUnsignedShort();
			time = new Date(DateUtils.getTime(year, month, day, hour, minute, second));
			year = in.readUnsignedShort();
			month = in.readUnsignedShort();
			day = in.readUnsignedShort();
			hour = in.readUnsignedShort();
			minute = in.readUnsignedShort();
			forecastTime = new Date(DateUtils.getTime(year, month, day, hour, minute, 0));
			if (file != null) {
				if (log.isDebugEnabled())
					log.debug("reading file: " + file.getName());

			} else {
				if (log.isDebugEnabled())
					log.debug("reading zip file entry: " + zipFile.getName() + '/' + zipFileEntryName);
			}
			valueType = in.readUnsignedShort();
			// Only type 1 data with 2-byte elements is accepted, because readValues always reads
			// 2-byte shorts.
			if (valueType != 1) {
				log.error("unsupported value type " + valueType + " found, only '1' is supported for now");
				return false;
			}
			int numberOfElementBytes = in.readUnsignedShort();
			if (numberOfElementBytes != 2) {
				log.error("unsupported number of byes per data point: " + numberOfElementBytes + " found, only '2' is supported for now");
				return false;
			}
			int experimentNumber = in.readUnsignedShort();
			int horizontalGridType = in.readUnsignedShort();
			// rows and columns size the grid that readValues reads next; parameter becomes the
			// time series parameter id in the caller.
			rows = in.readUnsignedShort();
			columns = in.readUnsignedShort();
			int headerVersion = in.readUnsignedShort();
			parameter = in.readUnsignedShort();
			int verticalCoordinate = in.readUnsignedShort();
			int verticalReferenceLevelCoordinate = in.readUnsignedShort();
			int dataSpecificElementsNumber60 = in.readUnsignedShort();
			int dataSpecificElementsNumber109 = in.readUnsignedShort();
			int locationOfOrigin = in.readUnsignedShort();
			short missingDataValue = in.readShort();
			int accumulationOrAverageMinutes = in.readUnsignedShort();
			int numberOfModelLevels = in.readUnsignedShort();
			int projection = in.readUnsignedShort();
			//Spare bytes
			in.readFully(new byte[6]);
			float verticalCoordinateValue = in.readFloat();
			float verticalCoordinateRefferenceValue = in.readFloat();
			float northing = in.readFloat();
			float dy = in.readFloat();
			float easting = in.readFloat();
			float dx = in.readFloat();
			float realMissingValue = in.readFloat();
			float mksScalingFactor = in.readFloat();
			float dataOffsetValue = in.readFloat();
			float xOffsetOfModelDatafromGridPoints = in.readFloat();
			float yOffsetOfModelDatafromGridPoints = in.readFloat();
			float standardLatitudeOrLatitudeOfTrueOrigin = in.readFloat();
			float standardLongitudeOrLatitudeOfTrueOrigin = in.readFloat();
			float eastingOfTrueOriginTMProjectionInMetres = in.readFloat();
			float northingOfTrueOriginTMProjectionInMetres = in.readFloat();
			float scaleFactorOnCentralMeridianForTMProjections = in.readFloat();
			in.readFully(new byte[48]);
			float topLeftCornerLatOfTheImage = in.readFloat();
			float topLeftCornerLongOfTheImage = in.readFloat();
			float topRightCornerLatOfTheImage = in.readFloat();
			float topRightCornerLonOfTheImage = in.readFloat();
			float bottomRightCornerLatOfTheImage = in.readFloat();
			float bottomRightCornerLonOfTheImage = in.readFloat();
			float bottomLeftCornerLatOfTheImage = in.readFloat();
			float bottomLeftCornerLonOfTheImage = in.readFloat();
			float satelliteCalibrationCoefficient = in.readFloat();
			float spaceCountSatelliteData = in.readFloat();
			float ductingIndex = in.readFloat();
			float elevationAngle = in.readFloat();
			//Spare bytes
			in.readFully(new byte[132]);
			//Nimrod specific area
			byte byteBuffer[] = new byte[8];
			// The character section starts 354 bytes after the length field: an 8-byte unit
			// followed by two 24-byte texts, each trimmed of padding; the 24-byte buffer is reused
			// for the title.
			in.readFully(byteBuffer);
			String unit = new String(byteBuffer).trim();
			byteBuffer = new byte[24];
			in.readFully(byteBuffer);
			String source = new String(byteBuffer).trim();
			in.readFully(byteBuffer);
			String title = new String(byteBuffer).trim();

			//spare bytes
			in.readFully(new byte[110]);
			// Apart from the values kept in fields, the parsed header values are used only for
			// this debug dump.
			if (log.isDebugEnabled()) {
				List<String> header = new ArrayList<String>(20);
				header.add(" ------ header ---------------");
				header.add("  ValueDataType: " + valueType);
				header.add("  Time: forecast time = " + forecastTime + ", time = " + time);
				header.add("  NumberOfElementBytes: " + numberOfElementBytes);
				header.add("  ExperimentNumber: " + experimentNumber);
				header.add("  HorizontalGridType: " + horizontalGridType);
				header.add("  Rows: " + rows);
				header.add("  Columns: " + columns);
				header.add("  HeaderVersion: " + headerVersion);
				header.add("  FieldCode: " + parameter);
				header.add("  VerticalCoordinate: " + verticalCoordinate);
				header.add("  VerticalReferenceLevelCoordinate: " + verticalReferenceLevelCoordinate);
				header.add("  DataSpecificElementsNumber60: " + dataSpecificElementsNumber60);
				header.add("  DataSpecificElementsNumber109: " + dataSpecificElementsNumber109);
				header.add("  LocationOfOrigin: " + locationOfOrigin);
				header.add("  MissingDataValue: " + missingDataValue);
				header.add("  AccumulationOrAveragePeriod: " + accumulationOrAverageMinutes);
				header.add("  ModelLevels: " + numberOfModelLevels);
				header.add("  Projection: " + projection);
				header.add("  VerticalCoordinateValue: " + verticalCoordinateValue);
				header.add("  VerticalCoordinateRefferenceValue: " + verticalCoordinateRefferenceValue);
				header.add("  Northing: " + northing);
				header.add("  Dy: " + dy);
				header.add("  Easting: " + easting);
				header.add("  Dx: " + dx);
				header.add("  RealMissingValue: " + realMissingValue);
				header.add("  MKS scaling factor: " + mksScalingFactor);
				header.add("  Data offset value: " + dataOffsetValue);
				header.add("  X-offset of model data from gridpoints: " + xOffsetOfModelDatafromGridPoints);
				header.add("  Y-offset of model data from gridpoints: " + yOffsetOfModelDatafromGridPoints);
				header.add("  Standard latitude or latitude of true origin: " + standardLatitudeOrLatitudeOfTrueOrigin);
				header.add("  Standard longitude or longitude of true origin: " + standardLongitudeOrLatitudeOfTrueOrigin);
				header.add("  Easting of true origin (TM Projection) in metres: " + eastingOfTrueOriginTMProjectionInMetres);
				header.add("  Northing of true origin (TM Projection) in metres: " + northingOfTrueOriginTMProjectionInMetres);
				header.add("  Scale factor on central meridian for TM Projections: " + scaleFactorOnCentralMeridianForTMProjections);
				header.add("  Top left corner of the image lat, long: " + topLeftCornerLatOfTheImage + ", " + topLeftCornerLongOfTheImage);
				header.add("  Top right corner of the image lat, long: " + topRightCornerLatOfTheImage + ", " + topRightCornerLonOfTheImage);
				header.add("  Bottom right corner of the image lat, long: " + bottomRightCornerLatOfTheImage + ", " + bottomRightCornerLonOfTheImage);
				header.add("  Bottom left corner of the image lat, long: " + bottomLeftCornerLatOfTheImage + ", " + bottomLeftCornerLonOfTheImage);
				header.add("  Satellite calibration co-efficient: " + satelliteCalibrationCoefficient);
				header.add("  Space count (satellite data): " + spaceCountSatelliteData);
				header.add("  Ducting Index: " + ductingIndex);
				header.add("  Elevation Angle: " + elevationAngle);
				header.add("  Unit: " + unit);
				header.add("  Source: " + source);
				header.add("  Title: " + title);
				header.add(" ---------------------");
				if (log.isDebugEnabled())
					log.debug(TextUtils.join(header, '\n'));
			}
		} catch (Exception e) {
			// Any other failure while reading the header, including a truncated header, is logged
			// as an unsupported format and reported as false, which ends the caller's loop for
			// this source.
			if (file != null)
				log.warn("Unsupported file format: " + file.getPath());
			else
				log.warn("Unsupported file format: " + zipFileEntryName);
			return false;
		}

		return true;
	}

	// Opens the source and adds decompression when the file name ends in .Z or .gz. It then picks
	// the decoder by peeking at the first year: a little-endian year such as 2009, stored as bytes
	// D9 07, reads big-endian as 0xD907 = 55559, which is above the 5000 threshold, while a
	// big-endian year reads as itself.
	private DataInput getInputStream() throws IOException {
		InputStream returnStream = null;
		if (zipFile != null) {
			// The parser closes the ZipFile passed to the constructor right after listing its
			// entries, so a new one is opened from its name and kept in zipFile for close.
			zipFile = new ZipFile(zipFile.getName());
			ZipEntry entry = zipFile.getEntry(zipFileEntryName);
			InputStream is = zipFile.getInputStream(entry);
			returnStream = new BufferedInputStream(is);
		}
		FileInputStream fileStream = null;
		try {
		if (file != null) {
			if (file.getName().endsWith(".Z")) {
				returnStream = new BufferedInputStream(new UncompressInputStream(
						new BufferedInputStream(fileStream = new FileInputStream(file))));
			} else if (file.getName().endsWith(".gz")) {
				returnStream = new BufferedInputStream(new GZIPInputStream(new BufferedInputStream(fileStream = new FileInputStream(file))));
			} else returnStream = new BufferedInputStream(fileStream = new FileInputStream(file));
		}
		// Reached only when neither a file nor a zip file was given.
		if (returnStream == null) throw new IOException("file format is not supported");
		// peek at the year to detect the byte order, then rewind
		returnStream.mark(0);
		DataInputStream dataInputStream = new DataInputStream(returnStream);
		dataInputStream.readFully(new byte[4]);
		int year = dataInputStream.readUnsignedShort();
		if (year > 5000) inputStream = new LittleEndianDataInputStream(returnStream);
		else inputStream = dataInputStream;
		returnStream.reset();
		return (DataInput) inputStream;
		} catch (IOException e) {
			// Closes the file this call opened; a reopened zip is closed by close().
			if (fileStream != null) fileStream.close();
			throw e;
		}
	}

	// Returns the entry name for zip sources and the file name otherwise; it does not need a
	// header to have been read.
	public String getName() throws IOException {
		if (zipFile != null) return zipFileEntryName;
		if (file != null) return file.getName();
		else
			throw new IOException("can not detect file name");
	}

	public int getParameter() {
		return parameter;
	}

	// Both getters dereference the dates set by readHeader, so a header must have been read first.
	public long getTime() {
		return time.getTime();
	}

	public long getForecastTime() {
		return forecastTime.getTime();
	}

	// Closes the decoder stream and then the zip file, logging rather than throwing on failure;
	// clearing inputStream makes a later readHeader open the source again.
	public void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (zipFile != null) {
				zipFile.close();
			}
		} catch (IOException e) {
			log.warn("Error closing NIMROD file", e);
		}
	}

}
