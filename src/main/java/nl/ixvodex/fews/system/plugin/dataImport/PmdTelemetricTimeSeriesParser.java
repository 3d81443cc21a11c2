/*
 * Imports one time series value per location and parameter from every file in a directory of text
 * reports and passes it to a TimeSeriesContentHandler. parse stores the directory and handler,
 * sets the time zones of the two shared formats and calls read, which runs readFile on each file
 * in turn. readFile opens the shared LineReader, and readHeaderLines must run next: it consumes
 * the lines holding '*' and keeps the first data line. The third header line then yields the
 * single time, and the fourth the parameter ids, that parseFile applies to every data row.
 * Failures are logged and the loop moves on to the next file.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class PmdTelemetricTimeSeriesParser implements DeprecatedTimeSeriesDirParser {

	private static final Logger log = Logger.getLogger(PmdTelemetricTimeSeriesParser.class);

	public static final String readerType = "PMDTelemetric";

    /**
     * Sentinel returned by the time parsers when no time could be read; readFile stops processing
     * the file when it sees it.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final char headerChar = '*';
    private static final char districtChar = '-';
    /**
     * The same character that marks header lines; inside a value it is blanked out before parsing.
     */
    private static final char missing_char = '*';
    /**
     * A value equal to this text, ignoring case, is stored as NaN.
     */
    private static final String missing_string = "TR";
    private static final float missingValue = Float.NaN;
    /**
     * In parse, dateFormat gets the handler's default time zone and timeFormat gets UTC, so
     * parsing "HHmm" yields only the offset within the day; parseDate adds the two.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private DateFormat timeFormat = new SimpleDateFormat("HHmm");
    /**
     * Shared by readFile, readHeaderLines and parseFile; it is replaced for each file and closed
     * by readFile.
     */
    private LineReader reader = null;
    private File dir = null;
    
    
    private TimeSeriesContentHandler contentHandler;

    /**
     * Set before a file is read, so it names that file even if reading it failed.
     */
    private File lastFile = null;

    /**
     * Holds the line that ended the header so parseFile can process it before reading further; it
     * is reset to null before each header is read and again once consumed.
     */
    private String firstDataLine = null;
    
    public PmdTelemetricTimeSeriesParser() {
	}


	@Override
	public void parse(File dir, TimeSeriesContentHandler contentHandler) throws Exception {
		this.dir = dir;
		this.contentHandler = contentHandler;
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		read();
	}

    @Override
    public File getLastParsedFile() {
        return lastFile;
    }

    /**
     * Files are handled in the order listFiles returns them, and a null or empty listing does
     * nothing; a file that fails is only logged and the loop continues.
     */
    public void read() {
    	File[] files = dir.listFiles();
    	if(files != null && files.length > 0) {
    		int fileCount = files.length;
    		for (int i = 0; i < fileCount; i++) {
	    		lastFile = files[i];
				readFile(files[i].getAbsolutePath());
			}
    	}
	}

	// Returns false if unable to interpret file
    private boolean readFile(final String filename) {
		boolean done = false;
		try {
			reader = new LineReader(filename);
			done = true;
		} catch (FileNotFoundException e) {
			log.error(filename + "  cannot be opened.", e);
		}
		// The reader is closed inside this branch, so it is closed whenever the file was opened,
		// whatever the outcome of parsing.
		if (done) {
			//Read file
			long time;
			String[] headerLines;
			String[] fileParameters;
			done = false;
			headerLines = readHeaderLines();
			if (headerLines == null) {
				//No need to continue
			}
			else {
				// readHeaderLines returns at least four entries, so indexes 2 and 3 exist.
				time = parseTimeFromHeaderLine(headerLines[2]);
				if (time != TIME_UNDEFINED) {
					fileParameters = parseParametersFromHeaderLine(headerLines[3]);

					if (fileParameters != null) {
						try {
							done = parseFile(time, fileParameters);
							if (!done) {
								log.error(filename + ": the file format is wrong");
							}
						} catch (IOException e) {
							log.error("Error while reading the file " + filename + " : " + ExceptionUtils.getMessage(e), e);
						}
					}
				}
			}
			try {
				reader.close();
			} catch (IOException e) {
				log.error("The file " + filename + " cannot be closed : " + ExceptionUtils.getMessage(e), e);
			}
		}
		return done;
	}

    /** Returns null on error */
    private String[] readHeaderLines() {
		ArrayList lineList = new ArrayList();
		String[] headerLines;
		try {
			boolean endHeader = false;
			firstDataLine = null;
			String line;
			String trimLine;
			//Read all header lines
			while (!endHeader && ((line = reader.readLine()) != null)) {
				trimLine = line.trim();
				if (trimLine.indexOf(headerChar) < 0) {
					//Reached end of header
					endHeader = true;
					firstDataLine = line;
				}
				else {
					lineList.add(trimLine);
				}
			}
			// Fewer than four header lines, including a file that ends before any data line
			// appears, counts as an error and yields null.
			if (lineList.size() > 3) {
				// Every line holding a '*' anywhere counts as a header line. The first line
				// without one ends the header and is kept for parseFile to read first.
				headerLines = (String[])lineList.toArray(new String[lineList.size()]);
			}
			else {
				headerLines = null;
				log.error(reader.getFileAndLineNumber() + ": there must be at least 4 header lines, but only " + lineList.size() + " lines read.");
			}
		} catch (IOException e) {
			log.error("Error while reading the header lines from the file " + reader.getFileAndLineNumber() + " : " + ExceptionUtils.getMessage(e), e);
			headerLines = null;
		}
		return headerLines;
	}

	private long parseTimeFromHeaderLine(final String line) {
		long time = TIME_UNDEFINED;
		String substr[];
		String buffer[];
		// The text after the first " to " has '(' turned into spaces, and its first two
		// space-separated tokens are taken as the date and the time; parseDate trims them.
		buffer = line.split(" to ");
		if (buffer.length > 1) {
			substr = TextUtils.split(buffer[1].replace('(', ' '), ' ', '"');
			if (substr.length > 1) {
				time = parseDate(substr[0],substr[1]);
			}
		}
		if (time == TIME_UNDEFINED) {
			log.error("Cannot get date and/or time from this line: " + line);
		}
		return time;
	}

	private String[] parseParametersFromHeaderLine(final String line) {
		ArrayList list = new ArrayList();
		String id;
		String buffer[];
		String[] params = null;
		// The first field is dropped, as are blank fields, so "Station; WL ; ;Q" gives [WL, Q];
		// this order decides which row column each value is read from in parseFile.
		buffer = TextUtils.split(line, ';');
		if (buffer.length > 1) {
			/* First element will be station name */
			for (int i = 1; i < buffer.length; i++) {
				id = buffer[i].trim();
				if (id.length() > 0) {
					list.add(id);
				}
			}
			if (list.size() > 0) {
				//Convert list to array of Strings
				params = (String[])list.toArray(new String[list.size()]);
			}
		}
		if (params == null) {
			log.error("Cannot get parameter id's from this line: " + line);
		}
		return params;
	}

	private boolean parseFile(final long time, final String[] fileParameters) throws IOException {
		boolean done = false;
		String line;
		String buffer;
		String locId;
		String paramId;
		float value;
		String[] substr;
		DefaultTimeSeriesHeader timeSeriesHeader;
		// The saved first data line is used once, before any further line is read from the reader.
		while ((line = (firstDataLine != null ? firstDataLine : reader.readLine())) != null) {
			firstDataLine = null;
			line = line.trim();
			if (line.length() < 1) {
				//Skip empty line
			}
			else if (line.indexOf(';') == 0) {
				//Skip comment line
			}
			else {
				if (line.charAt(line.length() - 1) == ';') {
					//Remove final semicolon from line
					buffer = line.substring(0,line.length() - 1);
				}
				else {
					buffer = line;
				}

				substr = TextUtils.split(buffer,';');
				// A row needs a location plus one field per parameter: with parameters [WL, Q] it
				// needs at least three fields, and extra fields are ignored.
				if (substr.length - 1 < fileParameters.length) {
					log.error(reader.getFileAndLineNumber() + ": the line must contain " + fileParameters.length + " values ! This line wil be skipped.");
				}
				else {
					// Rows whose second field contains '-' are skipped entirely, without logging.
					if (substr[1].indexOf(districtChar) > -1) {
						//line contains district, skip
					}
					else {
						locId = substr[0];
						for (int i = 0; i < fileParameters.length; i++) {
							paramId = fileParameters[i];
							value = parseValue(substr[i + 1]);
							// NEGATIVE_INFINITY is the marker parseValue returns for null or
							// unparsable text; missing values arrive as NaN and are still written.
							if (value != Float.NEGATIVE_INFINITY) {
								// The file counts as parsed as soon as any one value is read, even
								// if the handler rejects the series.
								done = true;
								timeSeriesHeader = new DefaultTimeSeriesHeader();
								timeSeriesHeader.setLocationId(locId);
								timeSeriesHeader.setParameterId(paramId);
								contentHandler.setTimeSeriesHeader(timeSeriesHeader);
								// Every value in the file is written at the single time taken from
								// the header.
								if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
									contentHandler.setTime(time);
									contentHandler.setValue(value);
									contentHandler.applyCurrentFields();
								}
							}
							else {
								log.error(reader.getFileAndLineNumber() + ": cannot parse value from this line !");
							}
						}
					}
				}
			}
		}
		return done;
	}

	private long parseDate(final String strDateIn, final String strTimeIn) {
		long date = TIME_UNDEFINED;
		if (strDateIn != null && strTimeIn != null) {
			String strDate = strDateIn.trim();
			String strTime = strTimeIn.trim();
			try {
				date = dateFormat.parse(strDate).getTime();
				// Because timeFormat is in UTC, "1530" parses to 15 h 30 min after the epoch,
				// 55,800,000 ms, which is added to midnight of the date in the handler's time
				// zone.
				long time = timeFormat.parse(strTime).getTime();
				date += time;
			} catch (ParseException ex) {
				date = TIME_UNDEFINED;
			}
		}

		return date;
	}

	private float parseValue(final String valueTextIn) {
		// The method has three outcomes: NaN for a missing value ("TR", or text made only of '*'),
		// a parsed float, or NEGATIVE_INFINITY when the text is null or cannot be parsed.
		float value = Float.NEGATIVE_INFINITY;
		if (valueTextIn == null) {
			return value;
		}
		String buffer = valueTextIn.trim();

		if (buffer.compareToIgnoreCase(missing_string) == 0) {
			value = Float.NaN;
		}
		else
		{
			// '*' characters become spaces and the result is trimmed, so "12.5*" parses as 12.5
			// and "**" ends up empty and is treated as missing.
			String strValue = buffer.replace(missing_char,' ').trim();
			if (strValue.length() < 1) {
				value = Float.NaN;
			}
			else {
				try{
					value = TextUtils.parseFloat(strValue);
				}catch(NumberFormatException formatException) {
					value = Float.NEGATIVE_INFINITY;
				}
			}
		}

		return value;
	}

}
