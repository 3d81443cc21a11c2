/*
 * Converts the outputs of a DODO model run into PI XML. run loads a MidlandsConfiguration from the
 * root directory and file name given as arguments, opens a PI diagnostics file, copies the model
 * log into it, then opens the structures and data property files whose readers supply the location
 * id, T0 and step counts. Those values size and bound the hindcast and forecast series, which are
 * read from the model's CSV outputs in the work directory and written to the export directory. A
 * state descriptor is then rewritten there and the import directory is emptied. The steps share
 * state through the instance fields and must run in this order, since later steps read fields set
 * by earlier ones.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType;
import nl.ixvodex.fews.castor.DodoOutputHindcastParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.mcrm.McrmParameters;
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

/**
 * This PostAdapter can read timeseries.csv file from the dodo model and translates them
 * into PI XML format time series.
 */
public class PostDodoModuleAdapter {
    /**
     * Root directory from the first argument; the configuration file and the fallback text log are
     * resolved against it.
     */
    private File rootDir;
    /**
     * Collects info and error messages; it is built from the configuration, so it is null until
     * initDiagnosticFile succeeds.
     */
    private PiDiagnostics diagnostics;
    /**
     * Supplies the import, work and export directories, file names, time step and parameter ids
     * used by every step.
     */
    private MidlandsConfiguration dodoConfiguration;
    /**
     * Reads the structures file named in the configuration; used here only for the location id of
     * the output series.
     */
    private MidlandsStructuresReader catchmentReader;
    /**
     * Reads the data properties file; supplies T0 and the hindcast and forecast step counts.
     */
    private MidlandsDataReader dataReader;

    /**
     * A non-zero result from run is turned into an exception, so the process ends in failure
     * instead of returning normally.
     */
    public static void main(final String[] args) throws Exception {
        final PostDodoModuleAdapter postDodoModuleAdapter = new PostDodoModuleAdapter();
        final int exitCode = postDodoModuleAdapter.run(args);
        if (exitCode != 0) {
            throw new Exception("PostDodoModuleAdapter failed");
        }
    }

    /**
     * Returns 0 on success and 1 on any handled failure. Null or fewer than two arguments throw
     * IllegalArgumentException before anything is logged. args[0] is the root directory and
     * args[1] the configuration file name relative to it; extra arguments are ignored.
     */
    public int run(final String[] args) throws InterruptedException {
        int exitCode = 0;
        if (args == null) throw new IllegalArgumentException("Arguments missing");
        if (args.length < 2)
            throw new IllegalArgumentException("Incorrect number of arguments expected 2");
        // The configuration must load first because it names the diagnostics file; until both
        // exist, errors can only go to the plain text log.
        try {
            initConfigurationFile(args);
            initDiagnosticFile();
        }
        catch (MidlandsException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }
        // A failure in any step skips the remaining ones, so cleanFolders runs only after every
        // output was written; errors are recorded in diagnostics rather than thrown.
        try {
            writeLogToDiagnosticsFile();
            initCatchmentPropertiesFile();
            initDataPropertiesFile();
            writeHindcastTimeSeriesFile();
            writeForecastTimeSeriesFile();
            writeStateFile();
            cleanFolders();
        }
        catch (MidlandsException e) {
            e.printStackTrace();
            diagnostics.error(e);
            exitCode = 1;
        }
        catch (IOException e) {
            diagnostics.error(e);
            exitCode = 1;
        }
        // The diagnostics file is written whether or not the steps failed; if that write fails,
        // the message falls back to the text log.
        try {
            diagnostics.write();
        }
        catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            exitCode = 1;
        }
        return exitCode;

    }

    /**
     * Copies the state descriptor from the import directory to the export directory under the same
     * file name, keeping its id and locations but setting its time to the step following T0 from
     * the data file (hourly steps with T0 at 06:00 give 07:00). Every location needs a write
     * location whose file passes MidlandsStateReader.validateStateFile; the first one that fails
     * aborts the method.
     */
    private void writeStateFile() throws MidlandsException, IOException {
        diagnostics.info("Started writing State xml file to output folder");
        final File importDir = dodoConfiguration.getImportDir();
        String fileName = dodoConfiguration.getAdapterFileNames().getStateFile();
        if (fileName == null)
            throw new MidlandsException("No 'state' file defind in configuration");
        final File fileIn = new File(importDir, fileName);
        if (!fileIn.exists())
            throw new MidlandsException("State XML file/folder does not exist: " +
                    fileIn.getPath());
        PiStateDescriptor piStateDescriptorIn = PiStateDescriptor.readFrom(fileIn, TimeZoneUtils.GMT);
        File fileOut = new File(dodoConfiguration.getExportDir(), fileName);
        PiStateDescriptor.Builder stateDescriptorBuilder = new PiStateDescriptor.Builder();
        final TimeStep timeStep = dodoConfiguration.getTimeStep();
        diagnostics.info("State id: " + piStateDescriptorIn.getId());
        stateDescriptorBuilder.setId(piStateDescriptorIn.getId());
        stateDescriptorBuilder.setTime(timeStep.nextTime(dataReader.readTime_0()));
        final int size = piStateDescriptorIn.getLocationCount();
        for (int i = 0; i < size; i++) {
            StateLocation stateLocation = piStateDescriptorIn.getLocation(i);
            final File file = stateLocation.getWriteLocation();
            if (file == null) {
                throw new MidlandsException("Output state file/location does not exist for state id: " +
                        piStateDescriptorIn.getId());
            }
            final boolean state = MidlandsStateReader.validateStateFile(file);
            if (!state) {
                throw new MidlandsException(MidlandsStateReader.getLogmessage());
            }
            // Locations are copied unchanged and in input order.
            stateDescriptorBuilder.addLocation(stateLocation);
        }
        // The descriptor is built and written only after all locations pass, so a failed check
        // leaves no output state file from this call.
        final PiStateDescriptor stateDescriptorOut = stateDescriptorBuilder.build();
        stateDescriptorOut.writeTo(fileOut, TimeZoneUtils.GMT);
        diagnostics.info("Finished writing State xml file to output folder");
    }

    /**
     * Must run before both time series methods and writeStateFile, which all read from dataReader.
     * The file is looked up in the work directory, and a missing name or file throws
     * MidlandsException.
     */
    private void initDataPropertiesFile() throws MidlandsException, InterruptedException {
        final String dataFileName =
                dodoConfiguration.getModuleFileNames().getDataFile();
        if (dataFileName == null) throw new
                MidlandsException("No 'data' file defind in configuration");
        final File dataFile = new File(dodoConfiguration.getWorkDir(), dataFileName);
        if (!dataFile.exists()) throw new
                MidlandsException("Data file does not exist: " +
                dataFile.getAbsolutePath());
        // Wait at most one second for the data file to become readable
        Runnable initFile = new Runnable() {
            private int returnCode;

            public void run() {
                while (!dataFile.canRead()) {}
            }
        };
        // The polling runs on its own thread so that join can bound the wait with the timeout
        // below.
        Thread thread = new Thread(initFile, "_" + PostDodoModuleAdapter.class.getSimpleName());
        long timeOut = 1000;
        thread.start();
        thread.join(timeOut);
        if (thread.isAlive())
            thread.stop();
        // Checked again because join may have returned on the timeout rather than on the file
        // becoming readable; the reader is created in either case.
        if (!dataFile.canRead())
            diagnostics.fatal("Can not read data properties file");
        dataReader = new MidlandsDataReader(dataFile);
    }

    /**
     * Builds catchmentReader from the structures file in the work directory; a missing name or
     * file throws MidlandsException.
     */
    private void initCatchmentPropertiesFile() throws MidlandsException {
        final String catchmentPropertiesFileName =
                dodoConfiguration.getModuleFileNames().getStructureFile();
        if (catchmentPropertiesFileName == null) throw new
                MidlandsException("No 'structure' file defind in configuration");
        final File catchmentPropertiesFile = new
                File(dodoConfiguration.getWorkDir(), catchmentPropertiesFileName);
        if (!catchmentPropertiesFile.exists()) throw new
                MidlandsException("Data file does not exist: " +
                catchmentPropertiesFile.getAbsolutePath());
        catchmentReader = new MidlandsStructuresReader(catchmentPropertiesFile);
    }

    /**
     * Places the diagnostics file in the export directory; an IOException while creating it is
     * wrapped so that run sends it to the text log.
     */
    private void initDiagnosticFile() throws MidlandsException {
        final String diagnosticFileName = dodoConfiguration.getAdapterFileNames().getDiagnosticFile();
        if (diagnosticFileName == null) throw new
                MidlandsException("Can not find diagnostics File name in configuration");
        final File diagnosticFile = new File(dodoConfiguration.getExportDir(), diagnosticFileName);
        try {
            diagnostics = new PiDiagnostics(diagnosticFile);
        }
        catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Copies each line the LineReader returns from the model log in the work directory into
     * diagnostics as info. A log that is absent or unreadable is skipped without error.
     */
    private void writeLogToDiagnosticsFile() throws MidlandsException {
        diagnostics.info("Started adding log file to diagnostics");
        final String logFileName = dodoConfiguration.getModuleFileNames().getLogFile();
        if (logFileName == null) throw new
                MidlandsException("No 'structure' file defind in configuration");
        final File logFile = new File(dodoConfiguration.getWorkDir(), logFileName);
        if (logFile.canRead()) {
            try {
                final LineReader reader =
                        new LineReader(logFile, Charset.defaultCharset());
                reader.setCommentLinePrefix('#');
                String line = "";
                // Holds the last line read; it stays empty when the log yields no lines.
                String errorLine = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        diagnostics.info(line);
                        errorLine = line;
                    }
                }
                finally {
                    reader.close();
                }
                // Only the final line is checked, after all lines have been logged: a log ending
                // in a line that starts with FATAL fails the run, while an earlier FATAL line
                // followed by other lines does not.
                if (errorLine.startsWith("FATAL")) {
                    throw new MidlandsException(errorLine);
                }
            }
            catch (FileNotFoundException e) {
                throw new MidlandsException(e.getMessage(), e);
            }
            catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
            }
        }
        diagnostics.info("Finished adding log file to diagnostics");
    }

    /**
     * Sets rootDir before checking the configuration file, so writeTextLog has a directory even
     * when this step fails.
     */
    private void initConfigurationFile(String[] args) throws MidlandsException {
        rootDir = new File(args[0]);
        final String fileName = args[1];
        final File configurationFile = new File(rootDir, fileName);
        if (!configurationFile.exists()) throw new
                MidlandsException("Configuration file does not exist:" +
                configurationFile.getAbsolutePath());
        dodoConfiguration = new MidlandsConfiguration(rootDir, configurationFile);
    }

    /**
     * Reads the model forecast CSV from the work directory and writes it as PI XML to the export
     * directory. The period runs from T0 to size - 1 steps later, so it holds size step times
     * including T0: with hourly steps, 48 forecast steps and T0 at 00:00, it ends 47 hours later.
     */
    private void writeForecastTimeSeriesFile() throws
            MidlandsException {
        diagnostics.info("Started writing forecast time series file");
        final String fileNameIn = dodoConfiguration.getModuleFileNames().getOutputForecastFile();
        if (fileNameIn == null) throw new
                MidlandsException("No 'output forecast' file defind in configuration");
        final File fileIn = new File(dodoConfiguration.getWorkDir(), fileNameIn);
        if (!fileIn.exists()) throw new MidlandsException("Time series forecast file does not exit: " +
                fileIn.getAbsolutePath());
        final String fileNameOut = dodoConfiguration.getAdapterFileNames().getOutputForecastFile();
        if (fileNameOut == null) throw new
                MidlandsException("No 'output forecast' file defind in configuration");
        File fileOut = new File(dodoConfiguration.getExportDir(), fileNameOut);
        final long t_0 = dataReader.readTime_0();
        // A T0 of exactly zero is treated as absent from the data file.
        if (t_0 == 0) throw new MidlandsException("No time T=0 found in data properties file");
        final int size = dataReader.readForecastTimesteps();
        if (size == 0) throw new MidlandsException("No forecast hours found in data properties file");
        final String locationId = catchmentReader.getLocationId();
        if (locationId.equals(""))
            throw new MidlandsException("No location id found in the reach properties file");
        final TimeStep timeStep = dodoConfiguration.getTimeStep();
        final long endTime = timeStep.nextTime(t_0, size - 1);
        final Period period = new Period(t_0, endTime);
        String[] parameterIds = initForecastParameters();
        final TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[parameterIds.length];
        // Creates one instantaneous array per parameter id, each with the same location and time
        // step and room for size values; the id order fixes the order in which the arrays are
        // handed to the CSV reader.
        for (int i = 0; i < parameterIds.length; i++) {
            final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameterIds[i]);
            header.setTimeStep(timeStep);
            timeSeriesArrays[i] = new TimeSeriesArray(header, timeStep, size);
        }
        TimeSeriesArrays readTimeSeries =
                readCsvTimeSeries(fileIn, timeSeriesArrays, period, timeStep);
        writeXmlTimeSeriesFile(fileOut, readTimeSeries);
        diagnostics.info("Finished writing forecast time series file");
    }

    /**
     * Counterpart of writeForecastTimeSeriesFile that uses the back step count instead. Its period
     * ends at T0 and starts size steps earlier: with hourly steps, 24 back steps and T0 at 00:00,
     * it starts at 00:00 on the previous day.
     */
    private void writeHindcastTimeSeriesFile() throws
            MidlandsException {
        diagnostics.info("Started writing hindcast time series file");
        final String fileNameIn = dodoConfiguration.getModuleFileNames().getOutputHindcastFile();
        if (fileNameIn == null) throw new
                MidlandsException("No 'output hindcast' file defind in configuration");
        final File fileIn = new File(dodoConfiguration.getWorkDir(), fileNameIn);
        if (!fileIn.exists()) throw new MidlandsException("Time series hindcast file does not exit: " +
                fileIn.getAbsolutePath());
        final String fileNameOut = dodoConfiguration.getAdapterFileNames().getOutputHindcastFile();
        if (fileNameOut == null) throw new
                MidlandsException("No 'output hindcast' file defind in configuration");
        File fileOut = new File(dodoConfiguration.getExportDir(), fileNameOut);
        final long t_0 = dataReader.readTime_0();
        if (t_0 == 0) throw new MidlandsException("No time T=0 found in data properties file");
        final int size = dataReader.readBackTimesteps();
        if (size == 0) throw new MidlandsException("No backhours found in data properties file");
        final String locationId = catchmentReader.getLocationId();
        if (locationId.equals(""))
            throw new MidlandsException("No location id found in the catchment properties file");
        final TimeStep timeStep = dodoConfiguration.getTimeStep();
        final long startTime = timeStep.previousTime(t_0, size);
        final Period period = new Period(startTime, t_0);
        String[] parameterIds = initHindcastParameters();
        final TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[parameterIds.length];
        for (int i = 0; i < parameterIds.length; i++) {
            final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameterIds[i]);
            header.setTimeStep(timeStep);
            timeSeriesArrays[i] = new TimeSeriesArray(header, timeStep, size);
        }
        TimeSeriesArrays readTimeSeries =
                readCsvTimeSeries(fileIn, timeSeriesArrays, period, timeStep);
        writeXmlTimeSeriesFile(fileOut, readTimeSeries);
        diagnostics.info("Finished writing hindcast time series file");
    }


    // This methods write a set of timeseries to a PI XML time series file
    // as an TimeSeriesArrays object. PiTimeSeriesWriter is used for writing the file.
    private void writeXmlTimeSeriesFile(final File fileOut, final TimeSeriesArrays
            timeSeriesArrays) throws MidlandsException {
        // The writer is closed in finally so the file is released even when writing fails;
        // IOExceptions become MidlandsException.
        try {
            final PiTimeSeriesWriter piTimeSeriesWriter =
                    new PiTimeSeriesWriter(fileOut);
            // NaN is set as the missing value marker for the written series.
            piTimeSeriesWriter.setMissingValue(Float.NaN);
            try {
                piTimeSeriesWriter.write(timeSeriesArrays);
            }
            finally {
                piTimeSeriesWriter.close();
            }
        }
        catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    // This method reads time series from a Midlands CSV file
    // into an TimeSeriesArrays object using MidlandsCsvTimeSeriesReader
    // for the reading.
    private TimeSeriesArrays readCsvTimeSeries(final File fileIn, final TimeSeriesArray[]
            timeSeriesArrays, final Period period, final TimeStep timeStep) throws MidlandsException {
        diagnostics.info("Started reading time series from file: " +
                fileIn.getAbsolutePath());
        // Reading starts at the period start time, and the reader is closed even if reading fails.
        try {
            final MidlandsCsvTimeSeriesReader csvTimeSerieReader =
                    new MidlandsCsvTimeSeriesReader(fileIn, timeStep);
            try {
                csvTimeSerieReader.setStartTime(period.getStartTime());
                csvTimeSerieReader.read(timeSeriesArrays, 0);
            }
            finally {
                csvTimeSerieReader.close();
            }
        }
        catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
        // Arrays whose period already equals the requested one are added as they are; any other
        // array is cut to that period with subArray and copied, so each returned series covers
        // only the period.
        final TimeSeriesArrays sa = new
                TimeSeriesArrays(PiTimeSeriesHeader.class, timeSeriesArrays.length);
        for (int i = 0; i < timeSeriesArrays.length; i++) {
            if (!timeSeriesArrays[i].getPeriod().equals(period)) {
                TimeSeriesHeader header = timeSeriesArrays[i].getHeader();
                final TimeSeriesArray timeSeriesArray =
                        timeSeriesArrays[i].subArray(header, period);
                sa.add(new TimeSeriesArray(timeSeriesArray));
            }
            else {
                sa.add(timeSeriesArrays[i]);
            }
        }
        diagnostics.info("Finished reading time series from file");
        return sa;
    }

    /**
     * Returns the three hindcast parameter ids in fixed order: simulated discharge, updated
     * discharge, flood plain storage. MCRM parameters are rejected with a clear message; any other
     * type that is not DodoParameters fails the cast with ClassCastException.
     */
    private String[] initHindcastParameters() throws MidlandsException {
        if (dodoConfiguration.getParameters() instanceof McrmParameters)
            throw new MidlandsException("Configuration file contains " +
                    "MCRM parameters instead of DODO parameters");
        final DodoParameters advendisSurgePostAdapterParameters =
                (DodoParameters) dodoConfiguration.getParameters();
        DodoOutputHindcastParametersComplexType hindcastParameters =
                advendisSurgePostAdapterParameters.getParameters().getOutputParameters().getHindcastParameters();
        String simulatedDischarge = hindcastParameters.getSimulatedDischarge();
        String updatedDischarge = hindcastParameters.getUpdatedDischarge();
        String floodPlainStorage = hindcastParameters.getFloodPlainStorage();
        final int length = 3;
        String[] outputHindcastFileId = new String[length];
        // Each index fills one fixed position: 0 simulated discharge, 1 updated discharge, 2 flood
        // plain storage.
        for (int i = 0; i < outputHindcastFileId.length; i++) {
            int k = i;
            switch (k) {
                case 0:
                    outputHindcastFileId[i] = simulatedDischarge;
                    break;
                case 1:
                    outputHindcastFileId[i] = updatedDischarge;
                    break;
                case 2:
                    outputHindcastFileId[i] = floodPlainStorage;
                    break;
            }
        }
        return outputHindcastFileId;
    }

    // Returns the forecast output parameter ids from the DODO parameters.
    // If MCRM parameters are present in the configuration an exception is thrown.
    private String[] initForecastParameters() throws MidlandsException {
        // Applies the same checks and id order as initHindcastParameters, but reads the forecast
        // section.
        if (dodoConfiguration.getParameters()
                instanceof McrmParameters)
            throw new MidlandsException("Configuration file contains " +
                    "MCRM parameters instead of DODO parameters");
        final DodoParameters advendisSurgePostAdapterParameters =
                (DodoParameters) dodoConfiguration.getParameters();
        DodoOutputForecastParametersComplexType forecastParameters =
                advendisSurgePostAdapterParameters.getParameters().getOutputParameters().getForecastParameters();
        String simulatedDischarge = forecastParameters.getSimulatedDischarge();
        String updatedDischarge = forecastParameters.getUpdatedDischarge();
        String floodPlainStorage = forecastParameters.getFloodPlainStorage();
        final int length = 3;
        String[] outputForecastFileId = new String[length];
        for (int i = 0; i < outputForecastFileId.length; i++) {
            int k = i;
            switch (k) {
                case 0:
                    outputForecastFileId[i] = simulatedDischarge;
                    break;
                case 1:
                    outputForecastFileId[i] = updatedDischarge;
                    break;
                case 2:
                    outputForecastFileId[i] = floodPlainStorage;
                    break;
            }
        }
        return outputForecastFileId;
    }

    /**
     * Empties the import directory. It runs last because writeStateFile reads its input from
     * there. A FileNotFoundException from cleanDir is ignored, while other IOExceptions reach run.
     */
    private void cleanFolders() throws IOException {
        try {
            FileUtils.cleanDir(dodoConfiguration.getImportDir());
        }
        catch (FileNotFoundException e) {
        }
    }

    /**
     * Text log used when diagnostics does not exist yet or cannot be written. The file is named
     * after this class and placed in rootDir, and it is overwritten on each call. Any IOException
     * is ignored, so a logging failure cannot change the exit code.
     */
    private void writeTextLog(String message) {
        File logFile = new File(rootDir, PostDodoModuleAdapter.class.getSimpleName() + ".log");
        try {
            BufferedWriter fileWriter = new BufferedWriter(new FileWriter(logFile));
            try {
                fileWriter.write(message);
            }
            finally {
                fileWriter.close();
            }
        }
        catch (IOException e) {
        }
    }
}
