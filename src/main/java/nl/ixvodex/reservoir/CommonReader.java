/*
 * Reads delimited lines from the inherited reader and stores one parsed value per requested column
 * into each given time series array, at a time worked out for each line. When the inherited
 * settings name a date/time column, the time is parsed from that column, or from several adjacent
 * columns when the date pattern itself contains the column separator. Otherwise times start at the
 * configured start time and advance by one time step per processed line. initTimeIndices must run
 * before updateColumnIndices and getTime, because both read the two column fields it sets.
 */
package nl.ixvodex.reservoir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Reads a text file with time series data into time series arrays.
 */
class CommonReader extends CsvTimeSeriesReader
{
    /**
     * First and last line columns holding date/time parts; -1 until initTimeIndices sets them
     * during a read that has a date/time column.
     */
    private int startTimeColumn = -1;
    private int endTimeColumn = -1;

    public CommonReader(File file) throws IOException
    {
        super(file);
    }

    public CommonReader(String fileName) throws IOException
    {
        super(fileName);
    }

    public CommonReader(InputStream in) throws IOException
    {
        super(in);
    }

    @Override
    public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) throws IOException, ParseException
    {
        // Argument null check.
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
        if (columnIndices == null) throw new NullPointerException("argument columnIndices");

        if (super.getDateTimeColumnIndex() != -1)
        {
            initTimeIndices();
            // The caller's array is changed in place, so value indices counted as if the date were
            // one column point past the extra date columns.
            updateColumnIndices(columnIndices);
        }

        // The highest requested column sets how many items every line must have, which is checked
        // per line below.
        int lastColumnIndex = IntArrayUtils.max(columnIndices);

        // Starting one step early makes the first increment land exactly on the start time, e.g.
        // start 0 and step 3600000 gives the first row time 0.
        long time = super.getStartTime() - super.getTimeStepMillis();
        String[] lineItems;
        try
        {
            while ((lineItems = reader.readLine(columnSeparatorChar, quoteChar)) != null)
            {
                if (lastColumnIndex >= lineItems.length)
                {
                    throw new IOException((lastColumnIndex + 1) + " columns required\n" + lineItems.length + " columns found\n" + reader.getFileAndLineNumber());
                }

                if (super.getDateTimeColumnIndex() != -1)
                {
                    time = getTime(lineItems);
                }
                else
                {
                    time += super.getTimeStepMillis();
                }

                // Process value columns
                for (int i = 0; i < timeSeriesArrays.length; i++)
                {
                    // Arrays and column indices are paired by position, so columnIndices must hold
                    // at least as many entries as there are arrays.
                    timeSeriesArrays[i].putOriginal(time, super.parseValue(lineItems[columnIndices[i]]));
                }

                // Process row step
                if (super.getRowStep() > 1)
                {
                    // With a row step of 3, two lines are skipped after each processed line, and
                    // the time still advances by only one step.
                    for (int i = 2; i <= super.getRowStep(); i++)
                    {
                        reader.readLine();
                    }
                }
            }
        }
        catch (ParseException e)
        {
            // Rethrown with the file and line position appended so the failing input line can be
            // found.
            throw new ParseException(e.getMessage() + "\n" + reader.getFileAndLineNumber(), e.getErrorOffset());
        }
        catch (NumberFormatException e)
        {
            throw new NumberFormatException(e.getMessage() + "\n" + reader.getFileAndLineNumber());
        }
    }

    //In case of date items in multiple columns the columnIndices may have to be updated
    private void updateColumnIndices(int[] columnIndices)
    {
        // Example: a date at column 2 whose pattern splits into 2 parts gives start 2 and end 3,
        // so every index of 2 or more rises by 1, e.g. 4 becomes 5.
        int updateValue = endTimeColumn - startTimeColumn;
        for (int i = 0; i < columnIndices.length; i++)
        {
            if (columnIndices[i] >= startTimeColumn)
            {
                columnIndices[i] += updateValue;
            }
        }
    }

    private void initTimeIndices()
    {
        startTimeColumn = super.getDateTimeColumnIndex();
        if (super.getDateTimeFormat() instanceof SimpleDateFormat)
        {
            String pattern = ((SimpleDateFormat) super.getDateTimeFormat()).toPattern();
            // The separator is quoted, so it is split on literally. Each part of the pattern is
            // taken to be one column of the line.
            String[] datePartsStringArray = pattern.split(Pattern.quote(String.valueOf(super.getColumnSeparatorChar())));
            // Example: pattern "yyyy-MM-dd,HH:mm" with separator ',' splits into 2 parts, so a
            // date column at 3 ends at column 4; other DateFormat types are taken to fill one
            // column.
            endTimeColumn = startTimeColumn + datePartsStringArray.length - 1;
        }
        else
        {
            endTimeColumn = startTimeColumn;
        }
    }

    private long getTime(String[] lineItems) throws ParseException
    {
        StringBuffer dateBuffer = new StringBuffer();
        // The date columns are joined again with the separator, undoing the split, so one pattern
        // can parse them.
        for (int i = startTimeColumn; i < endTimeColumn + 1; i++)
        {
            dateBuffer.append(lineItems[i]);
            if (i != endTimeColumn)
            {
                dateBuffer.append(super.getColumnSeparatorChar());
            }
        }
        return super.getDateTimeFormat().parse(dateBuffer.toString()).getTime();
    }
}
