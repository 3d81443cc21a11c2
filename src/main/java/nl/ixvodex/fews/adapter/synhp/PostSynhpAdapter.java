/*
 * Runs the post-processing step after the Synhp module. For each configured post activity it first
 * forwards the module's own log file into the adapter diagnostics. It then reads the single Synhp
 * output file from the work directory and writes it as one PI time series file into the export
 * directory. run calls initialize first and close on every path. An exception inside the activity
 * loop stops the remaining activities and ends the run with code 1, while an activity without a
 * time series element is only logged as an error.
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PostSynhpAdapter extends SynhpAdapter
{
    public static void main(String[] args) throws Exception
    {
        PostSynhpAdapter adapter = new PostSynhpAdapter();
        // A non-zero code becomes an exception so the calling process sees a failure.
        if (adapter.run(args) != 0)
        {
            throw new Exception("PostSynhpAdapter failed");
        }
    }

    @Override
    public int run(String[] args)
    {
        // Set before initialize, which passes the level on to the log file.
        setDebugLevel(2);
        int adapterReturnCode = super.initialize(getClass().getName(), args);
        if (adapterReturnCode != 0)
        {
            // close still runs, so whatever was logged gets written out.
            return close(adapterReturnCode);
        }

        try
        {
            writeMsg("INFO\tStarted Synhp Adapter Postprocessor run " + new Date());

            CommonAdapterActivityComplexType[] commonAdapterActivities = getConfig().getPostAdapterActivities();

            // A missing activity list fails the run with code 1.
            if (commonAdapterActivities == null)
            {
                writeError("No Post adapter activities defined.");
                adapterReturnCode = 1;
            }
            else
            {
                writeDebug("Total Postprocessor Activities = " + commonAdapterActivities.length);
                for (int i = 0; i < commonAdapterActivities.length; i++)
                {
                    CommonAdapterActivityComplexType commonAdapterActivity = commonAdapterActivities[i];
                    // The module log is forwarded before the series is read, so a FATAL line
                    // throws before any output is written for this activity.
                    if (commonAdapterActivity.getModuleLogFile() != null)
                        writeLogToDiagnosticsFile(commonAdapterActivity.getModuleLogFile());
                    if (isTimeSeries(commonAdapterActivity))
                    {
                        TimeSeriesArrays timeSeriesArrays = readAsciiTimeSeries(commonAdapterActivity);
                        writeDebug("Postprocessor Activity (" + (i + 1) + ") for TimeSeries");
                        writeXmlPiTimeSeriesFile(commonAdapterActivity, timeSeriesArrays);
                    }
                    else
                    {
                        writeError("Functionality for Reading Longitudinal Profile Time series File is not available");
                    }
                }

                writeMsg("INFO\tCompleted Common Adapter Postprocessor run " + new Date());
                // Set after the loop, so activities that only logged an error still end with 0;
                // only an exception gives 1.
                adapterReturnCode = 0;
            }
        }
        catch (Exception e)
         {
            writeError(e.getMessage());
            adapterReturnCode = 1;
        }

        return close(adapterReturnCode);
    }

    private void writeXmlPiTimeSeriesFile(CommonAdapterActivityComplexType commonAdapterActivity,
                                       TimeSeriesArrays timeSeriesArrays) throws AdapterException
    {
        String[] output = commonAdapterActivity.getOutput();
        // Exactly one output name is required, and it is resolved against the export directory.
        if (output.length != 1)
            throw new AdapterException("Post CommonAdapter activity expects single output file.");

        File pitimeSeriesFile = new File(getConfig().getExportDir(), output[0]);

		try {
            writeDebug("Writing TimeSeries to "+ pitimeSeriesFile.getName());
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(pitimeSeriesFile) ;
            // Gaps in the PI output are written with the configuration's missing value.
            writer.setMissingValue(getConfig().getMissingValue());
            // The writer is closed even when writing fails; the IOException is then wrapped in
            // AdapterException.
            try {
				writer.write(timeSeriesArrays);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
            System.out.println("xml writer errror");
			throw new AdapterException(e.getMessage(), e);
		}
    }

    private TimeSeriesArrays readAsciiTimeSeries(CommonAdapterActivityComplexType commonAdapterActivity) throws AdapterException
    {
        System.out.println(" in readAsciiTimeSeries");
        String[] input = commonAdapterActivity.getInput();
        // Exactly one input name is allowed. It is resolved against the work directory, and the
        // file must already exist.
        if (input.length != 1)
            throw new AdapterException("Post Synhp adapter activity expects single input file.");
        File dmfInputFile = new File(getConfig().getWorkDir(), input[0]);
        System.out.println("inputFile: " + dmfInputFile);
        if (!dmfInputFile.exists())
            throw new AdapterException("Input adapter file does not exist: " + dmfInputFile.getPath());

        TimeSeriesArrays timeSeries = readPiTimeSeriesArrays(commonAdapterActivity, dmfInputFile);

        return timeSeries;
    }

    private TimeSeriesArrays readPiTimeSeriesArrays(CommonAdapterActivityComplexType commonAdapterActivity,
                                          File adapterFile) throws AdapterException
    {
        System.out.println("in: readPiTimeSeriesArrays");
        TimeSeriesArray timeSeries;
        try
        {
            // Closing in finally keeps a read failure from leaving the file open.
            SynhpReader reader = new SynhpReader(adapterFile);

            try
            {
                // The date format and missing value must be set before read is called.
                initReader(reader, commonAdapterActivity);
                timeSeries = reader.read();
                System.out.println("CsvReader.read = succeeded");
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }

        AdapterMapping adapterMapping = AdapterMapping.createFromCastor(commonAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries().getMapping());
		int[] columnIndices = adapterMapping.getColumnIndices();
		// The mapping must name exactly one column, whose location and parameter ids label the
		// single series read.
		if (columnIndices.length != 1) {
			throw new AdapterException("Expected single timeseries mapping item");
		}

		String locationId = adapterMapping.getLocationId(columnIndices[0]);
		String parameterId = adapterMapping.getParameterId(columnIndices[0]);
		// The header reuses the time step of the series read and is always instantaneous.
		TimeStep timeStep = timeSeries.getTimeStep();
		 // construct PiTimeSeriesHeader
		PiTimeSeriesHeader header = new PiTimeSeriesHeader();
		header.setParameterType(ParameterType.INSTANTANEOUS);
		header.setLocationId(locationId);
		header.setParameterId(parameterId);
		header.setTimeStep(timeStep);
		return new TimeSeriesArrays(new TimeSeriesArray(header, timeSeries));
    }

    private void initReader(SynhpReader reader, CommonAdapterActivityComplexType commonAdapterActivity) {
		// The date pattern comes from the activity and the time zone from the configuration; the
		// locale is fixed to US so text dates parse the same on any machine.
		reader.setDateFormat(FastDateFormat.getInstance(commonAdapterActivity.getDateFormat(), getConfig().getTimeZone(), Locale.US, null));
		reader.setMissingValue(getConfig().getMissingValue());
	}

	

	// This method reads the Module's Log Files Messages and send to all FEWS Diagnostics log file
	 protected void writeLogToDiagnosticsFile(String moduleLogFile) throws AdapterException
	 {

		 // The log file is looked up in the work directory; a missing or unreadable file is
		 // skipped without any error.
		 File logFile = new File(getConfig().getWorkDir(), moduleLogFile);
		 if(!logFile.exists() )
		 {
			 return;
		 }
		  
		 // -- open the file
		 if (logFile.canRead())
		 {
			 writeInfo("Reading Module Logs Messages");
            String line;
            try
			{
                String errorLine = "";
				// Read with the platform default charset.
				LineReader reader = new LineReader(logFile, Charset.defaultCharset());
				reader.setCommentLinePrefix('#') ;
                try
                {
                    while( (line=reader.readLine()) != null )
                    {
                        // Lines take the form LEVEL<tab>message, and lines starting with '#' are
                        // skipped. Unknown levels are ignored; a level without a message gives "".
                        String[] logMessages=TextUtils.split(line, '\t');
                        String message = logMessages.length > 1 ? logMessages[1] : "";
                        if (logMessages[0].equalsIgnoreCase("INFO"))
                            writeInfo(message);
                        else if (logMessages[0].equalsIgnoreCase("WARN"))
                            writeWarn(message);
                        else if (logMessages[0].equalsIgnoreCase("ERROR"))
                            writeError(message);
                        else if (logMessages[0].equalsIgnoreCase("FATAL"))
                        {
                            writeFatal(message);
                            // The exception carries the FATAL line's message.
                            throw new AdapterException(message);
                        }
                        // After the loop this holds the last line that did not throw.
                        errorLine = line;
                    }
                }
                finally
                {
                    reader.close();
                }

                // Only the last line is checked, and case-sensitively. After the loop it can start
                // with FATAL only when its level field is not exactly FATAL, e.g. FATAL oops with
                // a space instead of a tab, which throws with the whole line.
                if (errorLine.startsWith("FATAL"))
                    throw new AdapterException(errorLine);

			}
            catch (FileNotFoundException e1)
            {
                // Both IO errors are wrapped, and run turns the AdapterException into code 1.
                throw new AdapterException(e1.getMessage(), e1);
            }
            catch (IOException e)
            {
				throw new AdapterException(e.getMessage(), e);
			}

            writeInfo("Finished reading Module Logs Messages");
		 }
	 }

}
