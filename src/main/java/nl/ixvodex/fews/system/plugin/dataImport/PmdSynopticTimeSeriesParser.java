/*
 * Reads a directory of synoptic station reports and feeds one value per station and parameter into
 * a TimeSeriesContentHandler. parse sets up the date formats and lookup tables, then read walks
 * the files; readFile first takes the date and time from the two header lines and then hands the
 * same LineReader to parseFile for the rest. parseFile joins lines into records ending at '=',
 * splits each record into a section 1 part and a section 3 part (after the group "333"), and asks
 * parseParameterValue for each configured parameter. The fields reader and fileTime are shared
 * state, so the header must be parsed before any value is extracted.
 */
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

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class PmdSynopticTimeSeriesParser implements DeprecatedTimeSeriesDirParser {
	private static final Logger log = Logger.getLogger(PmdSynopticTimeSeriesParser.class);
	public static final String readerType = "PMDSynoptic";

	public static final String PRECIPITATION_3 = "PRECIPITATION_3";
	public static final String PRECIPITATION_6 = "PRECIPITATION_6";
	public static final String PRECIPITATION_12 = "PRECIPITATION_12";
	public static final String PRECIPITATION_18 = "PRECIPITATION_18";
	public static final String PRECIPITATION_24 = "PRECIPITATION_24";
	public static final String AIR_TEMPERATURE = "AIR_TEMPERATURE";
	public static final String DEWPOINT_TEMPERATURE = "DEWPOINT_TEMPERATURE";
	public static final String MAX_AIR_TEMPERATURE = "MAX_AIR_TEMPERATURE";
	public static final String MIN_DEWPOINT_TEMPERATURE = "MIN_DEWPOINT_TEMPERATURE";

	private static final char endOfLineChar = 0x3d; //'=' character
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;
	private static final char MISSING_CHAR = '/';
	private static final int SECTION3_NOT_AVAILABLE = -1;
	private static final float missingValue = Float.NaN;	

	/**
	 * Parses the joined header date and time into the absolute timestamp given to the handler, in
	 * the handler's default time zone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	/**
	 * Formats and parses a bare "HH:mm" in UTC, so a time of day becomes milliseconds since
	 * midnight, the unit used in the observation time tables.
	 */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Replaced for each file; parseTimeFromFileHeader and parseFile read from the same instance
	 * one after the other.
	 */
	private LineReader reader = null;
	private File dir = null;
	private ArrayList fileParameters = new ArrayList();
	private final HashMap precipObservationTypes = new HashMap();
	/**
	 * Time of day of the current file in UTC milliseconds, set by parseDate and compared by the
	 * precipitation code against the expected observation times.
	 */
	private long fileTime = Long.MIN_VALUE;

	private TimeSeriesContentHandler contentHandler;

    private File lastFile = null;

    @Override
    public void parse(File dir, TimeSeriesContentHandler contentHandler) throws IOException {

        this.dir = dir;
        this.contentHandler = contentHandler;

        // set the time zone on the date and time formats
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        initializeFileParameters();
		initializePrecipObservationTypes();		

		read();
	}

	@Override
	public File getLastParsedFile() {
		return lastFile;
	}

	private void read() {
		// listFiles gives no guaranteed order, and a null result (such as for an unreadable
		// directory) leaves lastFile unchanged.
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			int fileCount = files.length;
			for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                lastFile = files[fileIndex];
				readFile(files[fileIndex].getAbsolutePath());
            }
		}
	}


	/**
	 * Returns false when the file cannot be opened, has no usable header time, or fails while
	 * reading; the reader is closed in every case where it was opened.
	 */
	private boolean readFile(String filename) {
		boolean done = false;
		try {
			reader = new LineReader(filename);
			done = true;
		}
		catch (FileNotFoundException e) {
			log.error(filename + "  cannot be opened.", e);
		}
		if (done) {
			try {
			long time = parseTimeFromFileHeader(filename);
			if (time != Long.MIN_VALUE) {
				try {
					if (!parseFile(time, filename)) {
						done = false;
						log.error("The file " + filename + " has unknown format.");
					}
				}
				catch (IOException e) {
					done = false;
					log.error("Error while reading the file " + filename + " : " + ExceptionUtils.getMessage(e), e);
				}
			}
			else {
				done = false;
				log.error("Cannot get timestep from the name of the file-header ! No data read from this file:" + filename);
			}
			}
			finally {
			try {
				reader.close();
			}
			catch (IOException e) {
				log.error("The file " + filename + " cannot be closed : " + ExceptionUtils.getMessage(e), e);
			}
			}
		}
		return done;
	}

	/**
	 * Consumes the first two lines: the text after ':' on line one is the date and on line two the
	 * time, and both go to parseDate; with fewer than two lines the result is Long.MIN_VALUE.
	 */
	private long parseTimeFromFileHeader(String fname) {
		String line;
		long time = Long.MIN_VALUE;
		int count = 0;
		String strDate = null;
		String strTime = null;
        try {
            // The count check runs before readLine, so only the two header lines are consumed here.
            while ((count < 2) && ((line = reader.readLine()) != null)) {
            	if (count == 0) {
            		strDate = getDateTimeSubstring(line);
            	}
            	if (count == 1) {
            		strTime = getDateTimeSubstring(line);
            	}
                count++;
            }
    	    if (count == 2) {
    	    	time = parseDate(strDate, strTime);
    	    }
        }
        catch(IOException e) {
            log.error("Error while reading the file " + fname + " : " + ExceptionUtils.getMessage(e), e);
        }
		return time;
	}
	
	/**
	 * Returns everything after the first ':', untrimmed, or null when the line has none; parseDate
	 * trims it and treats null as a bad header.
	 */
	private String getDateTimeSubstring(String buffer) {
    	String substr = null;
    	int indx = buffer.indexOf(':');
    	if (indx > -1) {
    		substr = buffer.substring(indx+1);
    	}
    	return substr;
	}

	/**
	 * Collects the remaining lines into records and emits values; a record with no station
	 * identifier is skipped whole, and a value of NEGATIVE_INFINITY means the group was not found,
	 * so nothing is written, while NaN is written as a missing value.
	 */
	private boolean parseFile(long time, String filename) throws IOException {
        boolean done = true;		
        String line;
        String buffer = new String();
        String locationId = "";
        String parameterId = "";
        while ((line = reader.readLine()) != null) {
			// Lines are joined with a space until the buffer holds the '=' terminator, so a record
			// may span several lines; the buffer is reset after each record.
			buffer = buffer + ' ' + line;
            if (buffer.lastIndexOf(endOfLineChar) < 0) {
            	continue;
            }
            buffer = removeEndToken(buffer);
            String[] substr = TextUtils.split(buffer, ' ');
            // Records whose second group is not numeric yield null here and are ignored.
            locationId = getLocationIdent(substr);
            if (locationId != null) {
				int posSection3 = getSectionPosition("333", buffer);
				String[] subsSection1 = getSubstringsSection1(posSection3, buffer);
				String[] subsSection3 = getSubstringsSection3(posSection3, buffer);
		    	Iterator iterator = fileParameters.iterator();
		        while (iterator.hasNext()) {    	   	        		
		        	FileParameter fileParam = (FileParameter) iterator.next();            	
		        	parameterId = fileParam.id;                                         
		        	//Set metaData
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                    timeSeriesHeader.setLocationId(locationId);
                    timeSeriesHeader.setParameterId(parameterId);

                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);

                    // content handler may indicate the current time series header has no accepted times
                    // if so, the following block is skipped to improve efficiency
                     if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                     {
						 float fValue = parseParameterValue(fileParam, subsSection1, subsSection3);
						 if (fValue != Float.NEGATIVE_INFINITY) {	
		    		    	contentHandler.setTime(time);
		    		    	contentHandler.setValue(fValue);
		    		    	contentHandler.applyCurrentFields();                                		            	                	        	           
                     	}                       
                     }
		        }
            }

			buffer = new String();
        }
    	return done;
	}        	

	private String getLocationIdent(String[] str) {
		String locId = null;
		if (str.length > 1) {
			if (isNumber(str[1])) {
				locId = str[0];
			}
		}
   		return locId;
	}
		
	private float parseParameterValue(FileParameter fileParam, String[] strSection1, String[] strSection3) {
		float value = Float.NEGATIVE_INFINITY;
		// Identity comparison works because every FileParameter id is one of the shared constants;
		// a parameter matching no branch returns NEGATIVE_INFINITY and is not written.
		if (fileParam.id == PRECIPITATION_3 || fileParam.id == PRECIPITATION_6 || fileParam.id == PRECIPITATION_12 || fileParam.id == PRECIPITATION_18){
    	    //parse the precipitation data : data from the 1st section will be used if the data is available
    	    //                               otherwise it will be checked in the 3rd if associated
            value = parsePrecipitationValue(fileParam.column, fileParam, strSection1, strSection3);
		}
		else if (fileParam.id == PRECIPITATION_24) {
            value = getPrecipitationValueFromSection(1, fileParam, strSection3);
		}
        else if (fileParam.id == AIR_TEMPERATURE ||	fileParam.id == DEWPOINT_TEMPERATURE) {
            value = getTemperatureValueFromSection(2, fileParam, strSection1);
		}
        else if (fileParam.id == MAX_AIR_TEMPERATURE ||	fileParam.id == MIN_DEWPOINT_TEMPERATURE) {
            value = getTemperatureValueFromSection(1, fileParam, strSection3);
		}
		return value;
	}

	/**
	 * The group at position column in section 1 (index 1 for the value 2) carries the availability
	 * code in its first character: 3 or 4 gives NaN, 1 reads section 1, 2 reads section 3, and 0
	 * tries section 1 then section 3. Any other code or a group not five characters long gives
	 * NEGATIVE_INFINITY.
	 */
	private float parsePrecipitationValue(int column, FileParameter fileParam, String[] strSection1, String[] strSection3) {
		float value = Float.NEGATIVE_INFINITY;
		String buffer;
		// Guards the index below; with column 2, a section of one group returns here.
		if (column > strSection1.length) {
			return value;
		}
        buffer = strSection1[column-1];
    	if (buffer.length() == 5) {
        	char availabilityCode = buffer.charAt(0);
        	if (availabilityCode == '3' || availabilityCode == '4') {
        		value = Float.NaN;
        	}
        	else if (availabilityCode == '0') {
        		value = getPrecipitationValueFromSection(2, fileParam, strSection1);
	    		// Float.compare treats NaN as equal to NaN, so this falls back to section 3 when
	    		// section 1 gave no group or a missing value.
	    		if (value == Float.NEGATIVE_INFINITY || Float.compare(value, Float.NaN) == 0) {
	    			value = getPrecipitationValueFromSection(1, fileParam, strSection3);
	        	}
        	}
        	else if (availabilityCode == '1') {
        		value = getPrecipitationValueFromSection(2, fileParam, strSection1);        			
        	}
        	else if (availabilityCode == '2') {
        		value = getPrecipitationValueFromSection(1, fileParam, strSection3);        			
        	}
        }
      	return value;
	}
		
    /**
     * Takes the first five-character group starting with the parameter code, scanning from
     * firstColumn. For a matching group, a header time that is not an allowed observation time
     * leaves NEGATIVE_INFINITY.
     */
    private float getPrecipitationValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection) {
    	float value = Float.NEGATIVE_INFINITY;
    	char code;
    	String strObsType;
    	String strValue = null;
    	Object obj;
    	PrecipObservationType obsType;
    	for (int i = firstColumn; i < strSection.length; i++) {
        	code = strSection[i].charAt(0);
        	if (code == fileParam.code && strSection[i].length() == 5) {
        		// 24-hour groups are checked against the "PTM" entry (03:00 UTC only) and read
        		// from four digits: "70125" gives 125, which is below 9999 and becomes 12.5, while
        		// 9999 becomes 0.0.
        		if (fileParam.id == PRECIPITATION_24) {
            		obj = precipObservationTypes.get("PTM");
            		if (obj != null) {
            			obsType = (PrecipObservationType) obj;
            			if (isValidObservationTime(fileParam, fileTime, obsType.observationTimes) != Long.MIN_VALUE) {
            				strValue = strSection[i].substring(1, 5);
            				value = parseValue(strValue);
            				if (value != Float.NEGATIVE_INFINITY) {
            					if (value < 9999) {
            						value = value / 10.0f;
            					}
            					else {
            						value = 0.0f;
            					}
            				}
            				break;
            			}
            		}
            		break;
        		}
        		else {
        			// The last character of the group is the observation type, e.g. "69951" has
        			// type "1" and value digits "995".
        			strObsType = strSection[i].substring(4,5);
        			if (strObsType.compareToIgnoreCase(fileParam.observationType) == 0) {
        				obj = precipObservationTypes.get(strObsType);
        				if (obj != null) {
        					obsType = (PrecipObservationType) obj;
        					if (isValidObservationTime(fileParam, fileTime, obsType.observationTimes) != Long.MIN_VALUE) {
            					strValue = strSection[i].substring(1, 4);
            					value = parseValue(strValue);
            					// Values of 990 and above are tenths above 990: 995 becomes (995 -
            					// 990) / 10 = 0.5, while a value such as 12 from "60121" is kept
            					// as is.
            					if (value != Float.NEGATIVE_INFINITY && value >= 990)	{
            						value = (value - 990f) / 10.0f;
            					}
        					}
        				}
        				break;
        			}
        			else {
        				// A group with the right code but another observation type marks the value
        				// missing and keeps scanning, so a later matching group can still
        				// overwrite it.
        				value = Float.NaN;
        			}
        		}
        	}
    	}
    	
    	return value;
    }
    
    /**
     * Takes the first group starting with the parameter code: the second character is the sign
     * code and the last three digits the value, so "11052" gives -52 and "10215" gives 215, with
     * no scaling.
     */
    private float getTemperatureValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection) {
    	float value = Float.NEGATIVE_INFINITY;
    	String sign;
    	String strValue;
    	char code;
    	for (int i = firstColumn; i < strSection.length; i++) {
        	code = strSection[i].charAt(0);
        	if (code == fileParam.code) {
        		if  (strSection[i].length() == 5) {
        			sign = strSection[i].substring(1, 2);
        			strValue = strSection[i].substring(2, 5);
        			value = parseValue(strValue);
        			// A sign code other than 0 or 1 is logged and the value kept positive.
        			if (value != Float.NEGATIVE_INFINITY && sign.compareToIgnoreCase("0") != 0) {
        				if (sign.compareToIgnoreCase("1") == 0) {
        					value = -value;
        				}
        				else {
        					log.error(" Parameter " + fileParam.id + "(code " + fileParam.code + ") : the sign-code of the data is invalid (" + sign + ')');
        				}
        			}
        		}
        		// Stops at the first group with the code even when it is not five characters long,
        		// which then leaves NEGATIVE_INFINITY.
        		break;
        	}
    	}
    	return value;
    }
    
	/**
	 * Returns currentTime when it equals an entry of the table or the table holds the
	 * Long.MIN_VALUE wildcard (type "2" accepts any time); otherwise logs and returns
	 * Long.MIN_VALUE.
	 */
	private long isValidObservationTime(FileParameter fileParam, long currentTime, long[] observationTimes) {
		long observationTime = Long.MIN_VALUE;
    	for (int i=0; i<observationTimes.length; i++) {
    		if (currentTime == observationTimes[i] || observationTimes[i] == Long.MIN_VALUE) {
    			observationTime = currentTime;
    			break;
    		}
    	}
    	if (observationTime == Long.MIN_VALUE) {
			log.error(reader.getFileAndLineNumber() + " Parameter " + fileParam.id  + "(code " + fileParam.code + ") : the time specified in the file header (" + timeFormat.format(new Date(currentTime)) + ')' + " does not match one of the expected observation times");       		 
    	}
    	return observationTime;
	}
	
	/**
	 * Finds " 333 " or, failing that, "/333 "; a position below 1 counts as not found, which the
	 * callers read as a record without section 3.
	 */
	private int getSectionPosition(String sectionId, String line) {
		String sectionIdModified = ' ' + sectionId + ' ';
		int pos = line.indexOf(sectionIdModified);
		if (pos < 1) {
			sectionIdModified = MISSING_CHAR + sectionId + ' ';
			pos = line.indexOf(sectionIdModified);
			if (pos < 1) {
				pos = -1;
			}
		}
		return pos;
	}
	    
    /**
     * Section 1 is the record up to section 3, or all of it; the group at index 2 is dropped, so
     * [A, B, C, D] becomes [A, B, D], and later indexes refer to this shortened array.
     */
    private String[] getSubstringsSection1(int posSection3, String line) {
    	String[] substr;
		if (posSection3 != -1) {
			String buffer = line.substring(0, posSection3);
			substr = TextUtils.split(buffer, ' ');
		}
		else {
	    	substr = TextUtils.split(line, ' ');
		}			
		if (substr.length > 2) {
			String[] substrNew = new String[substr.length - 1];
			int index = 0;
			for (int i=0; i<substr.length; i++) {
				if (i != 2) {
					substrNew[index] = substr[i];
					index++;
				}
			}
			return substrNew;
		}
		else {
	    	return substr;
		}
    }
	
    /**
     * Starts at the section marker itself, which is why the section 3 lookups begin scanning at
     * index 1; an absent section gives an empty array.
     */
    private String[] getSubstringsSection3(int posSection3, String line) {
    	String[] substr = new String[0];
		if (posSection3 != -1) {
			String buffer = line.substring(posSection3);
			substr = TextUtils.split(buffer, ' ');
		}
    	return substr;
    }
    
	/**
	 * Cuts the record at its last '=', dropping the terminator and anything after it; a '=' at
	 * position 0 leaves the string unchanged.
	 */
	private String removeEndToken(String strIn) {
		String strOut;
		int pos = strIn.lastIndexOf(endOfLineChar);
		if (pos > 0) {
			strOut = strIn.substring(0, pos);
		}
		else {
			strOut = strIn;
		}
		return strOut;
	}
		
    /**
     * Resets fileTime first so that a failed parse leaves no time from the previous file; the time
     * must be exactly four digits, e.g. "0600" becomes "06:00" and joins the date as "MM/dd/yyyy
     * 06:00".
     */
    private long parseDate(String strDateIn, String strTimeIn) {
        String strDate;
        String strTime;
        String strDateTime;   
        long date = Long.MIN_VALUE;
        fileTime = Long.MIN_VALUE;
         
		if (strDateIn != null && strTimeIn != null) {
	    	strDate = strDateIn.trim();
	    	strTime = strTimeIn.trim();
	        if (strTime.length() == 4) {
	        	String strTimeMod = strTime.substring(0, 2) + ':' + strTime.substring(2, 4);
	        	strDateTime = strDate + ' ' + strTimeMod;
	        	try {
	        		date = dateFormat.parse(strDateTime).getTime();
	        		// fileTime is the time of day parsed on its own, compared against the
	        		// observation time tables. Parsed in UTC, "0600" becomes "06:00" and gives 21600000.
	        		long time = timeFormat.parse(strTimeMod).getTime();
	        		fileTime = time;
	        	}
	        	catch (ParseException ex) {
	        		date = Long.MIN_VALUE;
	        	}
	        }
		}
        if (date == Long.MIN_VALUE) {
        	log.error("The date and/or time format is not correct: " + strDateIn + ',' + strTimeIn);
        }
        return date;
    }
    
    /**
     * The missing character is replaced by 0 before parsing, so a group such as "///" counts as a
     * number.
     */
    private boolean isNumber(String valueText) {
		boolean isNumber = false;
		if (valueText != null && valueText.length() > 0) {
			valueText = valueText.replace(MISSING_CHAR, '0');
			try			
			{
				Integer.parseInt(valueText);
				isNumber = true;
			}
			catch (NumberFormatException e){}
		}
    	return isNumber;
    }
    
    /**
     * Returns NEGATIVE_INFINITY for null, empty or unparseable text and NaN for text holding the
     * missing character, two markers the callers tell apart.
     */
    private float parseValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;
		if (valueText != null && valueText.length() > 0) {
			if (valueText.indexOf(MISSING_CHAR) < 0){
				try {
					value = TextUtils.parseFloat(valueText);
				}
				catch (NumberFormatException e){value=Float.NEGATIVE_INFINITY;}
	        }
			else {			//values containing the missing character are set to NaN 
				value = Float.NaN;
			}
		}
    	return value;
    }

    /**
     * Each entry gives the group code character, parameter id, precipitation observation type and
     * section 1 column of the availability group; -1 marks parameters that do not use a column.
     */
    private void initializeFileParameters() {
    	fileParameters.add(new FileParameter('6', PRECIPITATION_3, "7", 2));
    	fileParameters.add(new FileParameter('6', PRECIPITATION_6, "1", 2));
    	fileParameters.add(new FileParameter('6', PRECIPITATION_12,"2", 2));
    	fileParameters.add(new FileParameter('6', PRECIPITATION_18,"3", 2));
    	fileParameters.add(new FileParameter('7', PRECIPITATION_24, "", -1));
    	fileParameters.add(new FileParameter('1', AIR_TEMPERATURE, "", -1));
    	fileParameters.add(new FileParameter('2', DEWPOINT_TEMPERATURE, "", -1));
    	fileParameters.add(new FileParameter('1', MAX_AIR_TEMPERATURE, "", -1));
    	fileParameters.add(new FileParameter('2', MIN_DEWPOINT_TEMPERATURE, "", -1));
    }
    
    /**
     * Times are milliseconds after midnight UTC, e.g. 21600000 is 06:00 and 64800000 is 18:00;
     * type "7" accepts every third hour from 00:00 to 21:00.
     */
    private void initializePrecipObservationTypes() {
		precipObservationTypes.put("1", new PrecipObservationType("1", 6*3600*1000, new long[]{21600000}));
		precipObservationTypes.put("2", new PrecipObservationType("2", 12*3600*1000, new long[]{Long.MIN_VALUE}));
		precipObservationTypes.put("3", new PrecipObservationType("3", 18*3600*1000, new long[]{64800000}));
		precipObservationTypes.put("7", new PrecipObservationType("7", 3*3600*1000, new long[]{0, 10800000, 21600000, 32400000, 43200000, 54000000, 64800000, 75600000}));
		precipObservationTypes.put("PTM", new PrecipObservationType("PTM", 24*3600*1000, new long[]{10800000}));
    }
            
    /**
     * Fields are read directly by the enclosing parser.
     */
    private class FileParameter {
    	private String id = "";
    	private char code = '?';
    	private int column = -1;
    	private String observationType = "";  //only needed for precipitation
    	
    	FileParameter(char code, String id, String obsType, int column) {
			this.code = code;
			this.id = id;
			this.observationType = obsType;
    		this.column = column;
   	    }
    }
    
    /**
     * Only the allowed observation times are kept; the id and period arguments are not stored.
     */
    private class PrecipObservationType {
    	private long[] observationTimes;
    	
    	PrecipObservationType(String id, long obsPeriod, long[] obsTimes) {
    		this.observationTimes = obsTimes;
    	}
    }    
}
