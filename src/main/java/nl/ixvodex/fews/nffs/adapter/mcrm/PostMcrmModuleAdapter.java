/*
 * Post-processes an MCRM model run, using a Midlands configuration named on the command line to
 * turn work-directory outputs into PI files in the export directory. run() sets the order:
 * configuration and diagnostics first, then the model log is copied into diagnostics, the
 * structure and data readers are built, and hindcast and forecast CSV series become PI XML. The
 * state descriptor is then rewritten with a new time and the import directory is emptied.
 * Configuration and readers live in fields that later steps share, so the init methods must run
 * before the writers. Failures go to the diagnostics file or, before it exists, to a text log.
 */
package nl.ixvodex.fews.nffs.adapter.mcrm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import nl.ixvodex.fews.castor.McrmOutputForecastParametersComplexType;
import nl.ixvodex.fews.castor.McrmOutputHindcastParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.dodo.DodoParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsConfiguration;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsCsvTimeSeriesReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsDataReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsException;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStateReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStructuresReader;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class PostMcrmModuleAdapter {

    /**
     * Root directory from the first argument; both the configuration file and the fallback text
     * log are resolved against it.
     */
    private File rootDir;
    /**
     * PI diagnostics sink created by initDiagnosticFile; every later step logs here, and run()
     * writes it out at the end.
     */
    private PiDiagnostics diagnostics;
    private MidlandsConfiguration mcrmConfiguration;
    /**
     * Reader over the structure file; it supplies the catchment location id used for the first six
     * series.
     */
    private MidlandsStructuresReader catchmentReader;
    /**
     * Reader over the data properties file; it supplies T=0 and the back and forecast step counts
     * that size the hindcast, forecast and state output.
     */
    private MidlandsDataReader dataReader;

    /**
     * Turns a non-zero result from run() into an exception so the calling process sees a failure.
     */
    public static void main(String[] args) throws Exception {
        if (new PostMcrmModuleAdapter().run(args) != 0) {
            throw new Exception("PostMcrmModuleAdapter failed");
        }
    }

    /**
     * Expects args[0] as the root directory and args[1] as the configuration file name relative to
     * it. Null or fewer than two arguments throw instead of returning 1. Returns 0 on success and
     * 1 on any handled failure.
     */
    public int run(String[] args) {
        int exitcode = 0;

        if(args == null) {
            throw new IllegalArgumentException("Arguments missing");
        }
        if(args.length < 2) {
            throw new IllegalArgumentException("Incorrect number of arguments expected 2");
        }
        // Diagnostics cannot exist until the configuration names their file, so failures here can
        // only go to the text log in the root directory.
        try {
            initConfigurationFile(args);
            initDiagnosticFile();
        } catch (MidlandsException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }

        // The first exception stops the chain, so later outputs are not written. The order
        // matters: the readers built here feed the three writers, and cleanFolders empties the
        // import directory that writeStateFile reads.
        try {
            writeLogToDiagnosticsFile();
            initCatchmentPropertiesFile();
            initDataPropertiesFile();
            writeHindcastTimeSeriesFile();
            writeForecastTimeSeriesFile();
            writeStateFile();
            cleanFolders();
        } catch (Exception e) {
            diagnostics.error(e);
            exitcode = 1;
        }

        // Runs even after a failure above, so everything logged, including the error, reaches the
        // diagnostics file.
        try {
            diagnostics.write();
        }
        catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));  // log error to the module adapter log
            exitcode = 1;
        }

        return exitcode;
    }

    // Initialization methods
    private void initDataPropertiesFile() throws MidlandsException, InterruptedException {
        // Resolves the data properties file in the work directory and builds dataReader from it; a
        // missing name or a missing file raises MidlandsException.
        String dataFileName = mcrmConfiguration.getModuleFileNames().getDataFile();
        if (dataFileName == null) {
            throw new MidlandsException("No 'data' file defind in configuration");
        }
        File dataFile = new File(mcrmConfiguration.getWorkDir(), dataFileName);
        if (!dataFile.exists()) {
            throw new MidlandsException("Data file does not exist: " + dataFile.getAbsolutePath());
        }

        // Wait briefly until the data file becomes readable
        Runnable r = new Runnable(){
            int returnCode;
            public void run(){
                while(!dataFile.canRead()){
                }
            }
        };

        // The join gives the poller at most one second, and a poller still alive after that is
        // stopped, so the wait is bounded to about a second.
        Thread t = new Thread(r, "_" + PostMcrmModuleAdapter.class.getSimpleName());
        long timeout = 1000;// only wait for a 1 seconds max
        t.start();
        t.join(timeout);

        if (t.isAlive()){
            t.stop();
        }

        // Readability is checked once more after the wait; an unreadable file is recorded as fatal
        // in diagnostics, and the reader is then built from the same file.
        if (!dataFile.canRead()){
            diagnostics.fatal("Can not read data properties file");
        }
        dataReader = new MidlandsDataReader(dataFile);
    }

    private void initCatchmentPropertiesFile() throws MidlandsException {
        // Builds catchmentReader from the structure file in the work directory; a missing name or
        // file raises MidlandsException.
        String structureFileName = mcrmConfiguration.getModuleFileNames().getStructureFile();
        if (structureFileName == null) {
            throw new MidlandsException("No 'structure' file defind in configuration");
        }
        File structureFile = new File(mcrmConfiguration.getWorkDir(), structureFileName);
        if (!structureFile.exists()) {
            throw new MidlandsException("Data file does not exist: " + structureFile.getAbsolutePath());
        }
        catchmentReader = new MidlandsStructuresReader(structureFile);
    }

    private void initDiagnosticFile() throws MidlandsException {
        // The diagnostics file is placed in the export directory; an IOException from creating it
        // is wrapped so run() reports it through the text log.
        String diagnosticFileName = mcrmConfiguration.getAdapterFileNames().getDiagnosticFile();
        if (diagnosticFileName == null) {
            throw new MidlandsException("No 'diagnostic' file defind in configuration");
        }
        if (diagnosticFileName == null){
            throw new MidlandsException("Can not find diagnostics File name in configuration");
        }
        File diagnosticsFile = new File(mcrmConfiguration.getExportDir(), diagnosticFileName);
        try {
            diagnostics = new PiDiagnostics(diagnosticsFile);
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    // Diagnostics
    private void writeLogToDiagnosticsFile() throws MidlandsException {
        // Copies the model's own log from the work directory into diagnostics as info lines. An
        // absent or unreadable log is skipped without error, leaving only the start and finish
        // messages.
        diagnostics.info("Started adding log file to diagnostics");
        String logfileName = mcrmConfiguration.getModuleFileNames().getLogFile();
        if (logfileName == null) {
            throw new MidlandsException("No 'log' file defind in configuration");
        }
        File logFile = new File(mcrmConfiguration.getWorkDir(), logfileName);
        if (logFile.canRead()) {
            try {
                LineReader reader = new LineReader(logFile, Charset.defaultCharset());
                // Lines beginning with '#' are set as comment lines for the reader.
                reader.setCommentLinePrefix('#');
                String line = "";
                String lastLine = "";
                try {
                    // lastLine tracks the most recent line returned; an empty log leaves it as "",
                    // which does not start with FATAL.
                    while ((line = reader.readLine()) != null) {
                        diagnostics.info(line);
                        lastLine = line;
                    }
                    // Only the final line is checked, and only after every line has been copied,
                    // so when the model ended with a FATAL line the run fails and the cause is
                    // visible in diagnostics.
                    if (lastLine.startsWith("FATAL")) {
                        throw new MidlandsException(lastLine);
                    }
                } finally {
                    reader.close();
                }
            } catch (FileNotFoundException e) {
                throw new MidlandsException(e.getMessage(), e);
            } catch (IOException e) {
                throw new MidlandsException(e.getMessage(), e);
            }
        }
        diagnostics.info("Finished adding log file to diagnostics");
    }

    // Output writing methods
    private void writeStateFile() throws MidlandsException {
        // Reads the state descriptor from the import directory, re-times it and writes a copy
        // under the same file name to the export directory; readFrom and writeTo both use GMT.
        diagnostics.info("Started writing State xml file to output folder");
        File stateDir = mcrmConfiguration.getImportDir();
        String stateFileName = mcrmConfiguration.getAdapterFileNames().getStateFile();
        if (stateFileName == null){
            throw new MidlandsException("No 'state' file defind in configuration");
        }
        File stateFile = new File(stateDir, stateFileName);
       if (!stateFile.exists()) {
            throw new MidlandsException("State XML file/folder does not exist: " + stateFile.getPath());
        }
        try {
            PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT);
            // The export file reuses the import file's name.
            File expState = mcrmConfiguration.getExportDir();
            File newStateFile = new File(expState, stateFileName);
            PiStateDescriptor.Builder stateDescriptorBuilder = new PiStateDescriptor.Builder();
            TimeStep timeStep = mcrmConfiguration.getTimeStep();

            diagnostics.info("State id: " + stateDescriptor.getId());
            stateDescriptorBuilder.setId(stateDescriptor.getId());
            // The new state time is the time step's next time after T=0 from the data file. For
            // example, with an hourly step and T=0 at 06:00, the state is stamped 07:00.
            stateDescriptorBuilder.setTime(timeStep.nextTime(dataReader.readTime_0()));
            // Each location needs a write location holding a state file that MidlandsStateReader
            // accepts. The first location that fails aborts with that reader's log message, and no
            // descriptor is written.
            int locationCount = stateDescriptor.getLocationCount();
            for (int i = 0; i < locationCount; i++) {
                StateLocation stateLocation = stateDescriptor.getLocation(i);
                File outputStateFile = stateLocation.getWriteLocation();
                if (outputStateFile == null) {
                    throw new MidlandsException("Output state file/location does not exist for state id: " + stateDescriptor.getId());
                }
                if (!MidlandsStateReader.validateStateFile(outputStateFile)) {
                    throw new MidlandsException(MidlandsStateReader.getLogmessage());
                }
                stateDescriptorBuilder.addLocation(stateLocation);
            }
            // The rebuilt descriptor carries the original id and locations with the new time.
            stateDescriptorBuilder.build().writeTo(newStateFile, TimeZoneUtils.GMT);
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
        diagnostics.info("Finished writing State xml file to output folder");
    }

    private void initConfigurationFile(String[] args) throws MidlandsException {
        // rootDir is set before any check, so writeTextLog can use it even when the configuration
        // file turns out to be missing.
        rootDir = new File(args[0]);
        String configFileName = args[1];
        File configFile = new File(rootDir, configFileName);
        if (!configFile.exists()) {
            throw new MidlandsException("Configuration file does not exist:" + configFile.getAbsolutePath());
        }
        mcrmConfiguration = new MidlandsConfiguration(rootDir, configFile);
    }

    /**
     * Converts the model's forecast CSV from the work directory into a PI XML file in the export
     * directory, covering forecasthours steps starting at T=0.
     */
    private void writeForecastTimeSeriesFile() throws MidlandsException {
        diagnostics.info("Started writing forecast time series file");
        String sourceFileName = mcrmConfiguration.getModuleFileNames().getOutputForecastFile();
        if (sourceFileName == null){
            throw new MidlandsException("No 'output forecast' file defind in configuration");
        }
        File sourceFile = new File(mcrmConfiguration.getWorkDir(), sourceFileName);
        if (!sourceFile.exists()) {
            throw new MidlandsException("Time series forecast file does not exit: " + sourceFile.getAbsolutePath());
        }
        String destinationFileName = mcrmConfiguration.getAdapterFileNames().getOutputForecastFile();
        if (destinationFileName == null){
            throw new MidlandsException("No 'output forecast' file defind in configuration");
        }
        File destinationFile = new File(mcrmConfiguration.getExportDir(), destinationFileName);
        // A T=0 of 0 and a forecast count of 0 are both treated as absent from the data file.
        long Time_0 = dataReader.readTime_0();
        if (Time_0 == 0){
            throw new MidlandsException("No time T=0 found in data properties file");
        }
        int forecasthours = dataReader.readForecastTimesteps();
        if (forecasthours == 0){
            throw new MidlandsException("No forecast hours found in data properties file");
        }
        // An empty location id from the structure file is rejected because it fills the first six
        // series headers.
        if (catchmentReader.getLocationId().equals("")){
            throw new MidlandsException("No location id found in the catchment properties file");
        }
        TimeStep timeStep = mcrmConfiguration.getTimeStep();
        // The end is forecasthours - 1 steps after T=0, so the period holds forecasthours values
        // including T=0. For example, 48 forecast steps on an hourly step with T=0 at 06:00 give
        // an end 47 hours later.
        long endTime = timeStep.nextTime(Time_0, forecasthours - 1);
        Period period = new Period(Time_0, endTime);

        // Both arrays are sized 6 or 8 by the same reservoir flag and aligned by index, so entry i
        // of each describes one series.
        String[] parameterIds = initForecastParameters();
        String[] locationIds = initForecastLocations();

        // One empty template array per parameter, each sized to forecasthours values;
        // readCsvTimeSeries fills them in place.
        TimeSeriesArray[] templateTimeSeriesArrays = new TimeSeriesArray[parameterIds.length];
        for (int seriesArrayIndex = 0; seriesArrayIndex < templateTimeSeriesArrays.length; seriesArrayIndex++) {
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationIds[seriesArrayIndex]);
            header.setParameterId(parameterIds[seriesArrayIndex]);
            header.setTimeStep(timeStep);
            templateTimeSeriesArrays[seriesArrayIndex] = new TimeSeriesArray(header, timeStep, forecasthours);
        }

        // Reading and writing start only after all ids and templates are ready, so a configuration
        // error in the steps above creates no output file for this step.
        TimeSeriesArrays tsArrays = readCsvTimeSeries(sourceFile, templateTimeSeriesArrays, period, timeStep);
        writeXmlTimeSeriesFile(destinationFile, tsArrays);
        diagnostics.info("Finished writing forecast time series file");
    }

    /**
     * Forecast series use the same locations as the hindcast ones.
     */
    private String[] initForecastLocations() throws MidlandsException {
        return initHindcastLocations();
    }

    /**
     * Mirrors the forecast path for the hindcast CSV, but the period runs backwards from T=0 by
     * backhours steps.
     */
    private void writeHindcastTimeSeriesFile() throws MidlandsException {
        diagnostics.info("Started writing hindcast time series file");
        String sourceFileName = mcrmConfiguration.getModuleFileNames().getOutputHindcastFile();
        if (sourceFileName == null){
            throw new MidlandsException("No 'output hindcast' file defind in configuration");
        }
        File sourceFile = new File(mcrmConfiguration.getWorkDir(), sourceFileName);
        if (!sourceFile.exists()) {
            throw new MidlandsException("Time series hindcast file does not exit: " + sourceFile.getAbsolutePath());
        }
        String destinationFileName = mcrmConfiguration.getAdapterFileNames().getOutputHindcastFile();
        if (destinationFileName == null){
            throw new MidlandsException("No 'output hindcast' file defind in configuration");
        }
        File destinationFile = new File(mcrmConfiguration.getExportDir(), destinationFileName);
        long Time_0 = dataReader.readTime_0();
        if (Time_0 == 0){
            throw new MidlandsException("No time T=0 found in data properties file");
        }
        int backhours = dataReader.readBackTimesteps();
        if (backhours == 0){
            throw new MidlandsException("No backhours found in data properties file");
        }
        if (catchmentReader.getLocationId().equals("")){
            throw new MidlandsException("No location id found in the catchment properties file");
        }
        TimeStep timeStep = mcrmConfiguration.getTimeStep();
        // The start is backhours steps before T=0 and the period ends at T=0. For example, 24 back
        // steps on an hourly step with T=0 at 06:00 start at 06:00 the previous day.
        long startTime = timeStep.previousTime(Time_0, backhours);
        Period period = new Period(startTime, Time_0);

        String[] parameterIds = initHindcastParameters();
        String[] locationIds = initHindcastLocations();

        TimeSeriesArray[] templateTimeSeriesArrays = new TimeSeriesArray[parameterIds.length];
        for (int seriesArrayIndex = 0; seriesArrayIndex < templateTimeSeriesArrays.length; seriesArrayIndex++) {
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationIds[seriesArrayIndex]);
            header.setParameterId(parameterIds[seriesArrayIndex]);
            header.setTimeStep(timeStep);
            templateTimeSeriesArrays[seriesArrayIndex] = new TimeSeriesArray(header, timeStep, backhours);
        }

        TimeSeriesArrays tsArrays = readCsvTimeSeries(sourceFile, templateTimeSeriesArrays, period, timeStep);
        writeXmlTimeSeriesFile(destinationFile, tsArrays);
        diagnostics.info("Finished writing hindcast time series file");
    }

    /**
     * Builds location ids in the parameter order of initHindcastParameters: six catchment entries,
     * plus two reservoir entries when the configuration enables a reservoir, which then requires a
     * reservoir id.
     */
    private String[] initHindcastLocations() throws MidlandsException {
        String[] locationIds;
        String reservoirLocationId = null;
        if (mcrmConfiguration.getVariables().getReservoir()) {
            locationIds = new String[8];
            reservoirLocationId = mcrmConfiguration.getVariables().getReservoirId();
            if (reservoirLocationId == null) {
                throw new MidlandsException("No reservoir id defined");
            }
        } else {
            locationIds = new String[6];
        }
        // Indices 0 to 5 take the structure file's location id and 6 and 7 the reservoir id; 6 and
        // 7 are reached only when the array has length 8.
        for (int parameterIndex = 0; parameterIndex < locationIds.length; parameterIndex++) {
            switch (parameterIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    locationIds[parameterIndex] = catchmentReader.getLocationId();
                    break;
                case 6:
                case 7:
                    locationIds[parameterIndex] = reservoirLocationId;
                    break;
            }
        }
        return locationIds;
    }

    /**
     * Writes all series to one PI XML file with missing values marked as NaN. The writer is closed
     * even if writing fails, and IO errors become MidlandsException.
     */
    private void writeXmlTimeSeriesFile(File xmlFile, TimeSeriesArrays timeSeriesArrays) throws MidlandsException {
        PiTimeSeriesWriter writer;
        try {
            writer = new PiTimeSeriesWriter(xmlFile);
            writer.setMissingValue(Float.NaN);
            try {
                writer.write(timeSeriesArrays);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Fills the templates from the CSV starting at the period start, then returns them as PI
     * TimeSeriesArrays, trimmed to the period when needed.
     */
    private TimeSeriesArrays readCsvTimeSeries(File csvFile,
                                               TimeSeriesArray[] templateTimeSeriesArrays, Period period, TimeStep timeStep) throws MidlandsException {
        diagnostics.info("Started reading time series from file: " + csvFile.getAbsolutePath());
        try {
            MidlandsCsvTimeSeriesReader reader = new MidlandsCsvTimeSeriesReader(csvFile, timeStep);
            try {
                reader.setStartTime(period.getStartTime());
                // read fills the template arrays in place, so they hold the CSV values after this
                // call.
                reader.read(templateTimeSeriesArrays, 0);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }

        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, templateTimeSeriesArrays.length);
        for (int seriesArrayIndex = 0; seriesArrayIndex < templateTimeSeriesArrays.length; seriesArrayIndex++) {
            // Only the first array's period is compared, and that result decides for every series:
            // each is either cut to the requested period through subArray or added unchanged.
            if (!templateTimeSeriesArrays[0].getPeriod().equals(period)) {
                TimeSeriesHeader timeSeriesHeader = templateTimeSeriesArrays[seriesArrayIndex].getHeader();
                timeSeriesArrays.add(new TimeSeriesArray(templateTimeSeriesArrays[seriesArrayIndex].subArray(timeSeriesHeader, period)));
            } else {
                timeSeriesArrays.add(templateTimeSeriesArrays[seriesArrayIndex]);
            }
        }
        diagnostics.info("Finished reading time series from file");
        return timeSeriesArrays;
    }

    /**
     * Collects the six core hindcast output parameter ids in a fixed order, plus reservoir storage
     * and release when a reservoir is configured.
     */
    private String[] initHindcastParameters() throws MidlandsException {
        String[] parameterIds;
        // Rejects a DODO parameter set with a readable message before the cast to McrmParameters.
        if (mcrmConfiguration.getParameters() instanceof DodoParameters) {
            throw new MidlandsException("Configuration file contains DODO parameters instead of MCRM parameters");
        }
        McrmOutputHindcastParametersComplexType parameters = ((McrmParameters) mcrmConfiguration.getParameters()).getParameters().getOutputParameters().getHindcastParameters();
        if (mcrmConfiguration.getVariables().getReservoir()) {
            parameterIds = new String[8];
        } else {
            parameterIds = new String[6];
        }
        // Only the reservoir ids at indices 6 and 7 are checked for null, and a missing one
        // throws; the core ids are copied as they are.
        for (int parameterIndex = 0; parameterIndex < parameterIds.length; parameterIndex++) {
            switch (parameterIndex) {
                case 0:
                    parameterIds[parameterIndex] = parameters.getSimulatedDischarge();
                    break;
                case 1:
                    parameterIds[parameterIndex] = parameters.getUpdatedDischarge();
                    break;
                case 2:
                    parameterIds[parameterIndex] = parameters.getSoilMoistureDeficit();
                    break;
                case 3:
                    parameterIds[parameterIndex] = parameters.getGroundWater();
                    break;
                case 4:
                    parameterIds[parameterIndex] = parameters.getSnowWaterEquivalent();
                    break;
                case 5:
                    parameterIds[parameterIndex] = parameters.getSnowDensity();
                    break;
                case 6:
                    if (parameters.getReservoirStorage() != null) {
                        parameterIds[parameterIndex] = parameters.getReservoirStorage();
                    } else {
                        throw new MidlandsException("Parameter ID for hindcast Reservoir-storage missing");
                    }
                    break;
                case 7:
                    if (parameters.getReservoirRelease() != null) {
                        parameterIds[parameterIndex] = parameters.getReservoirRelease();
                    } else {
                        throw new MidlandsException("Parameter ID for hindcast Reservoir-release missing");
                    }
                    break;
            }
        }
        return parameterIds;
    }

    /**
     * Same layout as initHindcastParameters but read from the forecast output parameter block, so
     * both output files share one series order.
     */
    private String[] initForecastParameters() throws MidlandsException {
        String[] parameterIds;
        if (mcrmConfiguration.getParameters() instanceof DodoParameters) {
            throw new MidlandsException("Configuration file contains DODO parameters instead of MCRM parameters");
        }
        McrmOutputForecastParametersComplexType parameters = ((McrmParameters) mcrmConfiguration.getParameters()).getParameters().getOutputParameters().getForecastParameters();
        if (mcrmConfiguration.getVariables().getReservoir()) {
            parameterIds = new String[8];
        } else {
            parameterIds = new String[6];
        }
        for (int parameterIndex = 0; parameterIndex < parameterIds.length; parameterIndex++) {
            switch (parameterIndex) {
                case 0:
                    parameterIds[parameterIndex] = parameters.getSimulatedDischarge();
                    break;
                case 1:
                    parameterIds[parameterIndex] = parameters.getUpdatedDischarge();
                    break;
                case 2:
                    parameterIds[parameterIndex] = parameters.getSoilMoistureDeficit();
                    break;
                case 3:
                    parameterIds[parameterIndex] = parameters.getGroundWater();
                    break;
                case 4:
                    parameterIds[parameterIndex] = parameters.getSnowWaterEquivalent();
                    break;
                case 5:
                    parameterIds[parameterIndex] = parameters.getSnowDensity();
                    break;
                case 6:
                    if (parameters.getReservoirStorage() != null) {
                        parameterIds[parameterIndex] = parameters.getReservoirStorage();
                    } else {
                        throw new MidlandsException("Parameter ID for forecast Reservoir-storage missing");
                    }
                    break;
                case 7:
                    if (parameters.getReservoirRelease() != null) {
                        parameterIds[parameterIndex] = parameters.getReservoirRelease();
                    } else {
                        throw new MidlandsException("Parameter ID for forecast Reservoir-release missing");
                    }
                    break;
            }
        }
        return parameterIds;
    }

    /**
     * Empties the import directory after all outputs are written; a FileNotFoundException from
     * cleaning is ignored so it does not fail the run.
     */
    private void cleanFolders() throws Exception {
        try {
            FileUtils.cleanDir(mcrmConfiguration.getImportDir());
        } catch (FileNotFoundException e) {
            // ignored
        }
    }

    //LOG FILE UTILITY
    private void writeTextLog(String message) {
        // Writes the message to PostMcrmModuleAdapter.log in the root directory, replacing earlier
        // content because FileWriter is opened without append. Write failures are ignored, so this
        // log never changes the exit code.
        File logfile = new File(rootDir, PostMcrmModuleAdapter.class.getSimpleName() + ".log");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logfile));
            try {
                writer.write(message);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // do nothing ...
        }
    }
}
