/*
 * Writes Midlands CSV time series through the generic CSV writer, using the shared sentinel as
 * missing-value text. write insists that all series have the same length before anything is
 * written. IOException is wrapped in MidlandsException, and println adds free text lines to the
 * same output.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class MidlandsCsvTimeSeriesWriter
{
	private CsvTimeSeriesWriter csvWriter;

	public MidlandsCsvTimeSeriesWriter(File file) throws MidlandsException
	{
		try
		{
			csvWriter = new CsvTimeSeriesWriter(file);
		}
		catch(FileNotFoundException e)
		{
			throw new MidlandsException(ExceptionUtils.getMessage(e), e);
		}

		initialize();
	}

	public MidlandsCsvTimeSeriesWriter(String path) throws MidlandsException
	{
		this(new File(path));
	}

	private void initialize()
	{
		csvWriter.setMissingValueText(String.valueOf(MidlandsConfiguration.MISSINGVALUE));
	}

	public void write(TimeSeriesArray[] arrays) throws MidlandsException
	{
		if(arrays == null)
			throw new IllegalArgumentException("Argument 'arrays' missing");

		// Each array is compared with the first. Sizes 24 and 23 are rejected before any output is
		// written, and an empty array of series passes.
		for(int i = 0; i < arrays.length; i++)
			if(arrays[i].size() != arrays[0].size())
				throw new MidlandsException("Time series must be of the same length");

		try
		{
			csvWriter.write(arrays);
		}
		catch(IOException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
	}

	public void println(String text)
	{
		csvWriter.println(text);
	}

	public void close() throws MidlandsException
	{
		try
		{
			// Wraps IOException, unlike the CSV reader's close.
			csvWriter.close();
		}
		catch(IOException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
	}
}
