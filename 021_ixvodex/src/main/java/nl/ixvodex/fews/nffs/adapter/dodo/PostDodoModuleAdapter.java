/*
 * Converts the results of a finished DODO model run into PI files for the calling system. The
 * model's log, data properties, structure properties and hindcast/forecast CSV output are read
 * from the work directory, and PI time series XML, a state descriptor and a diagnostics file are
 * written to the export directory. The import directory is then emptied. run drives a fixed
 * sequence: configuration and diagnostics first, then the two property readers, which the time
 * series and state steps depend on. Failures before diagnostics exist go to a plain text log in
 * the root directory, and later failures are recorded in the diagnostics file, which is written
 * after the steps finish.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType;
import nl.ixvodex.fews.castor.DodoOutputHindcastParametersComplexType;
import nl.ixvodex.fews.castor.DodoOutputParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.mcrm.McrmParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsConfiguration;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsCsvTimeSeriesReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsDataReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsException;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStateReader;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStructuresReader;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Fields are filled in run's order (configuration, diagnostics, catchment reader, data reader) and
 * read by the later steps, so each stays null until its init step has run.
 */
public class PostDodoModuleAdapter implements ModuleAdapterRunnable {
    /**
     * Taken from the first argument; it is the parent of the configuration file and of the
     * fallback text log.
     */
    private File rootDir;
    /**
     * Created only after the configuration loads, which is why the earliest errors cannot be
     * reported here.
     */
    private PiDiagnostics diagnostics;
    private MidlandsConfiguration dodoConfiguration;
    private MidlandsStructuresReader catchmentReader;
    private MidlandsDataReader dataReader;

    /**
     * A non-zero result from run is turned into an uncaught exception, so the JVM ends abnormally
     * instead of returning normally.
     */
    public static void main(String[] args) throws Exception {
        PostDodoModuleAdapter adapter = new PostDodoModuleAdapter();
        int returnCode;
        returnCode = adapter.run(args);
        if (returnCode != 0)
            throw new Exception("PostDodoModuleAdapter failed");
    }

    /**
     * args[0] is the root directory and args[1] the configuration file relative to it; extra
     * arguments are ignored. Argument problems are thrown, while processing problems are returned
     * as 1 (0 means success).
     */
    public int run(String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Arguments missing");
        }
        if (args.length < 2) {
            throw new IllegalArgumentException("Incorrect number of arguments expected 2");
        }

        // Initialization is skipped when App is already set up, so a repeated run in the same JVM
        // does not initialize it again.
        if (!App.isInitialized()) App.init(PreDodoModuleAdapter.class);

        // The configuration must load first because the diagnostics file name and export directory
        // come from it.
        try {
            initConfigurationFile(args);
            initDiagnosticFile();
        } catch (MidlandsException e) {
            // Diagnostics may not exist yet, so the message goes to the text log in the root
            // directory.
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }

        int returnLevel;

        try {
            // write log file to diagnostics file
            writeLogToDiagnosticsFile();

            initCatchmentPropertiesFile();

            initDataPropertiesFile();

            // Both time series steps use catchmentReader and dataReader, so the two init calls
            // above must come first; writeStateFile also needs dataReader for T0.
            writeHindcastTimeSeriesFile();

            writeForecastTimeSeriesFile();

            writeStateFile();

            //remove files from folders
            cleanFolders();

            returnLevel = 0;
        } catch (MidlandsException e) {
            diagnostics.error(e);
            returnLevel = 1;
        } catch (IOException e) {
            diagnostics.error(e);
            returnLevel = 1;
        }
        // Attempted whether the steps above succeeded or failed with a MidlandsException or
        // IOException. If writing fails, the text log is used and 1 is returned even after a
        // successful run.
        try {
            diagnostics.write();
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }
        return returnLevel;
    }


    /**
     * Reads the state descriptor named in the adapter file names from the import directory and
     * writes a descriptor with the same name and id to the export directory. Its time is one
     * hourly step after T0 from the data file, whatever the configured time step is: T0 = 06:00
     * gives 07:00. Each state location is copied only after validation.
     */
    private void writeStateFile() throws MidlandsException, IOException {
        diagnostics.info("Started writing State xml file to output folder");
        File importDir = dodoConfiguration.getImportDir();
        String stateXmlFileText = dodoConfiguration.getAdapterFileNames().getStateFile();
        if (stateXmlFileText == null) throw new MidlandsException("No 'state' file defind in configuration");
        File inputStateFile = new File(importDir, stateXmlFileText);
        if (!inputStateFile.exists()) throw new MidlandsException("State XML file/folder does not exist: " + inputStateFile.getPath());
        PiStateDescriptorReader inputState = new PiStateDescriptorReader(inputStateFile);
        File exportDir = dodoConfiguration.getExportDir();
        File outputStateFile = new File(exportDir, stateXmlFileText);
        PiStateDescriptorWriter stateDescriptorWriter = new PiStateDescriptorWriter(outputStateFile);
        try {
            TimeStep timeStep = SimpleEquidistantTimeStep.HOUR;
            diagnostics.info("State id: " + inputState.getStateId());
            stateDescriptorWriter.writeId(inputState.getStateId());
            stateDescriptorWriter.writeDateTime(timeStep.nextTime(dataReader.readTime_0()));
            List stateLocations = inputState.getStateLocations();
            // Each location needs a write location that passes MidlandsStateReader validation. The
            // first one that fails aborts the method, and the finally block still closes the
            // writer.
            for (Iterator iterator = stateLocations.iterator(); iterator.hasNext();) {
                StateLocation stateLocation = (StateLocation) iterator.next();
                File writeLocation = stateLocation.getWriteLocation();
                if (writeLocation == null) {
                    throw new MidlandsException("Output state file/location does not exist for state id: " + inputState.getStateId());
                } else
                if (!MidlandsStateReader.validateStateFile(writeLocation)) {
                    // The message is read from MidlandsStateReader's static state, so it reflects
                    // the validation call just made.
                    throw new MidlandsException(MidlandsStateReader.getLogmessage());
                } else {
                    stateDescriptorWriter.writeStateLocation(stateLocation);
                }
            }
        } catch (Throwable e) {
            // The exception is rethrown unchanged, so callers see the same MidlandsException or
            // IOException, and the writer is closed either way.
            throw e;
        } finally {
            stateDescriptorWriter.close();
        }
        diagnostics.info("Finished writing State xml file to output folder");
    }

    /**
     * Resolves the data properties file in the work directory and waits up to one second for it to
     * become readable before building the reader that supplies T0 and the hindcast/forecast
     * lengths.
     */
    private void initDataPropertiesFile() throws MidlandsException {
        String dataFileText = dodoConfiguration.getModuleFileNames().getDataFile();
        if (dataFileText == null) throw new MidlandsException("No 'data' file defind in configuration");
        final File dataFile = new File(dodoConfiguration.getWorkDir(), dataFileText);
        if (!dataFile.exists())
            throw new MidlandsException("Data file does not exist: " + dataFile.getAbsolutePath());

        // Spins on canRead until the file is readable or the thread is interrupted.
        Runnable target = new Runnable() {

            int returnCode;

            public void run() {
                while (!dataFile.canRead() && !Thread.currentThread().isInterrupted()) {

                }
            }
        };

        Thread thread = new Thread(target, "PostDodoModuleAdapter");
        //do not wait to long because it will be fatal
        long timeOut = 1000;
        thread.start();
        try {
            // Waits at most timeOut milliseconds. A loop still running is interrupted and stops at
            // its next check.
            thread.join(timeOut);
            // if cannot read is still false and thread is still alive then destroy thread!
            if (thread.isAlive())
                thread.interrupt();
        } catch (InterruptedException e) {
            // Only this thread being interrupted while waiting lands here; it is logged as fatal
            // and the method goes on.
            diagnostics.fatal("Can not read data properties file");
        }
        // The final readability check after the wait. It logs a fatal message, and the reader
        // below is still created.
        if (!dataFile.canRead())
            diagnostics.fatal("Can not read data properties file");

        dataReader = new MidlandsDataReader(dataFile);
    }

    /**
     * Only existence is checked here. The reader's location id becomes the location of every
     * hindcast and forecast series.
     */
    private void initCatchmentPropertiesFile() throws MidlandsException {
        String catchmentFileText = dodoConfiguration.getModuleFileNames().getStructureFile();
        if (catchmentFileText == null) throw new MidlandsException("No 'structure' file defind in configuration");
        File catchmentFile = new File(dodoConfiguration.getWorkDir(), catchmentFileText);
        if (!catchmentFile.exists())
            throw new MidlandsException("Data file does not exist: " + catchmentFile.getAbsolutePath());

        catchmentReader = new MidlandsStructuresReader(catchmentFile);
    }

    /**
     * The diagnostics file goes to the export directory. An IOException is wrapped so run's first
     * catch handles it like a configuration error.
     */
    private void initDiagnosticFile() throws MidlandsException {
        String diagnosticFileText = dodoConfiguration.getAdapterFileNames().getDiagnosticFile();
        if (diagnosticFileText == null)
            throw new MidlandsException("Can not find diagnostics File name in configuration");

        File diagnosticFile = new File(dodoConfiguration.getExportDir(), diagnosticFileText);

        try {
            diagnostics = new PiDiagnostics(diagnosticFile);
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Copies every line the LineReader returns from the model log into diagnostics as info. A log
     * that cannot be read is skipped without error.
     */
    private void writeLogToDiagnosticsFile() throws MidlandsException {
        diagnostics.info("Started adding log file to diagnostics");

        String fileText = dodoConfiguration.getModuleFileNames().getLogFile();
        if (fileText == null) throw new MidlandsException("No 'structure' file defind in configuration");
        File logFile = new File(dodoConfiguration.getWorkDir(), fileText);
        if (logFile.canRead()) {
            try {
                LineReader logReader = new LineReader(logFile);
                logReader.setCommentLinePrefix('#');
                String lastline = "";
                String line;
                try {
                    while ((line = logReader.readLine()) != null) {
                        diagnostics.info(line);
                        lastline = line;
                    }
                } finally {
                    logReader.close();
                }
                // Only the last line read is checked, after all lines are copied. An empty log
                // leaves lastline empty and passes.
                if (lastline.startsWith("FATAL"))
                    throw new MidlandsException(lastline);
            } catch (FileNotFoundException e) {
                throw new MidlandsException(e.getMessage(), e);
            } catch (IOException e) {
                throw new MidlandsException(e.getMessage(), e);
            }
        }
        diagnostics.info("Finished adding log file to diagnostics");
    }

    /**
     * The configuration file is resolved against the root directory given in args[0].
     */
    private void initConfigurationFile(String[] args) throws MidlandsException {

        rootDir = new File(args[0]);

        String configText = args[1];

        File configFile = new File(rootDir, configText);

        if (!configFile.exists())
            throw new MidlandsException("Configuration file does not exist:" + configFile.getAbsolutePath());

        dodoConfiguration = new MidlandsConfiguration(rootDir, configFile);
    }

    /**
     * The CSV input comes from the work directory under the module file name, and the XML output
     * goes to the export directory under the adapter file name. A T0 or forecast length of 0 is
     * treated as missing.
     */
    private void writeForecastTimeSeriesFile() throws MidlandsException {
        diagnostics.info("Started writing forecast time series file");
        String fileText = dodoConfiguration.getModuleFileNames().getOutputForecastFile();
        if (fileText == null) throw new MidlandsException("No 'output forecast' file defind in configuration");
        File csvFile = new File(dodoConfiguration.getWorkDir(), fileText);
        if (!csvFile.exists())
            throw new MidlandsException("Time series forecast file does not exit: " + csvFile.getAbsolutePath());

        fileText = dodoConfiguration.getAdapterFileNames().getOutputForecastFile();
        if (fileText == null) throw new MidlandsException("No 'output forecast' file defind in configuration");
        File xmlFile = new File(dodoConfiguration.getExportDir(), fileText);

        long time0 = dataReader.readTime_0();
        if (time0 == 0) throw new MidlandsException("No time T=0 found in data properties file");

        final int forecasthours = dataReader.readForecastHours();
        if (forecasthours == 0) throw new MidlandsException("No forecast hours found in data properties file");

        String locationId = catchmentReader.getLocationId();
        // An empty id is rejected because it would become the location of every written series.
        if (locationId.equals("")) throw new MidlandsException("No location id found in the reach properties file");

        TimeStep timeStep = dodoConfiguration.getTimeStep();

        long startTime = time0;
        // The period starts at T0 and ends forecasthours - 1 steps later, giving forecasthours
        // points. With an hourly step, T0 = 00:00 and 24 hours, that is 00:00 to 23:00, 24 values,
        // matching the array size below.
        long endTime = timeStep.nextTime(time0, forecasthours - 1);
        Period period = new Period(startTime, endTime);

        // The three ids come back in a fixed order (simulated, updated, flood plain storage),
        // which sets the order of the arrays and of the series in the XML.
        String[] parameters = initForecastParameters();

        TimeSeriesArray[] timeSeries = new TimeSeriesArray[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameters[i]);
            header.setTimeStep(timeStep);

            timeSeries[i] = new TimeSeriesArray(header, timeStep, forecasthours);
        }

        // read the forecast time series from the csv file
        TimeSeriesArrays timeSeriesArrays = readCsvTimeSeries(csvFile, timeSeries, period, timeStep);

        writeXmlTimeSeriesFile(xmlFile, timeSeriesArrays);
        diagnostics.info("Finished writing forecast time series file");
    }

    /**
     * Mirrors writeForecastTimeSeriesFile, but takes the hindcast file names and parameters and
     * reads the back hours instead of the forecast hours.
     */
    private void writeHindcastTimeSeriesFile() throws MidlandsException {
        diagnostics.info("Started writing hindcast time series file");
        String fileText = dodoConfiguration.getModuleFileNames().getOutputHindcastFile();
        if (fileText == null) throw new MidlandsException("No 'output hindcast' file defind in configuration");
        File csvFile = new File(dodoConfiguration.getWorkDir(), fileText);
        if (!csvFile.exists())
            throw new MidlandsException("Time series hindcast file does not exit: " + csvFile.getAbsolutePath());

        fileText = dodoConfiguration.getAdapterFileNames().getOutputHindcastFile();
        if (fileText == null) throw new MidlandsException("No 'output hindcast' file defind in configuration");
        File xmlFile = new File(dodoConfiguration.getExportDir(), fileText);

        long time0 = dataReader.readTime_0();
        if (time0 == 0) throw new MidlandsException("No time T=0 found in data properties file");

        int backhours = dataReader.readBackHours();
        if (backhours == 0) throw new MidlandsException("No backhours found in data properties file");

        String locationId = catchmentReader.getLocationId();
        if (locationId.equals("")) throw new MidlandsException("No location id found in the catchment properties file");

        TimeStep timeStep = dodoConfiguration.getTimeStep();

        // The period ends at T0 and starts backhours steps earlier. For example, 24 back hours
        // with an hourly step and T0 = 12:00 starts at 12:00 the day before.
        long startTime = timeStep.previousTime(time0, backhours);
        long endTime = time0;
        Period period = new Period(startTime, endTime);

        String[] parameters = initHindcastParameters();

        TimeSeriesArray[] timeSeries = new TimeSeriesArray[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameters[i]);
            header.setTimeStep(timeStep);

            timeSeries[i] = new TimeSeriesArray(header, timeStep, backhours);
        }
        // read the hindcast time series from the csv file
        TimeSeriesArrays timeSeriesArrays = readCsvTimeSeries(csvFile, timeSeries, period, timeStep);

        writeXmlTimeSeriesFile(xmlFile, timeSeriesArrays);
        diagnostics.info("Finished writing hindcast time series file");
    }

    /**
     * Missing values are written as NaN. The writer is closed even when write throws, and an
     * IOException becomes a MidlandsException.
     */
    private void writeXmlTimeSeriesFile(File xmlFile, TimeSeriesArrays series) throws MidlandsException {

        try {
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(xmlFile);
            writer.setMissingValue(Float.NaN);
            try {
                writer.write(series);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Fills the given arrays from index 0, starting the CSV reader at the period start. Any array
     * whose period then differs from the requested one is cut to that period with subArray, and
     * arrays that already match are added unchanged.
     */
    private TimeSeriesArrays readCsvTimeSeries(File csvFile, TimeSeriesArray[] arrays, Period period, TimeStep timeStep) throws MidlandsException {
        diagnostics.info("Started reading time series " + "from file: " + csvFile.getAbsolutePath());

        try {
            MidlandsCsvTimeSeriesReader reader = new MidlandsCsvTimeSeriesReader(csvFile, timeStep);
            try {
                reader.setStartTime(period.getStartTime());
                reader.read(arrays, 0);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }

        // Success: alter startTime time of arrays if needed and return as array

        final TimeSeriesArrays newArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);
        for (int i = 0; i < arrays.length; i++) {
            if (!arrays[i].getPeriod().equals(period)) {
                final TimeSeriesHeader header = arrays[i].getHeader();
                newArrays.add(new TimeSeriesArray(arrays[i].subArray(header, period)));
            } else {
                newArrays.add(arrays[i]);
            }
        }
        diagnostics.info("Finished reading time series from file");
        return newArrays;
    }

    /**
     * McrmParameters are rejected explicitly so a configuration for the other model gives a clear
     * message; any other non-DODO type would fail at the cast. The loop and switch simply fill the
     * three slots in order.
     */
    private String[] initHindcastParameters() throws MidlandsException {
        String[] newParameters;
        if (dodoConfiguration.getParameters() instanceof McrmParameters) {
            throw new MidlandsException("Configuration file contains MCRM parameters instead of DODO parameters");
        }
        DodoParameters parameters = (DodoParameters) dodoConfiguration.getParameters();
        DodoOutputParametersComplexType outputParameters = parameters.getParameters().getOutputParameters();
        DodoOutputHindcastParametersComplexType hindcastParameters = outputParameters.getHindcastParameters();
        newParameters = new String[3];
        for (int i = 0; i < newParameters.length; i++) {
            switch (i) {
                case 0:
                    newParameters[i] = hindcastParameters.getSimulatedDischarge();
                    break;
                case 1:
                    newParameters[i] = hindcastParameters.getUpdatedDischarge();
                    break;
                case 2:
                    newParameters[i] = hindcastParameters.getFloodPlainStorage();
                    break;
            }
        }
        return newParameters;
    }

    /**
     * Same as initHindcastParameters, but it reads the forecast block of the output parameters.
     */
    private String[] initForecastParameters() throws MidlandsException {
        String[] newParameters;
        if (dodoConfiguration.getParameters() instanceof McrmParameters) {
            throw new MidlandsException("Configuration file contains MCRM parameters instead of DODO parameters");
        }
        DodoParameters parameters = (DodoParameters) dodoConfiguration.getParameters();
        DodoOutputParametersComplexType outputParameters = parameters.getParameters().getOutputParameters();
        DodoOutputForecastParametersComplexType forecastParameters = outputParameters.getForecastParameters();
        newParameters = new String[3];
        for (int i = 0; i < newParameters.length; i++) {
            switch (i) {
                case 0:
                    newParameters[i] = forecastParameters.getSimulatedDischarge();
                    break;
                case 1:
                    newParameters[i] = forecastParameters.getUpdatedDischarge();
                    break;
                case 2:
                    newParameters[i] = forecastParameters.getFloodPlainStorage();
                    break;
            }
        }
        return newParameters;
    }

    /**
     * Deletes the entries listed directly in the import directory, including the state descriptor
     * read by writeStateFile, which is why this step runs last.
     */
    private void cleanFolders() {
        File[] files = dodoConfiguration.getImportDir().listFiles();
        FileUtils.delete(files);
    }

    /**
     * Writes the message to PostDodoModuleAdapter.log in the root directory and replaces any
     * earlier content. IOException is ignored so this fallback never throws, and the caller's
     * return code still signals failure.
     */
    private void writeTextLog(String exception) {
        File time0File = new File(rootDir, "PostDodoModuleAdapter.log");
        try {
            BufferedWriter writer  = new BufferedWriter(new FileWriter(time0File));
            try {
                writer.write(exception);
            } finally {
                writer.close();
            }

        } catch (IOException e) {
            // ignore
        }
    }
}
