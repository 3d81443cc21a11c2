/*
 * Prepares input for an external module run. run reads an XML configuration that names folders,
 * files and parameter ids, and stages CSV and PI XML files from the import folder into the work
 * folder. It then turns the PI time series into a comma-separated INP file and a time0.dat file.
 * Errors during setup, before the diagnostics object exists, go to a plain text log in the root
 * folder, and later errors go to the PI diagnostics file in the export folder. Instance fields
 * carry state between steps, so the methods depend on the call order in run and
 * convertTimeSeriesFile. Forecast rainfall gets no column of its own and is merged with historic
 * rainfall.
 */
package nl.ixvodex.fews.nffs.adapter.stf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsConfigType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Single-use adapter: each run fills the instance fields below in order, and later steps read what
 * earlier steps set.
 */
public class PreStfModuleAdapter {

    /**
     * Reused by formatDateTime for every timestamp, so its time zone is set again on each call.
     */
    private final GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Absolute folder taken from the first argument; the configuration file and the text log are
     * resolved against it.
     */
    private File rootDir;
    private File configDir;
    private File workDir;
    private File importDir;
    private File exportDir;

    /**
     * PI series read from the input XML; stays null until convertTimeSeriesFile runs.
     */
    private TimeSeriesArrays xmlSeries;
    private SouthernTransferFunctionsFileNamesComplexType fileNames;
    private SouthernTransferFunctionsFolderNamesComplexType filePaths;
    private SouthernTransferFunctionsArgumentComplexType arguments;
    private PiDiagnostics diagnostic;
    /**
     * Cap on the number of time steps written to the INP file; when hit, the most recent steps are
     * kept.
     */
    private final int MAX_EVENTS = 450;
    /**
     * Set by getNumberEvents and read by getTimeSeriesArrays, so the event count must be computed
     * before the data rows.
     */
    private boolean maxEventsExceded;

    /**
     * Format for the data row dates; initTimeSeries replaces its GMT zone with the zone of the PI
     * file, and formatDateTime uses the same zone.
     */
    private nl.ixvodex.util.FastDateFormat dateTimeFormat = nl.ixvodex.util.FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);

    public static Unmarshaller unmarshaller = new Unmarshaller(SouthernTransferFunctionsConfigType.class);

    public static void main(String args[]) throws Exception {
        PreStfModuleAdapter preStfModuleAdapter = new PreStfModuleAdapter();
        // Any non-zero result becomes an exception, so a failed run ends main abnormally and does
        // not just return.
        int result = preStfModuleAdapter.run(args);
        if (result != 0) {
            throw new Exception("PreStfModuleAdapter failed");
        }
    }

    public int run(final String[] args) {
        /*
        argument0: root directory when set to . it indicates the working directory
        argument1: configuration file containing arguments and file names.
         */
        if (args == null) {
            // Missing or null arguments throw unchecked exceptions that run does not catch, so
            // nothing is logged for them.
            throw new IllegalArgumentException("Arguments missing");
        }
        if (args.length < 2) {
            throw new IllegalArgumentException("Incorrect number of arguments expected 2");
        }

        if (args[0] == null) {
            throw new IllegalArgumentException("Argument root directory missing");
        }

        if (args[1] == null) {
            throw new IllegalArgumentException("Argument configuration file missing");
        }
        try {
            // Order matters: initConfigFile sets rootDir and the config sections, initFolders
            // needs filePaths, and cleanFolders and initDiagnosticFile need the folders it builds.
            initConfigFile(args);
            initFolders();
            cleanFolders();
            initDiagnosticFile();
        }
        catch (IOException e) {
            // No diagnostics object exists yet at this point, so the message is written to the
            // text log in the root folder instead.
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }


        int result;
        // From here on, failures are recorded in the diagnostics file, which is still written
        // below even when the result is 1.
        try {
            copyFiles();
            convertTimeSeriesFile();
            result = 0;
        }
        catch (IOException e) {
            diagnostic.error(e);
            result = 1;
        }

        try {
            diagnostic.write();
        }
        catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
        }

        return result;
    }

    private void initFolders() {
        // All four folders are relative to the module folder, which itself is relative to the root
        // folder.
        File moduleDir = new File(rootDir, filePaths.getModuleDir());
        configDir = new File(moduleDir, filePaths.getConfigDir());
        importDir = new File(moduleDir, filePaths.getImportDir());
        exportDir = new File(moduleDir, filePaths.getExportDir());
        workDir = new File(moduleDir, filePaths.getWorkDir());
    }

    private void convertTimeSeriesFile() throws IOException {
        xmlSeries = initTimeSeries();
        if (xmlSeries == null) {
            String message = "No xmlSeries read from input XML file: " + fileNames.getInputXmlFile();
            throw new IOException(message);
        }
        File file = new File(workDir, fileNames.getConfigCsvFile());
        // Reads the configuration CSV copy in the work folder that copyFiles placed there, so
        // copyFiles must run first.
        LineReader reader = new LineReader(file, Charset.defaultCharset());
        reader.setCommentLinePrefix('#');

        try {
            File inpFile = new File(workDir, fileNames.getInputInpFile());
            CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(inpFile);
            try {

                writer.setDateFormat(nl.ixvodex.util.FastDateFormat.getInstance("yyyy.dd.MM HH.mm", TimeZoneUtils.GMT, Locale.US, null));
                writer.setTimeFormat(nl.ixvodex.util.FastDateFormat.getInstance("HH.mm", TimeZoneUtils.GMT, Locale.US, null));
                writer.setMissingValueText("-9999");

                diagnostic.info("Started writing input INP file");
                // The INP header is the first line returned by the reader (with '#' set as comment
                // prefix), then start time, current time, step in minutes, event count, two fixed
                // lines, series count, and the location and parameter lines.
                writer.println(reader.readLine());
                writer.println(getStartDateTime());
                writer.println(getNewDateTime());
                writer.println(getTimeStep(0));
                // getNumberEvents must run here, before getTimeSeriesArrays below, because it sets
                // maxEventsExceded.
                writer.println(String.valueOf(getNumberEvents()));
                writer.println("10.0,0.0");
                writer.println("0.00");
                writer.println(String.valueOf(getNumberSeries()));
                writer.println(getLocationIds());
                writer.println(getParameterIds());
                writer.setDatePrinted(true);
                // Data rows use dateTimeFormat in place of the dotted format set above.
                writer.setDateFormat(dateTimeFormat);
                writer.writeInverted(getTimeSeriesArrays());
            } finally {
                writer.close();
            }
        } finally {
            reader.close();
        }
        // Runs after both files are closed; it depends only on xmlSeries.
        writeTime0ToFile();
        diagnostic.info("Finished writing input INP file");

    }

    private int getNumberSeries() {
        // Subtracts at most one, for the first forecast rainfall series found. Example: four
        // series, one of them forecast rainfall, gives 3.
        int result = xmlSeries.size();
        for (int i = 0; i < xmlSeries.size(); i++) {
            if (isForecastRainfall(xmlSeries.get(i).getHeader().getParameterId())) {
                result -= 1; //nettoused van RL05 = ignore forecasted rainfall
                break;
            }
        }
        return result;
    }

    private void writeTime0ToFile() throws IOException {
        // If every series is forecast rainfall, the end time of Period.NEVER is what gets written.
        Period period = Period.NEVER;

        for (int i = 0; i < xmlSeries.size(); i++) {
            TimeSeriesArray series = xmlSeries.get(i);
            TimeSeriesHeader header = series.getHeader();
            final String parameterId = header.getParameterId();
            if (!isForecastRainfall(parameterId)) {
                period = series.getPeriod();
                break;
            }
        }
        File f = new File(workDir, "time0.dat");
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f));
            try {
                // Writes the end time of the first non-forecast series as a plain decimal number;
                // FileWriter replaces any earlier time0.dat.
                bufferedWriter.write(String.valueOf(period.getEndTime()));
            } finally {
                bufferedWriter.close();
            }
        } catch (IOException e) {
            throw new IOException("Can not write T=0 file in work directory:" + ExceptionUtils.getMessage(e), e);
        }
    }

    private TimeSeriesArray[] getTimeSeriesArrays() throws IOException {
        // Builds the data columns; forecast and historic rainfall share one column, whichever kind
        // comes first.
        TimeSeriesArrays result = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        int indexSourceForecastRainfall = -1;
        int indexSourceHistoricRainfall = -1;
        // Starts from the period spanning all input series, and each series is cut to it.
        Period period = xmlSeries.getPeriod();

        TimeStep timeStep = xmlSeries.getCommonTimeStep();
        // An irregular common step is rejected before any series is processed, because the cap
        // needs previousTime.
        if (!timeStep.isRegular()) {
            throw new IOException("Error: time step not regular");
        }
        for (int i = 0; i < xmlSeries.size(); i++) {

            // When the event limit was hit, the period keeps its end and starts MAX_EVENTS - 1 steps
            // earlier, so the most recent MAX_EVENTS times are kept. For example, 449 steps of 15
            // minutes go back 112.25 hours.
            if (maxEventsExceded) {
                long startTime = timeStep.previousTime(period.getEndTime(), MAX_EVENTS - 1);
                period = new Period(startTime, period.getEndTime());

            }
            TimeSeriesArray series = xmlSeries.get(i).subArray(period);
            TimeSeriesHeader header = series.getHeader();
            final String parameterId = header.getParameterId();
            if (isForecastRainfall(parameterId)) {
                // Adding one rainfall kind stores its index in the variable that the other kind
                // checks. A later series of the other kind is then merged into that column by
                // putAll.
                if (indexSourceForecastRainfall >= 0) {
                    result.get(indexSourceForecastRainfall).putAll(series);
                } else {
                    series.ensurePeriod(period);
                    result.add(series);
                    indexSourceHistoricRainfall = result.indexOf(header);
                }
            } else if (isHistoricRainfall(parameterId)) {
                if (indexSourceHistoricRainfall >= 0) {
                    result.get(indexSourceHistoricRainfall).putAll(series);
                } else {
                    series.ensurePeriod(period);
                    result.add(series);
                    indexSourceForecastRainfall = result.indexOf(header);
                }
            } else {
                // Every other series gets its own column, in input order, after ensurePeriod with
                // the shared period.
                series.ensurePeriod(period);
                result.add(series);
            }
        }
        return result.toArray();
    }

    private String getParameterIds() {
        final StringBuffer result = new StringBuffer();
        // One column per input series after the "Date/Time" label. Forecast rainfall gets no column
        // of its own, as in getLocationIds.
        result.append("Date/Time");
        final int size = xmlSeries.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray series = xmlSeries.get(i);
            // Skips every forecast series, not only the first one.
            if (isForecastRainfall(series.getHeader().getParameterId())) continue;
            result.append(",");
            result.append(series.getHeader().getParameterId());
        }
        return result.toString();
    }

    private String getLocationIds() {
        final StringBuffer result = new StringBuffer();
        // Builds "Sensor ID" plus one location per non-forecast series. Example: series at L1
        // (level), L2 (forecast rain) and L3 (flow) give "Sensor ID,L1,L3".
        result.append("Sensor ID");
        final int size = xmlSeries.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesHeader header = xmlSeries.get(i).getHeader();
            if (!isForecastRainfall(header.getParameterId())) {
                result.append(",");
                result.append(header.getLocationId());
            }
        }
        return result.toString();

    }

    private boolean isForecastRainfall(String parameterId) {
        String forecastParameterId = arguments.getInputForecastParameterId1();
        // A null parameter id never matches, and a null configured id never matches either,
        // because equals on a string returns false for null.
        return parameterId == null ? false : parameterId.equals(forecastParameterId);
    }

    private boolean isHistoricRainfall(String parameterId) {
        String historicParameterId = arguments.getInputHistoricParameterId1();
        return parameterId == null ? false : parameterId.equals(historicParameterId);
    }

    private TimeSeriesArrays initTimeSeries() throws IOException {
        // Reads the copy in the work folder, so copyFiles must have run first.
        File xmlFile = new File(workDir, fileNames.getInputXmlFile());
        final PiTimeSeriesReader xmlSeriesReader = new PiTimeSeriesReader(xmlFile);
        try {
            return xmlSeriesReader.read();
        } finally {
            // In finally, so the date format takes the reader's time zone even when reading fails;
            // formatDateTime and the data rows depend on this zone.
            dateTimeFormat.setTimeZone(xmlSeriesReader.getTimeZone());
            xmlSeriesReader.close();
        }
    }

    private void copyFiles() throws IOException {

        // For each CSV, an import copy replaces the stored one in the config folder, so it
        // persists for later runs. The config copy must exist either way and is then copied into
        // the work folder.
        String fileName = fileNames.getConfigCsvFile();
        File source = new File(importDir, fileName);
        File target = new File(configDir, fileName);
        if (source.exists()) {
            FileUtils.copy(source, target);
        }
        if (!target.exists()) {
            throw new IOException("Can not find configuration file: " + target.getName());
        }
        File workTarget = new File(workDir, fileName);
        FileUtils.copy(target, workTarget);

        fileName = fileNames.getParameterCsvFile();
        source = new File(importDir, fileName);
        target = new File(configDir, fileName);
        if (source.exists()) {
            FileUtils.copy(source, target);
        }
        if (!target.exists()) {
            throw new IOException("Can not find parameter file: " + target.getName());
        }
        workTarget = new File(workDir, fileName);
        FileUtils.copy(target, workTarget);

        // The ratings file is optional: it is skipped when no name is configured or when the
        // import folder lacks it, and it goes straight to the work folder.
        fileName = fileNames.getRatingsCsvFile();
        if (fileName != null) {
            source = new File(importDir, fileName);
            target = new File(workDir, fileName);
            if (source.exists()) {
                FileUtils.copy(source, target);
            }
        }

        // The input XML must come from the import folder; no stored fallback is used.
        fileName = fileNames.getInputXmlFile();
        source = new File(importDir, fileName);
        if (!source.exists()) {
            throw new IOException("Can not find import data file: " + source.getName());
        }
        target = new File(workDir, fileName);
        FileUtils.copy(source, target);
    }

    private void initConfigFile(String[] args) throws IOException {
        // Set first, so writeTextLog has a folder even when the rest of this method fails.
        rootDir = new File(args[0]).getAbsoluteFile();

        String argumentFileName = args[1];
        File importFile = new File(rootDir, argumentFileName);
        if (!importFile.exists()) {
            throw new IOException("Could not find configuration file:" + importFile.getAbsolutePath());
        }

        SouthernTransferFunctionsConfigType configFile = unmarshal(importFile);

        fileNames = configFile.getFiles();
        filePaths = configFile.getDirectories();
        arguments = configFile.getArguments();

        // All three sections are required; a missing one aborts the run through the text log.
        if (fileNames == null) {
            throw new IOException("Could not read file names fromm configuration");
        }
        if (filePaths == null) {
            throw new IOException("Could not read file paths from configuration");
        }
        if (arguments == null) {
            throw new IOException("Could not read arguments from configuration");
        }
    }

    private void cleanFolders() throws IOException {
        try {
            // Only folders that exist are cleaned, and a FileNotFoundException is ignored. Any
            // other IOException still aborts setup, and run logs it to the text file.
            if (exportDir.exists()) {
                FileUtils.cleanDir(exportDir);
            }
        } catch (FileNotFoundException ignore) {
        }

        try {
            // Clearing the work folder removes files from an earlier run before copyFiles stages
            // new ones.
            if (workDir.exists()) {
                FileUtils.cleanDir(workDir);
            }
        } catch (FileNotFoundException ignore) {
        }
    }

    private SouthernTransferFunctionsConfigType unmarshal(File file) throws IOException {
        try {
            try(BufferedReader streamReader = new BufferedReader(new FileReader(file))){
                final  InputSource input = new InputSource(streamReader);
                // Uses the static unmarshaller of PostStfModuleAdapter; the reader is closed by
                // try-with-resources on every path.
                Object configuration = PostStfModuleAdapter.unmarshaller.unmarshal(input);
                if (configuration == null) {
                    throw new IOException("Could not unmarshal configuration file: " + file.getAbsolutePath());
                }

                return (SouthernTransferFunctionsConfigType) configuration;
            }
        } catch (MarshalException e) {
            // Castor parse and validation errors are rethrown as IOException with the cause kept,
            // so run handles them like file errors.
            throw new IOException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void initDiagnosticFile() throws IOException {
        String name = fileNames.getDiagnosticFile();

        if (name == null) {
            throw new IOException("Can not find diagnostics File name in configuration");
        }
        // Created in the export folder after cleanFolders has cleared it; the file is only written
        // at the end of run.
        File file = new File(exportDir, name);
        diagnostic = new PiDiagnostics(file);
    }

    private String formatDateTime(final long time) {
        // The calendar fields are computed in the zone set next when get is called, so the zone of
        // dateTimeFormat decides the fields.
        calendar.setTimeInMillis(time);
        calendar.setTimeZone(dateTimeFormat.getTimeZone());
        StringBuffer res = new StringBuffer();
        res.append(calendar.get(Calendar.YEAR));
        res.append(",");
        // Calendar months start at 0, hence the +1. Fields are not zero-padded: hour 8 and minute
        // 5 end in ",8,5".
        res.append(calendar.get(Calendar.MONTH) + 1);
        res.append(",");
        res.append(calendar.get(Calendar.DAY_OF_MONTH));
        res.append(",");
        res.append(calendar.get(Calendar.HOUR_OF_DAY));
        res.append(",");
        res.append(calendar.get(Calendar.MINUTE));
        return res.toString();
    }

    private String getNewDateTime() {
        // Current wall-clock time, expressed in the time zone of dateTimeFormat.
        return formatDateTime(new Date().getTime());
    }


    private String getStartDateTime() throws IOException {
        final int size = xmlSeries.size();
        for (int i = 0; i < size; i++) {
            // Uses the period start of the first non-forecast series, and fails if every series is
            // forecast rainfall.
            if (!isForecastRainfall(xmlSeries.get(i).getHeader().getParameterId())) {
                return formatDateTime(xmlSeries.get(i).getPeriod().getStartTime());
            }
        }
        throw new IOException("Can not find valid start date.");
    }

    private String getTimeStep(final int index) throws IOException {
        // Only the first series is inspected; run passes index 0.
        TimeStep timeStep = xmlSeries.get(index).getTimeStep();
        if (timeStep.isEquidistantMillis()) {
            // Integer division into minutes: a 15 minute step gives 900000 / 60000 = 15, and any
            // leftover seconds are dropped.
            return String.valueOf(timeStep.getStepMillis() / 60000);
        } else {
            throw new IOException("Error: time step not equidistant millis");
        }
    }

    private int getNumberEvents() throws IOException {
        // Reset on each call, so the flag only reflects the current series.
        maxEventsExceded = false;
        Period period = xmlSeries.getPeriod();

        TimeStep timeStep = xmlSeries.getCommonTimeStep();

        if (timeStep.isEquidistantMillis()) {
            // Counts over the period of all series with the common step. Example: a count of 500
            // makes the method return 450, set the flag and log an info message.
            int nrOfEvents = timeStep.getNrOfTimesInPeriod(period);
            if (nrOfEvents > MAX_EVENTS) {
                maxEventsExceded = true;
                diagnostic.info("Info: Time serie length exceded maximum. New length equals " + String.valueOf(MAX_EVENTS));
                return MAX_EVENTS;
            }
            return nrOfEvents;
        } else {
            throw new IOException("Error: time step not equidistant millis");
        }
    }

    private void writeTextLog(String message) {
        // Replaces any earlier log in the root folder, and any failure to write it is ignored.
        File file = new File(rootDir, "PreStfModuleAdapter.log");
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            try {
                bufferedWriter.write(message);
            } finally {
                bufferedWriter.close();
            }
        } catch (IOException ignore) {
        }
    }


}
