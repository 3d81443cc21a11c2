/*
 * Adapts the generic CSV time-series reader to Midlands files and turns its checked and parse
 * exceptions into MidlandsException. It is set up with no date-time column, the Midlands
 * missing-value text and a fixed step length, and callers supply the start time with setStartTime.
 * After each read, values at or below the sentinel are replaced with NaN. The expected use is to
 * construct, set the start time, read, then close.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class MidlandsCsvTimeSeriesReader
{
	private CsvTimeSeriesReader csvReader;

	/**
	 * timeStep must be non-null because initialize reads its step length. A file that cannot be
	 * opened surfaces as MidlandsException.
	 */
	public MidlandsCsvTimeSeriesReader(File csvFile, TimeStep timeStep) throws MidlandsException
	{
		try
		{
			csvReader = new CsvTimeSeriesReader(csvFile);
		}
		catch(FileNotFoundException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}

		initialize(timeStep);
	}

	public MidlandsCsvTimeSeriesReader(String path, TimeStep timeStep) throws MidlandsException
	{
		this(new File(path), timeStep);
	}

	private void initialize(TimeStep timeStep)
	{
		// Index -1 tells the library there is no date-time column, which is why the step length
		// and start time are supplied separately.
		csvReader.setDateTimeColumnIndex(-1);
		csvReader.setMissingValueText(String.valueOf(MidlandsConfiguration.MISSINGVALUE));
		csvReader.setTimeStepMillis(timeStep.getStepMillis());
	}

	/**
	 * columnIndices chooses the CSV column for each array. NumberFormatException is unchecked but
	 * is still wrapped, so bad cell text reaches callers as MidlandsException.
	 */
	public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) throws MidlandsException
	{
		try
		{
			csvReader.read(timeSeriesArrays, columnIndices);
			checkMissingValues(timeSeriesArrays);
		}
		catch(IOException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(ParseException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(NumberFormatException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
	}

	/**
	 * Values at or below the sentinel become NaN, so a value exactly equal to -9999.999 is
	 * treated as missing too.
	 */
	private void checkMissingValues(TimeSeriesArray[] timeSeriesArrays)
	{
		for(int i = 0; i < timeSeriesArrays.length; i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays[i];

			for(int j = 0; j < timeSeriesArray.size(); j++)
				if(timeSeriesArray.getValue(j) <= (float) MidlandsConfiguration.MISSINGVALUE)
					timeSeriesArray.setValue(j, Float.NaN);
		}
	}

	/**
	 * Same post-processing and exception wrapping as the other read method, but with a single
	 * column index instead of one per array.
	 */
	public void read(TimeSeriesArray[] timeSeriesArrays, int firstValueColumn) throws MidlandsException
	{
		try
		{
			csvReader.read(timeSeriesArrays, firstValueColumn);
			checkMissingValues(timeSeriesArrays);
		}
		catch(IOException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(ParseException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(NumberFormatException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
	}

	public void setStartTime(long startTime)
	{
		csvReader.setStartTime(startTime);
	}

	/**
	 * Unlike read, this passes IOException through unwrapped.
	 */
	public void close() throws IOException
	{
		csvReader.close();
	}

}
