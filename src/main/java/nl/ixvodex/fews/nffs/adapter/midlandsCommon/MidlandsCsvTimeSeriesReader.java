package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class MidlandsCsvTimeSeriesReader
{
    private CsvTimeSeriesReader csvReader;

    /**
     * Initialize this reader to read data from the specified comma separated file.
     *
     * @param file File to read
     */
    public MidlandsCsvTimeSeriesReader(File file, TimeStep timeStep) throws MidlandsException
    {
        try
        {
            csvReader = new CsvTimeSeriesReader(file);
        }
        catch (IOException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
        initialize(timeStep);
    }

    /**
     * Initialize this reader to read data from the comma separated file with the specified name file.
     *
     * @param fileName File to open
     */
    public MidlandsCsvTimeSeriesReader(String fileName, TimeStep timeStep) throws MidlandsException
    {
        this(new File(fileName), timeStep);
    }

    /**
     * Initialise the reader: no date time column, the missing value text and the time step
     */
    private void initialize(TimeStep timeStep)
    {
        // -1 means the file has no date-time column. Times are built from setStartTime() and the
        // step set below.
        csvReader.setDateTimeColumnIndex(-1);
        // Exact matches of this text are handled by CsvTimeSeriesReader. Values at or below it are
        // caught by checkMissingValues().
        csvReader.setMissingValueText(String.valueOf(MidlandsConfiguration.MISSINGVALUE));
        csvReader.setTimeStepMillis(timeStep.getStepMillis());
    }

    /**
     * Read the columns with the column indices into the time series array, create the time series array.
     *
     * @throws MidlandsException
     */
    public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) throws MidlandsException
    {
        try
        {
            csvReader.read(timeSeriesArrays, columnIndices);
            checkMissingValues(timeSeriesArrays);
        }
        catch (IOException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
        catch (ParseException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
        catch (NumberFormatException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Check if no missing values are present in the arrays, filter for missing values in the array
     * @param timeSeriesArrays
     */
    private void checkMissingValues(TimeSeriesArray[] timeSeriesArrays)
    {
        // Called after each read so both read methods return NaN for values at or below MISSINGVALUE.
        for (int i = 0; i < timeSeriesArrays.length; i++)
        {
            TimeSeriesArray ts = timeSeriesArrays[i];
            for (int j=0; j < ts.size(); j++)
            {
                // At or below the sentinel, so -9999.999 in any text form becomes NaN too.
                // Existing NaN compares false and stays NaN.
                if (ts.getValue(j) <= MidlandsConfiguration.MISSINGVALUE)
                {
                    ts.setValue(j, Float.NaN);
                }
            }
        }
    }

    /**
     * Read single column col, create single item array.
     *
     * @throws MidlandsException
     */
    public void read(TimeSeriesArray[] timeSeriesArrays, int col) throws MidlandsException
    {
        try
        {
            csvReader.read(timeSeriesArrays, col);
            checkMissingValues(timeSeriesArrays);
        }
        catch (IOException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
        catch (ParseException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
        catch (NumberFormatException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Set the start time of the reader.
     *
     * @param date Date to set
     */
    public void setStartTime(long date)
    {
        // Must be called before read(), since rows carry no time of their own.
        csvReader.setStartTime(date);
    }

    /**
     * Close the underlying stream.
     *
     * @throws IOException
     */
    public void close() throws IOException
    {
        csvReader.close();
    }
}
