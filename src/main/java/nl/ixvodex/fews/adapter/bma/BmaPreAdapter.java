/*
 * Builds the input files for a Bayesian Model Averaging tool from PI XML time series in a working
 * directory. main turns the command line into named arguments. The constructor checks the paths,
 * parses time zero and opens the count and debug writers. run then reads every XML file whose name
 * contains "obs" as observations, and every other XML file as one set of forecasts keyed by its
 * file name. writeBMAFiles writes one CSV: a header row, then rows over the observed period, then
 * rows over a short period after time zero. Each row holds, per forecast parameter, the value from
 * the latest forecast issued at least the lead time earlier, then the first observed value, then
 * the time. Diagnostics go to piDiagnostic.xml, which is written even when a step fails.
 */
package nl.ixvodex.fews.adapter.bma;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * BMA pre-adapter creates inputfiles for BMA (Bayesian Model Averaging) tool.
 */
public class BmaPreAdapter
{
	/**
	 * Positions matter: the constructor reads each argument by index into this array, and main
	 * fills slots 6 and 7 by index when only six arguments are given.
	 */
	private static final String[] ARG_NAMES =
		{
			"bmaDir", "bmaoutput", "timezero", "leadTime", "parameters", "nrForecastOutput", "dataStepOption", "dataStep"
		};
	private final PiDiagnostics piDiagnostics;
	private final File inputDir;
	private final int leadtime; // Forecast lead Time in minutes
	private ArrayList<CompoundKey<String, String>> parameterHeader;
	private TimeSeriesArrays obsArrays;
	/**
	 * Keyed by forecast file name without extension, and looked up by the part of each parameter
	 * line before its last underscore. Each set is ordered by ON_FORECAST_TIME, so the most
	 * recently issued forecast comes first.
	 */
	private LinkedHashMap<String, Set<TimeSeriesArray>> map = null;
	private final File outputFile;

	/**
	 * Set by the first forecast file read. Every later forecast file must have an equal common
	 * time step, or reading fails.
	 */
	private TimeStep commonStep;
	private Period forecastPeriod;
	private long time0;
	/**
	 * Written in place of a missing observation in the rows of the pass where forEstimations is
	 * true, which covers the period after time zero. The other pass writes OBSNAVALUEHISTORICAL
	 * instead.
	 */
	private String OBSNAVALUEFORECAST = "10000000";
	private String OBSNAVALUEHISTORICAL = "NA";
	private String FORECASTNAVALUE = "NA";
	private PrintWriter nrForecastOutputWriter;
	private FastDateFormat dateFormat = null;
	private PrintWriter debugFileWriter;
	/**
	 * Holds minutes from the command line when dataStepOption is 2, and -999 otherwise.
	 * writeBMAFiles replaces it with a step in milliseconds for options 0, 1 and 2.
	 */
	private long dataStep;
	/**
	 * 0 steps by the forecasts' common time step, 1 by the lead time, and 2 by the given dataStep.
	 * In write, option 1 also demands an exact lead-time match and drops rows without any
	 * forecast.
	 */
	private int dataStepOption;

	public BmaPreAdapter(final MainMethodArgs args) throws Exception
	{

		final File bmaDir = args.getExistingDir(ARG_NAMES[0]);
		final File piDiagnosticXmlFile = new File(bmaDir, "piDiagnostic.xml");
		// Removing the previous diagnostics file means the file read after this run only holds
		// this run's messages. If it cannot be removed, the run stops before anything else is
		// touched.
		piDiagnosticXmlFile.delete();
		if (piDiagnosticXmlFile.exists()) throw new IOException("Can not delete " + piDiagnosticXmlFile);

		this.piDiagnostics = new PiDiagnostics(piDiagnosticXmlFile);

		for (int i = 0, n = args.size(); i < n; i++)
		{
			// Each argument is logged so the diagnostics show exactly what the run was started
			// with.
			piDiagnostics.debug(args.toString(i));
		}

		this.outputFile = new File(bmaDir, args.getString(ARG_NAMES[1]));
		// Path errors are written to the diagnostics file before being rethrown, so they are
		// reported even though run never starts. The same pattern repeats for each later path
		// check.
		try
		{
			final File outputFileDir = outputFile.getParentFile();
			if (!outputFileDir.exists())
			{
				throw new IOException(outputFileDir + " directory does not exist!");
			}
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		if (outputFile.exists())
		{
			outputFile.delete();
		}

		dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, dateFormat);
		// Time zero must use the yyyyMMddHHmm layout and is read as GMT. For example, 202001011200
		// is noon UTC.
		this.time0 = dateFormat.parseToMillis(args.getString(ARG_NAMES[2]));

		this.leadtime = args.getInt(ARG_NAMES[3]);

		final String headerFile = args.getString(ARG_NAMES[4]);
		final File headerFileFile = new File(bmaDir, headerFile);
		if (!headerFileFile.exists()) throw new IOException("Can not find " + headerFileFile);

		// Read before the input directory is checked, so a bad parameters file fails first.
		this.parameterHeader = readParameterFile(headerFileFile);

		try
		{
			this.inputDir = new File(bmaDir, "piInputTimeSeries");
			if (!inputDir.exists()) throw new IOException("Can not find " + inputDir);
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}

		final File nrForecast = new File(bmaDir, args.getString(ARG_NAMES[5]));
		try
		{
			final File nrForecastFileDir = nrForecast.getParentFile();
			if (!nrForecastFileDir.exists())
			{
				throw new IOException(nrForecastFileDir + " directory does not exist!");
			}
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		if (nrForecast.exists())
		{
			nrForecast.delete();
		}

		try
		{
			nrForecastOutputWriter = new PrintWriter(new BufferedWriter(new FileWriter(nrForecast)));
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}

		// The debug file sits beside the CSV output with the extension replaced by "debug". write
		// appends one tab-separated line to it for each forecast value used.
		File debugFile = FileUtils.getFileWithOtherExtension(outputFile, "debug");
		if (debugFile.exists())
		{
			debugFile.delete();
		}

		try
		{
			debugFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(debugFile)));
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}

		dataStepOption = args.getInt(ARG_NAMES[6]);

		dataStep = -999;
		// With any other option the dataStep argument is ignored, even if given.
		if (dataStepOption == 2)
		{
			dataStep = args.getInt(ARG_NAMES[7]); // in minutes
		}

		commonStep = null;
		forecastPeriod = null;

	}

	/**
	 * Returns one entry per non-blank line, in file order. For the line Q1_H.obs, key0 is Q1 and
	 * the parameter is H.obs. A key0 must match a forecast file name, or the lookup in write finds
	 * no set.
	 */
	private ArrayList<CompoundKey<String, String>> readParameterFile(final File headerFile0) throws Exception
	{
		final ArrayList<CompoundKey<String, String>> headers = new ArrayList<>();
		try (BufferedReader bufReader = new BufferedReader(new FileReader(headerFile0)))
		{
			for (String line; (line = bufReader.readLine()) != null;)
			{
				line = line.trim();
				// Each line is split at its last underscore into key0 and parameter, so key0 may
				// itself contain underscores. Blank lines are skipped, and a line without an
				// underscore stops the adapter with an error.
				if (line.isEmpty()) continue;
				if (line.lastIndexOf("_") < 0)
				{
					final IOException e = new IOException("No underscore in line '" + line + "' of " + headerFile0);
					piDiagnostics.error(e);
					piDiagnostics.write();
					throw e;
				}
				headers.add(new CompoundKey<>(line.substring(0, line.lastIndexOf("_")), line.substring(line.lastIndexOf("_") + 1)));
			}

		}
		catch (FileNotFoundException fnf)
		{
			piDiagnostics.error(fnf);
			piDiagnostics.write();
			throw fnf;
		}
		return headers;
	}

	public static void main(final String[] args) throws Exception
	{

		String[] strings = new String[ARG_NAMES.length];
		// Six arguments is the older form without the data step arguments. It is padded to option
		// 0 with a -999 placeholder step; any other count is passed through unchanged.
		if (args.length == 6)
		{
			System.arraycopy(args, 0, strings, 0, args.length);
			strings[6] = String.valueOf(0); // set forecast dataStepOption  to timeStep automatically, for backward compatibility
			strings[7] = String.valueOf(-999); //the parameter for dataStep default value
		}
		else
		{
			strings = args;
		}

		final MainMethodArgs mainMethodArgs = new MainMethodArgs(strings, ARG_NAMES);
		new BmaPreAdapter(mainMethodArgs).run();

	}

	/**
	 * Reads all series before writing. The finally block closes both writers and saves the
	 * diagnostics whether writing succeeded or failed, and any error is logged before being
	 * rethrown.
	 */
	private void run() throws Exception
	{
		try
		{
			this.readPiTimeSeries(piDiagnostics, inputDir);
			this.writeBMAFiles(leadtime);
		}
		catch (Exception e)
		{
			piDiagnostics.error(e);
			throw e;
		}
		finally
		{
			nrForecastOutputWriter.close();
			debugFileWriter.close();
			piDiagnostics.write();
		}

	}

	private void readPiTimeSeries(final PiDiagnostics piDiagnostics0, final File directory00) throws Exception
	{
		final File[] directory = directory00.listFiles();
		// An empty input directory aborts the run.
		if (directory.length == 0) throw new Exception("Input dir " + directory00 + " is empty");
		piDiagnostics0.debug("reading obs data from " + directory00);

		final SimpleTimeSeriesContentHandler obsTimeSeriesHandler = new SimpleTimeSeriesContentHandler();
		final PiTimeSeriesParser parser = new PiTimeSeriesParser();

		// Every matching observation file is parsed into the same handler. write only ever uses
		// the first series that results.
		for (int i = 0; i < directory.length; i++)
		{
			final File file_timeZeroForecast = directory[i];
			if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file_timeZeroForecast))
				&& file_timeZeroForecast.getName().toLowerCase().contains("obs"))
			{
				FileUtils.parse(file_timeZeroForecast, parser, obsTimeSeriesHandler);
			}
		}

		obsArrays = obsTimeSeriesHandler.getTimeSeriesArrays();
		if (obsArrays.size() == 0) throw new Exception("No Observed time series found in file in " + directory00);
		piDiagnostics0.debug(obsArrays.size() + " obs time series read");

		piDiagnostics0.debug("reading forecast data from " + directory00);

		// Reading forecast timeseries to find timeperiod and TimeStep
		map = new LinkedHashMap<>();
		// Every XML file without "obs" in its name becomes one map entry. A second file with the
		// same base name would replace the first.
		for (int i = 0; i < directory.length; i++)
		{
			final File file_ensCombinedForecast = directory[i];
			if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file_ensCombinedForecast))
				&& !file_ensCombinedForecast.getName().toLowerCase().contains("obs"))
			{
				final TimeSeriesArrays forecastArrays = TimeSeriesUtils.read(file_ensCombinedForecast, new PiTimeSeriesParser());
				int size = forecastArrays.size();
				// The TreeSet order lets write take the first valid member as the most recent
				// forecast.
				final Set<TimeSeriesArray> ensembleMembers = new TreeSet<>(ON_FORECAST_TIME);
				for (int j = 0; j < size; j++)
				{
					ensembleMembers.add(forecastArrays.get(j));
					piDiagnostics0.debug(((PiTimeSeriesHeader) forecastArrays.get(j).getHeader()).getFileDescription() + " Parameter :"
						+ forecastArrays.get(j).getHeader().getParameterId() + " Period : " + forecastArrays.get(j).getPeriod());
				}
				map.put(FileUtils.getNameWithoutExt(file_ensCombinedForecast), ensembleMembers);
				// For example, an hourly file followed by a three-hourly file fails here.
				TimeStep timeStep = forecastArrays.getCommonTimeStep();
				if (commonStep != null)
				{
					if (!timeStep.equals(commonStep)) { throw new Exception("TimeStep of time series " + forecastArrays
						+ " does not confirm to the timestep " + commonStep + " check : " + directory00); }
				}
				else
				{
					commonStep = timeStep;
				}

				// check the timeperiod
				if (forecastPeriod != null)
				{
					forecastPeriod = forecastPeriod.join(forecastArrays.getPeriod());
				}
				else
				{
					forecastPeriod = forecastArrays.getPeriod();
				}

			}
		}
		if (map.size() == 0) throw new Exception("No Forecast time series found in file in " + directory00);
	}

	private void writeBMAFiles(final int forecastLead) throws Exception
	{

		// The estimation rows cover exactly the observed period.
		final Period inputPeriod = obsArrays.getPeriod();

		long inputStep = commonStep.getStepMillis();

		// The cast to long before multiplying avoids int overflow. For example, 1440 minutes gives
		// 86,400,000 ms.
		long forecastLeadMillis = (long) forecastLead * 60000L;

		if (dataStepOption == 2)
		{
			dataStep = dataStep * 60000L;
		}
		else if (dataStepOption == 1)
		{
			dataStep = forecastLeadMillis;
		}
		else if (dataStepOption == 0)
		{
			dataStep = inputStep;
		}

		// output period of estimation should be before of timezero, whereas the output period for forecast should start from timezero
		long inputEndTime = obsArrays.getPeriod().getEndTime();
		// Worked example: observations end 09:00, time zero is 12:00 and the step is one hour. The
		// output period then runs from 10:00 up to just past 13:00. If observations run past time
		// zero, they are cut back to time zero first.
		if (inputEndTime > time0)
		{
			inputEndTime = time0;
		}
		long outputtimeStart = inputEndTime + dataStep;
		long outputTimeEnd = time0 + dataStep + 1; // Extra millisecond is added to include the time = time0

		// When the start falls on or after the end, the period is widened to one millisecond so
		// that it still yields its start row.
		if (outputTimeEnd <= outputtimeStart)
		{
			outputTimeEnd = outputtimeStart + 1;
		}
		final Period outputPeriod = new Period(outputtimeStart, outputTimeEnd);

		final CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(outputFile);
		try
		{
			writer.setDateFormat(FastDateFormat.getInstance("yyyyMMddHH", TimeZoneUtils.GMT, Locale.US, null));
			writer.setMissingValueText("-9999");

			piDiagnostics.info("Started writing input BMA input file");

			// Parameters containing ".obs" get no column. For example, lines Q1_H.fc and Q1_H.obs
			// give the header "Q1_H.fc, OBS, TIME".
			String headerS = "";
			for (CompoundKey<String, String> element : parameterHeader)
			{
				final String key0 = element.getKey0();
				final String param = element.getKey1();
				if (param.toLowerCase().contains(".obs"))
				{
					// do not add .obs parameters for forecast
					continue;
				}
				if (headerS.length() > 0)
				{
					headerS += ",";
				}
				headerS += key0 + "_" + param;
			}
			writer.println(headerS + ", OBS, TIME");
			// Write for estimation period
			this.write(forecastLeadMillis, dataStepOption, dataStep, map, inputStep, writer, inputPeriod, false);

			//Write for forecast period
			this.write(forecastLeadMillis, dataStepOption, dataStep, map, inputStep, writer, outputPeriod, true);

		}
		finally
		{
			piDiagnostics.info("Completed  writing input BMA input file");
			writer.close();
		}

	}

	/**
	 * Writes one row per step across the period, from its start through to the step count returned
	 * by getDuration, inclusive. It returns true only when a forecast time is missing. Its second
	 * argument holds the data step option, not a flag.
	 */
	private boolean write(final long leadTimeMillis, final int isForecast, final long dataStep, final LinkedHashMap<String, Set<TimeSeriesArray>> map,
		final long outputTimeStepMillis, final CsvTimeSeriesWriter writer, final Period period, final boolean forEstimations)
	{

		// Option 2 with a positive dataStep sets both the row count and the time advance below.
		// Every other case steps by the forecasts' common time step, even option 1, whose dataStep
		// already shifted the period start.
		final long numberOfTimeSteps = period.getDuration(isForecast == 2 && dataStep > 0 ? dataStep : outputTimeStepMillis);
		long currentTime = period.getStartTime();
		long nrForecast = 0;
		FastDateFormat dateDebugFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, dateFormat);
		int loopcounter = 0;

		while (loopcounter <= numberOfTimeSteps)
		{

			// The date is taken before currentTime advances, so each row is labelled with the time
			// its values were read at.
			String date = writer.getDateFormat().format(currentTime);
			String lineout = "";
			boolean forecastFound = false;
			for (CompoundKey<String, String> element : parameterHeader)
			{
				if (element.getKey1().toLowerCase().contains(".obs")) continue;
				float forecastVal = Float.NaN;
				boolean validFC = false;
				// Members come out latest forecast time first. The first member that has a non-NaN
				// value at currentTime supplies the column, and the rest are skipped.
				final Set<TimeSeriesArray> forecasts = map.get(element.getKey0());
				final TimeSeriesArray[] ensembleForecasts = forecasts.toArray(new TimeSeriesArray[forecasts.size()]);
				int tsIndex = 0, psize = ensembleForecasts.length;
				while (tsIndex < psize)
				{
					final TimeSeriesHeader memberHeader = ensembleForecasts[tsIndex].getHeader();
					final long ensembleForecastTime = ensembleForecasts[tsIndex].getForecastTime();
					String forecastDate = "";
					if (memberHeader.getParameterId().equals(element.getKey1()))
					{
						final Period outputPeriod = period;
						final TimeSeriesArray trimSeries = ensembleForecasts[tsIndex].subArray(outputPeriod);
						if (ensembleForecastTime == Long.MIN_VALUE)
						{
							piDiagnostics.error("Forecast is missing, configure <piVersion>1.5</piVersion> in the General Adapter");
							return true; // This stops writing the file
						}
						// Worked example with a 24 h lead, a currentTime of day 2 12:00, and
						// forecasts issued day 2 00:00 and day 1 12:00. The day 2 00:00 forecast
						// needs currentTime of at least day 3 00:00, so it fails the check. The
						// day 1 12:00 forecast passes and supplies the value.
						boolean isValidForecast = ensembleForecastTime + leadTimeMillis <= currentTime
							&& outputPeriod.getEndTime() >= currentTime;
						if (isForecast == 1)
						{
							// get the forecast only for 1 time step i.e. for currentTime
							isValidForecast = (ensembleForecastTime + leadTimeMillis == currentTime);
						}
						if (isValidForecast)
						{
							final int index = trimSeries.indexOfTime(currentTime);
							if (index >= 0)
							{
								forecastVal = trimSeries.getValue(index);
							}
							if (!Float.isNaN(forecastVal))
							{
								if (lineout.length() > 0)
								{
									lineout += ",";
								}
								lineout += (Float.isNaN(forecastVal) ? FORECASTNAVALUE : forecastVal);
								debugFileWriter.print(dateDebugFormat.format(currentTime) + "\t");
								debugFileWriter.print(TextUtils.padRight(element.getKey0(), 10) + "\t");
								debugFileWriter.print(TextUtils.padRight(element.getKey1(), 10) + "\t");
								debugFileWriter.print(dateDebugFormat.format(memberHeader.getForecastTime()) + "\t");
								debugFileWriter.print(forecastVal + "\t");
								debugFileWriter.println();
								validFC = true;
								forecastFound = true;
								piDiagnostics.debug(trimSeries.getHeader().toString() + " Date:  " + new Date(currentTime) + " Value " + forecastVal);
								break;
							}
						}
					}
					tsIndex++; // check next ensemble
				}
				// A parameter with no usable member still gets a column, written as
				// FORECASTNAVALUE, so every row keeps the header's column count.
				if (!validFC)
				{
					if (lineout.length() > 0)
					{
						lineout += ",";
					}
					lineout += (Float.isNaN(forecastVal) ? FORECASTNAVALUE : forecastVal);
					piDiagnostics.debug("For Date:  " + new Date(currentTime) + " No Valid Value found ");
				}
			}

			// Only the first observation series is compared; any others read are not used.
			final TimeSeriesArray obsSeries = obsArrays.get(0);
			final int inindex = obsSeries.indexOfTime(currentTime);
			float input = Float.NaN;
			if (inindex >= 0)
			{
				input = obsSeries.getValue(inindex);
			}

			if (lineout.length() > 0)
			{
				lineout += ",";
			}
			// With option 2 the row times follow dataStep, as does the row count above.
			if(isForecast == 2 && dataStep > 0)
			{
				currentTime = currentTime + dataStep;
			}
			else
			{
				currentTime = currentTime + outputTimeStepMillis;
			}
			
			String navalue = OBSNAVALUEHISTORICAL;
			if (forEstimations)
			{
				navalue = OBSNAVALUEFORECAST;
			}

			lineout += (Float.isNaN(input) ? navalue : input);

			// Rows are counted only when some parameter had a forecast and the observation is
			// present. Option 1 also skips writing rows that have no forecast at all.
			if (isForecast != 1)
			{
				if (forecastFound && !Float.isNaN(input))
				{
					nrForecast = nrForecast + 1;
				}
				writer.println(lineout + "," + date);
			}
			else if (forecastFound && isForecast == 1)
			{
				if (!Float.isNaN(input))
				{
					nrForecast = nrForecast + 1;
				}
				writer.println(lineout + "," + date);
			}

			loopcounter += 1;

		}

		// The count written is the one from the pass over the observed period, which is the first
		// call. The debug writer is closed after the second pass, so it holds lines from both
		// passes.
		if (!forEstimations)
		{
			nrForecastOutputWriter.println(nrForecast);
			nrForecastOutputWriter.close();
		}
		else
		{
			debugFileWriter.close();
		}

		return false;

	}

	// descending on forecast time, then on start time, then on ensemble member index
	public final static Comparator<TimeSeriesArray> ON_FORECAST_TIME = new Comparator<TimeSeriesArray>()
	{
		// Empty arrays count as starting earliest, so they sort after others with the same
		// forecast time. The final identity-hash comparison gives arrays that match on all three
		// keys an order, because a TreeSet keeps only one of any elements that compare as 0.
		public int compare(final TimeSeriesArray a, final TimeSeriesArray b)
		{
			final long aTime = a.getHeader().getForecastTime();
			final long bTime = b.getHeader().getForecastTime();
			if (aTime != bTime) return (aTime < bTime) ? 1 : -1;

			final long aStart = a.isEmpty() ? Long.MIN_VALUE : a.getStartTime();
			final long bStart = b.isEmpty() ? Long.MIN_VALUE : b.getStartTime();
			if (aStart != bStart) return (aStart < bStart) ? 1 : -1;

			final int aMember = a.getHeader().getEnsembleMemberIndex();
			final int bMember = b.getHeader().getEnsembleMemberIndex();
			if (aMember != bMember) return (aMember < bMember) ? 1 : -1;

			final int aCode = System.identityHashCode(a);
			final int bCode = System.identityHashCode(b);

			return (aCode < bCode) ? -1 : (aCode > bCode) ? 1 : 0;
		}
	};

}
