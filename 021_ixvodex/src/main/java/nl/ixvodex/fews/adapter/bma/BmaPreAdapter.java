/*
 * Builds the CSV input file for the BMA tool from PI XML time series exports. The constructor
 * reads the command-line arguments, removes old output, debug and diagnostics files, parses time
 * zero, the lead time and a parameter mapping file, and opens writers for a forecast count file
 * and a debug file. run first reads observed series (XML files whose name contains "obs") and
 * forecast series (the other XML files, grouped per file), requiring one time step across the
 * forecast files. It then writes a header and one row per step: first over the observed period,
 * then from one step past the observed end up to one step after time zero.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Pre adapter for the BMA tool.
 * The transformed CSV file (outputFile) is used as input for the BMA tool
 *
 */
public class BmaPreAdapter {
    /**
     * The constructor reads the arguments by position in this array, so reordering it changes
     * which argument feeds which setting.
     */
    private static final String ARG_NAMES[] = {"bmaDir", "bmaoutput", "timezero", "leadTime", "parameters", "nrForecastOutput"};
    private final PiDiagnostics piDiagnostics;
    private final File inputDir;
    private final int leadtime;
    /**
     * Pairs of (arrayId, parameterId) from the mapping file; their order fixes the column order of
     * both the header and every data row.
     */
    private ArrayList<CompoundKey<String, String>> parameterHeader;
    private TimeSeriesArrays obsArrays;
    /**
     * Keyed by forecast file name without extension, in file listing order; each set holds that
     * file's arrays sorted by ON_FORECAST_TIME, so arrays that comparator ranks equal end up as a
     * single entry.
     */
    private LinkedHashMap<String, Set<TimeSeriesArray>> map = null;
    private final File outputFile;
    /**
     * Taken from the first forecast file; every later file must match it, and its length in
     * milliseconds is the spacing between rows.
     */
    private TimeStep commonStep;
    private Period forecastPeriod;
    /**
     * Time zero in milliseconds, parsed as GMT with the pattern yyyyMMddHHmm.
     */
    private long time0;
    /**
     * Written in the OBS column of forecast-period rows that have no observed value; historical
     * rows use "NA" instead.
     */
    private String OBSNAVALUEFORECAST = "10000000";
    private String OBSNAVALUEHISTORICAL = "NA";
    private String FORECASTNAVALUE = "NA";
    private PrintWriter nrForecastOutputWriter;
    private FastDateFormat dateFormat = null;
    private PrintWriter debugFileWriter;


    public static void main(final String[] args) throws Exception {
        final MainMethodArgs mainMethodArgs = new MainMethodArgs(args, ARG_NAMES);
        final BmaPreAdapter adapter = new BmaPreAdapter(mainMethodArgs);
        adapter.run();
    }

    public BmaPreAdapter(final MainMethodArgs args) throws Exception {
        final File bmaDir = args.getExistingDir(ARG_NAMES[0]);
        final File diagnosticsFile = new File(bmaDir, "piDiagnostic.xml");
        // Removing the old diagnostics file first means a failed delete stops the run before any
        // new diagnostics are started.
        diagnosticsFile.delete();
        if (diagnosticsFile.exists())
            throw new IOException("Can not delete " + diagnosticsFile);
        piDiagnostics = new PiDiagnostics(diagnosticsFile);
        final int n = args.size();
        for (int i = 0; i < n; i++)
            piDiagnostics.debug(args.toString(i));

        outputFile = new File(bmaDir, args.getString(ARG_NAMES[1]));
        try {
            final File outputDir = outputFile.getParentFile();
            // The error is written to the diagnostics file here, because run's finally block,
            // which normally writes it, has not been reached yet.
            if (!outputDir.exists())
                throw (new IOException(outputDir + " directory does not exist!"));
        } catch (Exception e) {
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw (e);
        }

        if (outputFile.exists())
            outputFile.delete();


        //Get the TimeZero
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", DateUtils.GMT, Locale.US, dateFormat);
        time0 = dateFormat.parseToMillis(args.getString(ARG_NAMES[2]));

        // Lead time in days; write multiplies it by 86400000 to get milliseconds.
        leadtime = args.getInt(ARG_NAMES[3]);

        //parameter mapping
        final String parameterFilename = args.getString(ARG_NAMES[4]);
        final File parameterFile = new File(bmaDir, parameterFilename);
        if (!parameterFile.exists())
            throw new IOException("Can not find " + parameterFile);
        parameterHeader = readParameterFile(parameterFile);

        inputDir = new File(bmaDir, "piInputTimeSeries");
        try {
            if (!inputDir.exists())
                throw new IOException("Can not find " + inputDir);
        } catch (Exception e) {
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw (e);
        }

        //Get the nr forecasts output file
        final File forecastOutputFile = new File(bmaDir, args.getString(ARG_NAMES[5]));
        try {
            final File outputDir = forecastOutputFile.getParentFile();
            if (!outputDir.exists())
                throw (new IOException(outputDir + " directory does not exist!"));
        } catch (Exception e) {
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw (e);
        }


        if (forecastOutputFile.exists())
            forecastOutputFile.delete();

        try {
            // Closed by write after the historical pass, and closed again in run's finally block,
            // which has no effect on an already closed PrintWriter.
            nrForecastOutputWriter = new PrintWriter(new BufferedWriter(new FileWriter(forecastOutputFile)));

        } catch (final Exception e) {
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw e;
        }

        // Create file handle to the output file for debugging

        File debugFile = FileUtils.getFileWithOtherExtension(outputFile, "debug");

        if (debugFile.exists())
            debugFile.delete();

        try {
            debugFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(debugFile)));

        } catch (final Exception e) {
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw e;
        }
        commonStep = null;
        forecastPeriod = null;
    }

    /**
     * Read the parameter mapping from parameterFile
     */
    private ArrayList<CompoundKey<String, String>> readParameterFile(File parameterFile) throws Exception {
        String s;
        // Each trimmed line is split at its last underscore: "A_B_C" gives arrayId "A_B" and
        // parameterId "C". A line with no underscore, blank lines included, makes substring(0, -1)
        // throw StringIndexOutOfBoundsException.
        ArrayList<CompoundKey<String, String>> parameters = new ArrayList<>();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(parameterFile))) {
            while ((s = bufferedReader.readLine()) != null) {
                s = s.trim();
                parameters.add(new CompoundKey<>(s.substring(0, s.lastIndexOf("_")), s.substring(s.lastIndexOf("_") + 1)));
            }

        } catch (FileNotFoundException e) {
            // Only a missing file is logged here; other I/O errors propagate to the constructor
            // without being logged.
            piDiagnostics.error(e);
            piDiagnostics.write();
            throw e;
        }
        return parameters;
    }

    /**
     * Reading must come before writing, since writeBMAFiles relies on obsArrays, map and
     * commonStep. The finally block closes both writers and writes the diagnostics whether or not
     * an exception was thrown.
     */
    private void run() throws Exception {
        try {
            readPiTimeSeries(piDiagnostics, inputDir);
            writeBMAFiles(leadtime);
        } catch (Exception e) {
            piDiagnostics.error(e);
            throw e;
        } finally {
            nrForecastOutputWriter.close();
            debugFileWriter.close();
            piDiagnostics.write();
        }
    }

    private void readPiTimeSeries(PiDiagnostics piDiagnostics, final File inputDir) throws Exception {
        final File[] files = inputDir.listFiles();
        if (files.length == 0)
            throw new Exception("Input dir " + inputDir + " is empty");

        piDiagnostics.debug("reading obs data from " + inputDir);

        final SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        final PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
        // First pass: every observed file is parsed into one shared content handler, so all
        // observed series end up in a single TimeSeriesArrays.
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file)) && file.getName().toLowerCase().contains("obs"))
                FileUtils.parse(file, piTimeSeriesParser, contentHandler);

        }

        obsArrays = contentHandler.getTimeSeriesArrays();
        if (obsArrays.size() == 0)
            throw new Exception("No Observed time series found in file in " + inputDir);

        piDiagnostics.debug(obsArrays.size() + " obs time series read");

        piDiagnostics.debug("reading forecast data from " + inputDir);
        map = new LinkedHashMap<>();

        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            // Second pass: each non-observed XML file is read on its own, and its file name
            // becomes the map key that write looks up by the mapping file's arrayId.
            if ("xml".equalsIgnoreCase(FileUtils.getFileExt(file)) && !file.getName().toLowerCase().contains("obs")) {
                final TimeSeriesArrays timeSeriesArrays = TimeSeriesUtils.read(file, new PiTimeSeriesParser());
                int narrays = timeSeriesArrays.size();
                Set<TimeSeriesArray> list = new TreeSet<>(TimeSeriesArray.ON_FORECAST_TIME);
                for (int arrayIndex = 0; arrayIndex < narrays; arrayIndex++) {
                    TimeSeriesArray ts = timeSeriesArrays.get(arrayIndex);
                    list.add(ts);
                    piDiagnostics.debug(((PiTimeSeriesHeader) timeSeriesArrays.get(arrayIndex).getHeader()).getFileDescription() + " Parameter :" + timeSeriesArrays.get(arrayIndex).getHeader().getParameterId() + " Period : " + timeSeriesArrays.get(arrayIndex).getPeriod());

                }
                map.put(FileUtils.getNameWithoutExt(file), list);

                // A forecast file whose common time step differs from the first file's step aborts
                // the run.
                final TimeStep step = timeSeriesArrays.getCommonTimeStep();
                if (commonStep != null) {   // Already a common step
                    if (!step.equals(commonStep))
                        throw new Exception("TimeStep of time series " + timeSeriesArrays +
                                " does not confirm to the timestep " + commonStep + " check : " + inputDir);
                } else
                    commonStep = step;
                // Grows to the union of the periods of all forecast files.
                if (forecastPeriod != null)
                    forecastPeriod = forecastPeriod.join(timeSeriesArrays.getPeriod());
                else
                    forecastPeriod = timeSeriesArrays.getPeriod();
            }
        }

        if (map.size() == 0)
            throw new Exception("No Forecast time series found in file in " + inputDir);
    }

    private void writeBMAFiles(int leadtime) throws Exception {
        Period obsPeriod = obsArrays.getPeriod();
        long unit = commonStep.getStepMillis();
        // The forecast rows start one step after the last observation and end just past time0 plus
        // one step. Example: hourly steps, observations ending at T and time0 = T + 3h give a
        // period from T + 1h to T + 4h + 1 ms.
        long startTime = obsArrays.getPeriod().getEndTime() + unit;
        long endTime = time0 + unit + 1;
        // When time0 is not after the observed end, the period is cut to a single millisecond past
        // its start.
        if (endTime <= startTime)
            endTime = startTime + 1;
        Period newForecastPeriod = new Period(startTime, endTime);

        final CsvTimeSeriesWriter timeSeriesWriter = new CsvTimeSeriesWriter(outputFile);

        try {
            // The TIME column uses this GMT yyyyMMddHH format, which write reads back through
            // getDateFormat.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            timeSeriesWriter.setDateFormat(simpleDateFormat);
            timeSeriesWriter.setMissingValueText("-9999");

            piDiagnostics.info("Started writing input BMA input file");

            String header = "";
            for (CompoundKey<String, String> compoundKey : parameterHeader) {
                final String arrayId = compoundKey.getKey0();
                final String parameterId = compoundKey.getKey1();

                // Parameters whose id contains ".obs" (ignoring case) get no column; write applies
                // the same filter, so header and rows keep the same column count.
                if (parameterId.toLowerCase().contains(".obs"))
                    continue; // The observed time series gets no mapped column; it is put in the last column

                if (header.length() > 0)
                    header += ",";
                header += arrayId + "_" + parameterId;
            }
            // The observed column and the time column are always the last two, and their names are
            // written with a leading space.
            header += ", OBS, TIME";
            timeSeriesWriter.println(header);

            //Write the historical period
            write(leadtime, map, unit, timeSeriesWriter, obsPeriod, false);

            //Write the future forecasts
            write(leadtime, map, unit, timeSeriesWriter, newForecastPeriod, true);
        } finally {
            piDiagnostics.info("Completed  writing input BMA input file");
            timeSeriesWriter.close();
        }

    }

    /**
     * For each step from the period start, and for each mapped parameter, scans the arrays of the
     * file named by arrayId. It takes the first array, in forecast-time order, whose parameter
     * matches, whose forecast time plus the lead time is not after the step, and which holds a
     * non-NaN value at that step. Example: with leadtime 2, a forecast issued at F can fill only
     * steps at or after F + 172800000 ms. The return value is true only when an array lacks a
     * forecast time.
     */
    private boolean write(int leadtime, LinkedHashMap<String, Set<TimeSeriesArray>> arraySet, long unit, CsvTimeSeriesWriter timeSeriesWriter, Period period, boolean isForecastPeriod) {

        long duration = period.getDuration(unit);
        long time = period.getStartTime();
        // Holds milliseconds: days times 86400000.
        final long leadTimeinSeconds = leadtime * 86400000L;
        long forecastCount = 0;

        final FastDateFormat instance = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", DateUtils.GMT, Locale.US, dateFormat);
        for (int iTime = 0; iTime <= duration; iTime++) {

            String timeString = timeSeriesWriter.getDateFormat().format(time);
            String line = "";
            boolean valueFoundPerTime = false;

            for (CompoundKey<String, String> compoundKey : parameterHeader) {
                if (compoundKey.getKey1().toLowerCase().contains(".obs"))
                    continue;

                float value = Float.NaN;
                boolean valueFound = false;
                // Each mapped arrayId that is not an observation must name a forecast file;
                // otherwise the set is null and the next line throws NullPointerException.
                Set<TimeSeriesArray> seriesArraySet = arraySet.get(compoundKey.getKey0());
                TimeSeriesArray[] arrays = seriesArraySet.toArray(new TimeSeriesArray[seriesArraySet.size()]);
                long narrays = arrays.length;

                for (int i = 0; i < narrays; i++) {
                    final TimeSeriesHeader timeSeriesHeader = arrays[i].getHeader();
                    long forecastTime = arrays[i].getForecastTime();
                    String parameterId = "";
                    parameterId = timeSeriesHeader.getParameterId();
                    if (parameterId.equals(compoundKey.getKey1())) {
                        Period timePeriod = period;
                        TimeSeriesArray timeSeriesArray = arrays[i].subArray(timePeriod);
                        // An array without a forecast time ends the pass early: the current row is
                        // not written, and neither the forecast count nor the writer closing at
                        // the end of this method happens.
                        if (forecastTime == Long.MIN_VALUE) {
                            piDiagnostics.error("Forecast is missing, configure <piVersion>1.5</piVersion> in the General Adapter");
                            return true;
                        }

                        if (forecastTime + leadTimeinSeconds <= time && timePeriod.getEndTime() >= time) {

                            int timeIndex = timeSeriesArray.indexOfTime(time);
                            if (timeIndex >= 0) {
                                value = timeSeriesArray.getValue(timeIndex);
                            }
                            // A NaN value does not end the scan, so a later array with the same
                            // parameter can still fill this step.
                            if (!Float.isNaN(value)) {
                                // Value found
                                if (line.length() > 0)
                                    line += ",";
                                line += Float.isNaN(value) ? FORECASTNAVALUE : value;
                                // Debug line, tab-separated: the step time, arrayId and
                                // parameterId padded to 10 characters, the forecast time, and the
                                // value.
                                debugFileWriter.print(instance.format(time) + "\t");
                                debugFileWriter.print(TextUtils.padRight(compoundKey.getKey0(), 10) + "\t");
                                debugFileWriter.print(TextUtils.padRight(compoundKey.getKey1(), 10) + "\t");
                                debugFileWriter.print(instance.format(timeSeriesHeader.getForecastTime()) + "\t");
                                debugFileWriter.print(value + "\t");
                                debugFileWriter.println();
                                valueFound = true;
                                valueFoundPerTime = true;
                                piDiagnostics.debug(timeSeriesArray.getHeader() + " Date:  " + new Date(time) + " Value " + value);
                                break;
                            }
                        }
                    }
                }
                // An unfilled column still gets "NA", so every row keeps one entry per mapped
                // parameter.
                if (!valueFound) {
                    if (line.length() > 0)
                        line += ",";
                    line += Float.isNaN(value) ? FORECASTNAVALUE : value;
                    piDiagnostics.debug("For Date:  " + new Date(time) + " No Valid Value found ");
                }
            }

            //In the end add obs value and add the time
            TimeSeriesArray timeSeriesArray = obsArrays.get(0);
            int timeIndex = timeSeriesArray.indexOfTime(time);
            float value = Float.NaN;
            if (timeIndex >= 0) {
                value = timeSeriesArray.getValue(timeIndex);
            }

            if (line.length() > 0)
                line += ",";
            // time advances only after all lookups, and timeString was captured before the loop
            // body, so the TIME column shows the row's own step.
            time = time + unit;
            String ObsNaValue = OBSNAVALUEHISTORICAL;
            if (isForecastPeriod)
                ObsNaValue = OBSNAVALUEFORECAST;
            line += Float.isNaN(value) ? ObsNaValue : value;
            // Counts rows that have at least one forecast value and an observed value.
            if (valueFoundPerTime && !Float.isNaN(value)) forecastCount++;
            line += "," + (timeString);
            timeSeriesWriter.println(line);
        }

        //Write the number of forecasts to output
        if (!isForecastPeriod) {
            nrForecastOutputWriter.println(forecastCount);
            nrForecastOutputWriter.close();
        } else
            debugFileWriter.close();

        return false;
    }


}
