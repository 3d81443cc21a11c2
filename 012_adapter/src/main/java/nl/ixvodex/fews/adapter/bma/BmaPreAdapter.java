/*
 * Turns PI XML observation and forecast files into one CSV input table for BMA, plus a file
 * holding the number of complete rows and a tab-separated debug trace. The constructor checks and
 * opens every path and parses the arguments, then run reads all series before writing. Observed
 * files are merged into obsArrays, and each forecast file becomes one ordered set in map under its
 * base name. writeBMAFiles writes the header and then calls write twice, first for the observed
 * period and then for the forecast period. The first call closes the count writer and the second
 * closes the debug writer, so that order is required.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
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
 * Pre-adapter that writes the BMA input file and the number of forecasts from PI time series.
 */
public class BmaPreAdapter {
	/**
	 * Positional order of the command-line arguments; the indices used in the constructor refer to
	 * this array.
	 */
	private static final String[] ARG_NAMES = { "bmaDir", "bmaoutput", "timezero", "leadTime", "parameters",
			"nrForecastOutput", "dataStepOption", "dataStep" };

	private final PiDiagnostics piDiagnostics;
	private final File inputDir;
	private final int leadtime;
	private ArrayList<CompoundKey<String, String>> parameterHeader;
	private TimeSeriesArrays obsArrays;
	/**
	 * Forecast sets keyed by forecast file name without extension; the key0 part of each parameter
	 * line must match one of these names.
	 */
	private LinkedHashMap<String, Set<TimeSeriesArray>> map = null;
	private final File outputFile;
	/**
	 * Time step shared by all forecast files, checked while reading; it is the row step when
	 * dataStepOption is 0.
	 */
	private TimeStep commonStep;
	private Period forecastPeriod;
	/**
	 * Forecast time zero in epoch milliseconds, parsed as GMT.
	 */
	private long time0;
	/**
	 * Text written for a missing observation in forecast-period rows; OBSNAVALUEHISTORICAL is used
	 * for observed-period rows instead.
	 */
	private String OBSNAVALUEFORECAST = "10000000";
	private String OBSNAVALUEHISTORICAL = "NA";
	private String FORECASTNAVALUE = "NA";
	private PrintWriter nrForecastOutputWriter;
	private FastDateFormat dateFormat = null;
	private PrintWriter debugFileWriter;
	/**
	 * Row step in milliseconds once writeBMAFiles has converted it; the constructor stores the raw
	 * argument (minutes) or -999.
	 */
	private long dataStep;
	private int dataStepOption;

	/**
	 * Orders arrays by descending forecast time, then descending start time with empty arrays
	 * last, then descending ensemble index, and finally by identity hash. write scans them in this
	 * order and takes the newest forecast that has a value.
	 */
	public static final Comparator<TimeSeriesArray> ON_FORECAST_TIME = new Comparator<TimeSeriesArray>() {
		public int compare(TimeSeriesArray a, TimeSeriesArray b) {
			if (a.getHeader().getForecastTime() != b.getHeader().getForecastTime())
				return a.getHeader().getForecastTime() < b.getHeader().getForecastTime() ? 1 : -1;

			final long aStartTime = a.isEmpty() ? Long.MIN_VALUE : a.getStartTime();
			final long bStartTime = b.isEmpty() ? Long.MIN_VALUE : b.getStartTime();
			if (aStartTime != bStartTime) return aStartTime < bStartTime ? 1 : -1;

			if (a.getHeader().getEnsembleMemberIndex() != b.getHeader().getEnsembleMemberIndex())
				return a.getHeader().getEnsembleMemberIndex() < b.getHeader().getEnsembleMemberIndex() ? 1 : -1;

			final int aHashCode = System.identityHashCode(a);
			final int bHashCode = System.identityHashCode(b);
			return aHashCode < bHashCode ? -1 : aHashCode > bHashCode ? 1 : 0;
		}
	};

	public static void main(String[] args) throws Exception {
		String[] newargs = new String[8];

		// With six arguments, the last two are filled in as option 0 (use the common time step)
		// and dataStep -999. Any other count is passed on unchanged.
		if (args.length == 6) {
			System.arraycopy(args, 0, newargs, 0, args.length);
			newargs[6] = String.valueOf(0);
			newargs[7] = String.valueOf(-999);
		} else {
			newargs = args;
		}
		final MainMethodArgs mainMethodArgs = new MainMethodArgs(newargs, ARG_NAMES);
		final BmaPreAdapter adapter = new BmaPreAdapter(mainMethodArgs);
		adapter.run();
	}

	public BmaPreAdapter(MainMethodArgs args) throws Exception {
		final File bmaDir = args.getExistingDir(ARG_NAMES[0]);
		// The diagnostics file is deleted first so it only holds messages from this run; if it
		// cannot be deleted, the run stops.
		final File diagnosticsFile = new File(bmaDir, "piDiagnostic.xml");
		diagnosticsFile.delete();
		if (diagnosticsFile.exists()) throw new IOException("Can not delete " + diagnosticsFile);
		piDiagnostics = new PiDiagnostics(diagnosticsFile);

		// Output file
		final int n = args.size();
		for (int i = 0; i < n; i++)
			piDiagnostics.debug(args.toString(i));
		// The output CSV's parent directory must already exist. A stale output file is removed so
		// each run starts from an empty file.
		this.outputFile = new File(bmaDir, args.getString(ARG_NAMES[1]));
		try {
			File outputDir = outputFile.getParentFile();
			if (!outputDir.exists()) throw new IOException(outputDir + " directory does not exist!");
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		if (this.outputFile.exists()) {
			this.outputFile.delete();
		}
		// The time-zero argument must have the form yyyyMMddHHmm and is read in GMT.
		dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, dateFormat);
		this.time0 = dateFormat.parseToMillis(args.getString(ARG_NAMES[2]));

		// Lead time is in minutes; writeBMAFiles multiplies it by 60,000 to get milliseconds.
		leadtime = args.getInt(ARG_NAMES[3]);

		String parameterFilename = args.getString(ARG_NAMES[4]);
		File parameterFile = new File(bmaDir, parameterFilename);
		if (!parameterFile.exists()) throw new IOException("Can not find " + parameterFile);
		this.parameterHeader = readParameterFile(parameterFile);

		try {
			this.inputDir = new File(bmaDir, "piInputTimeSeries");
			if (!this.inputDir.exists()) throw new IOException("Can not find " + this.inputDir);
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}

		File forecastOutputFile = new File(bmaDir, args.getString(ARG_NAMES[5]));
		try {
			File outputDir = forecastOutputFile.getParentFile();
			if (!outputDir.exists()) throw new IOException(outputDir + " directory does not exist!");
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		if (forecastOutputFile.exists()) {
			forecastOutputFile.delete();
		}
		try {
			nrForecastOutputWriter = new PrintWriter(new BufferedWriter(new FileWriter(forecastOutputFile)));
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		// The debug trace goes next to the output file, with the same name and the extension
		// "debug".
		File debugFile = FileUtils.getFileWithOtherExtension(this.outputFile, "debug");
		if (debugFile.exists()) {
			debugFile.delete();
		}

		try {
			this.debugFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(debugFile)));
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		// Only option 2 reads the dataStep argument, as minutes. Options 0 and 1 take the step
		// later from the time step or the lead time.
		dataStepOption = args.getInt(ARG_NAMES[6]);
		dataStep = -999;
		if (dataStepOption == 2)
			dataStep = args.getInt(ARG_NAMES[7]);

		commonStep = null;
		forecastPeriod = null;
	}

	/**
	 * Splits each trimmed line at its last underscore into key0 (forecast file name) and key1
	 * (parameter id). For example, "riv_Q.fc" gives "riv" and "Q.fc". A line without an
	 * underscore, including a blank one, makes substring throw.
	 */
	private ArrayList<CompoundKey<String, String>> readParameterFile(File parameterFile) throws Exception {
		ArrayList<CompoundKey<String, String>> parameters = new ArrayList<CompoundKey<String, String>>();
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(parameterFile))) {
			for (String s; (s = bufferedReader.readLine()) != null;) {
				s = s.trim();
				parameters.add(
						new CompoundKey<String, String>(s.substring(0, s.lastIndexOf("_")), s.substring(s.lastIndexOf("_") + 1)));
			}
		} catch (FileNotFoundException e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		return parameters;
	}

	/**
	 * Reading must finish before writing, because writing needs obsArrays, map and commonStep.
	 * Diagnostics are written in finally, whether or not the run fails.
	 */
	private void run() throws Exception {
		try {
			readPiTimeSeries(this.piDiagnostics, this.inputDir);
			writeBMAFiles(this.leadtime);
		} catch (Exception e) {
			this.piDiagnostics.error(e);
			throw e;
		} finally {
			this.piDiagnostics.write();
		}
	}

	/**
	 * Makes two passes over the directory. XML files with "obs" in their name are all parsed into
	 * one shared handler. Every other XML file is read on its own into a sorted set.
	 */
	private void readPiTimeSeries(PiDiagnostics piDiagnostics, File inputDir) throws Exception {
		File[] files = inputDir.listFiles();
		if (files.length == 0) throw new Exception("Input dir " + inputDir + " is empty");
		piDiagnostics.debug("reading obs data from " + inputDir + "");

		SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
		PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
		for (int i = 0, n = files.length; i < n; i++) {
			File file = files[i];
			if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file)) && file.getName().toLowerCase().contains("obs"))
				FileUtils.parse(file, piTimeSeriesParser, contentHandler);
		}
		obsArrays = contentHandler.getTimeSeriesArrays();
		// At least one observed series is required, because write reads obsArrays.get(0) for the
		// OBS column.
		if (obsArrays.size() == 0) throw new Exception("No Observed time series found in file in " + inputDir + "");

		piDiagnostics.debug(obsArrays.size() + " obs time series read");
		piDiagnostics.debug("reading forecast data from " + inputDir + "");

		map = new LinkedHashMap<String, Set<TimeSeriesArray>>();
		for (int i = 0, n = files.length; i < n; i++) {
			File file = files[i];
			if (!"xml".equalsIgnoreCase(FileUtils.getFileExt(file))
					|| file.getName().toLowerCase().contains("obs"))
				continue;
			TimeSeriesArrays timeSeriesArrays = TimeSeriesUtils.read(file, new PiTimeSeriesParser());

			int narrays = timeSeriesArrays.size();
			// The TreeSet uses ON_FORECAST_TIME, so iterating it later visits the newest forecast
			// first.
			Set<TimeSeriesArray> list = new TreeSet<TimeSeriesArray>(ON_FORECAST_TIME);
			for (int arrayIndex = 0; arrayIndex < narrays; arrayIndex++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(arrayIndex);
				list.add(timeSeriesArray);
				piDiagnostics
						.debug(((PiTimeSeriesHeader) timeSeriesArrays.get(arrayIndex).getHeader()).getFileDescription() + " Parameter :"
								+ timeSeriesArrays.get(arrayIndex).getHeader().getParameterId() + " Period : "
								+ timeSeriesArrays.get(arrayIndex).getPeriod());
			}
			map.put(FileUtils.getNameWithoutExt(file), list);
			// Every forecast file must have the same time step as the first one read, or reading
			// stops with an exception.
			TimeStep step = timeSeriesArrays.getCommonTimeStep();
			if (commonStep != null) {
				if (!step.equals(commonStep)) throw new Exception("TimeStep of time series " + timeSeriesArrays
						+ " does not confirm to the timestep " + commonStep + " check : " + inputDir);
			} else {
				commonStep = step;
			}

			if (forecastPeriod != null) {
				// forecastPeriod grows to the union of all forecast file periods.
				forecastPeriod = forecastPeriod.join(timeSeriesArrays.getPeriod());
			} else {
				forecastPeriod = timeSeriesArrays.getPeriod();
			}
		}
		if (map.size() == 0) throw new Exception("No Forecast time series found in file in " + inputDir + "");
	}

	private void writeBMAFiles(int leadtime) throws Exception {
		Period obsPeriod = obsArrays.getPeriod();
		// unit is the shared forecast step in milliseconds, for example 3,600,000 for an hourly
		// step.
		long unit = commonStep.getStepMillis();

		long leadTimeinMillis = ((long) leadtime) * 1000 * 60;

		// Converts the chosen option into a step in milliseconds. For example, option 2 with 30
		// gives 1,800,000, and option 1 with leadtime 360 gives 21,600,000.
		if (dataStepOption == 2)
			dataStep = dataStep * 1000 * 60;
		else if (dataStepOption == 1)
			dataStep = leadTimeinMillis;
		else if (dataStepOption == 0)
			dataStep = unit;

		// Forecast rows start one step after the last observation, capped at time0, and run to one
		// step past time0. For example, with the observations ending two hourly steps before
		// time0, rows run from time0 minus 1 h to time0 plus 1 h plus 1 ms. If the end would not
		// lie after the start, the period is shortened to start plus 1 ms.
		long obsEndTime = obsArrays.getPeriod().getEndTime();
		if (obsEndTime > time0)
			obsEndTime = time0;
		long startTime = obsEndTime + dataStep;
		long endTime = time0 + dataStep + 1;
		if (endTime <= startTime)
			endTime = startTime + 1;
		Period newForecastPeriod = new Period(startTime, endTime);
		CsvTimeSeriesWriter timeSeriesWriter = new CsvTimeSeriesWriter(this.outputFile);
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			timeSeriesWriter.setDateFormat(simpleDateFormat);
			timeSeriesWriter.setMissingValueText("-9999");
			piDiagnostics.info("Started writing input BMA input file");
			String header = "";
			// Parameters whose id contains ".obs" get no column. The rest are joined as key0_key1
			// in file order, followed by the OBS and TIME columns.
			for (CompoundKey<String, String> compoundKey : parameterHeader) {

				String key0 = compoundKey.getKey0();
				String key1 = compoundKey.getKey1();
				if (key1.toLowerCase().contains(".obs")) continue;
				if (header.length() > 0) {
					header += ",";
				}
				header += key0 + "_" + key1;
			}
			header += ", OBS, TIME";

			timeSeriesWriter.println(header);

			// The observed pass must come first: it writes and closes the forecast count, and the
			// second pass closes the debug writer.
			write(leadTimeinMillis, dataStepOption, dataStep, map, unit, timeSeriesWriter, obsPeriod, false);
			write(leadTimeinMillis, dataStepOption, dataStep, map, unit, timeSeriesWriter, newForecastPeriod, true);
		} finally {

			piDiagnostics.info("Completed  writing input BMA input file");
			timeSeriesWriter.close();
		}
	}

	private boolean write(long leadTimeinMillis, int dataStepOption, long dataStep,
			LinkedHashMap<String, Set<TimeSeriesArray>> map, long unit, CsvTimeSeriesWriter timeSeriesWriter, Period period,
			boolean isForecastPeriod) {
		// Rows are taken every dataStep for option 2 with a positive step, and every common step
		// otherwise. The loop bound is inclusive, so it runs duration + 1 times.
		long duration = period.getDuration(dataStepOption == 2 && dataStep > 0 ? dataStep : unit);
		long time = period.getStartTime();
		long forecastCount = 0;
		DateFormat instance = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, dateFormat);

		for (int iTime = 0; iTime <= duration; iTime++) {
			// The timestamp is formatted before time is advanced further down, so each row carries
			// its own time.
			String timeString = timeSeriesWriter.getDateFormat().format(time);
			String line = "";
			boolean valueFoundPerTime = false;

			for (CompoundKey<String, String> compoundKey : parameterHeader) {

				if (compoundKey.getKey1().toLowerCase().contains(".obs")) continue;
				float value = Float.NaN;
				boolean valueFound = false;
				// A key0 with no forecast file of that name makes map.get return null, and toArray
				// then throws.
				Set<TimeSeriesArray> seriesArraySet = map.get(compoundKey.getKey0());
				TimeSeriesArray[] arrays = seriesArraySet.toArray(new TimeSeriesArray[seriesArraySet.size()]);

				long narrays = arrays.length;
				for (int i = 0; i < narrays; i++) {
					TimeSeriesHeader timeSeriesHeader = arrays[i].getHeader();
					long forecastTime = arrays[i].getForecastTime();
					String parameterId = "";
					parameterId = timeSeriesHeader.getParameterId();

					// Only arrays whose parameter id equals key1 are candidates; subArray
					// restricts them to the current pass's period.
					if (parameterId.equals(compoundKey.getKey1())) {
						Period timePeriod = period;

						TimeSeriesArray timeSeriesArray = arrays[i].subArray(timePeriod);
						// A missing forecast time ends the pass early with an error. The caller
						// does not check the returned true.
						if (forecastTime == Long.MIN_VALUE) {
							piDiagnostics
									.error("Forecast is missing, configure <piVersion>1.5</piVersion> in the General Adapter");
							return true;
						}

						// A value is usable once forecast time plus lead time is at or before the
						// row time, within the period. Option 1 instead requires forecast time
						// plus lead time to equal the row time exactly.
						boolean isValidTime = forecastTime + leadTimeinMillis <= time && timePeriod.getEndTime() >= time;
						if (dataStepOption == 1)
							isValidTime = forecastTime + leadTimeinMillis == time;

						if (isValidTime) {

							int i1 = timeSeriesArray.indexOfTime(time);
							if (i1 >= 0) {
								value = timeSeriesArray.getValue(i1);
							}

							if (!Float.isNaN(value)) {
								if (line.length() > 0) {
									line += ",";
								}
								line += (Float.isNaN(value) ? this.FORECASTNAVALUE : value);

								debugFileWriter.print(instance.format(time) + "\t");
								debugFileWriter.print(TextUtils.padRight(compoundKey.getKey0(), 10) + "\t");
								debugFileWriter.print(TextUtils.padRight(compoundKey.getKey1(), 10) + "\t");
								debugFileWriter.print(instance.format(timeSeriesHeader.getForecastTime()) + "\t");
								debugFileWriter.print(value + "\t");

								debugFileWriter.println();

								valueFound = true;
								valueFoundPerTime = true;
								piDiagnostics.debug(timeSeriesArray.getHeader().toString() + " Date:  " + new Date(time) + " Value "
										+ value);
								// Stops at the first usable non-NaN value. Because of the set
								// order, that value comes from the newest qualifying forecast.
								break;
							}
						}
					}
				}
				// When nothing qualified, value is still NaN, so FORECASTNAVALUE fills the column
				// and the columns stay aligned with the header.
				if (!valueFound) {

					if (line.length() > 0) {
						line += ",";
					}
					line += (Float.isNaN(value) ? this.FORECASTNAVALUE : value);
					piDiagnostics.debug("For Date:  " + new Date(time) + " No Valid Value found ");
				}
			}
			// Only the first observed series fills the OBS column. A missing value becomes "NA" in
			// the observed pass and OBSNAVALUEFORECAST in the forecast pass.
			TimeSeriesArray timeSeriesArray = obsArrays.get(0);

			int i1 = timeSeriesArray.indexOfTime(time);
			float value = Float.NaN;
			if (i1 >= 0) {
				value = timeSeriesArray.getValue(i1);
			}
			if (line.length() > 0) {
				line += ",";
			}

			if (dataStepOption == 2 && dataStep > 0)
				time += dataStep;
			else
				time += unit;

			String ObsNaValue = OBSNAVALUEHISTORICAL;
			if (isForecastPeriod)
				ObsNaValue = OBSNAVALUEFORECAST;

			line += (Float.isNaN(value) ? ObsNaValue : value);

			// For options other than 1, every time step is written. For option 1, only times where
			// at least one forecast matched exactly are written. Either way, a row counts only if
			// it has a forecast value and an observation.
			if (dataStepOption != 1) {
				if (valueFoundPerTime && !Float.isNaN(value))
					forecastCount++;
				line += "," + timeString;
				timeSeriesWriter.println(line);
			} else {
				if (valueFoundPerTime && dataStepOption == 1) {
					if (!Float.isNaN(value))
						forecastCount++;
					line += "," + timeString;
					timeSeriesWriter.println(line);
				}
			}
		}
		// The observed pass reports and closes the row count; the forecast pass closes the debug
		// trace.
		if (!isForecastPeriod) {
			this.nrForecastOutputWriter.println(forecastCount);
			this.nrForecastOutputWriter.close();
		} else {
			this.debugFileWriter.close();
		}
		return false;
	}

}
