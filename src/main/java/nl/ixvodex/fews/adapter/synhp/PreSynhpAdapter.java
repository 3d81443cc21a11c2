/*
 * Runs the pre-processing step before the Synhp module. For each configured pre activity it loads
 * every listed PI time series file from the import directory and writes them into one Synhp text
 * file in the work directory. That file opens with a DATUM line holding the start date and run
 * length, followed for each output column by a header line, the column's values and a closing
 * slash. The activity's mapping places series in columns, and every column is aligned on the times
 * of the first series read. run calls initialize first and close on every path.
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Preprocessor adapter that writes PI time series into a Synhp input file.
 */
public class PreSynhpAdapter extends SynhpAdapter
{
	/**
	 * Arguments are the start date and the run length, e.g. day 5 of month 3 gives TAG=05
	 * MONAT=03, JAHR as four digits, and RUN the value computed from the period.
	 */
	private static String headerFormat = "DATUM " +
			"TAG=%1$td " +
			"MONAT=%1$tm " +
			"JAHR=%1$tY " +
			"RUN=%2$d";

	/**
	 * The location id is left-aligned and padded to at least 10 characters, then comes '*' and the
	 * start date as dd.mm.yyyy, e.g. ABC is followed by seven spaces and then *05.03. and the
	 * year.
	 */
	private static String arrayHeaderFormat = "%1$-10s*%2$td.%2$tm.%2$tY";

    public static void main(String[] args) throws Exception
    {
        PreSynhpAdapter adapter = new PreSynhpAdapter();
        if (adapter.run(args) != 0)
        {
            throw new Exception("PreSynhpAdapter failed");
        }
    }

    @Override
    public int run(String[] args)
    {
        setDebugLevel(2);
        int adapterReturnCode = super.initialize(getClass().getName(), args);
        if (adapterReturnCode != 0)
        {
            return close(adapterReturnCode);
        }

        try
        {
            writeMsg("INFO\tStarted Synhp Adapter Preprocessor run " + new Date());

            CommonAdapterActivityComplexType[] commonAdapterActivities = getConfig().getPreAdapterActivities();

			// Unlike the postprocessor, a missing activity list is logged as an error yet the run
			// still returns 0.
			if (commonAdapterActivities == null)
            {
                writeError("No Preprocessor adapter activities defined.");
				adapterReturnCode = 0;
			}
			else
            {
                deleteFiles(getConfig());
                writeDebug("Total Preprocessor Activities = "+commonAdapterActivities.length);
            	for (int i=0; i<commonAdapterActivities.length; i++)
            	{
                    CommonAdapterActivityComplexType commonAdapterActivity = commonAdapterActivities[i];
            		if (isTimeSeries(commonAdapterActivity))
	    			{
                        writeDebug("Preprocessor Activity (" + (i + 1) + ") for TimeSeries");

                        TimeSeriesArrays timeSeriesArrays = readTimeSeries(commonAdapterActivity.getInput());

            			writeAdapterFile(commonAdapterActivity, timeSeriesArrays);
            		}
            		else
            		{
            			// Marks the run failed, but the later activities still run.
            			writeError("Functionality for Reading Longitudinal Profile Time series File is not available");
            			adapterReturnCode=1;
            		}
            	}

                writeMsg("INFO\tCompleted Synhp Adapter Preprocessor run " + new Date());
			}
		}
		catch (Exception e)
		{
            writeError(ExceptionUtils.getMessage(e));
            adapterReturnCode = 1;
        }

        return close(adapterReturnCode);
    }

	protected void writeAdapterFile(
            CommonAdapterActivityComplexType commonAdapterActivity,
            TimeSeriesArrays timeSeriesArrays) throws AdapterException
	{
		String[] output = commonAdapterActivity.getOutput();
		// Exactly one output name is required, and it is resolved against the work directory.
		if (output.length != 1)
			throw new AdapterException("Pre CommonAdapter activity expects single output file.");

		File dmfFile = new File(getConfig().getWorkDir(), output[0]);
        writeDebug("Writing TimeSeries to "+ dmfFile.getName());

        // Without a time series element nothing is written for this activity.
        if (commonAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries() != null)
		{
            AdapterMapping adapterMapping = AdapterMapping.createFromCastor(commonAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries().getMapping());
			TimeSeriesArray firstArray = timeSeriesArrays.get(0);
			// Each column starts as a placeholder holding only missing values at the first series'
			// times, so columns that no series maps to still print.
			TimeSeriesArray[] timeSeriesArray = generateEmptyArrays(firstArray, adapterMapping.getColumnCount());

            // one header per output column, indexed like timeSeriesArray
            String[] columnHeaders= new String[adapterMapping.getColumnCount()];
            for(int i=0; i<timeSeriesArrays.size(); i++)
                 {
                     TimeSeriesArray currentArray = timeSeriesArrays.get(i);

                     // Every series must match the first one's length, since all columns share its
                     // times.
                     if(currentArray.size() != timeSeriesArrays.get(0).size())
                            throw new AdapterException("Timeseries arrays must have the same length.");

                     TimeSeriesHeader header = currentArray.getHeader();
				 int columnIndex = adapterMapping.getColumnIndex(header);
                     // Mapping indices count from 1, so 1 fills slot 0, and an index of 0 or below
                     // is skipped. A column with no series keeps its placeholder and a null header
                     // entry.
                     columnIndex--;
				 if (columnIndex>=0)
				 {
					 timeSeriesArray[columnIndex] = currentArray;
					 columnHeaders[columnIndex]=header.getLocationId();
				 }
			 }
			// use NumberFormat to writeCsvTimeSeries array to TEXT fileWriter
            try
            {
                CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(dmfFile);
				try
                {
				     writer.setColumnSeparatorChar(getConfig().getColumnSeperator());
				     writer.setMissingValueText(String.valueOf(getConfig().getMissingValue()));
				     writer.setTimeFormat(FastDateFormat.getInstance(commonAdapterActivity.getDateFormat(), getConfig().getTimeZone(), Locale.US, null));
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
					 // Values print as whole numbers without grouping, e.g. 1234.6 becomes 1235.
					 numberFormat.setMaximumFractionDigits(0);
					 numberFormat.setGroupingUsed(false);
					 writer.setNumberFormat(numberFormat);
					 writer.setTimePrinted(true);
					 Period period = firstArray.getPeriod();
					 // 3600000 ms is one hour; the result fills RUN in the opening line.
					 long timeRes = period.getDuration(3600000L);
					 writer.println(String.format(headerFormat, period.getStartDate(), timeRes));
				for (int i=0; i<timeSeriesArray.length; i++)
				{
					TimeSeriesArray array = timeSeriesArray[i];
					writer.println(String.format(arrayHeaderFormat, columnHeaders[i], period.getStartDate()));
					writer.write(array);
					// Each column block ends with a line holding only a slash.
					writer.println("/");
				}
				}
				finally
				{
					// Closed even if formatting or writing fails; IO errors are wrapped in
					// AdapterException.
					writer.close();
                }
            }
            catch (IOException e)
            {
                throw new AdapterException(e.getMessage(), e);
			}
		}
	}

    /**
     * Concatenates every listed PI file from the import directory. A missing file throws. Other IO
     * errors are logged as info and rethrown. An empty result throws.
     */
    private TimeSeriesArrays readTimeSeries(String[] timeSeriesFiles) throws AdapterException, InterruptedException
    {
		TimeSeriesArrays timeSeriesArray = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		for(String timeSeriesFile:timeSeriesFiles)
		{
			try{
                // Names resolve against the import directory. The missing-file AdapterException is
                // not an IOException, so it passes straight out of this loop.
                File lstimeSeriesFile = new File(getConfig().getImportDir(), timeSeriesFile);
                if (!lstimeSeriesFile.exists())
                    throw new AdapterException("Can not find import timeseries file: " + lstimeSeriesFile.getPath());

                writeDebug("Reading TimeSeries File from " + lstimeSeriesFile.getName());
				PiTimeSeriesReader  tsReader = new PiTimeSeriesReader (lstimeSeriesFile);
				try
				{
                    // Series from all files are appended in list order, so the first file's first
                    // series sets the shared times.
                    timeSeriesArray.addAll(tsReader.read());
				}
				finally
				{
					tsReader.close();
				}
			}
			catch (IOException e)
			{
				writeInfo(e.getMessage());
				throw new AdapterException(e.getMessage(), e);
				}
			}

        if (timeSeriesArray.size() == 0)
            throw new AdapterException("No TimeSeries to load");

		 return timeSeriesArray;
	}

    private TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray firstArray, int size)
    {
        TimeSeriesArray[] timeSeriesArray = new TimeSeriesArray[size];
		for (int i=0; i<timeSeriesArray.length; i++)
		{
			// Capacity is the first series' length, and each slot then gets an original missing
			// value at that series' time j.
			timeSeriesArray[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, firstArray.size());
            int size1 = firstArray.size();
            for (int j = 0; j < size1; j++)
            {
                timeSeriesArray[i].putOriginalMissingValue(firstArray.getTime(j));
            }
        }
        return timeSeriesArray;
    }

}
