/*
 * Reads SHEF-style messages from one text file into a TimeSeriesContentHandler, one line at a
 * time. parseFile splits each line into space-separated position fields followed by
 * slash-separated fields. A line whose first field is an E or A message code opens a new series
 * through getSeriesParameters, which reads location, date, hour, parameter and interval and sets
 * the handler's header; a numbered continuation line only adds values. The fields time and dtime
 * carry state between lines: getSeriesData writes each value at time and then advances it by
 * dtime, so continuation values follow on from the previous line. parse throws an IOException when
 * readFile reports failure.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/**
 * Parser for SHEF .E (edit) and .A messages, including their numbered continuation lines.
 */
public class ShefTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {

	private static final Logger log = Logger.getLogger(ShefTimeSeriesParser.class);

	public static final String readerType = "SHEF";

	private char columnSeparatorChar = ' ';
	private char quoteChar = '"';
	private float missingValue = Float.NaN;
	/**
	 * Supplies the time zone for parseDate and also serves as the reference for inferring a
	 * missing year or century: it starts at the current time and afterwards holds the last date
	 * parsed.
	 */
	private Calendar calendar = new GregorianCalendar();
    private boolean isValid = false;
    private TimeSeriesContentHandler contentHandler;
    /**
     * time is the timestamp of the next value and dtime the interval between values; dtime keeps
     * its earlier value when a new message has no DI field.
     */
    private long time = 0;
    private long dtime = 0;
    /**
     * Records whether the previous line ended with '/'; it is read when a continuation line
     * follows.
     */
    private boolean separatorOnLastLine;
    private static final int E_TYPE = 0;
    private static final int A_TYPE = 1;
    private int messageType;
    /**
     * Count of space-separated fields before the first '/', which is also the index in fields of
     * the first slash-separated field.
     */
    private int firstSlashSeparatorIdx;

    public ShefTimeSeriesParser() {
	}


	@Override
	public void parse(File file, TimeSeriesContentHandler contentHandler) throws IOException {
		this.contentHandler = contentHandler;
		calendar.setTimeZone(this.contentHandler.getDefaultTimeZone());
		isValid = readFile(file);
		if(!isValid)  {
			throw new IOException("Error parsing: " + file.getName());
		}
	}

    // Returns false if unable to interpret file, false will normally be interpreted as invalid
    private boolean readFile(final File file) {
		boolean done = false;
        BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			done = true;
		} catch (FileNotFoundException e) {
			log.error(file + " could not be opened.", e);
		}
		if (done) {
			done = false;
			try {
				if (!parseFile(reader)) {
					done = false;
					log.error("The file " + file + " has unknown format.");
				}
				else {
					done=true;
				}
			}
			catch (IOException e) {
				done = false;
				log.error("Error while reading the file " + file + " : " + ExceptionUtils.getMessage(e), e);
			}
			finally {
				// Runs once the reader is open, including when parseFile throws.
				closeReader(reader);
			}
		}
		return done;
	}

	private void closeReader(final BufferedReader reader) {
		try {
			reader.close();
		} catch (IOException e) {
			log.error("Cannot close file "+reader+" : "+ ExceptionUtils.getMessage(e), e);
		}
	}

	private boolean parseFile(final BufferedReader reader) throws IOException {
		String[] pieces;
		String[] fields;
		String line;
		boolean okay = true; // false=invalid

		long time = 0;
		// Reading stops at the first line that fails, so later lines of the file are not read.
		while (((line=reader.readLine()) != null) && okay) {
			// Only pieces[0], the part before the first ':' separator, is used below.
			pieces = TextUtils.split(line,':',(char)0,quoteChar,false);

			fields = TextUtils.split(pieces[0],' ',(char)0,quoteChar,true);

			String [] tmpPieces = pieces[0].split("/");
			String[] positionFields = TextUtils.split(tmpPieces[0],' ','"');
			// For ".E LOC D DH06/HG/DIH1/2.5" this gives four position fields, so fields becomes
			// [.E, LOC, D, DH06, HG, DIH1, 2.5] and the index is 4.
			firstSlashSeparatorIdx = positionFields.length;

			// Space separated fields before the first slash, followed by the slash separated fields
			fields = new String[tmpPieces.length+positionFields.length-1];
			System.arraycopy(positionFields, 0, fields, 0, positionFields.length);
			System.arraycopy(tmpPieces, 1, fields, positionFields.length, tmpPieces.length-1);

			if (fields.length > 0) {
				// .E and .ER are E messages; every other match is treated as an A message.
				if (fields[0].matches("\\.ER?$|.AR?$")) {
					messageType = fields[0].matches("\\.ER?$") ? E_TYPE : A_TYPE;
					if (messageType==A_TYPE) {
						// The last field may still contain space separated tokens
						String [] splitfields = TextUtils.split(fields[fields.length-1],' ','"');
						// Tokens after the second are dropped, so a last field "HG 2.5 X" becomes
						// the two fields HG and 2.5.
						if (splitfields.length > 1) {
							String [] tmpFields = new String[fields.length+1];
							System.arraycopy(fields, 0, tmpFields, 0, fields.length-1);
							// Add the first two tokens as separate fields
							System.arraycopy(splitfields, 0, tmpFields, fields.length-1, 2);
							fields = tmpFields;
						}
					}

					okay = getSeriesParameters(fields);
					if (okay) {
						// The search starts two fields past the first slash field, so in the
						// example above it begins at 2.5; a line with no numeric field there
						// yields no values.
						if (fields.length>firstSlashSeparatorIdx+2) {
							// Values start at the first field that is a number
							for (int i=firstSlashSeparatorIdx+2; i < fields.length; i++) {
								if (isFloat(fields[i])) {
									String[] values = new String[fields.length-i];
									System.arraycopy(fields, i, values, 0, fields.length-i);
									okay = getSeriesData(values);
									break;
								}
							}
						}
					}
				} else  if ((fields[0].matches("\\.ER?\\d+|\\.AR?\\d+")) ){
					// Continuation line
					String [] datafields = null;
					// With no space before the first '/' and a previous line ending in '/', the
					// code field is set to null, which parseValue turns into one missing value
					// taking one time step; otherwise the code field is dropped.
					if (positionFields.length==1 && separatorOnLastLine) {
						fields[0]=null;
						datafields = fields;
					} else {
						datafields = new String[fields.length-1];
						System.arraycopy(fields, 1, datafields, 0, fields.length-1);
					}
					okay = getSeriesData(datafields);
				}
				// Updated after every non-empty field list, so it always describes the line just
				// processed.
				separatorOnLastLine = line.endsWith("/");
			}
		}
		return okay;
	}

	private boolean isFloat(final String value) {
		boolean result = true;
		try{
			// Returns true when TextUtils.parseFloat accepts the text.
			Float.valueOf(TextUtils.parseFloat(value));
		} catch(NumberFormatException e) {
			result = false;
		}
		return result;
	}

	private boolean getSeriesParameters(final String[] fields) {
		String locationId = fields[1];
		String date = fields[2];
		String parameterId = null;
		String timestep = null;
		boolean okay = true;

		String observationTime = "";
		int ifield;
		// The first field from index 3 with one of these D time codes becomes the observation
		// time; only a DHhh code actually changes the hour in parseDate.
		for (ifield=3; ifield<fields.length; ifield++) {
			if (fields[ifield].matches("DS.*|DN.*|DH.*|DD.*|DM.*|DY.*|DJ.*|DR.*")) {
				observationTime = fields[ifield];
				break;
			}
		}


		time = parseDate(date,observationTime);

		// The parameter is the first slash-separated field that neither starts with 'D' nor is
		// empty; the DI search then continues from there, so if no parameter is found dtime is not
		// updated.
		for (ifield=firstSlashSeparatorIdx; ifield<fields.length; ifield++) {
			if (!fields[ifield].matches("D.*|")) {
				parameterId = fields[ifield];
				break;
			}
		}
		for (; ifield<fields.length; ifield++) {
			if (fields[ifield].matches("DI.*")) {
				timestep = fields[ifield];
				dtime = parseTimeStep(timestep);
				break;
			}
		}

        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(locationId);
        timeSeriesHeader.setParameterId(parameterId);
        // Only E messages get an equidistant time step anchored at the start time and a forecast
        // time.
        if (messageType==E_TYPE){
        	timeSeriesHeader.setTimeStep(RelativeEquidistantTimeStep.getInstance(dtime, time));
        	timeSeriesHeader.setForecastTime(time);
        }
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        if (messageType==E_TYPE){
        	// A zero time or, for E messages, a zero interval makes the line fail; an unrecognised
        	// DI unit gives an interval of zero.
        	okay=(time!=0 && dtime!=0);
        } else {
        	okay=(time!=0);
        }
		return okay;
	}


	private boolean getSeriesData(final String[] fields) {
		float value;
		boolean okay = true;
		for (int i = 0; i < fields.length; i++) {
			value = parseValue(fields[i]);
			// Each value is written at the current time, which then moves on by dtime, so a
			// continuation line carries on from the step after the last value written.
			contentHandler.setTime(time);
			contentHandler.setValue(value);
			contentHandler.applyCurrentFields();
			time += dtime;
		}
		return okay;
	}


	private long parseDate(final String str, final String timestr) {
		int year=-1;
		int month=-1;
		int day=-1;
		int hour=0;
		int minute=0;
		int second=0;

		if (str.length()==8) {
			year=Integer.parseInt(str.substring(0, 4));
			month=Integer.parseInt(str.substring(4, 6));
			day=Integer.parseInt(str.substring(6, 8));
		} else {
			if (str.length()==6) {
				// A six-digit date takes its century from the calendar's year.
				year=100*(calendar.get(Calendar.YEAR)/100)+Integer.parseInt(str.substring(0, 2));
				month=Integer.parseInt(str.substring(2, 4));
				day=Integer.parseInt(str.substring(4, 6));
			} else {
				year=calendar.get(Calendar.YEAR);
				month=Integer.parseInt(str.substring(0, 2));
				day=Integer.parseInt(str.substring(2, 4));
				//check if year was changed
				if (month>calendar.get(Calendar.MONTH)+5) year--;
				if (month<calendar.get(Calendar.MONTH)-6) year++;
			}
		}
		if (timestr.matches("DH\\d\\d.*")) {
			hour=Integer.parseInt(timestr.substring(2, 4));
		}
		// clear drops earlier fields so milliseconds are zero; Calendar months are zero-based,
		// hence month-1.
		calendar.clear();
		calendar.set(year,month-1,day,hour,minute,second);
		return calendar.getTimeInMillis();
	}


	private long parseTimeStep(final String str) {
		long scale=-1;
		// All digits are joined into the count, and a code with no digits makes parseLong throw
		// NumberFormatException, which readFile does not catch; DIH06 gives 6 × 3,600,000 =
		// 21,600,000 ms.
		long value = Long.parseLong(str.replaceAll("[^0-9]",""));
		if (str.matches(".*DIH.*")) {
			scale = 1000l*60*60;
		}else
			if (str.matches(".*DIN.*")) {
				scale = 1000l*60;
			}else
				if (str.matches(".*DID.*")) {
					scale = 1000l*60*60*24;
				}
				else {
					scale = 0;
				}
		return scale*value;
	}

	private float parseValue(final String valueText1) {
		String valueText = valueText1;
		float value = missingValue;
		if (valueText != null) {
			valueText = valueText.trim();
			// Empty text and the codes M, MM, -, + and -9999 stay missing, as does any text that
			// fails to parse.
			if (valueText.length() > 0 && !valueText.equalsIgnoreCase("M") &&
					!valueText.equalsIgnoreCase("MM") && !valueText.equalsIgnoreCase("-") &&
					!valueText.equalsIgnoreCase("+") && !valueText.equalsIgnoreCase("-9999")) {
				try{
					value = TextUtils.parseFloat(valueText);
				}catch(NumberFormatException formatException) {
					value = Float.NaN;
				}
			}
		}
		return value;
	}
}
