/*
 * Imports synoptic weather reports from every file in a folder and turns them into one time series
 * per location and parameter. read flags the requested parameters. For each file it then takes a
 * date and a time from the first two header lines and parses the rest as reports that end with
 * '='. Only reports whose first token is a configured location are kept. Each value is found as a
 * five-character group by its first digit, either before the "333" marker or from it on, and is
 * appended under the header time to the data block for its location-parameter pair, so blocks grow
 * across all files. A caller then selects a location, a parameter and optionally a unit, and
 * getTimeSeriesArray builds one array from the matching block, converting values when a unit
 * converter is found.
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
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class PMDSynopticTimeSeriesReader implements TimeSeriesReader
{
    /** log4j logger */
    private static final Logger log = Logger.getLogger(PMDSynopticTimeSeriesReader.class);
    /** type of the reader */
    public static final String readerType = "PMDSynoptic";
    /**
     * parseParameterValue compares fileParam.id to these constants by reference. This works
     * because initializeFileParameters gives every FileParameter one of these same constants as
     * its id.
     */
    public static final String PRECIPITATION_3 = "PRECIPITATION_3";
    public static final String PRECIPITATION_6 = "PRECIPITATION_6";
    public static final String PRECIPITATION_12 = "PRECIPITATION_12";
    public static final String PRECIPITATION_18 = "PRECIPITATION_18";
    public static final String PRECIPITATION_24 = "PRECIPITATION_24";
    public static final String AIR_TEMPERATURE = "AIR_TEMPERATURE";
    public static final String DEWPOINT_TEMPERATURE = "DEWPOINT_TEMPERATURE";
    public static final String MAX_AIR_TEMPERATURE = "MAX_AIR_TEMPERATURE";
    public static final String MIN_DEWPOINT_TEMPERATURE = "MIN_DEWPOINT_TEMPERATURE"; 
    /**
     * Accepted observation times per precipitation type, keyed by the last character of a
     * precipitation group ("1", "2", "3", "7") or by "PTM" for the 24-hour total; filled once by
     * initializePrecipObservationTypes.
     */
    private final HashMap precipObservationTypes = new HashMap();
	private static final int SECTION3_NOT_AVAILABLE = -1;
	private static final float UNDEFINED_FLOAT = Float.NaN;
	/**
	 * parseValue turns any group containing this character into NaN, while isNumber reads it as a
	 * '0' digit.
	 */
	private static final char MISSING_CHAR = '/';
	private static final int UNDEFINED = -1;
    @SuppressWarnings("unchecked")
	private boolean logSystemEvent = true;
    /** file structure related parameters **/
    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '"';
    /**
     * Both formats follow setTimeZone; until it is called they use the JVM default zone, which
     * also shifts the fileTime value compared against observation times.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/** reader properties **/
    private boolean isValid = false;
    @SuppressWarnings("unused")
	private boolean hasValidData = true;
	private CsvReader reader = null;
	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
	private String filename = null;
	private UnitConversions unitConverters = null;
	private UnitConversion unitConverter = null;
	private ArrayList fileParameters = new ArrayList();
	private LinkedHashMap parameterIds = null;
	private LinkedHashMap locationIds = null;
	private String parameterId = null;
	private String locationId = null;
	private String unit = null;
    @SuppressWarnings("unused")
	private int firstForecast = UNDEFINED;
    @SuppressWarnings("unused")
	private int lastForecast = UNDEFINED;
    /**
     * read sets firstForecast and lastForecast to 0, and resetReadTrack sets this to firstForecast
     * - 1, so each location/parameter selection yields exactly one array.
     */
    private int lastAccesedForecast = UNDEFINED;
    @SuppressWarnings("unchecked")
	private TimeSeriesArrays timeSeriesArrays = null;
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * Time of day of the current file header, set by parseDate and read by isValidObservationTime
     * while that file's reports are parsed.
     */
    private long fileTime = TIME_UNDEFINED; 
    /**
     * A report may span several lines; parseFile keeps appending lines until this character
     * appears.
     */
    private static final char endOfLineChar = '=';
    private static final String unknownUnit = "unknown";
    private String fewsUnit =null;
    

    /** 
     * constructor - initiates filename 
     * @param filename path of the folder containing the files to be imported (string)
     */
    @SuppressWarnings("unchecked")
	public PMDSynopticTimeSeriesReader(String filename) 
    {
        if(filename == null)
        {
            throw new IllegalArgumentException("Aegument 'filename' is null.");
        }
        this.filename = filename;
        // Both lookup tables must be filled here, before any read, because parsing only consults
        // them.
        initializeFileParameters();
        initializePrecipObservationTypes();
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }
    
    /** 
     * constructor - initiates filename and the unit converters object
     * @param filename path of the folder containing the files to be imported (string)
     * @param unitConverters unit conversions used to convert the imported values
     */
    public PMDSynopticTimeSeriesReader(
    		String filename, UnitConversions unitConverters) 
    {
    	this(filename);
    	this.unitConverters = unitConverters;
    }

    public String getFilename()
    {
    	return filename;
    }
    
	public void setTimeZone(TimeZone timeZone) 
	{
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
	}
	
	public TimeZone getTimeZone() 
	{
		return dateFormat.getTimeZone();
	}
    
	@SuppressWarnings("unchecked")
	public void setLocations(LinkedHashMap ids) 
	{
		this.locationIds = ids;
	}

	@SuppressWarnings("unchecked")
	public void setParameters(LinkedHashMap ids) 
	{
		this.parameterIds = ids;
	}

	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {}
	
	public void setGeometry(Geometry geometry) {}
		
    public boolean getIsValid() {return isValid;}
    
    public void close() throws TimeSeriesImportException {}

    /**
     * Turns an IOException from closing into a TimeSeriesImportException that names the file.
     */
    private void closeReader(CsvReader reader) throws TimeSeriesImportException 
	{
		/** close reader **/
		try 
		{
			reader.close();
		} 
		catch (IOException e) 
		{
			throw new TimeSeriesImportException("Cannot close file" + reader.getFile().getAbsolutePath());	
		}
    }
    
    /**
     * Requires setParameters before this call, since markFileParametersToRead looks up every file
     * parameter id in parameterIds. Parsed values accumulate in tmsReaderMetadata and
     * tmsReaderData across every file and every call.
     */
    public void read() throws TimeSeriesImportException 
    {
    	firstForecast = 0;
		lastForecast = 0;
		if(markFileParametersToRead())
		{
	    	File folder = new File(filename);
	    	// listFiles returns null when the path is not a readable directory, in which case
	    	// nothing is read and isValid stays as it was.
	    	File[] files = folder.listFiles();
    		if(files != null && files.length > 0)
    		{
    			int m = files.length;
    			for (int j = 0; j < m; j++)
    			{
    				boolean done = readFile(files[j].getAbsolutePath());
    				// isValid becomes true if at least one file parses. Failed files are only
    				// logged, and a later failure never resets the flag.
    				if(done)
    				{
    					isValid = true;
    				}
    			}
    		}
		}
		else
		{
			isValid = false;
			log.error("No of the required parameters is available in the "+ filename);
		}
    }
    
    private boolean readFile(String filename)
    {
    	boolean done = false;
	    try 
	    {
	    	// Stored in the field because parseTimeFromFileHeader, parseFile and
	    	// isValidObservationTime all read from the currently open reader.
	    	reader = new CsvReader(filename);
			done = true;
		}
	    catch (FileNotFoundException e) 
	    {
	    	log.error(filename + "  cannot be opened.");
		}
	    if(done)
	    {
	    	reader.setColumnSeparatorChar(columnSeparatorChar);
	    	reader.setCommentLinePrefix(commentLinePrefix);
	    	reader.setQuoteChar(quoteChar);
 
	    	// Consumes the first two lines, so parseFile starts at the third line of the file.
	    	long time = parseTimeFromFileHeader(filename);
	    	
			if(time != Long.MIN_VALUE)
			{
				try 
				{
					if(!parseFile(time, filename))
					{
						done = false;
    					log.error("The file " + filename + " has unknown format.");
					}
    			}
				catch (IOException e) 
    			{
					done = false;
					log.error("Error while reading the file " + filename +" : "
							+ e.getMessage());
    			}
			}
			else
    		{
				done = false;
				log.error("Cannot get timestep from the name of the file-header ! " +
						"No data read from this file:" + filename);
    		}
			try 
			{
				// Reached for every file that opened, whether or not parsing succeeded.
				closeReader(reader);
			}
			catch (TimeSeriesImportException e) 
			{
				log.error("The file " + filename + " cannot be closed : "
						+ e.getMessage());
			}
	    }
	    return done;
    }
    
    @SuppressWarnings("unchecked")
	private long parseTimeFromFileHeader(String fname)
    {
    	long time = TIME_UNDEFINED;
    	int count = 0;
    	String strDate = null;
    	String strTime = null;
    	try 
		{
    		String line;
			while (count < 2 && ((line = reader.readLine()) != null))
    	    {
    			if(count == 0)
    			{
					strDate = getDateTimeSubstring(line);
    			}
    			if(count == 1)
    			{
					strTime = getDateTimeSubstring(line);
    			}
    			count++;
    	    }
    		if(count == 2)
    		{
    			time = parseDate(strDate, strTime);
    		}
		}
    	catch (IOException e) 
    	{
			log.error("Error while reading the file " + fname +" : "
					+ e.getMessage());
    	}
		return time;
    }

    
   /**
    * For a line such as "T: 0600" this returns " 0600", and parseDate trims it. Without a ':' it
    * returns null, which makes parseDate fail.
    */
   private String getDateTimeSubstring(String buffer)
    {
		String substr = null;
    	int indx = buffer.indexOf(':');
    	if(indx > -1)
    	{
    		substr = buffer.substring(indx + 1);
    	}
    	return substr;
    }
    
    @SuppressWarnings("unchecked")
	private boolean parseFile(long time, String filename) throws IOException
    {
    	boolean done = true;
    	String buffer = new String();
    	String line;
    	String locationId = new String("");
    	String parameterId = new String("");
    	TimeValue dataItem = null;
    	
	     while(((line = reader.readLine()) != null))
	     {
	    	 // The added space keeps the last token of one line from merging with the first token
	    	 // of the next.
	    	 buffer = buffer + " " + line;
	    	 
	    	 if(buffer.lastIndexOf(endOfLineChar) >= 0)
	    	 {
	    		 buffer = removeEndToken(buffer);
	    		 String[] substr = TextUtils.splitString(buffer, ' ');
	    		 // Null when the second token is not numeric, for example on a non-report line;
	    		 // such a buffer matches no location unless locationIds has a null key.
	    		 locationId = getLocationIdent(substr);
	    		 
	    		 // locationIds must be set before read. Reports from stations not listed in it are
	    		 // skipped entirely.
	    		 if(locationIds.get(locationId) != null)
	    		 {
	     			int posSection3 = getSectionPosition("333", buffer);

	    			String[] subsSection1 = getSubstringsSection1(posSection3, buffer);
		    		 String[] subsSection3 = getSubstringsSection3(posSection3, buffer);

		    		 
	     			Iterator i = fileParameters.iterator();
	    			while(i.hasNext())
	    			{
	    				FileParameter fileParam = (FileParameter)i.next();
	    			
	    				if(fileParam.readMe)
	    				{
	    					parameterId = fileParam.id;
	    					float fValue = parseParameterValue(fileParam, subsSection1, subsSection3);
	    					// NEGATIVE_INFINITY means "no value found" and nothing is stored,
	    					// whereas a NaN from a '/' group is stored as a missing value.
	    					if(fValue != Float.NEGATIVE_INFINITY)
	    					{
	    						dataItem = new TimeValue(time, fValue);
	    	    				int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
	    	    				// A new pair receives the next sequence number and, at the same
	    	    				// moment, a new data block. Block index sequence - 1 therefore
	    	    				// always lines up with the metadata order.
	    	    				if(sequence < 1)
	    	    				{
	    	    					tmsReaderMetadata.addLocationParameter(locationId, parameterId);
	    	    					sequence = tmsReaderMetadata.getLocationParameterCount();
	    	    					tmsReaderData.addDataBlock(new ArrayList());
	    	    				}
	    	    				tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);	    						
	    					}
	    				}
	    			}
	    		 }
	    		 // Any text after the '=' on the same line is dropped along with the processed
	    		 // report.
	    		 buffer = new String();
	    	 }
	     }
	     // Always true; errors surface only as IOException.
	     return done;
    }
    
    /**
     * For tokens ["41560", "32/98", ...], "32/98" counts as numeric, so "41560" is the location.
     */
    private String getLocationIdent(String[] str)
    {
    	String locId = null;
    	if(str.length > 1)
    	{
			if(isNumber(str[1]))
    		{
    			locId = str[0];
    		}
    	}
    	return locId;
    }

    /**
     * Picks the section and starting token for each parameter. Precipitation for 3 to 18 hours is
     * decided by the availability group; the 24-hour total and the max/min temperatures come from
     * section 3, and the current temperatures from section 1.
     */
    private float parseParameterValue(FileParameter fileParam, String[] strSection1, String[] strSection3)
    {
    	float value = Float.NEGATIVE_INFINITY;

    	if(fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_3 || 
    		fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_6 ||
    		fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_12 ||
    		fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_18)
    	{
    		value = parsePrecipitationValue(fileParam.column, fileParam, strSection1, strSection3);
    	}
    	else if(fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_24)
    	{
    		value = getPrecipitationValueFromSection(1, fileParam, strSection3);
    	}
    	else if(fileParam.id == PMDSynopticTimeSeriesReader.AIR_TEMPERATURE ||
    		fileParam.id == PMDSynopticTimeSeriesReader.DEWPOINT_TEMPERATURE)
    	{
    		value = getTemperatureValueFromSection(2, fileParam, strSection1);
    	}
    	else if(fileParam.id == PMDSynopticTimeSeriesReader.MAX_AIR_TEMPERATURE ||
        		fileParam.id == PMDSynopticTimeSeriesReader.MIN_DEWPOINT_TEMPERATURE)
    	{
        	value = getTemperatureValueFromSection(1, fileParam, strSection3);
    	}
		
    	return value;
    }
    
    /**
     * column is 1-based and points at the availability group in section 1, which is the second
     * token after the third token was removed. Its first character chooses the source. '3' or '4'
     * gives NaN, '0' tries section 1 and then section 3, '1' uses section 1 only, '2' uses section
     * 3 only, and any other character gives NEGATIVE_INFINITY.
     */
    private float parsePrecipitationValue(int column, FileParameter fileParam, String[] strSection1, String[] strSection3)
    {
    	float value = Float.NEGATIVE_INFINITY;

    	if(column > strSection1.length)
    	{
    		return value;
    	}
    	
    	String buffer = strSection1[column - 1];
    	if(buffer.length() == 5)
    	{
    		char availabilityCode = buffer.charAt(0);
    		
    		if((availabilityCode == '3') || (availabilityCode == '4'))
    		{
    			value = Float.NaN;
    		}
    		else if((availabilityCode == '0'))
    		{
    			value = getPrecipitationValueFromSection(2, fileParam, strSection1);
    			// Float.compare treats NaN as equal to NaN, so a NaN result from section 1 also
    			// falls back to section 3.
    			if(value == Float.NEGATIVE_INFINITY || Float.compare(value, Float.NaN) == 0)
    			{
    				value = getPrecipitationValueFromSection(1, fileParam, strSection3);
    			}
			}
    		else if((availabilityCode == '1'))
			{
    			value = getPrecipitationValueFromSection(2, fileParam, strSection1);
			}
    		else if((availabilityCode == '2'))
			{
    			value = getPrecipitationValueFromSection(1, fileParam, strSection3);
			}
    	}
    	return value;
    }
    
    /**
     * Scans tokens from firstColumn for groups whose first character is fileParam.code. Groups
     * with that code but not five characters are passed over.
     */
    private float getPrecipitationValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection)
    {
    	float value = Float.NEGATIVE_INFINITY;
    	String strValue = null;
    	
    	for(int i = firstColumn; i < strSection.length; i++)
    	{
    		char code = strSection[i].charAt(0);
    		if(code == fileParam.code)
    		{
    			if(strSection[i].length() == 5)
        		{
    				// The 24-hour total takes the first five-character '7' group and stops there,
    				// whatever it holds.
    				if(fileParam.id == PMDSynopticTimeSeriesReader.PRECIPITATION_24)
    				{
    					Object obj = precipObservationTypes.get("PTM");
    					if(obj != null)
    					{
    						PrecipObservationType obsType = (PrecipObservationType)obj;
    						// The "PTM" type accepts only a header time of 3 hours (3600000 * 3),
    						// so other headers give no 24-hour value.
    						long time = isValidObservationTime(fileParam, fileTime, obsType.observationTimes);
    						if(time != Long.MIN_VALUE)
    						{
    							strValue = strSection[i].substring(1,5);
    							// Four digits in tenths: "70125" gives 125, then 12.5, and "79999"
    							// gives 0. A group containing '/' parses to NaN, fails value <
    							// 9999 and also becomes 0.
    							value = parseValue(strValue);
    							if(value != Float.NEGATIVE_INFINITY)
		    					{
    								if(value < 9999)
    								{
    									value = value / 10; 		
    								}
    								else
    								{
    									value = 0;
    								}
		    					}
    						}
    					}
    					break;
    				}
    				else
    				{
    					// The last character names the observation type; only a group whose type
    					// matches fileParam.observationType is used.
    					String strObsType = strSection[i].substring(4, 5);
			    		if(strObsType.compareToIgnoreCase(fileParam.observationType) == 0)
			    		{
		    				Object obj = precipObservationTypes.get(strObsType);
		    				if(obj != null)
		    				{
		    					PrecipObservationType obsType = (PrecipObservationType)obj;
								long time = isValidObservationTime(fileParam, fileTime, obsType.observationTimes);
		    					if(time != Long.MIN_VALUE)
		    					{
		    						strValue = strSection[i].substring(1,4);
			    					// Three digits: "60201" gives 20. Values of 990 and above are
			    					// tenths above 990, so "69931" gives 993, which becomes 0.3.
			    					value = parseValue(strValue);
			    					if(value != Float.NEGATIVE_INFINITY)
			    					{
			    						if(value >= 990)
			    						{
			    							value = (value - 990) / 10;
			    						}
			    					}
			    					
		    					}
		    				}
		    				// Stops at the first group of the right type even when its time is
		    				// rejected. In that case value keeps NEGATIVE_INFINITY, or NaN if an
		    				// earlier group of another type was skipped.
		    				break;
			    		}
			    		else
			    		{
			    			/** other observation type: keep searching **/
			    			value = Float.NaN;
				    	}
    				}
        		}
    		}
    		else
    		{
    			continue;
    		}
    	}
    	return value;
    }

      
    /**
     * Uses the first group starting with fileParam.code: "10215" gives 215 and "11052" gives -52.
     * No scaling is applied. A sign other than '0' or '1' is logged, and the value is kept
     * positive.
     */
    private float getTemperatureValueFromSection(int firstColumn, FileParameter fileParam, String[] strSection)
    {
    	float value = Float.NEGATIVE_INFINITY;
    	String sign = null;
    	String strValue = null;
    	
    	for(int i = firstColumn; i < strSection.length; i++)
    	{
    		char code = strSection[i].charAt(0);
    		if(code == fileParam.code)
    		{
    			if(strSection[i].length() == 5)
        		{
    				sign = strSection[i].substring(1,2);
		    		strValue = strSection[i].substring(2,5);
		    		value = parseValue(strValue);
		    		if(value != Float.NEGATIVE_INFINITY && sign.compareToIgnoreCase("0") != 0)
			    	{
	    				if(sign.compareToIgnoreCase("1") == 0)
			    		{
	    					value = -value; 		
			    		}
		    			else
			    		{
		    			   	log.error(" Parameter " + fileParam.id  + "(code " + fileParam.code + ") : the sign-code of the data is invalid ("+ sign + ")");
			    		}
			    	}
        		}
    			// Breaks even when the matching group is not five characters, in which case
    			// NEGATIVE_INFINITY is returned.
    			break;
    		}
    		else
    		{
    			continue;
    		}
    	}
    	return value;
    }
    
    /**
     * Returns currentTime when it equals one of the listed times or when the list holds
     * Long.MIN_VALUE, which acts as "any time" (type "2"). Otherwise it logs with the reader's
     * file and line and returns Long.MIN_VALUE.
     */
    private long isValidObservationTime(FileParameter fileParam, long currentTime, long[] observationTimes)
    {
    	long observationTime = Long.MIN_VALUE;
    	
		for(int i = 0; i < observationTimes.length; i++)
		{
			if(currentTime == observationTimes[i] || observationTimes[i] == Long.MIN_VALUE)
			{
				observationTime = currentTime;
				break;
			}
		}
		if(observationTime == Long.MIN_VALUE)
		{
			log.error(reader.getFileAndLineNumber() + " Parameter " + fileParam.id  + "(code " + fileParam.code + ") : the time specified in the file header" +
			" (" + timeFormat.format(new Date(currentTime))  + ")"+
					" does not match one of the expected observation times");
		}
		return observationTime;
    }
    
    /**
     * Looks for " 333 " and then "/333 ". A match at index 0 also counts as absent, and the
     * returned index is where the marker's leading space or '/' sits.
     */
    private int getSectionPosition(String sectionId, String line)
    {
    	String sectionIdModified = " " + sectionId + " ";
		int pos = line.indexOf(sectionIdModified);
		if(pos < 1)
		{
			sectionIdModified = "/" + sectionId + " ";
			pos = line.indexOf(sectionIdModified);
			if(pos < 1)
			{
				pos = SECTION3_NOT_AVAILABLE;
			}
		}
		return pos;
    }
    
    /**
     * Splits the report before section 3 and drops the third token, so [A, B, C, D] becomes [A, B,
     * D]. Arrays of two tokens or fewer are returned unchanged.
     */
    private String[] getSubstringsSection1(int posSection3, String line)
    {
		String[] substr = null;
		if(posSection3 != SECTION3_NOT_AVAILABLE)
    	{
			String buffer = line.substring(0,posSection3);
    		substr = TextUtils.splitString(buffer, ' ');
    	}
		else
		{
			substr = TextUtils.splitString(line, ' ');
		}	
	     	
		if(substr.length > 2)
		{
			String[] substrNew =  new String[substr.length - 1];
			int n = 0;
			for(int i = 0; i < substr.length; i++)
			{
				if(i == 2)
				{
					continue;
				}
				substrNew[n] = substr[i];
				n++;
			}
			return substrNew;
		}
		else
		{
			return substr;
		}	
    }
    
    private String[] getSubstringsSection3(int posSection3, String line)
    {
		// An empty array when there is no section 3, so every section-3 search finds nothing and
		// returns NEGATIVE_INFINITY.
		String[] substr = new String[0];

		if(posSection3 != SECTION3_NOT_AVAILABLE)
    	{
			String buffer = line.substring(posSection3);
    		substr = TextUtils.splitString(buffer, ' ');
    	}
		return substr;
    }
    
    private String removeEndToken(String strIn)
    {
    	String strOut = null;
    	
		// Cuts at the last '='. A '=' at index 0 is left in place; parseFile's buffer never starts
		// with one because it begins with a space.
		int pos = strIn.lastIndexOf(endOfLineChar);
    	if(pos > 0)
    	{
    		strOut = strIn.substring(0, pos);
    	}
    	else
    	{
    		strOut = strIn;
    	}
    	return strOut;
    }
       
    /**
     * After a valid read this is 0 - 0 + 1 = 1.
     */
    public int getNumberOfTimeSeries() 
	{
		if(isValid){return (lastForecast - firstForecast + 1);}
		else {return (0);}
	}
    
    /**
     * Clears the unit, so setUnit has to follow setParameter and setLocation.
     */
    public void setParameter(String parameterId) 
    {
        if(parameterId == null)
        {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }
        // resetReadTrack takes firstForecast as it is now. Before read it is -1, giving -2, which
        // lets getTimeSeriesArray return twice against lastForecast 0.
        resetProperties(); 
        resetReadTrack();
        this.parameterId = parameterId;
    }
    
    public void setLocation(String locationId) 
	{
        if(locationId == null)
        {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }
        this.locationId =locationId;
        resetProperties(); 
        resetReadTrack();
	}
    
    public void setUnit(String unit)
    {
        if(unit== null)
        {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.unit = unit;
        resetReadTrack();
    }
    
    
    /**
     * Target unit that getTimeSeriesArray passes to the unit converters together with the unit
     * from setUnit.
     */
    public void setFewsUnit(String unit)
    {
        if(unit== null)
        {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.fewsUnit = unit;
        resetReadTrack();
    }
    
	@SuppressWarnings("unused")
	public void setRecordTimeIgnore(boolean recordTimeIgnore) 
	{
	}
    
    public boolean hasNextTimeSeriesArray() 
    {
	    if(isValid && parameterId != null && locationId != null &&
		    	lastAccesedForecast < lastForecast) {return true;}
	    else {return false;}
    }
    
    /**
     * Advances the read track even when the pair has no data, so null is returned both when the
     * track is exhausted and when the pair is absent.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException
    {
		TimeSeriesArray array = null;
	    if(hasNextTimeSeriesArray())
	    {
	    	lastAccesedForecast++;
	    	
	    	if(isParameterLocationInFile())
	    	{
	    		array =  getTimeSeriesArray(parameterId, locationId);
	    	}
	    }
	    return array;
    }
    
    private boolean isParameterLocationInFile()
    {
    	boolean isInFile = true;
    	
 		if(!tmsReaderMetadata.locationParameterExists(locationId, parameterId))
 		{
 			isInFile = false;
 		}	
 		return isInFile;
    }
    
    private void resetReadTrack()
    {
    	// With firstForecast 0 this gives -1, allowing one more array until lastForecast 0 is
    	// reached.
    	lastAccesedForecast = firstForecast - 1;
    }
    
    private void resetProperties()
    {
    	unit = null;
    }

    /** compose TimeSeriesArray object
     * @return TimeSeriesArray object
     * @throws TimeSeriesImportException 
     */ 
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) throws TimeSeriesImportException
    {
        TimeSeriesArray tmsArray = null;
        String fileUnit;
        
        
        // Without setUnit the descriptor unit is "unknown", and no conversion is attempted.
        if(unit != null)
        {
        	fileUnit = unit;
        }
        else
        {
        	fileUnit = unknownUnit;
        }
        
    	/** check if unit conversion is needed and adjust the file unit accordingly **/
        unitConverter = null;
        if(unitConverters != null && unit != null)
    	{
    		unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);    
    		fileUnit = unitConverter.getOutputUnitType();
    	}
        
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
		// The pair was checked by isParameterLocationInFile, so the sequence is at least 1 and
		// matches the block index used in parseFile.
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
		
        if(dataBlock != null)
    	{
        	tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
    		if (!fillTimeSeriesArray(dataBlock, tmsArray))
    		{
    			tmsArray = null;
    		}
    	}
        return tmsArray;
    }

    @SuppressWarnings("unchecked")
	private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity)
    {
    	TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
    	// Timestamps are irregular, since they are file header times, so a non-equidistant time
    	// step is used.
    	TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);
    	return tmsArray;
    }
    
    /** put the reader data values in the tmsArray object, converting them if a unit converter is set
     * @param dataBlock 
     * @param tmsArray 
     * @return true when the array has been filled
     */ 
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) 
    {
    	// Always returns true. Values are converted one by one when a converter was found and
    	// stored in block order.
    	boolean done = true;
    	long date = 0;
    	float value = 0f;
    		
    		
   		for(int count = 0; count < dataBlock.size(); count++)
   		{
   			TimeValue timeValue = (TimeValue)dataBlock.get(count);
   			date = timeValue.getTime();
   			value = timeValue.getValue();
   			if(unitConverter != null)
   			{
   				value = unitConverter.convert(value);
   			}
   			tmsArray.putOriginal(date, value);
   		}
   		return done;
    }

    /**
     * Also resets fileTime, so a failed header leaves it at Long.MIN_VALUE. The time must be
     * exactly four characters after trimming.
     */
    private long parseDate(String strDateIn, String strTimeIn)
    {
		long date = Long.MIN_VALUE;
		
    	fileTime = Long.MIN_VALUE;
		if(strDateIn != null && strTimeIn != null)
		{
			String strDate = strDateIn.trim();
			String strTime = strTimeIn.trim();
			
			if(strTime.length() == 4)
			{
				// "0600" becomes "06:00" and is joined to the date for the "MM/dd/yyyy HH:mm"
				// format.
				String strTimeMod = strTime.substring(0,2) + ":" + strTime.substring(2, 4);
				String strDateTime = strDate + " " + strTimeMod;
				try
				{
					date = dateFormat.parse(strDateTime).getTime();
					// Parsing the time alone places it on 1 January 1970 in the formatter's zone;
					// with a GMT zone, "06:00" gives 21600000, the time listed for type "1".
					long time =  timeFormat.parse(strTimeMod).getTime();
					fileTime = time;
					
				}
				catch(ParseException ex)
				{
					date = Long.MIN_VALUE;
				}
			}
		}
		if(date == Long.MIN_VALUE)
		{
			log.error("The date and/or time format is not correct: "+ strDateIn + "," + strTimeIn);
		}
		return date;
    }

    /**
     * '/' characters count as '0' digits, so "32/98" is read as 32098 and counts as a number.
     */
    private boolean isNumber(String valueText)
    {
    	boolean isNumber = false;
    	int value = Integer.MIN_VALUE;
		if(valueText != null && valueText.length() > 0)
    	{
			valueText = valueText.replace(MISSING_CHAR, '0');
			try
			{
				value = Integer.parseInt(valueText);
				isNumber = true;
			}
    		catch(NumberFormatException e)
    		{
    			value = Integer.MIN_VALUE;
    		}
    	}
    	
    	return isNumber;
    }
    
    /**
     * Three outcomes: NEGATIVE_INFINITY for null, empty or unparseable text, NaN when a '/' is
     * present, and otherwise the parsed number.
     */
    private float parseValue(String valueText)
    {
    	float value = Float.NEGATIVE_INFINITY;
    	
		if(valueText != null && valueText.length() > 0)
    	{
    		if(valueText.indexOf(MISSING_CHAR) < 0)
    		{
    			try
    			{
    				value = Float.parseFloat(valueText);
    			}
    			catch(NumberFormatException e)
    			{
    				value = Float.NEGATIVE_INFINITY;
    			}
    		}
    		else
    		{
    			value = UNDEFINED_FLOAT;
    		}
    	}
    	return value;
    }
    
    @SuppressWarnings("unchecked")
	private boolean markFileParametersToRead()
    {
    	boolean anyFound = false;

    	Iterator i = fileParameters.iterator();
    	while(i.hasNext())
    	{
    		FileParameter fileParam = (FileParameter)i.next();
    		/** check whether the parameter is requested **/
    		String par = (String)parameterIds.get(fileParam.id);
    		if(par != null)
    		{
    			anyFound = true;
    			fileParam.readMe = true;
    		}
    	}
    	return anyFound;
    }
    
    @SuppressWarnings("unchecked")
	private void initializeFileParameters()
    {
    	fileParameters.add(new FileParameter('6', PMDSynopticTimeSeriesReader.PRECIPITATION_3, "7", 2));
    	fileParameters.add(new FileParameter('6', PMDSynopticTimeSeriesReader.PRECIPITATION_6, "1", 2));
    	fileParameters.add(new FileParameter('6', PMDSynopticTimeSeriesReader.PRECIPITATION_12, "2", 2));
    	fileParameters.add(new FileParameter('6', PMDSynopticTimeSeriesReader.PRECIPITATION_18, "3", 2));
    	
    	fileParameters.add(new FileParameter('7', PMDSynopticTimeSeriesReader.PRECIPITATION_24, "", UNDEFINED));
    	fileParameters.add(new FileParameter('1', PMDSynopticTimeSeriesReader.AIR_TEMPERATURE, "", UNDEFINED));
    	fileParameters.add(new FileParameter('2', PMDSynopticTimeSeriesReader.DEWPOINT_TEMPERATURE, "", UNDEFINED));
    	
    	// Same codes as the current temperatures, but these are searched in section 3 instead of
    	// section 1.
    	fileParameters.add(new FileParameter('1', PMDSynopticTimeSeriesReader.MAX_AIR_TEMPERATURE, "", UNDEFINED));
    	fileParameters.add(new FileParameter('2', PMDSynopticTimeSeriesReader.MIN_DEWPOINT_TEMPERATURE, "", UNDEFINED));
    }
    
    @SuppressWarnings("unchecked")
	private void initializePrecipObservationTypes()
    {
    		// Times are time-of-day offsets in milliseconds, compared with fileTime: 21600000 is 6
    		// hours, 64800000 is 18 hours, and type "7" accepts every third hour from 0 to 21.
    		precipObservationTypes.put("1",new PrecipObservationType("1", 3600000 * 6, new long[]{21600000}));
    		precipObservationTypes.put("2",new PrecipObservationType("2", 3600000 * 12, new long[]{TIME_UNDEFINED}));
    		precipObservationTypes.put("3",new PrecipObservationType("3", 3600000 * 18, new long[]{64800000}));
    		precipObservationTypes.put("7",new PrecipObservationType("7", 3600000 * 3, 
    				new long[]{0, 10800000,21600000, 32400000, 43200000, 54000000, 64800000, 75600000}));
    		precipObservationTypes.put("PTM",new PrecipObservationType("PTM", 3600000 * 24, new long[]{3600000 * 3}));
    }
	/** parameter as it is coded in the file 
	 * */
    @SuppressWarnings("unused")
	private class FileParameter
	{
    	/**
    	 * Set by markFileParametersToRead; parseFile only evaluates parameters whose flag is set.
    	 */
    	private boolean readMe = false;
    	private String id = "";
		/**
		 * First character of the five-character group that carries this parameter.
		 */
		private char code = '?';
		private int column = UNDEFINED;
		private String observationType = "";
		
		FileParameter(char code, String id, String obsType, int column)
		{
			this.code = code;
			this.id = id;
			this.observationType = obsType;
			this.column = column;
		}
	}
    
    @SuppressWarnings("unused")
	private class PrecipObservationType
	{
    	private String id;
		private long observationPeriod;
		/**
		 * Header times accepted for this type; an entry of Long.MIN_VALUE accepts any time.
		 */
		private long[] observationTimes;
    	
		PrecipObservationType(String id, long obsPeriod, long[] obsTimes)
		{
			this.id = id;
			this.observationPeriod = obsPeriod;
			this.observationTimes = obsTimes;
		}
	}
    
    @SuppressWarnings("unused")
	private class TimeValue
	{
		private long time = 0;
		private float value = UNDEFINED_FLOAT;
		
		TimeValue(long time, float value)
		{
			this.time = time;
			this.value = value;
		}
		
		public long getTime(){return time;}
		public float getValue(){return value;}
	}
    
}
