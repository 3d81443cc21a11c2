/*
 * Runs the post-processing step of a common adapter: for each configured post-adapter activity it
 * copies the module's tab-separated log into the adapter diagnostics, reads one delimited text
 * file from the work directory into time series, and writes them as a PI XML time series or
 * longitudinal profile file in the export directory. Control flows from main through run, which
 * initializes the CommonAdapter base and then handles the activities in configured order. An
 * activity with a state file also has that file rewritten with the end time of the period that was
 * read. Any exception stops the remaining activities and becomes return level 1.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class PostCommonAdapter extends CommonAdapter {
	
    /**
     * An uncaught exception from main makes the JVM exit with a nonzero status, so a failed run
     * shows up as an error to whatever launched the process.
     */
    public static void main(String[] args) throws Exception {
        PostCommonAdapter commonAdapter = new PostCommonAdapter();
        int returnCode = commonAdapter.run(args);
        if (returnCode != 0) {
            throw new Exception("PostCommonAdapter failed");
        }
    }
    
    @Override
    public int run(String[] args) {

        setDebugLevel(2);
        // A nonzero level from initialization goes straight to close, so no activity is processed.
        int returnLevel = super.initialize(getClass().getName(), args);
        if (returnLevel != 0) {
            return close(returnLevel);
        }

        try {

            writeMsg("INFO\tStarted Common Adapter Postprocessor run " + new Date());

            // Get the configured post adapter activities
            CommonAdapterActivityComplexType[] postAdapterActivities = getConfig().getPostAdapterActivities();
            // A null activity list is an error (level 1), while an empty array runs no iterations
            // and still ends with level 0.
            if (postAdapterActivities == null) {
                writeError("No Post adapter activities defined.");
                returnLevel = 1;
            } else {
                writeDebug("Total Postprocessor Activities = " + postAdapterActivities.length);

                // Process each post adapter activity
                for (int i = 0; i < postAdapterActivities.length; i++) {
                    CommonAdapterActivityComplexType postAdapterActivity = postAdapterActivities[i];
                    
					// Log forwarding happens before any input is read, so a FATAL entry in the
					// module log aborts this and all later activities through the catch block
					// below.
					if (postAdapterActivity.getModuleLogFile() != null) {
						writeLogToDiagnosticsFile(postAdapterActivity.getModuleLogFile());
                    }

                    TimeSeriesArrays timeSeriesArrays = readAsciiTimeSeries(postAdapterActivity);

                    if (isTimeSeries(postAdapterActivity)) {
                        writeDebug("Postprocessor Activity (" + (i + 1) + ") for TimeSeries");
                        writeXmlPiTimeSeriesFile(postAdapterActivity, timeSeriesArrays);
                    } else if (isProfile(postAdapterActivity)) {
                        writeDebug("Postprocessor Activity (" + (i + 1) + ") for Longitudinal Profile");
                        writeXmlPiProfileTimeSeriesFile(postAdapterActivity, timeSeriesArrays);
                    }

                    // The state time is the end of the period covered by the series just read from
                    // the input file.
                    if (isState(postAdapterActivity)) {
                        updateState(postAdapterActivity, timeSeriesArrays.getPeriod().getEndTime());
                    }
                }

                writeMsg("INFO\tCompleted Common Adapter Postprocessor run " + new Date());
                returnLevel = 0;
            }
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }

        return close(returnLevel);
    }


    /**
     * Source and destination resolve to the same name in the state directory, so writeStateFile
     * rewrites the existing state file in place; a missing file throws before anything is written.
     */
    private void updateState(CommonAdapterActivityComplexType postAdapterActivity, long time) throws AdapterException {

        String stateFilename = postAdapterActivity.getStateFile();
        File srcStateFile = new File(getConfig().getStateDir(), stateFilename);

        if (!srcStateFile.exists())
        	throw new AdapterException("State XML file/folder does not exist: " + srcStateFile.getPath());
        
        File dstStateFile = new File(getConfig().getStateDir(), stateFilename);
        
        writeInfo("Writing State Xml File - " + dstStateFile.getName());
        
        try {
			writeStateFile(srcStateFile, dstStateFile, time);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Requires exactly one configured output name; zero or several throw. The writer is closed in
	 * the finally block even when writing fails, and I/O errors are rethrown as AdapterException.
	 */
	private void writeXmlPiProfileTimeSeriesFile(CommonAdapterActivityComplexType postAdapterActivity, TimeSeriesArrays timeSeriesArrays) throws AdapterException {

        String[] outputFiles = postAdapterActivity.getOutput();
        if (outputFiles.length != 1) throw new AdapterException("Post CommonAdapter activity expects single output file.");
        
        File outputFile = new File(getConfig().getExportDir(), outputFiles[0]);
        try {
            writeDebug("Writing Longitudinal Profile to " + outputFile.getName());
            PiProfilesWriter writer = new PiProfilesWriter(outputFile);
            try {
                writer.write(timeSeriesArrays);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }


	private void writeXmlPiTimeSeriesFile(CommonAdapterActivityComplexType postAdapterActivity, TimeSeriesArrays series) throws AdapterException {

        String[] outputFiles = postAdapterActivity.getOutput();
		if (outputFiles.length != 1) throw new AdapterException("Post CommonAdapter activity expects single output file.");

		File outputFile = new File(getConfig().getExportDir(), outputFiles[0]);
        try {
            writeDebug("Writing TimeSeries to " + outputFile.getName());
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(outputFile);
            // The configured missing value is set on the writer before writing, so gaps are
            // written with the same value the reader used to mark them.
            writer.setMissingValue(getConfig().getMissingValue());
            try {
                writer.write(series);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
			System.out.println("xml writer errror");
            throw new AdapterException(e.getMessage(), e);
        }
    }
    
    /**
     * Requires exactly one input file, resolved against the work directory, and throws if it does
     * not exist. The same activity type test that run uses picks the reader. An activity that is
     * neither time series nor profile gets null.
     */
    private TimeSeriesArrays readAsciiTimeSeries(CommonAdapterActivityComplexType postAdapterActivity) throws AdapterException {

		System.out.println(" in readAsciiTimeSeries");
        String[] inputFiles = postAdapterActivity.getInput();
        if (inputFiles.length != 1) throw new AdapterException("Post Common adapter activity expects single input file.");

		File inputFile = new File(getConfig().getWorkDir(), inputFiles[0]);
		System.out.println("inputFile: " + inputFile);

		if (!inputFile.exists())  {
			System.out.println("inputFile: " + inputFile + "does not exist");
			throw new AdapterException("Input adapter file does not exist: " + inputFile.getPath());
		}

        if (isTimeSeries(postAdapterActivity)) {
			System.out.println("Reading: readPiTimeSeriesArrays");
			return readPiTimeSeriesArrays(postAdapterActivity, inputFile);
		} else if (isProfile(postAdapterActivity)) {
            return readPiProfile(postAdapterActivity, inputFile);
		} else {
			return null;
		}
	}

    /**
     * Builds one temporary series per profile point, headed by the point id, fills them all from
     * the file in a single read, and then combines them into one coverage series. Each time of
     * that series carries the values of every point at that moment.
     */
    private TimeSeriesArrays readPiProfile(CommonAdapterActivityComplexType postAdapterActivity, File inputFile) throws AdapterException {

        CommonAdapterProfileActivityComplexType profileActivityComplexType =
            postAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getProfile();
		String parameterId = profileActivityComplexType.getParameterId();
        String locationId = profileActivityComplexType.getLocationId();
        AdapterMapping mapping = AdapterMapping.createFromCastor (parameterId, profileActivityComplexType.getPoints());
        int[] columnIndices = mapping.getSortedColumnIndices();
        String[] pointIds = mapping.getLocationIds();
        assert pointIds.length == columnIndices.length;

        double[] dummyChainages = new double[pointIds.length]; // placeholder chainages: the index of each point

        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TextHeader.class, pointIds.length);
        TimeSeriesArray[] arrays = new TimeSeriesArray[columnIndices.length];
        for (int i = 0; i < pointIds.length; i++) {
            arrays[i] = new TimeSeriesArray(new TextHeader(pointIds[i]), IrregularTimeStep.INSTANCE, 0);
            dummyChainages[i] = i;
            timeSeriesArrays.add(arrays[i]);
        }

        try {
            CommonReader csvReader = new CommonReader(inputFile);
            try {
                initReader(csvReader, postAdapterActivity);
                // arrays and columnIndices are passed as parallel arrays of equal length, both in
                // the sorted column order taken from the mapping.
                csvReader.read(arrays, columnIndices);
            } finally {
                csvReader.close();
            }
        } catch (IOException e) { throw new AdapterException(e.getMessage(), e);
        } catch (ParseException e){ throw new AdapterException(e.getMessage(), e);}

        TimeStep timeStep = null;
		if (postAdapterActivity.getTimeStep() != null) {
			try {
				timeStep = CastorUtils.createTimeStepFromCastor(
					postAdapterActivity.getTimeStep(), TimeSteps.NONE, DateUtils.GMT);
			} catch (ValidationException e) {
				throw new AdapterException(e.getMessage());
			}
        }
        // The first point's times define the time axis of the profile. With no points configured,
        // this index access throws, and run turns that into level 1.
        TimeSeriesArray array = arrays[0];
        timeStep = getTimeStep(timeStep, array);

        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId(parameterId);
		header.setTimeStep(timeStep);

        final int initialCapacity = 1;
        TimeSeriesArray profileArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,
            header, header.getTimeStep(), initialCapacity);

        // create profiles
        Geometry geometry = new ProfileGeometry(dummyChainages, pointIds);
		// For each time, getValues collects one value per point in point order, matching the
		// geometry's points. For example, three points where the second has no value at that time
		// give [v0, missing, v2].
		for (int i = 0, n = array.size(); i < n; i++){
        	long time = array.getTime(i);
        	float[] values = getValues(time, pointIds, timeSeriesArrays);
			Coverage profiles = new Coverage(geometry, values);
			profileArray.putValue(time, profiles);
        }
        return new TimeSeriesArrays(profileArray);
    }

	/**
	 * A configured time step always wins. Otherwise, with at least two samples, every gap is
	 * compared with the first one. Times 0, 3600000 and 7200000 ms give an equidistant step of
	 * 3600000 ms starting at 0. Times 0, 3600000 and 9000000 give the irregular step. With no
	 * configured step and fewer than two samples the result is null.
	 */
	private TimeStep getTimeStep(TimeStep timeStep, TimeSeriesArray  array) {
		boolean timeStepEquidistant = true;
		if (array.size() > 1 && timeStep == null) {
			long timeDiff = array.getTime(1) - array.getTime(0);
			// The loop starts at 1, so the first comparison is the first gap against itself and is
			// always true.
			for (int i = 1; i < array.size(); i++) {
				timeStepEquidistant = array.getTime(i) - array.getTime(i-1) == timeDiff;
				if (!timeStepEquidistant) break;
			}
			if (timeStepEquidistant) {
				return SimpleEquidistantTimeStep.
					getInstanceFromStepMillisAndStartTime(timeDiff, array.getStartTime());
			} else {
				return IrregularTimeStep.INSTANCE;
			}
		} else {
			return timeStep;
		}
	}

	/**
	 * Starts every slot at the configured missing value, so a point whose series has no entry at
	 * this exact time keeps the missing value. Series are looked up by a TextHeader built from the
	 * point id, and coverage series are skipped.
	 */
	private float[] getValues(long time, String[] pointIds, TimeSeriesArrays arrays) {
        float[] values = new float[pointIds.length];
        Arrays.fill(values, getConfig().getMissingValue());
        for (int i = 0; i < pointIds.length; i++) {
            final String branchLabel = pointIds[i];
            final TimeSeriesArray timeSeriesArray = arrays.get(new TextHeader(branchLabel));
            if (timeSeriesArray.isCoverage()) continue;
            int index = timeSeriesArray.indexOfTime(time);
            if (index >= 0) values[i] = timeSeriesArray.getValue(index);
        }
        return values;
    }

	/**
	 * Each column gets a temporary series whose header is its column index as text. After reading,
	 * that header is used to fetch the parameter and location from the mapping. The data is then
	 * wrapped in a new series with a PiTimeSeriesHeader, and only those wrapped series are
	 * returned.
	 */
	private TimeSeriesArrays readPiTimeSeriesArrays(CommonAdapterActivityComplexType postAdapterActivity, File inputFile) throws AdapterException {

		System.out.println("in: readPiTimeSeriesArrays");

		AdapterMapping mapping = AdapterMapping.createFromCastor(postAdapterActivity.
			getCommonAdapterActivityComplexTypeChoice().getTimeSeries().getMapping());
		int[] columnIndices = mapping.getColumnIndices();
		TimeSeriesArray[] arrays = new TimeSeriesArray[columnIndices.length];
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);
		for (int i = 0; i < columnIndices.length; i++) {
			arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(columnIndices[i])), IrregularTimeStep.INSTANCE, 0);
		}

		try {
			CommonReader csvReader = new CommonReader(inputFile);
			try {
				initReader(csvReader, postAdapterActivity);
				csvReader.read(arrays, columnIndices);
				System.out.println("CsvReader.read = succeeded");
			} finally {
				csvReader.close();
			}
		} catch (IOException e) { throw new AdapterException(e.getMessage(), e);
		} catch (ParseException e){ throw new AdapterException(e.getMessage(), e);}

		for (int i = 0; i < arrays.length; i++) {
			TimeSeriesArray array = arrays[i];
			// The column number stored in the temporary header is parsed back here (for example
			// column 3 stored as "3"), so it must match the keys the mapping uses for parameter
			// and location.
			int col = Integer.parseInt(array.getHeader().toString());
			String parameterId = mapping.getParameterId(col);
			String locationId = mapping.getLocationId(col);

			// The configured step is rebuilt for each column. Without one, getTimeStep infers a
			// step per column, so columns with different spacing can end up with different steps.
			TimeStep timeStep = null;
			if (postAdapterActivity.getTimeStep() != null) {
				try {
					timeStep = CastorUtils.createTimeStepFromCastor(
						postAdapterActivity.getTimeStep(), TimeSteps.NONE, DateUtils.GMT);
				} catch (ValidationException e) {
					throw new AdapterException(e.getMessage());
				}
			}

			timeStep = getTimeStep(timeStep, array);

			PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			// Every series from this reader is marked as instantaneous, whatever its parameter.
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId(locationId);
			header.setParameterId(parameterId);
			header.setTimeStep(timeStep);
			timeSeriesArrays.add(new TimeSeriesArray(header, arrays[i]));
		}

		return timeSeriesArrays;
	}

	/**
	 * Must be applied before read. The date and time are always in column 0, parsed with the
	 * activity's date format in the configured time zone. The column separator and missing value
	 * come from the adapter configuration.
	 */
	private void initReader(CommonReader commonFileReader, CommonAdapterActivityComplexType postAdapterActivity) {
		commonFileReader.setDateTimeColumnIndex(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(postAdapterActivity.getDateFormat());
		simpleDateFormat.setTimeZone(getConfig().getTimeZone());
		commonFileReader.setDateTimeFormat(simpleDateFormat);
		commonFileReader.setColumnSeparatorChar(getConfig().getColumnSeperator());
		commonFileReader.setMissingValue(getConfig().getMissingValue());
	}

	/**
	 * Does nothing if the log file is missing or unreadable. Each line is split on tabs: the first
	 * field picks the level, case-insensitively, and the second field is the message. Lines with
	 * any other first field are skipped. For example, "WARN<tab>disk low" becomes writeWarn("disk
	 * low").
	 */
	protected void writeLogToDiagnosticsFile(String logFileText)  throws AdapterException {
		File logFile = new File(getConfig().getWorkDir(), logFileText);
		if (!logFile.exists()) return;
		if (logFile.canRead())	{
			writeInfo("Reading Module Logs Messages");
			try {
				String lastline = "";
				CsvTimeSeriesReader logReader = new CsvTimeSeriesReader(logFile);
				try {
					String line;
					while ((line = logReader.readLine()) != null) {
						String[] lineParts = TextUtils.split(line,'\t');
						String message = lineParts.length > 1 ? lineParts[1] : "";
						if (lineParts[0].equalsIgnoreCase("INFO")) {
							writeInfo(message);
						} else if (lineParts[0].equalsIgnoreCase("WARN")) {
							writeWarn(message);
						} else if (lineParts[0].equalsIgnoreCase("ERROR")) {
							writeError(message);
						} else if (lineParts[0].equalsIgnoreCase("FATAL")) {
							writeFatal(message);
							// This throws at once with the FATAL line's message, so the rest of
							// the log is not read.
							throw new AdapterException(message);
						}
						lastline = line;
					}
				} finally {
					logReader.close();
				}
				// This case-sensitive check on the whole line catches a last line like "FATAL: out
				// of memory" with no tab. Its first field is not exactly FATAL, so the loop let it
				// pass, and here the whole line becomes the exception message.
				if (lastline.startsWith("FATAL")){
					throw new AdapterException(lastline);
				}
			} catch (FileNotFoundException e) {
				throw new AdapterException(e.getMessage(), e);
			} catch (IOException e) {
				throw new AdapterException(e.getMessage(), e);
			}
			// Reached only when no FATAL entry was found, since each FATAL case throws first.
			writeInfo("Finished reading Module Logs Messages");
		}
	}

    public void deleteTemporaryFiles() {
	} // no temp files
}
