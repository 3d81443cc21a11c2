/*
 * Reads every file in a directory as a semicolon-separated report and hands one value per location
 * and parameter to a content handler. parse stores the directory and handler in fields, sets the
 * format time zones, then read walks the files. For each file, readFile opens a CsvReader kept in
 * a field that the helper methods share, and collects the header lines. It takes a single
 * timestamp from the third header line and the parameter ids from the fourth, then parseFile turns
 * each data row into values stamped with that one time. Problems are reported to the handler
 * instead of being thrown, and the next file is still read.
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

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;

public class PmdTelemetricTimeSeriesParser implements TimeSeriesDirParser
{
    public static final String readerType = "PMDTelemetric";

    /**
     * Marker returned by parseDate and parseTimeFromHeaderLine when no timestamp could be read;
     * readFile stops working on a file when it sees it.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * Any trimmed line containing this character anywhere counts as a header line.
     */
    private static final char headerChar = '*';
    /**
     * A data row whose first value column contains this character is skipped.
     */
    private static final char districtChar = '-';
    /**
     * Removed from value text before parsing, so "3.2*" reads as 3.2 and a lone "*" becomes
     * missing.
     */
    private static final char missing_char = '*';
    /**
     * Compared ignoring case, so "tr" also yields the missing value.
     */
    private static final String missing_string = "TR";
    /**
     * NaN marks a missing value that is still delivered; Float.NEGATIVE_INFINITY is used
     * separately by parseValue to mean the text could not be parsed.
     */
    private static final float missingValue = Float.NaN;

    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ';';
    /**
     * SimpleDateFormat keeps internal state, so one instance of this parser must not parse from
     * several threads at once.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private DateFormat timeFormat = new SimpleDateFormat("HHmm");

    /**
     * Replaced for each file by readFile; readHeaderLines and parseFile read from whichever file
     * is currently open.
     */
    private CsvReader reader = null;
    private File dir = null;
    private TimeSeriesContentHandler contentHandler;

    public void parse(File dir, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException
    {
        // Both arguments are checked before any field is changed.
        if (dir == null) throw new IllegalArgumentException("dir == null");
        if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");
        this.dir = dir;
        this.contentHandler = timeSeriesContentHandler;
        // The formats are fields reused across calls, so their zones are set again on every
        // parse before any file is read. The time format uses UTC so it yields a plain offset.
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        read();
    } // parse

    /**
     * Needs dir and contentHandler set by parse first; with dir still null, listFiles throws a
     * NullPointerException.
     */
    public void read()
    {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, and nothing is
        // reported in that case.
        if (files == null || files.length <= 0) return;
        for (int j = 0, m = files.length; j < m; j++)
        {
            // The handler learns the file name before any of that file's values or errors.
            contentHandler.setLastFile(files[j].getName());
            readFile(files[j].getAbsolutePath());
        } // for j
    } // read

    /**
     * Returns true only when the file opened and at least one value was delivered; done first
     * means "opened" and is reset below to mean "value delivered".
     */
    private boolean readFile(String filename)
    {
        boolean done = false;

        try
        {
            reader = new CsvReader(filename);
            done = true;
        }
        catch (FileNotFoundException e)
        {
            contentHandler.error(filename + "  cannot be opened.", e);
        } // try

        if (done)
        {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            done = false;
            // read header lines:
            String[] headerLines;
            headerLines = readHeaderLines();
            if (headerLines != null)
            {
                // parse date and time:
                long time = parseTimeFromHeaderLine(headerLines[2]);
                if (time != TIME_UNDEFINED)
                {
                    // parse parameters from the header:
                    String[] fileParameters = parseParametersFromHeaderLine(headerLines[3]);
                    if (fileParameters != null)
                    {
                        try
                        {
                            done = parseFile(time, fileParameters);
                            if (!done) contentHandler.error(filename + ": the file format is wrong");
                        }
                        catch (IOException e)
                        {
                            contentHandler.error("Error while reading the file " + filename + " : " + e.getMessage(), e);
                        } // try
                    } // if != null
                } // if != TIME_UNDEFINED
            } // if != null
            // The reader is closed whenever the file was opened, whether or not its header or data
            // could be parsed.
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                contentHandler.error("The file " + filename + " cannot be closed : " + e.getMessage(), e);
            }
        } // if done
        return done;
    } // readFile

    /**
     * The first line without '*' ends the header and is consumed here, so parseFile starts at the
     * line after it. Three header lines, for example, give null and an error reporting "only 3".
     */
    private String[] readHeaderLines()
    {
        String line;
        ArrayList lineList = new ArrayList();
        String trimLine;
        String[] headerLines;

        try
        {
            while ((line = reader.readLine()) != null)
            {
                trimLine = line.trim();
                if (!(trimLine.indexOf(headerChar) >= 0))
                    break;
                else
                    lineList.add(trimLine);
            } // while

            if (lineList.size() > 3)
            {
                headerLines = (String[]) (String[]) lineList.toArray(new String[lineList.size()]);
            }
            else
            {
                headerLines = null;
                contentHandler.error(reader.getFile().getAbsolutePath() + ": there must be at least 4 header lines, but only "
                        + lineList.size() + " lines read.");
            }
        }
        catch (IOException e)
        {
            headerLines = null;
            contentHandler.error("Error while reading the header lines from the file " + reader.getFile().getAbsolutePath()
                    + " : " + e.getMessage(), e);
        } // try
        return headerLines;
    } // readHeaderLines


    private long parseTimeFromHeaderLine(String line)
    {
        long time = TIME_UNDEFINED;
        // Only the text after the first " to " is used; '(' characters are turned into spaces and
        // the first two pieces are taken as date and time.
        String buffer[] = line.split(" to ");
        if (buffer.length > 1)
        {
            String substr[] = TextUtils.splitString((buffer[1].replace('(', ' ')));
            if (substr.length > 1)
            {
                time = parseDate(substr[0], substr[1]);
            } //if
        } //if
        if (time == TIME_UNDEFINED)
        {
            contentHandler.error("Cannot get date and/or time from this line: " + line);
        } // if
        return time;
    } // parseTimeFromHeaderLine


    /**
     * Needs at least three columns, so at least two after the skipped first column. Blank ids are
     * dropped, so "*;H;;Q" gives [H, Q] and Q is then read from the second value column.
     */
    private String[] parseParametersFromHeaderLine(String line)
    {
        ArrayList list = new ArrayList();
        String[] params = null;
        String id;
        String buffer[] = TextUtils.splitString(line, columnSeparatorChar);
        if (buffer.length > 2)
        {
            // skip the first column, the parameter ids follow it:
            for (int i = 1; i < buffer.length; i++)
            {
                id = buffer[i].trim();
                if (id.length() > 0)
                    list.add(id);
            } // for i
            if (list.size() > 0)
                params = (String[]) list.toArray(new String[list.size()]);
        }// if
        if (params == null)
            contentHandler.error("Cannot get parameter id's from this line: " + line);
        return params;
    } // parseParametersFromHeaderLine

    /**
     * A row needs one location column plus one column per parameter after a single trailing ';' is
     * removed; extra columns are ignored. With parameters [H, Q], "LOC1;1.5;TR;" gives H = 1.5 and
     * Q = NaN.
     */
    private boolean parseFile(long time, String[] fileParameters) throws IOException
    {
        boolean done = false;
        String readLine, line, buffer;
        String[] substr;
        String locId, paramId;
        float value;
        while ((readLine = reader.readLine()) != null)
        {
            line = readLine.trim();
            if (line.length() < 1)
                continue;
            // jump comment lines:
            if (line.indexOf(columnSeparatorChar) == 0)
                continue;
            // don't read last empty column:
            if (line.charAt(line.length() - 1) == columnSeparatorChar)
            {
                buffer = line.substring(0, line.length() - 1);
            }
            else
                buffer = line;
            substr = TextUtils.splitString(buffer, columnSeparatorChar);
            if (substr.length - 1 < fileParameters.length)
            {
                contentHandler.error(reader.getFile().getAbsolutePath() + ",line " + reader.getLineNumber()
                        + ": the line must contain " + fileParameters.length + " values ! This line wil be skipped.");
                continue;
            } // if
            // skip district lines, then read location id:
            if (substr[1].indexOf(districtChar) > -1) continue;
            locId = substr[0];

            for (int i = 0; i < fileParameters.length; i++)
            {
                paramId = fileParameters[i];
                // parse the value:
                value = parseValue(substr[i + 1]);
                // NaN differs from NEGATIVE_INFINITY, so missing values are still delivered and
                // still count as done.
                if (value != Float.NEGATIVE_INFINITY)
                {
                    done = true;
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                    timeSeriesHeader.setLocationId(locId);
                    timeSeriesHeader.setParameterId(paramId);
                    // A new header is built for each value, and the handler decides through
                    // isHeaderWanted whether the time and value are passed on.
                    contentHandler.setColumn(timeSeriesHeader);
                    if (contentHandler.isHeaderWanted())
                    {
                        contentHandler.setTime(time);
                        contentHandler.putValue(value);
                    } // if
                }
                else contentHandler.error(reader.getFile().getAbsolutePath() + ",line " + reader.getLineNumber() + ": cannot parse value from this line !");
            } // for i
        } // while
        return done;
    } // parseFile

    /**
     * The date gives midnight in the handler's default zone, and the HHmm text parsed in UTC gives
     * plain milliseconds since midnight. For "0630" that is 6.5 hours, 23,400,000 ms, added
     * without any daylight-saving adjustment.
     */
    private long parseDate(String strDateIn, String strTimeIn)
    {
        long date = TIME_UNDEFINED;
        if (strDateIn == null || strTimeIn == null) return date;
        String strDate = strDateIn.trim();
        String strTime = strTimeIn.trim();
        try
        {
            date = dateFormat.parse(strDate).getTime();
            long time = timeFormat.parse(strTime).getTime();
            date += time;
        } catch (ParseException ex)
        {
            date = TIME_UNDEFINED;
        } // try
        return date;
    } // parseDate

    /**
     * Returns NEGATIVE_INFINITY for null or unparseable text such as "abc", NaN for "TR" or text
     * that is empty once '*' is removed, and the parsed number otherwise.
     */
    private float parseValue(String valueTextIn)
    {
        float value = Float.NEGATIVE_INFINITY;
        if (valueTextIn == null) return value;
        String buffer = valueTextIn.trim();
        if (buffer.compareToIgnoreCase(missing_string) == 0)
        {
            value = missingValue;
        }
        else
        {
            String strValue = buffer.replace(missing_char, ' ').trim();
            if (strValue.length() < 1)
            {
                value = missingValue;
            }
            else
            {
                try
                {
                    value = Float.parseFloat(strValue);
                }
                catch (NumberFormatException e)
                {
                    value = Float.NEGATIVE_INFINITY;
                } // try catch
            } // if tekst len<1
        } // if != missing_string
        return value;
    } // parseValue


} // class
