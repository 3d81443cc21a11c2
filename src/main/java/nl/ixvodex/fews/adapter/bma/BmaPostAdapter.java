/*
 * Combines several forecast time series into one weighted BMA series plus five quantile series,
 * and writes them as a PI XML file. main pads a six-argument call with defaults and hands it to
 * the constructor, which checks the directories, builds one period per lead index from the time
 * zero and reads the ordered parameter list. run then reads per-lead weights, sigma and bias
 * coefficients from the .wie and .bia files, and for each input XML file picks the forecast values
 * covering each period. It corrects and weights those values per lead, averages them per time,
 * derives the quantiles and writes bmaoutputPi.xml. State is shared through fields: period,
 * parameterHeader and the series map, which readPiTimeSeries must fill before
 * generateBMATimeSeries reads and overwrites it.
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
import nl.ixvodex.util.MainMethodArgs;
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
	 * Positional argument names. The constructor reads each value through the index into this
	 * array, so the order here fixes the meaning of each command-line position.
	 */
	private static final String[] ARG_NAMES = new String[]{"bmaDir", "bmainputDir", "bmaoutputDir", "timezero", "maxleadPeriod", "parameters", "startLeadTimeinMinutes", "dataStepOption",
			"dataStep"};


	private final PiDiagnostics piDiagnostics;
	/**
	 * Weight and bias files found in the output directory, consumed by readBmaCsvFiles.
	 */
	private File[] files;
	private File outputDir;
	private File inputDir;
	private final String QUANTILE = "qan";
	private final String WEIGHTS = "wie";
	private final String BIAS = "bia";
	/**
	 * Keyed by input file name without extension. readPiTimeSeries fills it with the selected raw
	 * forecast values, and generateBMATimeSeries replaces each entry with its corrected, weighted
	 * series before averaging.
	 */
	private LinkedHashMap<String, TimeSeriesArray> map = null;
	/**
	 * Position in this list is the column index into every weight and bias array. key0 must equal
	 * an input file name without extension, or the map lookup in generateBMATimeSeries finds
	 * nothing.
	 */
	private ArrayList<CompoundKey<String, String>> parameterHeader;
	private Period[] period;
	private int nrBmaSimulations;
	/**
	 * Starts at the unshifted time zero and is extended to the last period end; it appears only in
	 * error messages.
	 */
	private Period maxperiod;
	private String[] QUANTILEPARAMETER = {"BMA_10", "BMA_25", "BMA_50", "BMA_75", "BMA_90"};
	/**
	 * Standard normal quantiles for 10, 25, 50, 75 and 90 percent, paired by index with
	 * QUANTILEPARAMETER.
	 */
	private float[] QUANTILEMULTIPLIER = {-1.2816F, -0.675F, 0.0F, 0.675F, 1.2816F};

	private FastDateFormat dateFormat = null;
	private PrintWriter debugFileWriter;
	/**
	 * Step between lead periods in milliseconds; one day in daily mode.
	 */
	private long dataStep;
	private int dataStepOption;
	/**
	 * Offset added to time zero, converted from minutes to milliseconds.
	 */
	private long startLeadTime;
	
	public static void main(final String[] args) throws Exception {
		String[] newArgs = new String[9];
		// A six-argument call gets startLeadTime 0, daily mode 0 and a dataStep of -999. Daily
		// mode never reads that dataStep, because it sets one day itself. Any other argument count
		// is passed on unchanged, so nine values are then expected.
		if (args.length == 6) {
			System.arraycopy(args, 0, newArgs, 0, args.length);
			newArgs[6] = String.valueOf(0);
			newArgs[7] = String.valueOf(0);
			newArgs[8] = String.valueOf(-999);
		} else {
			newArgs = args;
		}
		final MainMethodArgs mainMethodArgs = new MainMethodArgs(newArgs, ARG_NAMES);
		final BmaPostAdapter adapter = new BmaPostAdapter(mainMethodArgs);
		adapter.run();

	}

	public BmaPostAdapter(final MainMethodArgs args) throws Exception
	{

		// The old diagnostics file is removed so that the file only reflects this run. The
		// constructor stops if the file cannot be deleted.
		final File bmaDir = args.getExistingDir(ARG_NAMES[0]);
		File diagnosticsFile = new File(bmaDir, "piDiagnosticPost.xml");
		diagnosticsFile.delete();
		if (diagnosticsFile.exists())
			throw new IOException("Can not delete " + diagnosticsFile);
		piDiagnostics = new PiDiagnostics(diagnosticsFile);

		final int n = args.size();
		for (int i = 0; i < n; i++)
			piDiagnostics.debug(args.toString(i));

		try {
			inputDir = new File(bmaDir, args.getString(ARG_NAMES[1]));
			if (!inputDir.exists())
				throw new IOException(inputDir + " directory does not exist!");
			outputDir = new File(bmaDir, args.getString(ARG_NAMES[2]));

			if (!outputDir.exists())
				throw new IOException(outputDir + " directory does not exist!");

			// Matches the wie and bia extensions case-insensitively; any other file in the output
			// directory is ignored.
			files = FileUtils.searchDirectoryStructure(outputDir, new FileFilter() {
				@Override
				public boolean accept(File file) {
					return (file.isFile() && (WEIGHTS.equalsIgnoreCase(FileUtils.getFileExt(file)) || BIAS
							.equalsIgnoreCase(FileUtils.getFileExt(file))));

				}
			});

			if (files.length == 0)
				throw new Exception("Output dir " + outputDir + " is empty");
			// Time zero is parsed as yyyyMMddHHmm in GMT.
			dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, dateFormat);

			long time0 = dateFormat.parseToMillis(args.getString(ARG_NAMES[3]));
			
			
			nrBmaSimulations = args.getInt(ARG_NAMES[4]);

			if (nrBmaSimulations <= 0)
				throw new Exception("nrBmaSimulations should be greater than 0 : Current value " + nrBmaSimulations);
			period = new Period[nrBmaSimulations];
			// maxperiod is anchored before the lead-time shift, so it spans from the raw time zero
			// to the end of the last period.
			maxperiod = new Period(time0, time0);

			// Casting to long before multiplying keeps large minute counts from overflowing int;
			// 60 minutes gives 3,600,000 ms.
			startLeadTime = (long) args.getInt(ARG_NAMES[6]) * 60 * 1000;
			time0 = time0 + startLeadTime;
			
			dataStepOption = args.getInt(ARG_NAMES[7]);
			
			if (dataStepOption == 2){
				String msg = "Datastep option 2 not supported at present ";
				piDiagnostics.error(msg);
				piDiagnostics.write();
				throw new RuntimeException(msg);
			}
			if (dataStepOption == 0 ){
				// one period per day
				dataStep = 86400000L;  
				// Consecutive day-long periods, each ending 1 ms before the next starts. With time
				// zero at midnight and a 60-minute start lead, period 0 runs from 01:00 to
				// 00:59:59.999 the next day, and period 1 starts at 01:00 the next day.
				for (int i = 0; i < nrBmaSimulations; i++) {
					period[i] = new Period(time0 + ((long) i * 86400000L), time0 + ((long) (i + 1) * 86400000L) - 1);
					maxperiod = maxperiod.extendTo(period[i].getEndTime());
				}
				
			} else   {
				dataStep = (long) args.getInt(ARG_NAMES[8]) * 60 * 1000; 
				// Each period covers only 1 ms at startTime, so only the value at that step is
				// used later. With dataStep 360 minutes and the same start, period 2 starts at
				// 13:00.
				for (int i = 0; i < nrBmaSimulations; i++) {
					// read bma output first value
					long startTime = time0 + ((long) i * dataStep);
					period[i] = new Period(startTime,startTime+1 );
					maxperiod = maxperiod.extendTo(period[i].getEndTime());
				}
			}

			String parameterFilename = args.getString(ARG_NAMES[5]);

			File parameterFile = new File(bmaDir, parameterFilename);
			if (!parameterFile.exists())
				throw new IOException("Can not find " + parameterFile);
			// Parameter order here sets which weight and bias column applies to each input series.
			parameterHeader = readParameterFile(parameterFile);

			File debugFile = new File(outputDir, "bmaresult.debug");
			if (debugFile.exists())
				debugFile.delete();
			try {
				debugFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(debugFile)));
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			// Any constructor failure is logged and the diagnostics file is flushed before
			// rethrowing, since run, which writes it otherwise, will not be reached.
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
	}

	private ArrayList<CompoundKey<String, String>> readParameterFile(File parameterFile) throws Exception {
		ArrayList<CompoundKey<String, String>> parameters = new ArrayList<CompoundKey<String, String>>();
		String s;
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(parameterFile))) {
			while ((s = bufferedReader.readLine()) != null) {
				s = s.trim();
				// Each line is split at its last underscore, e.g. "a_b_c" gives key0 "a_b" and
				// key1 "c". Blank lines are skipped, and a line without an underscore stops the
				// adapter with an error. Line order matters: the position is the column index into
				// the weight and bias arrays.
				if (s.isEmpty()) continue;
				if (s.lastIndexOf("_") < 0)
					throw new IOException("No underscore in line '" + s + "' of " + parameterFile);
				parameters.add(new CompoundKey(s.substring(0,s.lastIndexOf("_")),s.substring(s.lastIndexOf("_")+1)));
			}
		} catch (FileNotFoundException e) {
			piDiagnostics.error(e);
			piDiagnostics.write();
			throw e;
		}
		return parameters;
	}

	private void run() throws Exception {
		try {
			TimeSeriesArrays finalSeries = new TimeSeriesArrays(TimeSeriesHeader.class, nrBmaSimulations);
			LinkedHashMap<String, float[]> weights = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> sigmas = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> biasAs = new LinkedHashMap<String, float[]>();
			LinkedHashMap<String, float[]> biasBs = new LinkedHashMap<String, float[]>();

			// Order matters: the coefficient maps and the series map must both be filled before
			// generateBMATimeSeries reads them.
			readBmaCsvFiles(piDiagnostics, files, weights, sigmas, biasAs, biasBs);
			readPiTimeSeries(piDiagnostics, inputDir);
			writePiTimeSeriesFile(generateBMATimeSeries(finalSeries, weights, biasAs, biasBs, sigmas));
		} catch (Exception e) {
			piDiagnostics.error(e);
			throw e;
		} finally {
			// The debug file and diagnostics are closed and written even when a step fails.
			if (debugFileWriter != null)
				debugFileWriter.close();
			piDiagnostics.write();
		}

	}

	private void writePiTimeSeriesFile(TimeSeriesArrays arrays) throws Exception {
		SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(arrays);
		// Missing values are left out of the written PI file.
		content.setOmitMissingValues(true);
		PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
		File file = new File(outputDir, "bmaoutputPi.xml");
		piDiagnostics.debug("Writing BMA  TimeSeries to " + outputDir.getName());

		FileUtils.write(file, content, serializer);
	}

	private TimeSeriesArrays generateBMATimeSeries(TimeSeriesArrays finalSeries, LinkedHashMap<String, float[]> weights, LinkedHashMap<String, float[]> biasAs,
			LinkedHashMap<String, float[]> biasBs, LinkedHashMap<String, float[]> sigmas) throws Exception {
		// Capacity six: the averaged BMA series plus the five quantile series.
		TimeSeriesArrays bmaSeries = new TimeSeriesArrays(TimeSeriesHeader.class, 6);

		
		FastDateFormat instance = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, dateFormat);
		piDiagnostics.debug("Generating BMA  TimeSeries ");

		// Tracks the parameter's position in parameterHeader, which is the column used in each
		// weight and bias array.
		int seriesIndx = -1;
		
		for (CompoundKey<String, String> compoundKey : parameterHeader) {	
			
			TimeSeriesArray timeseries = map.get(compoundKey.getKey0());
			TimeSeriesArray newTimeseries = new TimeSeriesArray(timeseries.getHeader());
			seriesIndx = seriesIndx + 1;
		   
		
			for (int i = 0; i < nrBmaSimulations; i++) {
				// Two sub-arrays are taken: the first is corrected and weighted, and the second
				// keeps the original values for the debug trace.
				TimeSeriesArray timeSeriesArray = timeseries.subArray(period[i]);
				TimeSeriesArray timeSeriesArrayOrg = timeseries.subArray(period[i]);
				// The lead index as a string must match the lead-time key taken from the
				// coefficient file names.
				String leadtime = Integer.toString(i);

				float[] weight = weights.get(leadtime);
				float[] biasA = biasAs.get(leadtime);
				float[] biasB = biasBs.get(leadtime);
			 
				// bias correction followed by weighting
				timeSeriesArray.applyUnitConversion(biasA[seriesIndx], biasB[seriesIndx]);
				timeSeriesArray.applyUnitConversion(weight[seriesIndx], 0.0f);
				newTimeseries.put(timeSeriesArray);
				
				piDiagnostics.debug("--------------------------------------------------------------");
				piDiagnostics.debug(timeSeriesArray.getHeader() +" , "+compoundKey.getKey0());
				// Writes one tab-separated row per time: valid time, both key parts, forecast
				// time, original value, corrected value, biasA, biasB and weight.
				for (int j = 0; j < timeSeriesArray.size(); j++) {
					long time = timeSeriesArrayOrg.getTime(j);

					float forecast = timeSeriesArrayOrg.getValue(j);
					float bmaValue = timeSeriesArray.getValue(j);

					 piDiagnostics.debug(new Date(time) + " , " + forecast +" , "+ bmaValue );

					TimeSeriesHeader timeSeriesHeader = timeSeriesArrayOrg.getHeader();
					debugFileWriter.print(instance.format(time) + "\t");
					debugFileWriter.print(TextUtils.padRight(compoundKey.getKey0(), 10) + "\t");
					debugFileWriter.print(TextUtils.padRight(compoundKey.getKey1(), 10) + "\t");
					
					debugFileWriter.print(instance.format(timeSeriesHeader.getForecastTime()) + "\t");
					debugFileWriter.print(forecast + "  \t");
					debugFileWriter.print(bmaValue + "  \t");
					debugFileWriter.print(biasA[seriesIndx] + "  \t");
					debugFileWriter.print(biasB[seriesIndx] + "  \t");
					debugFileWriter.print(weight[seriesIndx] + " \t");
					debugFileWriter.println();
				}
				piDiagnostics.debug("END --------------------------------------------------------------");
			}
			// Replacing the map entry means the averaging loop below reads the corrected, weighted
			// values rather than the raw forecast.
			map.put(compoundKey.getKey0(), newTimeseries);
			finalSeries.add(newTimeseries);
		}

		long[] times = finalSeries.toAllTimesArray();
		int len = finalSeries.countUniqueTimes();
		String locationId = finalSeries.getCommonLocationId();
		
		if (len <= 0)
			throw new Exception("No Valid Forecast TimeSeries available within Period " + maxperiod);

		PiTimeSeriesHeader header = null;
		TimeSeriesArray seriesFloatArray = null;

		for (int i = 0; i < len; i++) {
			long time = times[i];

			String leadtime = null;
			// No break, so if periods overlap, the last period containing the time decides which
			// weight row is used.
			for (int iPeriod = 0; iPeriod < nrBmaSimulations; iPeriod++) {
				if (period[iPeriod].contains(time))
					leadtime = Integer.toString(iPeriod);
			}

			seriesIndx = -1;
			float sum = 0;
			float bmaValue = 0.0f;

			for (CompoundKey<String, String> compoundKey : parameterHeader) {
				// The BMA header and array are built once, on the first pass, from the location
				// and time step common to all series.
				if (header == null) {
					header = new PiTimeSeriesHeader();
					header.setParameterType(ParameterType.INSTANTANEOUS);
					header.setLocationId(locationId);
					header.setParameterId("BMA");
					header.setTimeStep(finalSeries.getCommonTimeStep());
					seriesFloatArray = new TimeSeriesArray(header, finalSeries.getCommonTimeStep(), len);
				}

				TimeSeriesArray timeseries = map.get(compoundKey.getKey0());
				seriesIndx = seriesIndx + 1;
				piDiagnostics.debug("Printing BMA Value for "+compoundKey.getKey0() );
				if (timeseries.containsTime(time)) {
					// Only weights of series that hold this time are summed, so the result stays a
					// normalised weighted mean. With weights 0.6 and 0.4 and weighted values 6 and
					// 8, the value is 14 / 1.0 = 14. If only the first series has the time, it is
					// 6 / 0.6 = 10.
					sum = sum + weights.get(leadtime)[seriesIndx];
					bmaValue = bmaValue + timeseries.getValue(timeseries.indexOfTime(time));
					piDiagnostics.debug(new Date(time) + " : " + bmaValue +" , "+timeseries.getValue(timeseries.indexOfTime(time)));
				}

			}

			seriesFloatArray.putValue(time, (bmaValue / sum));

		}
		bmaSeries.add(seriesFloatArray);

		TimeSeriesArray bmaTimeSeriesArray = seriesFloatArray;

		// quantile series: BMA value shifted by multiplier * sigma per lead time
		int nQuantiles = QUANTILEPARAMETER.length;
		// For each quantile, the BMA series is shifted per lead by multiplier times that lead's
		// sigma. With a BMA value of 10 and sigma 2, BMA_90 is 10 + 1.2816 * 2 = 12.5632, and
		// BMA_50 equals the BMA value.
		for (int iQuantiles = 0; iQuantiles < nQuantiles; iQuantiles++) {
			header = new PiTimeSeriesHeader();
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId(locationId);
			header.setParameterId(QUANTILEPARAMETER[iQuantiles]);
			header.setTimeStep(finalSeries.getCommonTimeStep());
			TimeSeriesArray quantileSeries = new TimeSeriesArray(header, finalSeries.getCommonTimeStep(), len);

			for (int iLead = 0; iLead < nrBmaSimulations; iLead++) {
				TimeSeriesArray timeSeriesArray = bmaTimeSeriesArray.subArray(period[iLead]);
				String leadtime = Integer.toString(iLead);
				float sigma = sigmas.get(leadtime)[0];

				timeSeriesArray.applyUnitConversion(1.0f, QUANTILEMULTIPLIER[iQuantiles] * sigma);

				int nTimes = timeSeriesArray.size();
				for (int iTime = 0; iTime < nTimes; iTime++) {
					float value = timeSeriesArray.getValue(iTime);
					long time = timeSeriesArray.getTime(iTime);
					quantileSeries.put(time, value);
				}
			}
			bmaSeries.add(quantileSeries);
		}
		// The writer is closed here, and run's finally block closes it again, which PrintWriter
		// permits.
		debugFileWriter.close();
		return bmaSeries;
	}

	private void readBmaCsvFiles(PiDiagnostics piDiagnostics, File[] files, LinkedHashMap<String, float[]> weights, LinkedHashMap<String, float[]> sigmas,
			LinkedHashMap<String, float[]> biasAs, LinkedHashMap<String, float[]> biasBs) throws IOException {

		for (int i = 0; i < files.length; i++) {

			File file = files[i];
			boolean isFileContainsWeights = WEIGHTS.equalsIgnoreCase(FileUtils.getFileExt(file));
			boolean isFileContainsBias = BIAS.equalsIgnoreCase(FileUtils.getFileExt(file));
			if (isFileContainsBias || isFileContainsWeights) {
				String withoutExt = FileUtils.getNameWithoutExt(file).trim();
				int strLength = withoutExt.length();

				// lead time is the trailing digit(s) of the file name
				String leadTime = withoutExt.substring(strLength - 1, strLength);

				if (strLength == 12) {
					leadTime = withoutExt.substring(strLength - 2, strLength);
				}

				piDiagnostics.debug("reading file " + file.getName());
				LineReader reader = new LineReader(file, Charset.defaultCharset());
				try {
					// Lines starting with '#' are skipped. A weight file uses only its first data
					// line, and a bias file uses its first two.
					reader.setCommentLinePrefix('#');
					String strings[] = reader.readLine(',');
					if (isFileContainsWeights) {
						this.piDiagnostics.debug("Reading weights from " + file.getName());
						// The first and last fields are not weights. "x,0.2,0.5,0.3,1.7" gives
						// weights {0.2, 0.5, 0.3}, and 1.7 becomes this lead's sigma.
						float[] weight = new float[strings.length - 2];

						String strWeights = "";
						for (int j = 1; j < strings.length - 1; j++) {
							weight[j - 1] = TextUtils.parseFloat(strings[j]);
							strWeights = strWeights + weight[j - 1] + " ; ";
						}

						float[] sigma = new float[1];
						sigma[0] = TextUtils.parseFloat(strings[strings.length - 1]);

						weights.put(leadTime, weight);
						sigmas.put(leadTime, sigma);
						this.piDiagnostics.debug("weights - " + strWeights);
						this.piDiagnostics.debug("sigma - " + sigma[0] + " ; ");

					} else if (isFileContainsBias) {
						this.piDiagnostics.debug("Reading bias from " + file.getName());
						// In a bias file the first data line holds biasB and the second holds
						// biasA, one value per parameter column.
						float[] biasBValues = new float[strings.length];
						String strBiasB = "";
						for (int j = 0; j < strings.length; j++) {
							biasBValues[j] = TextUtils.parseFloat(strings[j]);
							strBiasB = strBiasB + biasBValues[j] + " ; ";
						}
						biasBs.put(leadTime, biasBValues);
						strings = reader.readLine(',');
						String strBiasA = "";
						float[] biasAValues = new float[strings.length];
						for (int j = 0; j < strings.length; j++) {
							biasAValues[j] = TextUtils.parseFloat(strings[j]);
							strBiasA = strBiasA + biasAValues[j] + " ; ";
						}
						biasAs.put(leadTime, biasAValues);
						this.piDiagnostics.debug("biasA- " + strBiasA);
						this.piDiagnostics.debug("biasB - " + strBiasB);
					}
				} finally {
					reader.close();
				}

			}

		}

	}

	private void readPiTimeSeries(PiDiagnostics piDiagnostics, File inputDir) throws Exception {
		File[] files = inputDir.listFiles();
		if (files.length == 0)
			throw new Exception("Input dir " + inputDir + " is empty");
		map = new LinkedHashMap<String, TimeSeriesArray>();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Only XML files whose name does not contain "obs", in any case, are read as
			// forecasts.
			if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file)) && !file.getName().toLowerCase().contains("obs")) {
				piDiagnostics.debug("reading forecast data from " + file.getPath());
				TimeSeriesArrays timeSeriesArrays = TimeSeriesUtils.read(file, new PiTimeSeriesParser());

				int narrays = timeSeriesArrays.size();
				long lastForecastTime = Long.MIN_VALUE;
				Period lastForecastPeriod = null;
				TimeSeriesArray selectedTimeSeriesArray = null;
				// For each lead period, the arrays in the file are scanned in order, and the first
				// one that covers the period supplies its values.
				for (int j = 0; j < period.length; j++) {
					Period p = period[j];
					long leadTimeinSeconds = (long) j * dataStep;
					for (int arrayIndex = 0; arrayIndex < narrays; arrayIndex++) {
						TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(arrayIndex);
						// This window starts j steps after the array's shifted forecast time.
						// Containing p therefore means the forecast time is no later than the
						// unshifted time zero and the array runs at least to p's end.
						long startTime = timeSeriesArray.getForecastTime() + startLeadTime +  leadTimeinSeconds;
						long endTime = timeSeriesArray.getEndTime();
						if (endTime >= startTime) {
							Period searchPeriod = new Period(startTime, endTime);
							if (searchPeriod.contains(p)) {
								// Because the window contains p, startTime is at least p's start,
								// so in practice the read starts at p's start.
								startTime = p.getStartTime() < startTime ? startTime : p.getStartTime();
								endTime = startTime < p.getEndTime() ? p.getEndTime() : startTime;
								// When the series has no value exactly at p's end, the read runs
								// to the series' last time. This also happens with the 1 ms
								// periods of the non-daily mode when that time is absent.
								if (!timeSeriesArray.containsTime(endTime))
									endTime = timeSeriesArray.getEndTime();
								if (endTime >= startTime) {
									// The extra millisecond keeps the value at endTime in the
									// sub-array.
									Period readPeriod = new Period(startTime,endTime+1);
									TimeSeriesArray readTimeSeriesArray = timeSeriesArray.subArray(readPeriod);
									if (selectedTimeSeriesArray != null) {
										// Values from later periods are merged into the series
										// built for earlier periods, giving one combined series
										// per file.
										selectedTimeSeriesArray.putAll(readTimeSeriesArray);
 									} else {
										selectedTimeSeriesArray = readTimeSeriesArray;
									}
									piDiagnostics.debug(((PiTimeSeriesHeader) timeSeriesArray.getHeader()).getFileDescription() + " Parameter :"
											+ timeSeriesArray.getHeader().getParameterId() + " Period : " + timeSeriesArray.getPeriod() + "Forecast Time : "
											+ timeSeriesArray.getForecastTime());
									break;
								}
							}
						}
					}
				}
				// Each forecast file must supply data for at least one period, or the whole run
				// stops.
				if (selectedTimeSeriesArray == null)
					throw new Exception("No Forecast time series found in file in " + file + " period " + maxperiod);

				for (int j = 0; j < selectedTimeSeriesArray.size(); j++) {
					piDiagnostics.debug(new Date(selectedTimeSeriesArray.getTime(j)) + " : " + selectedTimeSeriesArray.getValue(j));
				}
				// The file name without extension becomes the key that parameter key0 values must
				// match.
				map.put(FileUtils.getNameWithoutExt(file), selectedTimeSeriesArray);
			}

		}
		if (map.size() == 0)
			throw new Exception("No Forecast time series found in file in " + inputDir);
	}

}
