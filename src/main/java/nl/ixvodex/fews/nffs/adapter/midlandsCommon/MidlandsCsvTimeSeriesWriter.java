package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Writer for Midlands data objects
 * <p/>
 */
public class MidlandsCsvTimeSeriesWriter
{
    private CsvTimeSeriesWriter csvWriter;

    /**
     * Write the time series to the given file
     *
     * @param file References the file to write to
     */
    public MidlandsCsvTimeSeriesWriter(File file) throws MidlandsException
    {
        try
        {
            csvWriter = new CsvTimeSeriesWriter(file);
        }
        catch (IOException e)
        {
            throw new MidlandsException(ExceptionUtils.getMessage(e), e);
        }
        initialize();
    }

    /**
     * Write the time series to the file, which is represented by the given filename
     *
     * @param fileName String with the name of the file to write to
     */
    public MidlandsCsvTimeSeriesWriter(String fileName) throws MidlandsException
    {
        this(new File(fileName));
    }

    /**
     * Set the missing value text
     */
    private void initialize()
    {
        // Matches the reader's missing-value text, so written missing values read back as missing.
        csvWriter.setMissingValueText(String.valueOf(MidlandsConfiguration.MISSINGVALUE));
    }

    /**
     * Write time series to file
     *
     * @param tsa Time series
     * @throws MidlandsException
     */
    public void write(TimeSeriesArray[] tsa) throws MidlandsException
    {
        // An empty array passes both checks and then fails inside CsvTimeSeriesWriter at
        // arrays[0].
        if (tsa == null)
            throw new IllegalArgumentException("Argument 'arrays' missing");
        // Only sizes are compared. Rows are still matched by time against the first series, so
        // equal-length series with different times write missing values. A null element throws
        // NullPointerException.
        for (int i = 0; i < tsa.length; i++)
            if (tsa[i].size() != tsa[0].size())
                throw (new MidlandsException("Time series must be of the same length"));
        try
        {
            csvWriter.write(tsa);
        }
        catch (IOException e)
        {
            // The IOException from the underlying writer has no message, so this message may be
            // null.
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Write a line using underlying writer
     *
     * @param s string to be written
     */
    public void println(String s)
    {
        // Written immediately without a separator or prefix, for example as a header line before
        // write().
        csvWriter.println(s);
    }

    /**
     * close the underlying stream.
     *
     * @throws MidlandsException
     */
    public void close() throws MidlandsException
    {
        try
        {
            // This also closes the file, and any earlier write error is reported here as well.
            csvWriter.close();
        }
        catch (IOException e)
        {
            throw new MidlandsException(e.getMessage(), e);
        }
    }
}
