/*
 * Reads a Nimrod binary grid in two passes, from a plain, .Z or .gz file or from an entry inside a
 * zip archive. The constructors read the header at once. They store the grid size, field code,
 * value type, validity time and forecast time, and log the other header fields at debug level. A
 * later readValues call reopens the source, skips the header block and returns the grid values.
 * Each pass gets its stream from getInputStream, which probes the first year field to choose
 * big-endian or little-endian reading; each pass closes the stream and any zip archive when done,
 * so the archive is reopened by name every time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.io.LittleEndianDataInputStream;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.UncompressInputStream;
import nl.ixvodex.util.variables.PropertyVariables;

import org.apache.log4j.Logger;

class NimrodFileReader {
	private static final Logger log = Logger.getLogger(NimrodFileReader.class);
	
	/**
	 * Only one of file or zipFile is set, depending on the constructor; getInputStream, getName
	 * and the log messages pick the source by testing which one is non-null.
	 */
	private File file;
	private ZipFile zipFile;
	private String zipFileEntryName;
	/**
	 * rows and columns come from the header and give the value count rows * columns that
	 * readValues reads after the header.
	 */
	private int rows;
	private int columns;
	/**
	 * Field code from the header, exposed as the parameter id.
	 */
	private int parameter;
	private int valueType;
	private Date forecastTime;
	private Date time;
	/**
	 * Most recently opened stream; the finally blocks of readHeader and readValues close it, so it
	 * is usable only during one pass.
	 */
	FilterInputStream inputStream;
	
	public NimrodFileReader(File file) throws IOException {
		this.file = file;
		this.readHeader();
	}
	
	public NimrodFileReader(ZipFile zipFile, String zipFileEntryName) throws IOException {
		this.zipFile = zipFile;
		this.zipFileEntryName = zipFileEntryName;
		this.readHeader();
	}
	
	public float[] readValues() throws IOException {
		DataInput in = this.getInputStream();
		try {
			// Skip header
			in.readFully(new byte[524]);
			
			// The product is taken as long so two header sizes of up to 65535 cannot overflow
			// before the check; 65535 * 65535 is about 4.29 billion, above Integer.MAX_VALUE, and
			// is rejected.
			long count = (long) rows * columns;
			if (count > Integer.MAX_VALUE) {
				throw new IOException("grid of " + rows + " x " + columns + " is too large");
			}
			int valueCount = (int) count;
			
			// the array grows with the values actually present in the file
			float[] values = new float[Math.min(valueCount, columns)];
			
			for (int k = 0; k < valueCount; k++) {
				if (k == values.length) {
					values = Arrays.copyOf(values, (int) Math.min((long) values.length * 2, valueCount));
				}
				// Each value is a signed 16-bit integer widened to float; no scaling or
				// missing-value handling is applied here, and a file that ends early makes
				// readShort throw.
				values[k] = in.readShort();
			}

			PropertyVariables variables;
			// The row dump runs only when the NIMROD_DUMP_VALUES property is exactly "true";
			// values are laid out row by row, at index i * columns + j.
			if(PropertyVariables.isInitialized() && ((variables = PropertyVariables.getInstance())!=null) && variables.containsKey("NIMROD_DUMP_VALUES") && variables.getValue("NIMROD_DUMP_VALUES").equals("true")) {
				log.debug("Values: ");
				for(int i = 0; i < rows; i++) {
					String valuesLine = i + ": ";
					for(int j = 0; j < columns; j++) {
						valuesLine = valuesLine + values[i * columns + j];
					}
					log.debug(valuesLine);
				}
			}
			
			return values;
		} finally {
			// Closing here ends the pass; another readValues call would reopen the source through
			// getInputStream.
			inputStream.close();
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}
	
	private void readHeader() throws IOException {		
		DataInput in = this.getInputStream();
		
		try {
			// Header fields follow in a fixed order, so every read below must stay in place even
			// when its value is only logged or discarded; removing or moving one shifts all later
			// fields.
			in.skipBytes(4); // skip length of header block
			
			int year = in.readUnsignedShort();
			int month = in.readUnsignedShort();
			int day = in.readUnsignedShort();
			int hour = in.readUnsignedShort();
			int minute = in.readUnsignedShort();
			int second = in.readUnsignedShort();
			// The validity time includes seconds; the forecast time below has none and passes 0.
			time = new Date(DateUtils.getTime(year, month, day, hour, minute, second));
			
			year = in.readUnsignedShort();
			month = in.readUnsignedShort();
			day = in.readUnsignedShort();
			hour = in.readUnsignedShort();
			minute = in.readUnsignedShort();
			forecastTime = new Date(DateUtils.getTime(year , month, day, hour, minute, 0));
			
			this.logDebug("-------------------------------");
			if (file != null) {
				this.logDebug("reading file: " + file.getName());
			} else {
				this.logDebug("reading zip file entry: " + zipFile.getName() + "/" + zipFileEntryName);
			} 
			valueType = in.readUnsignedShort();
			this.logDebug("  ValueDataType: " + valueType);
			
			// Only logged; values are still read as 16-bit integers whatever the type.
			if (valueType != 1) {
				log.error("unsupported value type found, only '1' is supported for now");
			}
			
			this.logDebug("  Time: forecast time = " + forecastTime + ", time = " + time);
			this.logDebug("  NumberOfElementBytes: " + in.readUnsignedShort());
			this.logDebug("  ExperimentNumber: " + in.readUnsignedShort());
			this.logDebug("  HorizontalGridType: " + in.readUnsignedShort());
			rows = in.readUnsignedShort();
			this.logDebug("  Rows: " + rows);
			this.logDebug("  Columns: " + (columns = in.readUnsignedShort()));
			this.logDebug("  HeaderVersion: " + in.readUnsignedShort());
			this.logDebug("  FieldCode: " + (parameter = in.readUnsignedShort()));
			this.logDebug("  VerticalCoordinate: " + in.readUnsignedShort());
			this.logDebug("  VerticalReferenceLevelCoordinate: " + in.readUnsignedShort());
			this.logDebug("  DataSpecificElementsNumber60: " + in.readUnsignedShort());
			this.logDebug("  DataSpecificElementsNumber109: " + in.readUnsignedShort());
			this.logDebug("  LocationOfOrigin: " + in.readUnsignedShort());
			this.logDebug("  MissingDataValue: " + in.readShort());
			this.logDebug("  AccumulationOrAveragePeriod: " + in.readUnsignedShort());
			this.logDebug("  ModelLevels: " + in.readUnsignedShort());
			this.logDebug("  Projection: " + in.readUnsignedShort());
			
			// -----------------------
			
			in.skipBytes(6); // Unused
			
			this.logDebug("  VerticalCoordinateValue: " + in.readFloat());
			this.logDebug("  VerticalCoordinateRefferenceValue: " + in.readFloat());
			this.logDebug("  Northing: " + in.readFloat());
			this.logDebug("  Dy: " + in.readFloat());
			this.logDebug("  Easting: " + in.readFloat());
			this.logDebug("  Dx: " + in.readFloat());
			in.readFloat(); // Missing Data Offset: Value
			this.logDebug("  MKS scaling factor: " + in.readFloat());
			this.logDebug("  Data offset value: " + in.readFloat());
			this.logDebug("  X-offset of model data from gridpoints: " + in.readFloat());
			this.logDebug("  Y-offset of model data from gridpoints: " + in.readFloat());
			this.logDebug("  Standard latitude or latitude of true origin: " + in.readFloat());
			this.logDebug("  Standard longitude or longitude of true origin: " + in.readFloat());
			this.logDebug("  Easting of true origin (TM Projection) in metres: " + in.readFloat());
			this.logDebug("  Northing of true origin (TM Projection) in metres: " + in.readFloat());
			this.logDebug("  Scale factor on central meridian for TM Projections: " + in.readFloat());
			in.skipBytes(12);
			this.logDebug("  Top left corner of the image: " + in.readFloat() + ", " + in.readFloat());
			this.logDebug("  Top right corner of the image: " + in.readFloat() + ", " + in.readFloat());
			this.logDebug("  Bottom right corner of the image: " + in.readFloat() + ", " + in.readFloat());
			this.logDebug("  Bottom left corner of the image: " + in.readFloat() + ", " + in.readFloat());
			this.logDebug("  Satellite calibration co-efficient: " + in.readFloat());
			this.logDebug("  Space count (satellite data): " + in.readFloat());
			this.logDebug("  Ducting Index: " + in.readFloat());
			this.logDebug("  Elevation Angle: " + in.readFloat());
			in.skipBytes(167);
			byte[] byteBuffer = new byte[9];
			in.readFully(byteBuffer);
			// The bytes are decoded with the platform default charset; trim removes the padding of
			// the fixed-width field.
			this.logDebug("  Unit: " + new String(byteBuffer).trim());
			byteBuffer = new byte[25];
			in.readFully(byteBuffer);
			this.logDebug("  Source: " + new String(byteBuffer).trim());
			this.logDebug(" ");
		}
		catch (Exception e) {
			// Any failure is logged and then reported to the caller as an IOException.
			if (file != null) {
				log.warn("Unsupported file format: " + file.getPath());
			} else {
				log.warn("Unsupported file format: " + zipFileEntryName);
			}	
			// initCause keeps the original exception, so callers can see why the header failed;
			// from the constructor this aborts creation of the reader.
			IOException ioe = new IOException("Unsupported file format");
			ioe.initCause(e);
			throw ioe;
		} finally {
			inputStream.close();
			if (zipFile != null) {
				zipFile.close();
			}
		} 
	}
	
	private DataInput getInputStream() throws IOException {
		InputStream returnStream = null;
		FileInputStream fileStream = null;
		ZipFile openedZipFile = null;
		boolean opened = false;

		try {
			if (zipFile != null) {
				// The stored ZipFile is replaced by a fresh one opened from its name because the
				// previous pass closed it; the new one is closed by the caller's finally, or below
				// if this call fails.
				zipFile = new ZipFile(zipFile.getName());
				openedZipFile = zipFile;

				ZipEntry entry = zipFile.getEntry(zipFileEntryName);
				InputStream is = zipFile.getInputStream(entry);
				returnStream = new BufferedInputStream(is);
			}
			
			// A name ending in .Z is decompressed with UncompressInputStream and one ending in .gz
			// with GZIPInputStream; any other name is read as is, and the suffix test is
			// case-sensitive.
			if (file != null) {
				if (file.getName().endsWith(".Z")) {
					returnStream =  new BufferedInputStream(
						new UncompressInputStream( 
							new BufferedInputStream(fileStream = new FileInputStream(file))));
				} else if (file.getName().endsWith(".gz")) {
					returnStream =  new BufferedInputStream(
						new GZIPInputStream(
							new BufferedInputStream(fileStream = new FileInputStream(file))));
				} else {
					returnStream = new BufferedInputStream(fileStream = new FileInputStream(file));
				}
			}
			
			if(returnStream == null) {
				throw new IOException("file format is not supported, filename: " + file.getName());
			}
			
			// The stream is marked at its start and reset after the probe, so the returned reader
			// begins at the first byte again.
			returnStream.mark(0);

			DataInputStream dataInputStream = new DataInputStream(returnStream);
			dataInputStream.skipBytes(4); // skip length of header block
			int year = dataInputStream.readUnsignedShort();
			// The year is first read big-endian: a year 2011 stored big-endian reads as 2011,
			// while the same year stored little-endian reads as 56071, above the threshold, so the
			// little-endian reader is chosen.
			if(year > 5000) {
				// implausible year, file is probably little endian
				inputStream = new LittleEndianDataInputStream(returnStream);
			} else {
				inputStream = dataInputStream;
			}
			returnStream.reset();
			opened = true;
			return (DataInput) inputStream;
		} finally {
			// opened stays false if anything above threw; cleanup closes the outermost stream,
			// which closes the file beneath it, or the raw file stream if wrapping never finished.
			if (!opened) {
				// Releases what this call opened before it failed.
				try {
					if (returnStream != null) {
						returnStream.close();
					} else if (fileStream != null) {
						fileStream.close();
					}
				} catch (IOException e) {
					// the original exception is the one reported
				}
				try {
					if (openedZipFile != null) {
						openedZipFile.close();
					}
				} catch (IOException e) {
					// the original exception is the one reported
				}
			}
		}
	}
	
	/**
	 * Returns the entry name for zip sources and the file name otherwise; the exception is reached
	 * only when both are null.
	 */
	public String getName() throws IOException {
		if (zipFile != null) {
			return zipFileEntryName;
		} else if (file != null) {
			return file.getName();
		} 
		
		throw new IOException("can not detect file name");
	}

	public int getParameter() {
		return parameter;
	}

	/**
	 * Milliseconds since the epoch; available after construction, since the constructor reads the
	 * header.
	 */
	public long getTime() {
		return time.getTime();
	}

	public long getForecastTime() {
		return forecastTime.getTime();
	}
	
	private void logDebug(String msg) {
		log.debug(msg);
	}
}
