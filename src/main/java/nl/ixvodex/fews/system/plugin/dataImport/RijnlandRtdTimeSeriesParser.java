package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
 * Reads four blocks in fixed order: location ids (parameterNo1 columns), timestamped rows with one
 * value per location, "location value time" records for parameterNo2, and a trailing day of values
 * for parameterNo3 to parameterNo6. Each block ends at the first line matching the next block's
 * pattern, and that line is handed on to the next step.
 */
public class RijnlandRtdTimeSeriesParser implements TimeSeriesTextParser
{

	/**
	 * Identification string of this reader.
	 */
	public final static String readerType = "RijnlandRTD";

	/** Parameter number 1*/
	public final static String parameterNo1 = "parNo1";

	/** Parameter number 2*/
	public final static String parameterNo2 = "parNo2";

	/** Parameter number 3*/
	public final static String parameterNo3 = "parNo3";

	/** Parameter number 4*/
	public final static String parameterNo4 = "parNo4";

	/** Parameter number 5*/
	public final static String parameterNo5 = "parNo5";

	/** Parameter number 6*/
	public final static String parameterNo6 = "parNo6";

	private char columnSeparatorChar = ' ';

	private float externMissingValue = -999f;

	private float missingValue = Float.NaN;

	private DateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");

	private DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");

	private boolean isValid = false;

	private boolean hasValidData = true;

	private int timeStringLength = 14;

	private long timestepLength = 10 * 60 * 1000;

	private long timeZero = 0;

	private int numLocFirstBlock = 0;

	private String filename = null;

	private CsvReader reader = null;

    private TimeSeriesContentHandler contentHandler;


    public void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException
    {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");

        this.contentHandler = contentHandler;

        filename = fileName;

        dateFormat1.setTimeZone(this.contentHandler.getDefaultTimeZone());
        dateFormat2.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.reader = new CsvReader(reader);

        try
        {
            read();
        }
        finally
        {
            if (this.reader != null)
                this.reader.close();
        }
    }

    public void read()
	{
		// Only a structural failure or an IOException leaves isValid false. Bad single values are
		// reported through the handler and skipped.
		boolean done = true; 

		reader.setColumnSeparatorChar(columnSeparatorChar);
		
		try
		{
			if (!readFile()) 
			{
				done = false;
                contentHandler.error("The file " + filename
						+ " has unknown format.");
			}
		}
		catch (IOException e)
		{
			done = false;
			contentHandler.error("Error while reading the file "
					+ filename + " : " + e.getMessage(), e);
		}

		if (done)
		{
			isValid = true;
		}
	}

	/**
	 * Reads the file.
	 * 
	 * @return true if all data blocks were read
	 * @throws IOException
	 */
	private boolean readFile() throws IOException 
	{
		boolean done = false; 

		/** Handle first data block: LocationNumber(s) */
		String firstBlockLine = readLocationAndFlagIds();

		// The block-1 loop already consumed the first block-2 line, so it is parsed here before
		// reading on.
		if (firstBlockLine != null && numLocFirstBlock > 0) 
		{
			/** Handle second data block: date-time and the first valueOfTimeSeries(s) */
			parseDataRecordBlock2(numLocFirstBlock, firstBlockLine);
			firstBlockLine = readDataRecordsBlock2(numLocFirstBlock); 

			if (firstBlockLine != null)
			{
				/** Handle  third data block: date-time and another valueOfTimeSeries*/
				parseDataRecordBlock3(firstBlockLine);
				firstBlockLine = readDataRecordsBlock3(); 

				if (firstBlockLine != null)
				{
					done = readDataRecordsRemaining(firstBlockLine);
				}
			}
		}

		return done;
	}


	/**
	 * Read lines with location ids.
	 * 
	 * @return first line after the block. Returns null if any error occurred.
	 * @throws IOException
	 */
	private String readLocationAndFlagIds() throws IOException
	{
		boolean done = true; 
		String locationId = ""; 
		String parameterId = parameterNo1; 

		String line;

		while ((line = reader.readLine()) != null)
		{
			String[] parts = TextUtils.splitString(line, ' ');

			// This is checked before the stamp test, so the first block-2 line also needs at least
			// two tokens.
			if (parts.length < 2)
			{
				contentHandler.error("Format of the line is not valid. Line:"
						+ line);
				done = false;
				break;
			}

			// A first token of 14 or more characters is taken as a yyyyMMddHHmmss stamp. It ends
			// block 1, and the line is returned unparsed as the first block-2 record.
			if ((parts[0]).length() >= timeStringLength)
			{
				break;
			}
            
			locationId = parts[0];
            DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
            timeSeriesHeader.setLocationId(locationId);
            timeSeriesHeader.setParameterId(parameterId);
            // This column index is the one block 2 selects with setColumn(i - 1), which ties each
            // value to its location header.
            contentHandler.createTimeSeriesHeaderAlias(numLocFirstBlock, timeSeriesHeader);
			numLocFirstBlock++;
		}

		if (!done)
		{
			line = null;
		}

		return line;
	}

	/**
	 * Parse the second data block.
	 * 
	 * @return first line after the block.
	 * @throws IOException
	 */
	private String readDataRecordsBlock2(int numLocs) throws IOException
	{
		String line = null; 

		while ((line = reader.readLine()) != null)
		{
			String[] parts = TextUtils.splitString(line, ' ');

			if ((parts[0]).length() < timeStringLength)
			{
				break;
			}

			parseDataRecordBlock2(numLocs, line);
		}

		return line;
	}

	/**
	 * Parse the third data block.
	 * 
	 * @return first line after the block.
	 * @throws IOException
	 */
	private String readDataRecordsBlock3() throws IOException
	{
		String line = null; 

		while ((line = reader.readLine()) != null)
		{
			String[] parts = TextUtils.splitString(line, ' ');

			// The first line with more than three tokens is taken as the start of block 4, so a
			// block-4 line with three or fewer tokens would be read as a block-3 record.
			if (parts.length > 3)
			{
				break;
			}

			parseDataRecordBlock3(line);
		}

		return line;
	}

	/**
	 * Rest of the data block [fourth].
	 * 
	 * @param previouslyReadRecord
	 * @return In case of success return true, otherwise return false.
	 * @throws IOException
	 */
	private boolean readDataRecordsRemaining(String previouslyReadRecord)
			throws IOException
	{
		boolean done = true; 
		String line; 
		String buffer = previouslyReadRecord;

		while ((line = reader.readLine()) != null)
		{
			// Lines are joined so block 4 may wrap over any number of lines; only the total token
			// count is checked.
			buffer += (" " + line);
		}

		String[] parts = TextUtils.splitString(buffer, ' ');
		// A day of 10-minute steps: 144 × 10 min = 24 h, so this count and timestepLength have to
		// change together.
		int numberOfTimesteps = 144; // it must be one full day
		// Expected token count: 144 values for parameterNo3, 144 for parameterNo4, then
		// parameterNo5, parameterNo6 and one more real number, so 144 × 2 + 3 = 291. The token at
		// index 290 is counted but never passed to the handler.
		int totNumberOfValues = (numberOfTimesteps * 2 + 3);

		if (parts.length != totNumberOfValues)
		{
			done = false;
            contentHandler.error("Totally " + totNumberOfValues
					+ " expected (for parameterNo3, parameterNo4, "
					+ "parameterNo5, parameterNo6 and 1 real-number), "
					+ " but only " + parts.length + " values found ! File is probably invalid.");
		}
		else
		{
			parseDataBlock4(parameterNo3, 0, numberOfTimesteps, parts);
			parseDataBlock4(parameterNo4, numberOfTimesteps, 2 * numberOfTimesteps, parts);
			int valueIndex = numberOfTimesteps * 2;
			parseDataBlock4(parameterNo5, valueIndex, valueIndex + 1, parts);
			parseDataBlock4(parameterNo6, valueIndex + 1, valueIndex + 2, parts);
		}

		return done;
	}

	/**
	 * Parses the values of one parameter of the fourth data block. In this
	 * data block there is only one column of data, starting at timeZero with
	 * one value per timestep.
	 * 
	 * @param parameterId
	 * @param indexFrom
	 * @param indexTo
	 * @param parts
	 * @throws IOException
	 */
	private void parseDataBlock4(String parameterId, int indexFrom, int indexTo,
                                 String[] parts) throws IOException
	{
		DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameterId);
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);
		// When the handler does not want this series, its values are skipped without errors.
		if (contentHandler.isHeaderWanted())
		{
			long time = timeZero;
			float fValue = 0;

			for (int count = indexFrom; count < indexTo; count++)
			{
				fValue = parseValue(parts[count]);
				
				if (fValue != Float.NEGATIVE_INFINITY)
				{
                    contentHandler.setTime(time);
                    contentHandler.putValue(fValue);
				}
				else
				{
					hasValidData = false;
                    contentHandler.error("Format of the " + parameterId
							+ "-values is wrong. Value: " + parts[count]);
				}

				// Time advances even after a bad value, so later values keep their own timestep.
				time += timestepLength;
			}
		}
	}

	/**
	 * Parses and reads one line of the third data block: location, value and
	 * date-time of parameterNo2.
	 * 
	 * @param line
	 * @throws IOException
	 */
	private void parseDataRecordBlock3(String line) throws IOException 
	{
		String parID = parameterNo2;
		String[] parts = TextUtils.splitString(line, ' ');

		if (parts.length < 3)
		{
			hasValidData = false;
            contentHandler.error("Format of the line is not valid. Line:"
					+ line);
		}
		else
		{
			DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
            timeSeriesHeader.setLocationId(parts[0]);
            timeSeriesHeader.setParameterId(parID);

            contentHandler.setTimeSeriesHeader(timeSeriesHeader);
			if (contentHandler.isHeaderWanted())
			{
				// Block-3 stamps have no seconds, so they use the shorter yyyyMMddHHmm format.
				long time = parseDate(dateFormat2, parts[2]);
				
				// parseDate returns 0 on failure, so a time at or before the epoch is rejected
				// too.
				if(time > 0)
				{
					float fValue = parseValue(parts[1]);                 
					if (fValue != Float.NEGATIVE_INFINITY)
					{
                        contentHandler.setTime(time);
                        contentHandler.putValue(fValue);
					}
					else
					{
						hasValidData = false;
                        contentHandler.error("Invalid format in the line: "
								+ line);
					}
				}
				else
				{
					hasValidData = false;
                    contentHandler.error("Date-time format in the following line is invalid invalid: '" + line);
				}
			}
		}
	}


	/**
	 * Parses and reads one line (timestep) of the second data block. If the
	 * line contains time in correct format then store it as timeZero and put
	 * the value of each location column.
	 * 
	 * @param numLocs
	 * @param buffer
	 * @throws IOException
	 */
	private void parseDataRecordBlock2(int numLocs, String buffer)
			throws IOException
	{
		String[] parts = TextUtils.splitString(buffer, ' ');
		long time = parseDate(dateFormat1, parts[0]);
		
		if(time > 0)
		{
			// Each valid block-2 line overwrites timeZero, so block 4 starts at the time of the
			// last valid block-2 line.
			timeZero = time; 
			int ncol = parts.length - 1; 

			if (ncol != numLocs)
			{
				hasValidData = false;
                contentHandler.error("Number of columns (" + ncol
						+ ") in the second data block does not match "
						+ "number of locations(" + numLocs
						+ ")  in the first data block. Line:" + buffer);
			}
			// Extra columns are ignored, and a short row fills only the first ncol locations. The
			// mismatch is reported but does not stop parsing.
			ncol = Math.min(ncol, numLocs);

			for (int i = 1; i <= ncol; i++)
			{
				float fValue = parseValue(parts[i]); 

				if (fValue != Float.NEGATIVE_INFINITY)
				{
                    contentHandler.setTimeSeriesHeader(i - 1);
					if (contentHandler.isHeaderWanted())
					{
                        contentHandler.setTime(time);
                        contentHandler.putValue(fValue);
					}
				}
				else
				{
					hasValidData = false;
                    contentHandler.error("Invalid format in the line: "
							+ buffer);
				}
			}
		}
		else
		{
			hasValidData = false;
            contentHandler.error("Date-time format in the following line is invalid: '" + buffer);
		}
	}


	/**
	 * Parses a date-time text.
	 * 
	 * @param dateFormat
	 * @param text
	 * @return time in milliseconds, or 0 if the text could not be parsed
	 */
	private long parseDate(DateFormat dateFormat, String text) {
		long date;
		try {
			date = dateFormat.parse(text).getTime();
		} catch (ParseException ex) {
			date = 0;
		}

		return date;
	}
	/**
	 * Converts a parameter (string) to a float value.
	 * 
	 * @param valueText
	 * @return value
	 */
	private float parseValue(String valueText) 
	{
		float value; 

		// NEGATIVE_INFINITY marks empty or unparsable text, and callers compare against it.
		// Float.parseFloat accepts "-Infinity", so that text is rejected as well.
		value = Float.NEGATIVE_INFINITY; 
		if (valueText != null && valueText.length() > 0) 
		{
            try
            {
            	value = Float.parseFloat(valueText) ;
                // The file's -999 is stored as NaN.
                if (value == externMissingValue)
                  value = missingValue;
            }
            catch (NumberFormatException e)
            {
                // defaultValue from above will be returned
            	value = Float.NEGATIVE_INFINITY; 	
            }
		}
		return value;
	}

}
