package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;

//  This file is a PMD synoptic file parser for the directory file import of fews 

public class PmdSynopticTimeSeriesParser implements TimeSeriesDirParser {

	//  General constants
	public final static String readerType = "PMDSynoptic"; //used as input file type

	//  Parameter Ids
	public final static String PRECIPITATION_3 = "PRECIPITATION_3";
	public final static String PRECIPITATION_6 = "PRECIPITATION_6";
	public final static String PRECIPITATION_12 = "PRECIPITATION_12";
	public final static String PRECIPITATION_18 = "PRECIPITATION_18";
	public final static String PRECIPITATION_24 = "PRECIPITATION_24";
	public final static String AIR_TEMPERATURE = "AIR_TEMPERATURE";
	public final static String DEWPOINT_TEMPERATURE = "DEWPOINT_TEMPERATURE";
	public final static String MAX_AIR_TEMPERATURE = "MAX_AIR_TEMPERATURE";
	public final static String MIN_DEWPOINT_TEMPERATURE = "MIN_DEWPOINT_TEMPERATURE";

	//  Constants
  	//end-of-record char (is cut off from the record)
  	private static final char endOfLineChar = (char) 61;
  	//time value when time undefined
  	private static final long TIME_UNDEFINED = Long.MIN_VALUE;
	//char which stands for missing value in input file (instead of "0")
	private static final char MISSING_CHAR = '/'; 
	private static final int SECTION3_NOT_AVAILABLE = -1;
	private static final float missingValue = Float.NaN; 

  // members for reading TimeSerie from file
  	private String commentLinePrefix = " "; // is contained in any line
  	private char columnSeparatorChar = (char) 32; // is white space
  	private char quoteChar = '"';
  	private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

  	private CsvReader reader = null;
  	private File dir = null;

 	private ArrayList fileParameters = new ArrayList();
 	private final HashMap precipObservationTypes = new HashMap();
 	private long fileTime = Long.MIN_VALUE;

  	private TimeSeriesContentHandler contentHandler;

  	public void parse(File dir, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
    	if (dir == null)
      		throw new IllegalArgumentException("dir == null");
    	if (timeSeriesContentHandler == null)
      		throw new IllegalArgumentException("timeSeriesContentHandler == null");

		// assign internal values
    	this.dir = dir;
    	this.contentHandler = timeSeriesContentHandler;

		//set the time zone
		dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    		
  		initializeFileParameters();
		initializePrecipObservationTypes();
    		
    	// execute the read
    	read();
  	}

 	private void read() { 
 		
		// read the files in the specified directory		
    	File files[] = dir.listFiles();
    	if (files != null && files.length > 0){
      		int fileCount = files.length;
      		for (int i = 0; i < fileCount; i++) {
        		// The file name is set before reading so that errors are reported against this
        		// file.
        		contentHandler.setLastFile(files[i].getName());
        		// if the function has an error, we continue with the next file
        		readFile(files[i].getAbsolutePath());
      		}
    	}
 	}

  	private boolean readFile(String filename) {

		// open the input file 
    	boolean done = false;
    	try {
      		reader = new CsvReader(filename);
	    	done = true; //reader opened
    	} catch (FileNotFoundException e) {
      		contentHandler.error(filename + "  cannot be opened." , e);
		}

		// initialize the reader
		if (done) {
			// initialize FileParser
			reader.setColumnSeparatorChar(columnSeparatorChar);
			reader.setCommentLinePrefix(commentLinePrefix);
			reader.setQuoteChar(quoteChar);

			long time = parseTimeFromFileHeader(filename);

			// Long.MIN_VALUE means the header could not be parsed, and the file is then skipped.
			if (time != Long.MIN_VALUE) {
				try {       			
					//Parse the contents of the file and send them to the handler.
					if(!parseFile(time, filename))
					{
						done = false;
	        			contentHandler.error("The file " + filename + " has unknown format.");
					}
         		} catch (IOException e) {
					done = false;
         			contentHandler.error("Error while reading the file " + filename + " : " + e.getMessage(), e);
         		}
			}
			else
			{
				done = false;
        		contentHandler.error("Cannot get timestep from the name of the file-header ! No data read from this file:"+filename);
			}

			// The reader is closed on every path once it has been opened, including after parse
			// errors.
			try {
				reader.close();
        	} catch (IOException e) {
        		contentHandler.error("The file " + filename + " cannot be closed : " + e.getMessage(), e);
        	}
    	}

    	return done;
    }

	private long parseTimeFromFileHeader(String fname) {
		long time = Long.MIN_VALUE;
		int count = 0;
		String strDate = null;
		String strTime = null;
		try {
			String line;
			// readLine runs before the count test, so a third line is read and dropped when the
			// loop ends. parseFile therefore starts after it.
			while (((line = reader.readLine()) != null) && (count < 2)) {
				if (count == 0) {
					strDate = getDateTimeSubstring(line);
				}
				if (count == 1) {
					strTime = getDateTimeSubstring(line);
				}
				count++;
			}

			//parse the date/time
			if (count == 2) {
				time = parseDate(strDate, strTime);
			}
        } catch (IOException e) {
			contentHandler.error("Error while reading the file " + fname + " : " + e.getMessage(), e);
		}

		return time;
	}

	private String getDateTimeSubstring(String buffer) {
		String substr = null;

		// Everything after the first ':' is the value, so "Time:1200" gives "1200". A line with no
		// ':' gives null, and parseDate then reports an error.
		int indx = buffer.indexOf(':');
		if (indx > -1) {
			substr = buffer.substring(indx+1);
		}

		return substr;
	}

    private boolean parseFile(final long time, final String filename) throws IOException {
		boolean done = true;
		String buffer = new String();
		String locationId = "";
		String parameterId = "";
		String line;

		while ((line = reader.readLine()) != null) {
			//the records can span several lines; the buffer is completed with the scanned line text
			buffer += (" " + line);
			//only if the end-token is found, the buffer contains the complete record
			if (buffer.lastIndexOf(endOfLineChar) < 0)
				continue;

			// cut off the "=" token at the end of the record
			buffer = removeEndToken(buffer);

			//check the substrings of the first part (to see if there are 2 numbers separated by space)
			String[] substr = TextUtils.splitString(buffer, ' ');
			// A record counts only if its second token is numeric, with '/' read as 0. Its first
			// token then becomes the location. Other records are skipped.
			locationId = getLocationIdent(substr);

			// if there is a location
			if (locationId != null) {
				//get parts of the record
				int posSection3 = getSectionPosition("333", buffer);
				String[] subsSection1 = getSubstringsSection1(posSection3, buffer);
				String[] subsSection3 = getSubstringsSection3(posSection3, buffer);

				// read each of the parameters and write it to the series
				Iterator iterator = fileParameters.iterator();
				while(iterator.hasNext()) {
					FileParameter fileParam = (FileParameter)iterator.next();
					parameterId = fileParam.id;

					// Create the timeserie description.
					DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
					timeSeriesHeader.setLocationId(locationId);
					timeSeriesHeader.setParameterId(parameterId);
					contentHandler.setColumn(timeSeriesHeader);

					// Only call putvalue when fews expects it!
					if (contentHandler.isHeaderWanted()) {
						float fValue = parseParameterValue(fileParam, subsSection1, subsSection3);
						// NEGATIVE_INFINITY means no usable group was found and nothing is
						// written. NaN means the group was there but marked missing, and it is
						// written as a missing value.
						if (fValue != Float.NEGATIVE_INFINITY) {
							contentHandler.setTime(time);
							contentHandler.putValue(fValue);
						}
					}
				}
			}

			//assign a new instance to the record buffer
			buffer = new String();
		}

		return done;
	}

	private String getLocationIdent(String[] parts) {
		String locId = null;

		if (parts.length > 1) {
			if (isNumber(parts[1])) {
				locId = parts[0];
			}
		}

		return locId;
	}

	private float parseParameterValue(FileParameter fileParam, String[] strSection1, String[] strSection3) {
		float value = Float.NEGATIVE_INFINITY;

		// Ids are compared by reference. This works only because every FileParameter is built with
		// these same constants, so an equal string from elsewhere would match nothing.
		if ((fileParam.id == PRECIPITATION_3) || 
			(fileParam.id == PRECIPITATION_6) ||
			(fileParam.id == PRECIPITATION_12) ||
			(fileParam.id == PRECIPITATION_18)) {
			value = parsePrecipitationValue(fileParam.column, fileParam, strSection1, strSection3);
		}
		else if(fileParam.id == PRECIPITATION_24) {
			value = getPrecipitationValueFromSection(1, fileParam, strSection3);
		}
		else if ((fileParam.id == AIR_TEMPERATURE) ||
			(fileParam.id == DEWPOINT_TEMPERATURE)) {
			value = getTemperatureValueFromSection(2, fileParam, strSection1);
		}
		else if ((fileParam.id == MAX_AIR_TEMPERATURE) || 
			(fileParam.id == MIN_DEWPOINT_TEMPERATURE)) {
			value = getTemperatureValueFromSection(1, fileParam, strSection3);
		}

		return value;
	}

	private float parsePrecipitationValue(int column, FileParameter fileParam, String[] strSection1, String[] strSection3) {
		float value = Float.NEGATIVE_INFINITY;
		String buffer;
		char availabilityCode;

		// Precipitation parameters all use column 2, so this reads the availability group of
		// section 1.
		if (column > strSection1.length) {
			//the column is not present in section 1
			return value;
		}

		//the string is at the expected column of section 1
		buffer = strSection1[column-1];

		if (buffer.length() == 5) {
			//the format is correct
			availabilityCode = buffer.charAt(0);
			// The first digit of the availability group selects the source. 3 or 4 means missing,
			// 0 means section 1 with a section 3 fallback, 1 means only section 1, and 2 means
			// only section 3.
			if ((availabilityCode == '3') || (availabilityCode == '4')) {
				//Accumulation of value not calculated, value missing
				//or parameter not required at this time
				value = missingValue;
			}
			else if (availabilityCode == '0') {
				// value of section 1 and section 2 available
				value = getPrecipitationValueFromSection(2, fileParam, strSection1);
				// Float.compare treats NaN as equal to NaN, so this is true when section 1 gave no
				// group (NEGATIVE_INFINITY) or a missing value (NaN). In both cases the amount is
				// looked up in section 3 instead.
				if ((value == Float.NEGATIVE_INFINITY) || (Float.compare(value, Float.NaN) == 0)) {
					value = getPrecipitationValueFromSection(1, fileParam, strSection3);
				}
			}
			else if (availabilityCode == '1') {
				// value only in section 2
				value = getPrecipitationValueFromSection(2, fileParam, strSection1);
			}
			else if (availabilityCode == '2') {
				// value only in section 3
				value = getPrecipitationValueFromSection(1, fileParam, strSection3);
			}
		}

		return value;
	}
	
	private float getPrecipitationValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection) {
		float value = Float.NEGATIVE_INFINITY;
		String strValue = null;

		for(int i=firstColumn; i < strSection.length; i++) {
			char code = ((String)strSection[i]).charAt(0);
			if ((code == fileParam.code) && (((String)strSection[i]).length() == 5)) {
				if(fileParam.id == PRECIPITATION_24) {
					//parameter in group 7
					Object typeObject = precipObservationTypes.get("PTM");
					if (typeObject != null) {
						PrecipObservationType obsType = (PrecipObservationType)typeObject;
						long observationTime = isValidObservationTime(fileParam, fileTime, obsType.observationTimes);
						if (observationTime != Long.MIN_VALUE) {
							strValue = strSection[i].substring(1, 5);
							value = parseValue(strValue);
							if (value != Float.NEGATIVE_INFINITY) {
								// A 24 hour amount is in tenths, so "0125" becomes 12.5. The value
								// 9999 is stored as 0.0.
								if (value < 9999.0f) {
									value = value / 10.0f;
								}
								else {
									value = 0.0f;
								}
							}
						}
					}
					// Only the first group with the matching code is used, whether or not its time
					// was accepted.
					break;
				}
				else {
					//parameter in group 6
					String strObsType = ((String)strSection[i]).substring(4,5);
					// A group 6 with a different observation type sets the value to missing and
					// the search goes on. If no later group matches, NaN is written.
					if (strObsType.compareToIgnoreCase(fileParam.observationType) == 0) {
						//Observation type is the one expected for the parameter
						Object typeObject = precipObservationTypes.get(strObsType);
						if (typeObject != null) {
							PrecipObservationType obsType = (PrecipObservationType)typeObject;
							long observationTime = isValidObservationTime(fileParam, fileTime, obsType.observationTimes);
							if (observationTime != Long.MIN_VALUE) {
								strValue = strSection[i].substring(1, 4);
								value = parseValue(strValue);
								// Amounts of 990 and above encode tenths, so "993" becomes 0.3.
								// Lower amounts are kept as whole numbers, so "012" stays 12.0.
								if ((value != Float.NEGATIVE_INFINITY) && (value >= 990.0f)) {
									value = (value - 990.0f) / 10.0f;
								}
							}
						}
						break;
					}
					else {
						//the observation type does not match; continue with the next group
						value = missingValue;
					}
				}
			}
		}

		return value;
	}

	private float getTemperatureValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection) {
		float value = Float.NEGATIVE_INFINITY;
		String strValue;

		for(int i=firstColumn; i < strSection.length; i++) {
			char code = ((String)strSection[i]).charAt(0);
			if (code == fileParam.code) {
				if (((String)strSection[i]).length() == 5) {
					String sign = strSection[i].substring(1,2);
					strValue = strSection[i].substring(2,5);
					value = parseValue(strValue);
					// Sign digit '0' keeps the value and '1' negates it, so "11052" gives -52.0.
					// Any other digit logs an error and keeps the unsigned value.
					if ((value != Float.NEGATIVE_INFINITY) && (sign.compareToIgnoreCase("0") != 0 )) {
						if (sign.compareToIgnoreCase("1") == 0) {
							value = (- value);
						}
						else {
							contentHandler.error(" Parameter " + fileParam.id + "(code " + fileParam.code + 
								") : the sign-code of the data is invalid (" + sign + ")");
						}
					}
				}
				// The search stops at the first group with this code even if its length is wrong.
				// In that case NEGATIVE_INFINITY is returned and nothing is written.
				break;
			}
		}

		return value;
	}

	private long isValidObservationTime(FileParameter fileParam, long currentTime, long[] observationTimes) {
		long observationTime = Long.MIN_VALUE;

		for (int i = 0; i < observationTimes.length; i++) {
			// A Long.MIN_VALUE entry accepts any file time. Type "2" uses it and is never
			// rejected.
			if ((currentTime == observationTimes[i]) || (observationTimes[i] == Long.MIN_VALUE)) {
				observationTime = currentTime;
				break;
			}
		}

		if (observationTime == Long.MIN_VALUE) {
			contentHandler.error(reader.getFileAndLineNumber() + " Parameter " + fileParam.id + "(code " + fileParam.code + 
				") : the time specified in the file header (" + timeFormat.format(new Date(currentTime)) + ")" +
			" does not match one of the expected observation times");
		}

		return observationTime;
	}

	private int getSectionPosition(String sectionId, String line) {
		int pos;

		String sectionIdModified = " " + sectionId + " ";
		pos = line.indexOf(sectionIdModified);
		// A match at position 0 is not accepted. The "/333 " form finds section 3 when the
		// preceding group ends in '/' with no space before "333".
		if (pos < 1) {
			//try with a preceding missing-value char
			sectionIdModified = "/" + sectionId + " ";
			pos = line.indexOf(sectionIdModified);
			if (pos < 1) {
				pos = -1;
			}
		}

		return pos;
	}

	private String[] getSubstringsSection1(int posSection3, String line) {
		String[] substr;
		String buffer;

		if (posSection3 != -1) {
			//there is a section 3
			buffer = line.substring(0, posSection3);
			substr = TextUtils.splitString(buffer, ' ');
		}
		else {
			//section 3 is not available in this line
			substr = TextUtils.splitString(line, ' ');
		}

		//remove column 2 from the array
		if (substr.length > 2) {
			// Dropping index 2 leaves the location at index 0 and the availability group at index
			// 1. Groups are then searched from index 2.
			String[] substrNew = new String[substr.length-1];
			int index = 0;
			for (int i = 0; i < substr.length; i++) {
				if (i != 2) {
					substrNew[index] = substr[i];
					index++;
				}
			}

			return substrNew;
		}

		return substr;
	}

	private String[] getSubstringsSection3(int posSection3, String line) {
		String[] substr = new String[0];
		String buffer;

		if (posSection3 != -1) {
			buffer = line.substring(posSection3);
			substr = TextUtils.splitString(buffer, ' ');
		}

		return substr;
	}

	private String removeEndToken(String strIn) {
		String strOut;
		int pos = strIn.lastIndexOf('=');
		// Because of the leading space, an '=' always sits at position 1 or later. Text after the
		// last '=' is dropped with it.
		if (pos > 0) {
			strOut = strIn.substring(0, pos);
		}
		else {
			strOut = strIn;
		}

		return strOut;
	}

	private long parseDate(String strDateIn, String strTimeIn) {
		long date = Long.MIN_VALUE;
		// fileTime is reset first so that a failed header cannot leave the time of the previous
		// file in place.
		fileTime = Long.MIN_VALUE;

		if ((strDateIn != null) && (strTimeIn != null)) {
			//trim the date/time strings
			String strDate = strDateIn.trim();
			String strTime = strTimeIn.trim();

			// The header time must be exactly four digits, HHmm. "0600" is turned into "06:00".
			if (strTime.length() == 4) {
				String strTimeMod = strTime.substring(0, 2) + ":" + strTime.substring(2, 4);
				String strDateTime = strDate + " " + strTimeMod;
				try {
					date = dateFormat.parse(strDateTime).getTime();
					// the time of day of the file is stored in a class variable
					// to check the precipitation observation times.
					long time = timeFormat.parse(strTimeMod).getTime();
					// timeFormat has only hours and minutes, so this is the time of day in ms from
					// midnight, parsed in UTC. For example, "06:00" gives 21600000, which
					// is compared with the observation time tables.
					fileTime = time;
				} catch (ParseException ex) {
					date = Long.MIN_VALUE;
				}
			}
		}

		if (date == Long.MIN_VALUE) {
			contentHandler.error("The date and/or time format is not correct: " + strDateIn + "," + strTimeIn);
		}
		return date;
	}

	private boolean isNumber(String valueText) {
		boolean isNumber = false;

		if ((valueText != null) && (valueText.length() > 0)) {
			// '/' marks a missing digit, so "1/3/5" still counts as a number here.
			valueText = valueText.replace(MISSING_CHAR, '0');
			try {
				Integer.parseInt(valueText);
				isNumber = true;
			} catch (NumberFormatException e) {
				// value not parsed
			}
		}

		return isNumber;
	}

	private float parseValue(String valueText) {
		float value = Float.NEGATIVE_INFINITY;

		if ((valueText != null) && (valueText.length() > 0)) {
			// Any '/' makes the whole group missing, so NaN is returned rather than a partly
			// parsed number.
			if (valueText.indexOf(MISSING_CHAR) < 0) {
				//the string contains no missing value char
				try {
					value = Float.parseFloat(valueText);
				} catch (NumberFormatException e) {
					value = Float.NEGATIVE_INFINITY;
				}
			}
			else {
				value = missingValue;
			}
		}

		return value;
	}

	// defines the parameters contained in the PMD file
	// the column is the column in section 1.
	// if a parameter has no column in section 1, the column is -1.
	private void initializeFileParameters() {
		// The code is the first digit of the group. The observation type is the last digit of a
		// group 6 entry. Column 2 is the section 1 availability group, and -1 means no column.
		fileParameters.add(new FileParameter('6', PRECIPITATION_3, "7", 2));
		fileParameters.add(new FileParameter('6', PRECIPITATION_6, "1", 2));
		fileParameters.add(new FileParameter('6', PRECIPITATION_12, "2", 2));
		fileParameters.add(new FileParameter('6', PRECIPITATION_18, "3", 2));
		fileParameters.add(new FileParameter('7', PRECIPITATION_24, "", -1));
		fileParameters.add(new FileParameter('1', AIR_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('2', DEWPOINT_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('1', MAX_AIR_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('2', MIN_DEWPOINT_TEMPERATURE, "", -1));
	}

	private void initializePrecipObservationTypes() {
		//parameters in group 6
		precipObservationTypes.put("1", new PrecipObservationType("1", 21600000, new long[]{21600000}));
		precipObservationTypes.put("2", new PrecipObservationType("2", 43200000, new long[]{Long.MIN_VALUE}));
		precipObservationTypes.put("3", new PrecipObservationType("3", 64800000, new long[]{64800000}));
		//parameters in group 7
		precipObservationTypes.put("7", new PrecipObservationType("7", 10800000, new long[]{0, 10800000, 21600000, 32400000, 43200000, 54000000, 64800000, 75600000 }));
		//parameter 24h in section 3 (PTM)
		precipObservationTypes.put("PTM", new PrecipObservationType("PTM", 86400000, new long[]{ 10800000 }));
	}

	private class PrecipObservationType {
		private long[] observationTimes;

		PrecipObservationType(String id, long obsPeriod, long[] obsTimes) {
			observationTimes = obsTimes;
		}
	}

	private class FileParameter {
		private String id = "";
		private char code = '?';
		private int column = -1;
		private String observationType = "";

		FileParameter(char code, String id, String obsType, int column) {
			this.code = code;
			this.id = id;
			this.observationType = obsType;
			this.column = column;
		}
	}
}
