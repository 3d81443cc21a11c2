package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/**
 * This class is for reading all EKSW time series files in the given directory
 * as one collection.
 */
public class Eksw2005TimeSeriesParser
    implements DeprecatedTimeSeriesDirParser
{

    private static final Logger log = Logger.getLogger(Eksw2005TimeSeriesParser.class);

    public final static String readerType = "EKSW2005";
    private boolean logSystemEvent = false;
    /**
     * Returned by parseDate for a time column that does not parse.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '"';
    private String externMissingValue = "NA";
    private float missingValue = Float.NaN;
    /**
     * Only the first 10 characters of the time column are parsed as yyyyMMddHH. Any minutes that
     * follow are dropped.
     */
    private int dateFormatLength = 10;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    private ArrayList fileParameters;
    private File folder;
    private File lastParsedFile = null;
    private TimeSeriesContentHandler contentHandler;

    private boolean isValid = false;
    private boolean anyLocParFound = false;

    /**
     * Shared by all files and replaced for each file in turn.
     */
    private CsvReader reader = null;

    /**
     * Parse given folder with time series files.
     * @param dir - folder with time series files
     * @param timeSeriesContentHandler - consumer of time series data
     * @throws IOException when general IO error occurs
     */
    public void parse(File dir, TimeSeriesContentHandler timeSeriesContentHandler)
        throws IOException
    {
    	// check parameters
        if (dir == null)
            throw new IllegalArgumentException("dir == null");
        if (timeSeriesContentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        // assign parameter values
        folder = dir;
        contentHandler = timeSeriesContentHandler;
        // Dates are read in the consumer's default time zone, not in UTC.
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        // read all files in provided folder
        readFiles();
    }


    public File getLastParsedFile() {
        return lastParsedFile;
    }

    /**
     * Read and parse all files in the given folder
     */
    public void readFiles()
    {
        // listFiles gives null if the folder is not a readable directory, and then nothing is
        // read. Every entry is tried, including subdirectories. A failing file is logged and the
        // rest continue.
        File[] files = folder.listFiles();
        if(files != null && files.length > 0)
        {
            int m = files.length;
            for (int j = 0; j < m; j++)
            {
                lastParsedFile = files[j];
                boolean done = readFile(files[j].getAbsolutePath());
                if(done)
                    isValid = true;
            }
        }
        // Parsed files do not count if no location-parameter pair was wanted by the content
        // handler.
        if(!anyLocParFound)
        {
            isValid = false;
            log.error("No of the required location-parameter combinations is available in the " +
                folder.getAbsolutePath());
        }
    }

    private void closeReader(CsvReader reader)
    {
        if(reader == null)
            return;
        try
        {
            reader.close();
        }
        catch (IOException e)
        {
            log.error("Cannot close file " + reader.getFile().getAbsolutePath() +
                      ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads and parses the given file
     * @param filename
     * @return true when the file was opened and parsed successfully
     */
    private boolean readFile(String filename)
    {
        boolean done = false;
        //opens the new file
        try
        {
            // A file that cannot be opened is skipped with done false.
            reader = new CsvReader(filename);
            done = true;
        }
        catch (FileNotFoundException e)
        {
            log.error(filename + "  not found.");
        }
        if (done)
        {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            reader.setQuoteChar(quoteChar);
            try
            {
                if (!parseFile())
                {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            }
            catch (IOException e)
            {
                done = false;
                log.error("Error while reading the file " + filename + " : " +
                          e.getMessage(), e);
            }
            finally
            {
                // Closed whether or not parsing succeeded.
                closeReader(reader);
            }
        }
        return done;
    }

    /**
     * Parse one given file. First reads the parameters from the
     * header of the file. Only then it tries to read the data records
     */
    private boolean parseFile()
        throws IOException
    {
        boolean done = true;
        //parse the first part of file which contains file parameters
        if(!parseFileParameters())
            return false;
        // now parse  records with data
        String line;
        // After the header, every remaining line is treated as a data record.
        while ((line = reader.readLine()) != null)
            parseDataRecord(line);
        return done;
    }

    /**
     * Parse one data line and send it to contentHandler
     * @param buffer
     * @throws IOException when the content handler fails to accept a value
     */
    private void parseDataRecord(String buffer) throws IOException
    {
        String[] columns = TextUtils.splitString(buffer, ' ');
        // A record must have exactly station, time and one column per header parameter, otherwise
        // the whole line is skipped.
        if(columns.length - 2 == fileParameters.size())
        {
            String locId = columns[0];
            // The time column needs at least dateFormatLength characters.
            String strTime = columns[1].length() >= dateFormatLength ?
                columns[1].substring(0, dateFormatLength) : null;
            long time = strTime != null ? parseDate(strTime) : TIME_UNDEFINED;
            if(time != TIME_UNDEFINED)
            {
                for(int i = 0; i < fileParameters.size(); i++)
                {
                    float fValue = parseValue(columns[i + 2], externMissingValue);
                    // Stops at the first invalid column. Values from earlier columns of this line
                    // have already been sent.
                    if(fValue == Float.NEGATIVE_INFINITY)
                    {
                        log.error("Invalid value format, line data skipped: " + buffer);
                        return;
                    }
                    String parId = (String)(fileParameters.get(i));
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                    timeSeriesHeader.setLocationId(locId);
                    timeSeriesHeader.setParameterId(parId);
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);
                    // Only headers the consumer wants receive values, and only those mark a pair
                    // as found.
                    if(contentHandler.isHeaderWanted())
                    {
                        contentHandler.setTime(time);
                        contentHandler.putValue(fValue);
                        anyLocParFound = true;
                    }
                }
            }
            else
                log.error("Invalid date/time format, line data skipped: " + buffer);
        }
        else
            log.error(fileParameters.size() + " par.values expected," +
                      "line data skipped: " + buffer);
    }

    /**
     * Parse all parameters from the file.
     * @return true when parameters successfully' read
     * @throws IOException when reading the file fails
     */
    private boolean parseFileParameters()
        throws IOException
    {
        // Lines 1-4 are skipped unread. Line 5 must hold "stn time par1 par2 ...". Wrong keywords
        // are only logged, but a repeated parameter rejects the file. A file with fewer than five
        // lines is rejected.
        boolean done = false;
        int lineCount = 0;
        String line;
        while ((line = reader.readLine()) != null)
        {
            lineCount++;
            if(lineCount <= 4) //skip first four lines of file
                continue;
            // fifth line with parameters
            String[] columns = TextUtils.splitString(line, ' ');
            if(columns.length > 2)
            {
                //allowed separator between columns is only space!
                if(columns[0].compareToIgnoreCase("stn") != 0 ||
                   columns[1].compareToIgnoreCase("time") != 0)
                    log.error("Keywords 'stn' and 'time' missing on the fifth header line." +
                              " Line format wrong ?: "  + line);
                done = true;
                fileParameters = new ArrayList(columns.length);
                for(int i = 2; i < columns.length; i++)
                {
                    if(!fileParameters.contains(columns[i]))
                        fileParameters.add(columns[i]);
                    else
                    {
                        done = false;
                        log.error("Parameter mentioned more than once in the line : " + line);
                    }
                }
            }
            else
                log.error("Parameters Id's expected on this line : " + line);
            // Only the fifth line is examined. The reader is left at the first data line.
            break;
        }
        return done;
    }

    /**
     * SimpleDateFormat is lenient by default, so an hour of 24 rolls over to 00 of the next day
     * instead of failing.
     */
    private long parseDate(String str)
    {
        long date;
        try
        {
            date = dateFormat.parse(str).getTime();
        }
        catch (ParseException ex)
        {
            date = TIME_UNDEFINED;
        }
        return date;
    }

    /**
     * Parses one value column; the missing value text gives the missing value,
     * an empty or invalid value gives Float.NEGATIVE_INFINITY
     * @param valueText as a String
     * @return value as float
     */
    private float parseValue(String valueText, String missingValue)
    {
        // NEGATIVE_INFINITY marks invalid input. Literal "-Infinity" text parses to the same value
        // and is therefore also rejected as invalid.
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null && valueText.length() > 0)
        {
            // The missing-value text, "NA" here, matches regardless of case and maps to NaN.
            if (!valueText.equalsIgnoreCase(missingValue))
            {
                try
                {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException e)
                {
                    value = Float.NEGATIVE_INFINITY;
                }
            }
            else
                value = this.missingValue;
        }
        return value;
    }

}
