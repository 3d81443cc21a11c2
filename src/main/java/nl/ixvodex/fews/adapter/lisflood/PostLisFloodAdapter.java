/*
 * Converts LisFlood results into Delft-FEWS PI XML after a model run and stores the model's end
 * states as initial states for the next run. run initializes through the base class, then chooses
 * a single pass or one pass per ensemble member. A pass first converts each configured output
 * file. Text time-series files become PI time series, and map-stack files become a PI map stack.
 * The pass then moves and zips the end states and calls updateStates. Each pass writes its own
 * diagnostics at the end, and any failure makes the returned level 1.
 */
package nl.ixvodex.fews.adapter.lisflood;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PostLisFloodAdapter extends LisFloodAdapter
{

	/**
	 * A non-zero return level becomes a thrown exception, so the process signals failure to
	 * whatever launched it.
	 */
	public static void main(final String[] args) throws Exception
	{


		PostLisFloodAdapter adapter = new PostLisFloodAdapter();
		int returnCode = adapter.run(args);
		if (returnCode != 0)
			throw new Exception("PostLisFloodAdapter failed");

	}

	public int run(final String[] args)
	{

		int returnLevel = initialize(args);
		if (returnLevel != 0)
		{
			return returnLevel;
		}

		// An ensemble count above zero comes only from the optional third argument.
		if (getEnsembleCount() > 0)
		{
			return runEnsembles();
		}
		else
		{
			return run();
		}
	}

	private int run()
	{

		int returnLevel = 0;
		PiDiagnostics diagnostics = null;
		try
		{
			// If diagnostics cannot be obtained, the error goes to the text log and the run
			// continues. Later errors then also go to the text log.
			diagnostics = getDiagnostics();
		}
		catch (AdapterException e)
		{
			writeTextLog(ExceptionUtils.getMessage(e));
		}
		if (diagnostics != null)
		{
			diagnostics.info("Started Run of Post LisFlood Adapter ");
		}
		try
		{
			// Conversion, state archiving and state update run in this order. An exception in any
			// of them skips the remaining ones.
			generateOutputXMLFiles(getConfig().getNrLisFloodOutputFiles());
			copyStatesFromOutputDir();
			getConfig().updateStates();
		}
		catch (Exception e)
		{
			if (diagnostics != null)
			{
				diagnostics.error(e);
			}
			else
			{
				writeTextLog(ExceptionUtils.getMessage(e));
			}
			returnLevel = 1;
		}
		try
		{
			writeDiagnostics();
		}
		catch (Exception e)
		{
			writeTextLog(ExceptionUtils.getMessage(e));
			returnLevel = 1;
		}

		return returnLevel;

	}

	/**
	 * A member that fails does not stop the loop, but the return level stays 1 once any member
	 * fails. Because writeDiagnostics clears the cached object at the end of each pass,
	 * getDiagnostics(i) fetches that member's own diagnostics.
	 */
	private int runEnsembles()
	{
		int returnLevel = 0;

		int ensembleCount = getEnsembleCount();
		for (int i = 0; i < ensembleCount; i++)
		{

			PiDiagnostics diagnostics = null;
			try
			{
				diagnostics = getDiagnostics(i);
			}
			catch (AdapterException e)
			{
				writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
			if (diagnostics != null)
			{
				diagnostics.info("Started Run of Post LisFlood Adapter for ensemble member:  " + String.valueOf(i));
			}
			try
			{
				generateOutputXMLFiles(getConfig().getNrLisFloodOutputFiles(), i);
				copyStatesFromOutputDir(i);
				getConfig().updateStates();
			}
			catch (Exception e)
			{
				if (diagnostics != null)
				{
					diagnostics.error(e);
				}
				else
				{
					writeTextLog(ExceptionUtils.getMessage(e));
				}
				returnLevel = 1;
			}
			try
			{
				writeDiagnostics();
			}
			catch (Exception e)
			{
				writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
		}
		return returnLevel;

	}

	/**
	 * No-op, so initialize and writeTextLog do no extra cleanup for this adapter.
	 */
	protected void cleanFolders()
	{

	}

	protected void deleteFiles()
	{

	}

	/**
	 * Output files that are neither time-series text files nor map stacks are skipped without
	 * notice. Map stacks always use GMT and the configured geo datum, time step, period and times.
	 */
	private void generateOutputXMLFiles(final int nrPCRasterOutputFiles) throws AdapterException
	{
		for (int iFile = 0; iFile < nrPCRasterOutputFiles; iFile++)
		{
			LisFloodAdapterConfiguration.LisFloodOutputFile pcRasterOutputFile = getConfig().getLisFloodOutputFiles(iFile);
			if (pcRasterOutputFile.isTMSFile())
			{
				copyTxtTimeSeriesToPITimeSeries(pcRasterOutputFile.getFileName(), pcRasterOutputFile.getXmlFileName(), pcRasterOutputFile.getConversionFile(), pcRasterOutputFile.getParameterId(), pcRasterOutputFile.getLocationIdPrefix());
			}
			else if (pcRasterOutputFile.isMapStackFile())
			{
				generateMapStackForPCRasterMapFiles(pcRasterOutputFile.getFileName(), pcRasterOutputFile.getXmlFileName(), pcRasterOutputFile.getParameterId(), pcRasterOutputFile.getLocationId(), getConfig().getGeoDatum(), getConfig().getTimeStep(), getConfig().getPeriod(), getConfig().getTimes(), TimeZone.getTimeZone("GMT"));
			}
		}
	}

	private void generateOutputXMLFiles(final int nrPCRasterOutputFiles, final int ensembleId) throws AdapterException
	{
		for (int iFile = 0; iFile < nrPCRasterOutputFiles; iFile++)
		{
			LisFloodAdapterConfiguration.LisFloodOutputFile pcRasterOutputFile = getConfig().getLisFloodOutputFiles(iFile, ensembleId);
			if (pcRasterOutputFile.isTMSFile())
			{
				copyTxtTimeSeriesToPITimeSeries(pcRasterOutputFile.getFileName(), pcRasterOutputFile.getXmlFileName(), pcRasterOutputFile.getConversionFile(), pcRasterOutputFile.getParameterId(), pcRasterOutputFile.getLocationIdPrefix());
			}
			else if (pcRasterOutputFile.isMapStackFile())
			{
				generateMapStackForPCRasterMapFiles(pcRasterOutputFile.getFileName(), pcRasterOutputFile.getXmlFileName(), pcRasterOutputFile.getParameterId(), pcRasterOutputFile.getLocationId(), getConfig().getGeoDatum(), getConfig().getTimeStep(), getConfig().getPeriod(), getConfig().getTimes(), TimeZone.getTimeZone("GMT"));
			}

		}
	}

	/**
	 * Only the map file's name, without its directory, goes into the map stack entry, typed as a
	 * PCRaster grid.
	 */
	private void generateMapStackForPCRasterMapFiles(final File fileName, final File mapStackFile, final String parameterId, final String locationId, final GeoDatum geoDatum, final TimeStep timeStep, final Period period, final long[] times, final TimeZone timeZone) throws AdapterException
	{
		try
		{
			PiMapStackWriter piMapStackWriter = new PiMapStackWriter(mapStackFile);
			try
			{
				piMapStackWriter.setGeoDatum(geoDatum);
				piMapStackWriter.setTimeZone(timeZone);
				DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
				header.setParameterId(parameterId);
				header.setLocationId(locationId);
				header.setTimeStep(timeStep);

				piMapStackWriter.addMap(fileName.getName(), PiGridFileType.PCRGRID, header, period, times);

			}
			finally
			{
				piMapStackWriter.close();
			}
		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Requires a regular time step, or an AdapterException is thrown. Without a conversion file,
	 * each column becomes a series with the given parameter, located at the optional prefix plus
	 * the column's location name. With one, the i-th key replaces both: for example "A-B-Q" splits
	 * at the last hyphen into location "A-B" and parameter "Q". The conversion file must have at
	 * least as many keys as the text file has columns.
	 */
	private void copyTxtTimeSeriesToPITimeSeries(final File inputFile, final File outputFile, final File conversionFile, final String parameterName, final String locationIdPrefix) throws AdapterException
	{
		String[] resSeriesIDs = null;
		if (conversionFile != null)
			resSeriesIDs = getSeriesIds(conversionFile);
		if (getConfig().getTimeStep().isRegular())
		{
			TimeStep timeStep = getConfig().getTimeStep();
			String[] strings;
			try
			{
				strings = FileUtils.readAllLines(inputFile);
			}
			catch (IOException e)
			{
				throw new AdapterException(e.getMessage(), e);
			}
			String[] locations = readLocations(strings);
			// One row fewer than the period has times is read, because slot 0 is kept for the
			// missing value. For example, a period of 25 times reads 24 rows into slots 1 to 24.
			float[][] seriesArrays = readTimeSeries(strings, timeStep.getNrOfTimesInPeriod(getConfig().getPeriod()) - 1);
			TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 10);
			for (int i = 0; i < seriesArrays.length; i++)
			{
				float[] seriesArray = seriesArrays[i];
				String locationId = locations[i];
				String parameterId = parameterName;
				if (locationIdPrefix != null)
					locationId = locationIdPrefix + locationId;
				if (resSeriesIDs != null)
				{
					locationId = resSeriesIDs[i].substring(0, resSeriesIDs[i].lastIndexOf("-"));
					parameterId = resSeriesIDs[i].substring(resSeriesIDs[i].lastIndexOf("-") + 1);
				}
				PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setTimeStep(getConfig().getTimeStep());
				TimeSeriesArray seriesFloatArray = new TimeSeriesArray(header, getConfig().getTimeStep(), seriesArray.length);
				seriesFloatArray.ensurePeriod(getConfig().getPeriod());
				seriesFloatArray.setValue(0, -999.0F);
				for (int j = 0; j < seriesArray.length; j++)
				{
					float value = seriesArray[j];
					seriesFloatArray.setValue(j + 1, value);
				}
				timeSeriesArrays.add(seriesFloatArray);
			}

			PiTimeSeriesWriter piTimeSeriesWriter;
			try
			{
				piTimeSeriesWriter = new PiTimeSeriesWriter(outputFile);
				piTimeSeriesWriter.setMissingValue(-999.0F);
				try
				{
					piTimeSeriesWriter.write(timeSeriesArrays);
				}
				finally
				{
					piTimeSeriesWriter.close();
				}
			}
			catch (IOException e)
			{
				throw new AdapterException(e.getMessage());
			}
		}
		else
			throw new AdapterException("TimeStep is not regular");

	}

	private String[] readLocations(final String[] strings)
	{
		String[] locations = null;
		int nCols = 0;
		int ilocation = 0;
		for (int iLine = 0; iLine < strings.length; iLine++)
		{
			if (iLine == 0)
				continue;
			else if (iLine == 1)
			{
				nCols = Integer.parseInt(strings[iLine]);
				locations = new String[nCols - 1];
				continue;
			}
			else if (iLine == 2)
			{
				continue;
			}
			else if (iLine >= nCols + 2)
			{
				break;
			}
			else
			{
				locations[ilocation] = strings[iLine];
				ilocation++;
				continue;
			}
		}
		return locations;
	}

	/**
	 * Data lines start at line nCols+2. On each line, word 0 is dropped and words 1 to nCols-1
	 * fill one row per location, giving an array indexed [location][row]. If there are more data
	 * lines than rowCount, an ArrayIndexOutOfBoundsException is thrown. If there are fewer, the
	 * remaining rows stay 0.
	 */
	private float[][] readTimeSeries(final String[] strings, final int rowCount)
	{
		float[][] seriesArray = null;
		int nCols = 0;
		int iRow = 0;
		for (int iLine = 0; iLine < strings.length; iLine++)
		{
			if (iLine == 0)
				continue;
			else if (iLine == 1)
			{
				nCols = Integer.parseInt(strings[iLine]);
				seriesArray = new float[nCols - 1][rowCount];
				continue;
			}
			else if (iLine < nCols + 2)
			{
				continue;
			}
			else
			{
				String[] words = TextUtils.splitToWords(strings[iLine]);
				for (int iCol = 1; iCol < nCols; iCol++)
				{
					seriesArray[iCol - 1][iRow] = TextUtils.parseFloat(words[iCol]);
				}
				iRow++;
				continue;
			}
		}
		return seriesArray;
	}
}
