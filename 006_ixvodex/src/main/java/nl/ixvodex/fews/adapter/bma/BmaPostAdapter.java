/*
 * Combines several forecast time series into one weighted mean series and five quantile series,
 * and writes them to bmaoutputPi.xml in the output directory. The constructor checks the
 * arguments, builds one time window per step and reads the parameter list. run then reads
 * per-window weight, sigma and bias values from the .wie and .bia files, reads the forecast XML
 * files from the input directory, bias-corrects and weights each forecast per window, and writes
 * the result. The map field carries the forecasts from reading to generation and is overwritten
 * there with the weighted series. Failures are logged to piDiagnosticPost.xml and rethrown.
 */
package nl.ixvodex.fews.adapter.bma;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class BmaPostAdapter {
	/**
	 * Positional argument names: MainMethodArgs is built from these, so their order must match the
	 * order of the command-line arguments.
	 */
	private static final String[] ARG_NAMES = { "bmaDir", "bmainputDir", "bmaoutputDir",
			"timezero", "maxleadPeriod", "parameters", "startLeadTimeinMinutes", "dataStepOption",
			"dataStep" };
	private final PiDiagnostics piDiagnostics;
	private File[] files;
	private File outputDir, inputDir;
	private final String QUANTILE = "qan", WEIGHTS="wie", BIAS="bia";
	/**
	 * Keyed by forecast file name without extension; readPiTimeSeries fills it with raw forecasts,
	 * and generateBMATimeSeries replaces each entry with its bias-corrected, weighted series,
	 * which the mean calculation then reads back.
	 */
	private LinkedHashMap<String, TimeSeriesArray> map = null;
	/**
	 * One entry per line of the parameter file, in file order; that order is the column index into
	 * the weight and bias arrays.
	 */
	private ArrayList<CompoundKey<String, String>> parameterHeader;
	/**
	 * One window per step, indexed 0 to nrBmaSimulations-1; the index as a string is the key into
	 * the weight, sigma and bias maps.
	 */
	private Period[] period;
	private int nrBmaSimulations;
	private Period maxperiod;
	private String[] QUANTILEPARAMETER = { "BMA_10", "BMA_25", "BMA_50",
			"BMA_75", "BMA_90" };
	/**
	 * Standard normal z-scores for the 10th, 25th, 50th, 75th and 90th percentiles, matched by
	 * position to QUANTILEPARAMETER, so both arrays must keep the same length and order.
	 */
	private float[] QUANTILEMULTIPLIER = { -1.2816f, -0.675f, 0.000f, 0.675f,
			1.2816f };
	private FastDateFormat dateFormat = null;
	private PrintWriter debugFileWriter;
	private long dataStep;
	private int dataStepOption;
	private long startLeadTime;

	/**
	 * With exactly six arguments, startLeadTimeinMinutes and dataStepOption default to 0 and
	 * dataStep to -999, which selects one-day windows starting at time zero; any other count is
	 * passed on unchanged.
	 */
	public static void main(String[] arguments) throws Exception {
		String[] fullArguments = new String[9];
		if (arguments.length == 6) {
			System.arraycopy(arguments, 0, fullArguments, 0, arguments.length);
			fullArguments[6] = String.valueOf(0);
			fullArguments[7] = String.valueOf(0);
			fullArguments[8] = String.valueOf(-999);
		} else {
			fullArguments = arguments;
		}
		MainMethodArgs args = new MainMethodArgs(fullArguments,ARG_NAMES);
		new BmaPostAdapter(args).run();
	}

	public BmaPostAdapter(MainMethodArgs args) throws Exception {
		File bmaDir = args.getExistingDir(ARG_NAMES[0]);
		// The log is removed first so that a leftover log from an earlier run cannot be mistaken
		// for this run's output; if it cannot be deleted, the adapter stops.
		File postLogFile = new File(bmaDir, "piDiagnosticPost.xml");
		postLogFile.delete();
		if (postLogFile.exists()) {
			throw new IOException("Can not delete " + postLogFile);
		}
		piDiagnostics = new PiDiagnostics(postLogFile);

		int size = args.size();
		for (int i = 0; i < size; i++)
			piDiagnostics.debug(args.toString(i));
		try {

			//assign Input Directory Name
			inputDir = new File(bmaDir, args.getString(ARG_NAMES[1]));
			if (!inputDir.exists()) {
				throw new IOException(inputDir
						+ " directory does not exist!");
			}

			//assign Output Directory Name
			outputDir = new File(bmaDir, args.getString(ARG_NAMES[2]));
			if (!outputDir.exists()) {
				throw new IOException(outputDir
						+ " directory does not exist!");
			}

            // Only files with extension wie or bia (any case) are collected; these supply the
            // weights, sigma and bias values that run reads first.
            files = FileUtils.searchDirectoryStructure(outputDir, new FileFilter() {

                public boolean accept(File file) {

                    if (file.isFile()) {return (WEIGHTS.equalsIgnoreCase(FileUtils.getFileExt(file))) || (BIAS
						.equalsIgnoreCase(FileUtils.getFileExt(file)));

					}

					return false;
				}
			});

			if (files.length == 0) {
						throw new Exception("Output dir " + outputDir
								+ " is empty");
			}
			// Time zero is given as yyyyMMddHHmm in GMT, for example 202001011200 for noon.
			dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm",
					TimeZoneUtils.GMT, Locale.US, dateFormat);

			// Assign Time Zero time
			long timeZeroTime = dateFormat.parseToMillis(args
					.getString(ARG_NAMES[3]));

			// Assign number of simulations
			nrBmaSimulations = args.getInt(ARG_NAMES[4]);

			if (nrBmaSimulations <= 0) {
				throw new Exception(
						"nrBmaSimulations should be greater than 0 : Current value "
								+ nrBmaSimulations);
			}

			// Couple of key variables
			period = new Period[nrBmaSimulations];
			maxperiod = new Period(timeZeroTime, timeZeroTime);
			// The lead time is read in minutes and kept in milliseconds; it shifts both the
			// windows here and the forecast start in readPiTimeSeries.
			startLeadTime = args.getInt(ARG_NAMES[6]) * 60000L; // read the leadTime in Minutes
			long startTime = timeZeroTime + startLeadTime;

			// dataStepOption determines the kind of time step period for output
			dataStepOption = args.getInt(ARG_NAMES[7]);
			if (dataStepOption == 2) {
				final String message = "Datastep option 2 not supported at present ";
				piDiagnostics.error(message);
				piDiagnostics.write();
				throw new RuntimeException(message);
			}
			// Option 0 gives back-to-back one-day windows. Example: with lead 0, window 0 runs
			// from time zero to one millisecond before the next day, and window 1 starts exactly
			// one day after time zero.
			if (dataStepOption == 0) {
				dataStep = 24 * 60 * 60 * 1000; // assume 1 day
				for (int i = 0; i < nrBmaSimulations; i++) {
					period[i] = new Period(startTime + i * dataStep
							, startTime + (i + 1) * dataStep - 1);
					maxperiod = maxperiod.extendTo(period[i].getEndTime());
				}
			} else {
				// Any other option gives windows dataStep minutes apart, each only one millisecond
				// long, so each window holds one time.
				dataStep = args.getInt(ARG_NAMES[8]) * 60000L;
				for (int i = 0; i < nrBmaSimulations; i++) {
					long startpi = (startTime + i * dataStep);
					period[i] = new Period(startpi, startpi + 1);
					maxperiod = maxperiod.extendTo(period[i].getEndTime());
				}
			}

			//Reading parameters file
			String parameterFileName = args.getString(ARG_NAMES[5]);
			File parameterFile = new File(bmaDir, parameterFileName);
			if (!parameterFile.exists()) {
				throw new IOException("Can not find " + parameterFile);
			}
			// Read after the windows are built, so a missing parameter file is reported only after
			// all argument checks have passed.
			parameterHeader = readParameterFile(parameterFile);

			File debugFile = new File(outputDir, "bmaresult.debug");
			if (debugFile.exists()) {
				debugFile.delete();
			}
			try {
				debugFileWriter = new PrintWriter(new BufferedWriter(
						new FileWriter(debugFile)));
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
	}

	private ArrayList<CompoundKey<String, String>> readParameterFile(File file)
			throws Exception {
		ArrayList<CompoundKey<String, String>> parameterHeader = new ArrayList<CompoundKey<String, String>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			// Each line is split at its last underscore: "A_B_C" gives key0 "A_B" and key1 "C". A
			// line with no underscore, a blank line included, makes substring throw.
			while ((line = reader.readLine()) != null) {
				String str = line.trim();

				// key0 must equal a forecast file name without extension, because
				// generateBMATimeSeries looks it up in map; key1 only appears in the debug trace.
				parameterHeader.add(new CompoundKey<String, String>(str
						.substring(0, str.lastIndexOf("_")), str
						.substring(str.lastIndexOf("_") + 1)));
			}

		} catch (FileNotFoundException e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		return parameterHeader;
	}

	/**
	 * Steps must run in this order: the CSV maps and map must be filled before generation. The
	 * finally block closes the debug writer and writes the diagnostics whether or not a step
	 * failed; closing a PrintWriter a second time has no effect.
	 */
	private void run() throws Exception {
		try {

			TimeSeriesArrays bmaTimeSeriesArray = new TimeSeriesArrays(
					TimeSeriesHeader.class, nrBmaSimulations);
			LinkedHashMap<String, float[]> weightMap = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> sigmaMap = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> biasAMap = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> biasBMap = new LinkedHashMap<String, float[]>();

			//1.0 Read weights and bias files
			readBmaCsvFiles(piDiagnostics, files, weightMap,
					sigmaMap, biasAMap, biasBMap);

			//2.0 read Pi TimeSeries
			readPiTimeSeries(piDiagnostics, inputDir);

			//3.0 Generate Output and write to Pi Timeseries
			writePiTimeSeriesFile(generateBMATimeSeries(bmaTimeSeriesArray,
					weightMap, biasAMap, biasBMap, sigmaMap));

		} catch (Exception e) {
			piDiagnostics.error(e);
			throw e;
		}

		finally{
		debugFileWriter.close();
		piDiagnostics.write();
	}
	}

	private void writePiTimeSeriesFile(TimeSeriesArrays arrays)
			throws Exception {
		SimpleTimeSeriesContent tsContent = new SimpleTimeSeriesContent(arrays);
		// Missing values are left out of the written XML.
		tsContent.setOmitMissingValues(true);
		PiTimeSeriesSerializer ts = new PiTimeSeriesSerializer();
		File outputFile = new File(outputDir, "bmaoutputPi.xml");
		piDiagnostics.debug("Writing BMA  TimeSeries to " + outputDir.getName());
		FileUtils.write(outputFile, tsContent, ts);
	}

	private TimeSeriesArrays generateBMATimeSeries(
			TimeSeriesArrays bmaTimeSeriesArray,
			LinkedHashMap<String, float[]> weightMap,
			LinkedHashMap<String, float[]> biasAMap,
			LinkedHashMap<String, float[]> biasBMap,
			LinkedHashMap<String, float[]> sigmaMap) throws Exception {
		// Capacity for the mean series plus the five quantile series.
		TimeSeriesArrays output = new TimeSeriesArrays(
				TimeSeriesHeader.class, 6);

		DateFormat df = FastDateFormat.getInstance("dd-MM-yyyy HH:mm",
				TimeZoneUtils.GMT, Locale.US, dateFormat);
		piDiagnostics.debug("Generating BMA  TimeSeries ");

		// Index of the current parameter, used as the column into the weight and bias arrays for
		// that window.
		int i = -1;

		for (CompoundKey<String, String> key : parameterHeader) {// here header
			// contains parameter
			// ids
			TimeSeriesArray piArray = map.get(key.getKey0());
			TimeSeriesArray bmaArray = new TimeSeriesArray(
					piArray.getHeader());
			i++;

			for (int j = 0; j < nrBmaSimulations; j++) {
				TimeSeriesArray ts_piArray = piArray.subArray(period[j]);
				// A second slice of the same window keeps the unconverted values so the trace can
				// show them next to the calculated ones.
				TimeSeriesArray ts_piArray_Copy = piArray.subArray(period[j]);
				String periodKey = Integer.toString(j);
				float[] weight = weightMap.get(periodKey);
				float[] biasA = biasAMap.get(periodKey);
				float[] biasB = biasBMap.get(periodKey);

				// The bias pair is applied first and the weight after it, with a zero second
				// argument, so the weight acts on the bias-corrected value.
				ts_piArray.applyUnitConversion(biasA[i], biasB[i]);

				ts_piArray.applyUnitConversion(weight[i], 0.0f);

				bmaArray.put(ts_piArray);

				piDiagnostics.debug("--------------------------------------------------------------");
				piDiagnostics.debug(ts_piArray.getHeader() + " , "
						+ key.getKey0());
				for (int k = 0; k < ts_piArray.size(); k++) {
					long myTime = ts_piArray_Copy.getTime(k);
					float storedValue = ts_piArray_Copy.getValue(k);
					float calValue = ts_piArray.getValue(k);
					piDiagnostics.debug(new Date(myTime) + " , " + storedValue
							+ " , " + calValue);

					TimeSeriesHeader fcHeader = ts_piArray_Copy.getHeader();

					// Trace line fields, tab-separated: time, key0, key1, forecast time, stored
					// value, calculated value, biasA, biasB, weight.
					String outString = df.format(myTime) + "\t";
					outString += TextUtils.padRight(key.getKey0(),10) +"\t";
					outString += TextUtils.padRight(key.getKey1(),10) + "\t";
					outString += df.format(fcHeader.getForecastTime()) +"\t";
					outString += storedValue + "  \t";
					outString += calValue + "  \t";
					outString += biasA[i] + "  \t";
					outString += biasB[i] + "  \t";
					outString += weight[i] + " \t";

					debugFileWriter.print( outString);
					debugFileWriter.println();

				}

				piDiagnostics.debug("END --------------------------------------------------------------");

			}
			// Replaces the raw forecast in map with the weighted series; the mean loop below reads
			// these weighted values, so calling this method twice would weight them twice.
			map.put(key.getKey0(), bmaArray);
			bmaTimeSeriesArray.add(bmaArray);

		}// end for header

		//Now process Mean TimeSeries
		long[] unique = bmaTimeSeriesArray.toAllTimesArray();
		int nrunique = bmaTimeSeriesArray.countUniqueTimes();

		String locationId = bmaTimeSeriesArray.getCommonLocationId();
		if (nrunique <= 0) {
			throw new Exception("No Valid Forecast TimeSeries available within Period "
					+ maxperiod);
		}

		PiTimeSeriesHeader h = null;
		TimeSeriesArray mean = null;
		for (int j = 0; j < nrunique; j++) {
			long time = unique[j];

			float weightsum = 0, sum = 0;
			String periodKey = null;
			// No break, so if windows overlap, the last window containing the time sets the key.
			for (int p = 0; p < nrBmaSimulations; p++) {
				if (period[p].contains(time)) {
					periodKey = Integer.toString(p);
				}
			}
			int k = -1;

			for (CompoundKey<String, String> key : parameterHeader) {
				// The mean header is created once, on the first parameter of the first time, and
				// takes the location and time step shared by all weighted series.
				if (h == null) {
					h = new PiTimeSeriesHeader();
					h.setParameterType(ParameterType.INSTANTANEOUS);
					h.setLocationId(locationId);
					h.setParameterId("BMA");
					h.setTimeStep(bmaTimeSeriesArray.getCommonTimeStep());
					mean = new TimeSeriesArray(h,bmaTimeSeriesArray.getCommonTimeStep(), nrunique);
				}

				TimeSeriesArray bmaTimeSeries = this.map.get(key.getKey0());// contains
				// Parameters
				// id
				k++;
				piDiagnostics.debug("Printing BMA Value for " + key.getKey0());
				// Parameters without a value at this time add neither to the sum nor to the weight
				// sum, so the mean is renormalised over the series present.
				if (bmaTimeSeries.containsTime(time)) {
					sum += bmaTimeSeries.getValue(bmaTimeSeries
							.indexOfTime(time));
					weightsum += weightMap.get(periodKey)[k];

					piDiagnostics
							.debug(new Date(time)
									+ " : "
									+ sum
									+ " , "
									+ bmaTimeSeries.getValue(bmaTimeSeries
											.indexOfTime(time)));
				}
			}
			// Example: weights 0.6 and 0.4 and bias-corrected values 10 and 20 give weighted
			// values 6 and 8, so the mean is 14 / 1.0 = 14; if only the first series has this
			// time, it is 6 / 0.6 = 10.
			mean.putValue(time, sum / weightsum);
		}
		output.add(mean);
		// Now process Quantiles
		int period = -1;
		// A local named period shadows the field here, which is why the window array is read as
		// this.period.
		for (String qPara : QUANTILEPARAMETER)
		{
			period++;
			float hh = QUANTILEMULTIPLIER[period];
			PiTimeSeriesHeader h0 = new PiTimeSeriesHeader();
			h0.setParameterType(ParameterType.INSTANTANEOUS);
			h0.setLocationId(locationId);
			h0.setParameterId(qPara);
			h0.setTimeStep(bmaTimeSeriesArray.getCommonTimeStep());

			TimeSeriesArray quantile = new TimeSeriesArray(h0,bmaTimeSeriesArray.getCommonTimeStep(), nrunique);
			for (int p = 0; p < nrBmaSimulations; p++) {
				TimeSeriesArray meanArray = mean.subArray(this.period[p]);
				// Only the first sigma entry is used; the weight file holds one sigma per window.
				float sigma = sigmaMap.get(Integer.toString(p))[0];// because same sigma for all
				float myVal;
				// Each window's slice of the mean gets its own sigma. Example: for BMA_90 with
				// sigma 2 the second argument is 1.2816 * 2 = 2.5632; for BMA_50 it is 0.
				meanArray.applyUnitConversion(1.0f, hh * sigma);

				int n = meanArray.size();
				for (int size = 0; size < n; size++) {
					myVal = meanArray.getValue(size);
					quantile.put(meanArray.getTime(size), myVal);
				}
			}

			output.add(quantile);
		}
		// Closing here ends the trace once output is built; run's finally block closes it again.
		debugFileWriter.close();
		return output;
	}

	private void readBmaCsvFiles(PiDiagnostics piDiagnostic,
										 File[] files, LinkedHashMap<String, float[]> weightMap,
										 LinkedHashMap<String, float[]> sigmaMap,
										 LinkedHashMap<String, float[]> biasAMap,
										 LinkedHashMap<String, float[]> biasBMap) throws IOException {

		for (int i = 0; i < files.length; i++) {
			String key = "";
			File file = files[i];
			boolean isWeightFile = (WEIGHTS.equalsIgnoreCase(FileUtils.getFileExt(file)));
			boolean isBiasFile = (BIAS.equalsIgnoreCase(FileUtils.getFileExt(file)));
			if (isBiasFile || isWeightFile) {
				String fileName = FileUtils.getNameWithoutExt(file).trim();
				int fileNameLength = fileName.length();
				// The key is the last character of the file name without extension, or the last
				// two when the name is exactly 12 characters. Example: "abcdefghij12" gives "12",
				// "abc3" gives "3". It must equal the window index as a string.
				key = fileName.substring(fileNameLength - 1, fileNameLength);

				//names of length 12 end with a two-digit key
				if (fileNameLength == 12)
					key = fileName.substring(fileNameLength - 2, fileNameLength);

				piDiagnostic.debug("reading file " + file.getName());
				LineReader reader = new LineReader(file, Charset.defaultCharset());
				try {
					reader.setCommentLinePrefix('#');
					// Only the first non-comment line of a weight file is read; lines starting
					// with '#' are skipped.
					String[] rols = reader.readLine(',');
					if (isWeightFile) {
						piDiagnostics.debug("Reading weights from "
								+ file.getName());
						// The first and last fields are not weights: "x,0.6,0.4,1.5" gives weights
						// {0.6, 0.4} and sigma 1.5. Weights are indexed from 0 after dropping the
						// first field.
						float[] weight_values = new float[rols.length - 2];
						String app = "";
						for (int i1 = 1; i1 < rols.length - 1; i1++) {
							weight_values[i1 - 1] = TextUtils
									.parseFloat(rols[i1]);
							app += (weight_values[i1 - 1] + " ; ");
						}

						float[] sigma = new float[1];
						sigma[0] = TextUtils
								.parseFloat(rols[rols.length - 1]);
						// A later file with the same key replaces the earlier entry.
						weightMap.put(key, weight_values);
						sigmaMap.put(key, sigma);

						piDiagnostics.debug("weights - " + app);
						piDiagnostics.debug("sigma - " + sigma[0] + " ; ");

					} else if (isBiasFile) {
						piDiagnostics.debug("Reading bias from "
								+ file.getName());

						// In a bias file every field is parsed, the first included; the first line
						// holds biasB and the next line holds biasA.
						float[] bias_valuesB = new float[rols.length];
						String app = "";
						for (int i1 = 0; i1 < rols.length; i1++) {
							bias_valuesB[i1] = TextUtils
									.parseFloat(rols[i1]);
							app += (bias_valuesB[i1] + " ; ");
						}
						biasBMap.put(key, bias_valuesB);

						rols = reader.readLine(',');

						String appA = "";
						float[] bias_valuesA = new float[rols.length];
						for (int i1 = 0; i1 < rols.length; i1++) {
							bias_valuesA[i1] = TextUtils
									.parseFloat(rols[i1]);
							appA += (bias_valuesA[i1] + " ; ");
						}
						biasAMap.put(key, bias_valuesA);

						piDiagnostics.debug("biasA- " + appA);
						piDiagnostics.debug("biasB - " + app);
					}
				} finally {
					reader.close();
				}
			}
		}
	}

	private void readPiTimeSeries(PiDiagnostics piDiagnostic, File dir)
			throws Exception {

		// Every file in the directory is listed, but only XML files whose name does not contain
		// "obs" (any case) are read as forecasts.
		File[] fcFiles = dir.listFiles();
		if (fcFiles.length == 0) {
			throw new Exception("Input dir " + dir + " is empty");
		}
		map = new LinkedHashMap<String, TimeSeriesArray>();

		for (int i = 0; i < fcFiles.length; i++) {
			File fcFile = fcFiles[i];
			if ("xml".equalsIgnoreCase(FileUtils.getFileExt(fcFile))
					&& !fcFile.getName().toLowerCase().contains("obs")) {

				piDiagnostic.debug("reading forecast data from "
						+ fcFile.getPath());

				TimeSeriesArrays tsArrays = TimeSeriesUtils.read(fcFile,
						new PiTimeSeriesParser());

				int size = tsArrays.size();
				long maxForecastTime = Long.MIN_VALUE;
				Object periodIt = null;
				TimeSeriesArray fcArray = null;
				// Windows are filled one by one; for each, the first series in file order that
				// covers it supplies the values, and the break stops the search for that window.
				for (int p = 0; p < period.length; p++) {
					Period pd = period[p];
					long offset = p * dataStep;
					for (int j = 0; j < size; j++) {
						TimeSeriesArray fcArray0 = tsArrays.get(j);

						// The usable start is the series' forecast time plus the lead time plus
						// this window's offset, so window p is only taken from the part p steps
						// after the forecast start.
						long forecasttt = fcArray0
								.getForecastTime() + startLeadTime + offset;// offset
						// for
						// daystep
						// output

						long last = fcArray0.getEndTime();
						if (last < forecasttt) {
							continue;
						}
						Period periodForecast = new Period(forecasttt, last);
						if (!periodForecast.contains(pd)) {
							continue;
						} else {
							// The slice starts at the later of the window start and the usable
							// start, and ends at the window end, or at the series' last time when
							// the window end is not a time of the series.
							long startD = (pd.getStartTime() < forecasttt) ? forecasttt
									: pd.getStartTime();
							long lastD = (startD < pd.getEndTime()) ? pd
									.getEndTime() : startD;

							if (!fcArray0.containsTime(lastD)) {
								lastD = fcArray0.getEndTime();
							}
							if (lastD >= startD) {

								// The end is raised by one millisecond so that lastD itself falls
								// inside the slice.
								Period wanted = new Period(startD,
										lastD + 1);
								TimeSeriesArray newFcArray = fcArray0.subArray(wanted);

								// Slices of later windows are merged into the series built so far,
								// so one file yields one combined series.
								if (fcArray != null) {
									fcArray.putAll(newFcArray);
								} else
									fcArray = newFcArray;

								piDiagnostic
										.debug(((PiTimeSeriesHeader) fcArray0.getHeader()).getFileDescription() + " Parameter :"
												+ fcArray0.getHeader().getParameterId()
												+ " Period : "
												+ fcArray0.getPeriod()
												+ "Forecast Time : "
												+ fcArray0.getForecastTime());

								break;
							}
						}
					}
				}
				if (fcArray != null) {
					for (int k = 0; k < fcArray.size(); k++) {
						piDiagnostic.debug(new Date(fcArray.getTime(k))
								+ " : " + fcArray.getValue(k));
					}

					// Stored under the file name without extension, which is the name the
					// parameter file must use as key0.
					map.put(FileUtils.getNameWithoutExt(fcFile), fcArray);
				} else {
					// A forecast file with no series covering any window stops the run instead of
					// being skipped.
					throw new Exception(
							"No Forecast time series found in file in "
									+ fcFile
									+ " period "
									+ maxperiod);

				}

			}
		}
		if (map.size() == 0) {
			throw new Exception("No Forecast time series found in file in "
					+ dir);
		}
	}
}
