/*
 * Prepares the working folder for an external model run from PI XML exports, driven by a root
 * directory and a configuration file name given on the command line. run clears the export and
 * work folders, opens a diagnostics file, then copies the parameter file, applies parameter
 * overrides, resolves and updates the state file, converts the hindcast and inflow series to CSV
 * files, and writes the structure and data property files that point at them. The steps share
 * results through fields: writeHindcastTimeSeriesFile sets backsteps, time0 and locationId,
 * getStateFiles sets the state files, loadInflowData fills the inflow arrays and
 * writeForecastInflowFiles sets forecaststeps. The call order in run therefore matters, and
 * writeDataPropertiesFile must come last. Failures before the diagnostics file exists go to a
 * plain text log; later ones go to the diagnostics file.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.castor.DodoInputForecastParametersComplexType;
import nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType;
import nl.ixvodex.fews.castor.DodoStateParametersComplexType;
import nl.ixvodex.fews.castor.MidlandsInflowComplexType;
import nl.ixvodex.fews.castor.MidlandsVariablesComplexType;
import nl.ixvodex.fews.nffs.adapter.mcrm.McrmParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsConfiguration;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsCsvTimeSeriesWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsDataWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsException;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParametersWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStateWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStructuresWriter;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class PreDodoModuleAdapter {
    private File rootDir; //startParameter[0]
    /**
     * Null until initDiagnosticFile succeeds, which is why run reports the earliest failures
     * through writeTextLog instead.
     */
    private PiDiagnostics diagnostics;
    private MidlandsConfiguration dodoConfiguration;
    private File inputStateFile;
    private File outputStateFile;
    /**
     * Number of values in the main hindcast series, set by writeHindcastTimeSeriesFile and written
     * to the data file.
     */
    private int backsteps;
    /**
     * Number of values in the first inflow's forecast series; -1 until writeForecastInflowFiles
     * reads one, and it stays -1 when there are no inflows.
     */
    private int forecaststeps;
    /**
     * End time of the main hindcast series period, used as the model's time zero in the data file.
     */
    private long time0;
    /**
     * Location of the main hindcast series, written as the name in the structure file.
     */
    private String locationId;
    /**
     * These three arrays run parallel to inflows, one slot per inflow at the same index.
     * loadInflowData fills them with work-folder paths, and writeDataPropertiesFile later replaces
     * the file entries with their getRelativeFile form.
     */
    private File[] inflowHindcastFiles;
    private File[] inflowForecastFiles;
    private String[] inflowLocationIds;
    private MidlandsInflowComplexType[] inflows;

    /**
     * A nonzero result from run is turned into an exception, so a failed run ends the JVM with an
     * uncaught exception instead of a normal exit.
     */
    public static void main(String[] args) throws Exception {
        if (new PreDodoModuleAdapter().run(args) != 0) {
            throw new Exception("PreDodoModuleAdapter failed");
        }
    }

    /**
     * Returns 0 on success and 1 on any handled failure. Missing arguments throw
     * IllegalArgumentException instead of returning a code. InterruptedException and unchecked
     * exceptions leave the method without the diagnostics file being written.
     */
    public int run(String[] args) throws InterruptedException {
        if (args == null) throw new IllegalArgumentException("Arguments missing");
         if (args.length < 2) throw new IllegalArgumentException("Incorrect number of arguments, expected two");
        if (args[0] == null) throw new IllegalArgumentException("Argument root directory missing");
        if (args[1] == null) throw new IllegalArgumentException("Argument configuration file missing");

        // These steps run before a diagnostics file exists, so their failures are written to
        // PreDodoModuleAdapter.log under the root directory.
        try {
            initConfigurationFile(args);
            // Cleaning must come before initDiagnosticFile, because the diagnostics file lives in
            // the export folder and would otherwise be removed.
            cleanFolders();
            initDiagnosticFile();
        } catch (MidlandsException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }

        int i;
        try {
            // Order is significant. updateParameterProperties rewrites the work copy that
            // copyFiles creates. writeReachPropertiesFile needs locationId from
            // writeHindcastTimeSeriesFile. The inflow writers need the arrays from loadInflowData.
            // writeDataPropertiesFile consumes every field set before it.
            copyFiles();
            updateParameterProperties();
            getStateFiles();
            loadInflowData();
            writeHindcastTimeSeriesFile();
            writeReachPropertiesFile();
            writeHindcastInflowFiles();
            writeForecastInflowFiles();
            writeDataPropertiesFile();
            i = 0;
        } catch (MidlandsException e) {
            diagnostics.error(e);
            i = 1;
        } catch (IOException e) {
            diagnostics.error(e);
            i = 1;
        }

        // Diagnostics are written whether or not the steps succeeded, so errors reach the file. If
        // that write fails, the message falls back to the text log and the run is marked failed.
        try {
            diagnostics.write();
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            i =1;
        }
        return i;
    }

    /**
     * Optional step that never fails the run. It returns quietly when either file name is
     * unconfigured, logs info when the import file is absent, and logs a warning when reading or
     * writing fails. It overwrites the parameter file that copyFiles already placed in the work
     * folder.
     */
    private void updateParameterProperties() {
        String parameterFileName = dodoConfiguration.getModuleFileNames().getParameterFile();
        if (parameterFileName == null) return;
        File workParameterFile = new File(dodoConfiguration.getWorkDir(), parameterFileName);

        String importParameterFileName = dodoConfiguration.getAdapterFileNames().getParameterFile();
        if (importParameterFileName == null) return;
        File importParameterFile = new File(dodoConfiguration.getImportDir(), importParameterFileName);
        if (!importParameterFile.exists()) {
            diagnostics.info("Can not update parameter properties. Update file does not exist: " + importParameterFile.getAbsolutePath());
            return;
        }

        // Stays null only on the read-failure path, which returns before the writer is used.
        PiParameters parameters = null;
        try {
            PiParametersReader reader = new PiParametersReader("parameters", importParameterFile);
            try {
                parameters = reader.read();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            diagnostics.warn("Can not update parameter properties: " + ExceptionUtils.getMessage(e));
            return;
        }

        try {
            MidlandsParametersWriter writer = new MidlandsParametersWriter(workParameterFile);
            try {
                diagnostics.info("Updating parameters file: " + workParameterFile.getPath());
                writer.writePiParameters(parameters);
            } finally {
                writer.close();
            }
        } catch (MidlandsException e) {
            diagnostics.warn("Can not update parameter properties: " + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Builds one work-folder hindcast target, forecast target and name per configured inflow. An
     * empty inflow array gives zero-length arrays, but a missing one aborts the run.
     */
    private void loadInflowData() throws MidlandsException {
        inflows = dodoConfiguration.getInflows();
        if (inflows == null) throw new MidlandsException("No inflows present in configuration file");
        inflowHindcastFiles = new File[inflows.length];
        inflowForecastFiles = new File[inflows.length];
        inflowLocationIds = new String[inflows.length];
        for (int i = 0; i < inflows.length; i++) {
            inflowHindcastFiles[i] = new File(dodoConfiguration.getWorkDir(), inflows[i].getHindcastFile());
            inflowForecastFiles[i] = new File(dodoConfiguration.getWorkDir(), inflows[i].getForecastFile());
            inflowLocationIds[i] = inflows[i].getName();
        }
    }

    /**
     * Matches by position: the i-th forecast parameter, the i-th import file and the i-th inflow's
     * name select one series, which is written to that inflow's work-folder CSV. inflowLocationIds
     * must already be filled by loadInflowData.
     */
    private void writeForecastInflowFiles() throws MidlandsException, InterruptedException {
        diagnostics.info("Started writing forecast inflow time series files");

        MidlandsInflowComplexType[] inflows = dodoConfiguration.getInflows();

        String[] parameterNames = initForecastParameters(true);
        // Each inflow needs exactly one parameter id and one import file. Any count mismatch stops
        // the step before anything is written.
        if (parameterNames.length != inflows.length) {
            throw new MidlandsException("Number of inflow forecast parameters must be equal to nummber of inflows");
        }
        String[] forecastFileNames = dodoConfiguration.getAdapterFileNames().getInflowForecastFile();
        if (forecastFileNames == null)
            throw new MidlandsException("No forecast inflow file specified in configuration. Can not write inflow files.");
        if (forecastFileNames.length != inflows.length) {
            throw new MidlandsException("Number of inflow forecast files must be equal to nummber of inflows");
        }
        File[] forecastFiles = new File[forecastFileNames.length];
        // Every source file is checked for existence before any CSV is produced, so a missing file
        // leaves no partial output from this step.
        for (int i = 0; i < forecastFileNames.length; i++) {
            forecastFiles[i] = new File(dodoConfiguration.getImportDir(), forecastFileNames[i]);
            if (!forecastFiles[i].exists()) {
                throw new MidlandsException("Time series forecast file does not exit: " + forecastFiles[i].getPath());
            }
        }

        forecaststeps = -1;
        for (int i = 0; i < inflows.length; i++) {
            TimeSeriesArray series = initTimeSeries(forecastFiles[i], parameterNames[i], inflowLocationIds[i]);
            // Only the first inflow's length is kept. For example, forecast series of 48 and 50
            // values give forecaststeps 48.
            if (forecaststeps == -1) {
                forecaststeps = series.size();
            }
            writeTimeSeriesFile(new TimeSeriesArray[]{series}, inflowForecastFiles[i]);
        }
        diagnostics.info("Finished writing forecast inflow time series files");
    }

    /**
     * Works like writeForecastInflowFiles on the hindcast side, except that it records no step
     * count. The model-wide backsteps comes from the main hindcast series instead.
     */
    private void writeHindcastInflowFiles() throws MidlandsException, InterruptedException {
        diagnostics.info("Started writing hindcast inflow time series files");
        MidlandsInflowComplexType[] inflows = dodoConfiguration.getInflows();
        String[] parameterNames = initHindcastParameters(true);
        if (parameterNames.length != inflows.length) {
            throw new MidlandsException("Number of inflow hindcast parameters must be equal to number of inflows");
        }
        String[] hindcastFileNames = dodoConfiguration.getAdapterFileNames().getInflowHindcastFile();
        if (hindcastFileNames == null)
            throw new MidlandsException("No hindcast inflow files specified in configuration. Can not write inflow files.");
        if (hindcastFileNames.length != inflows.length) {
            throw new MidlandsException("Number of inflow hindcast files must be equal to number of inflows");
        }
        File[] hindcastFiles = new File[hindcastFileNames.length];
        for (int i = 0; i < hindcastFileNames.length; i++) {
            hindcastFiles[i] = new File(dodoConfiguration.getImportDir(), hindcastFileNames[i]);
            if (!hindcastFiles[i].exists()) {
                throw new MidlandsException("Time series hindcast file does not exit: " + hindcastFiles[i].getPath());
            }
        }
        for (int i = 0; i < inflows.length; i++) {
            TimeSeriesArray series = initTimeSeries(hindcastFiles[i], parameterNames[i], inflowLocationIds[i]);
            writeTimeSeriesFile(new TimeSeriesArray[]{series}, inflowHindcastFiles[i]);
        }
        diagnostics.info("Finished writing hindcast inflow time series files");
    }

    /**
     * Each module file name is resolved against the work folder, passed through
     * FileUtils.getRelativeFile with rootDir, and written. Any missing name throws, but the writer
     * is still closed by the finally block.
     */
    private void writeDataPropertiesFile() throws MidlandsException {
        String dataFileName = dodoConfiguration.getModuleFileNames().getDataFile();
        if (dataFileName == null) throw new MidlandsException("No 'data' file defind in configuration");
        File dataFile = new File(dodoConfiguration.getWorkDir(), dataFileName);

        MidlandsDataWriter writer = new MidlandsDataWriter(dataFile);
        try {
            writer.writeBackTimesteps(backsteps);
            writer.writeForecastTimesteps(forecaststeps);
            writer.writeTime_0(time0);

            String logFile = dodoConfiguration.getModuleFileNames().getLogFile();
            if (logFile == null) throw new MidlandsException("No 'log' file defind in configuration");
            writer.writeLogFile(FileUtils.getRelativeFile(new File(dodoConfiguration.getWorkDir(), logFile), rootDir));

            String inputHindcastFile = dodoConfiguration.getModuleFileNames().getInputHindcastFile();
            if (null == inputHindcastFile) {
                throw new MidlandsException("No 'input hindcast' file defind in configuration");
            }
            writer.writeInputHindcastFile(FileUtils.getRelativeFile(new File(dodoConfiguration.getWorkDir(), inputHindcastFile), rootDir));

            String outputHindcastFile = dodoConfiguration.getModuleFileNames().getOutputHindcastFile();
            if (outputHindcastFile == null) throw new MidlandsException("No 'output hindcast' file defind in configuration");
            writer.writeOutputHindcastFile(FileUtils.getRelativeFile(new File(dodoConfiguration.getWorkDir(), outputHindcastFile), rootDir));

            String outputForecastFile = dodoConfiguration.getModuleFileNames().getOutputForecastFile();
            if (outputForecastFile == null) throw new MidlandsException("No 'output forecast' file defind in configuration");
            writer.writeOutputForecastFile(FileUtils.getRelativeFile(new File(dodoConfiguration.getWorkDir(), outputForecastFile), rootDir));


            // Inflows are numbered from 1 in the data file. The path entries are rebuilt from the
            // configuration and replaced by their getRelativeFile form, so after this loop the
            // arrays no longer hold plain work-folder paths.
            for (int i = 0; i < inflows.length; i++) {
                inflowHindcastFiles[i] = new File(dodoConfiguration.getWorkDir(), inflows[i].getHindcastFile());
                inflowHindcastFiles[i] = FileUtils.getRelativeFile(inflowHindcastFiles[i], rootDir);
                inflowForecastFiles[i] = new File(dodoConfiguration.getWorkDir(), inflows[i].getForecastFile());
                inflowForecastFiles[i] = FileUtils.getRelativeFile(inflowForecastFiles[i], rootDir);
                inflowLocationIds[i] = inflows[i].getName();
                writer.writeInflow(i+1, inflows[i].getLocation().toString(), inflows[i].getType().toString(), inflowLocationIds[i], inflowForecastFiles[i], inflowHindcastFiles[i], inflows[i].getProportion());
            }

            // The state files are written exactly as taken from the state descriptor, without
            // getRelativeFile.
            writer.writeInputStateFile(inputStateFile);
            writer.writeOutputStateFile(outputStateFile);


        } finally {
            writer.close();
        }
    }

    /**
     * Uses locationId, so it must run after writeHindcastTimeSeriesFile. The variables block
     * supplies the reservoir and use-error settings.
     */
    private void writeReachPropertiesFile() throws MidlandsException {
        String structureFileName = dodoConfiguration.getModuleFileNames().getStructureFile();
        if (structureFileName == null) throw new MidlandsException("No 'structure' file defind in configuration");
        File structureFile = new File(dodoConfiguration.getWorkDir(), structureFileName);

        MidlandsStructuresWriter writer = new MidlandsStructuresWriter(structureFile);

        try {
            MidlandsVariablesComplexType variables = dodoConfiguration.getVariables();

            writer.writeName(locationId);
            writer.writeReservoir(variables.getReservoir());
            writer.writeUseError(variables.getUseError());

            String parameterFile = dodoConfiguration.getModuleFileNames().getParameterFile();
            if (parameterFile == null) throw new MidlandsException("No 'parameter' file defind in configuration");
            writer.writeParameterFile(FileUtils.getRelativeFile(new File(dodoConfiguration.getWorkDir(), parameterFile), rootDir));
        } finally {
            writer.close();
        }
    }

    /**
     * Reads the main discharge series from the import folder, writes it as the module's hindcast
     * CSV in the work folder, and records its length, end time and location for later steps.
     */
    private void writeHindcastTimeSeriesFile() throws MidlandsException, InterruptedException {
        diagnostics.info("Started writing hindcast time series file");
        String inputHindcastFileName = dodoConfiguration.getAdapterFileNames().getInputHindcastFile();
        if (inputHindcastFileName == null) throw new MidlandsException("No 'input hindcast' file defind in configuration");
        File inputHindcastSource = new File(dodoConfiguration.getImportDir(), inputHindcastFileName);
        if (!inputHindcastSource.exists()) {
            throw new MidlandsException("Time series hindcast file does not exit: " + inputHindcastSource.getPath());
        }

        String moduleInputHindcastFileName = dodoConfiguration.getModuleFileNames().getInputHindcastFile();
        if (moduleInputHindcastFileName == null) throw new MidlandsException("No 'input hindcast' file defind in configuration");
        File inputHindcastTarget = new File(dodoConfiguration.getWorkDir(), moduleInputHindcastFileName);

        // initHindcastParameters(false) yields a single id, so arrays holds one series.
        // initTimeSeries throws if it cannot be found, which makes arrays[0] below non-null.
        TimeSeriesArray[] arrays = initTimeSeries(inputHindcastSource, initHindcastParameters(false));
        writeTimeSeriesFile(arrays, inputHindcastTarget);
        // For example, 24 hourly values ending at 12:00 give backsteps 24 and time0 equal to the
        // 12:00 timestamp.
        backsteps = arrays[0].size();
        time0 = arrays[0].getPeriod().getEndTime();
        locationId = arrays[0].getHeader().getLocationId();
        diagnostics.info("Finished writing hindcast time series file");
    }

    /**
     * Unlike initTimeSeries, this tolerates null ids and ids with no matching series; those slots
     * stay null. The result keeps the same length and order as parameterIds, which getStateValues
     * and the state switch rely on.
     */
    private TimeSeriesArray[] initStateTimeSeries(File file, String[] parameterIds) throws MidlandsException, InterruptedException {
        try {
            final PiTimeSeriesReader piTimeSeriesReader = new PiTimeSeriesReader(file);
            try {
                final TimeSeriesArrays arrays = piTimeSeriesReader.read();
                if (arrays == null) throw new MidlandsException("No time series read from input XML file: " + file.getPath());
                TimeSeriesArray[] result = new TimeSeriesArray[parameterIds.length];
                for (int i = 0; i < parameterIds.length; i++) {
                    if (parameterIds[i] != null) {
                        result[i] = getTimeSeries(arrays, parameterIds[i]);
                    }
                }
                return result;
            } finally {
                piTimeSeriesReader.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Every id must match a series in the file, otherwise the whole read fails. IOException is
     * wrapped in MidlandsException, and the reader is closed on every path.
     */
    private TimeSeriesArray[] initTimeSeries(File file, String[] parameterIds) throws MidlandsException, InterruptedException {
        try {
            PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
            try {
                TimeSeriesArrays arrays = reader.read();
                if (arrays == null) throw new MidlandsException("No time series read from input XML file: " + file.getPath());

                TimeSeriesArray[] result = new TimeSeriesArray[parameterIds.length];
                for (int i = 0; i < parameterIds.length; i++) {
                    result[i] = getTimeSeries(arrays, parameterIds[i]);
                    if (result[i] == null)
                        throw new MidlandsException("Can not find time series array for parameter: " + parameterIds[i]);
                }
                return result;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * Selects by both parameter and location, because inflow files can hold the same parameter for
     * several locations. A missing match is an error.
     */
    private TimeSeriesArray initTimeSeries(File file, String parameterId, String locationIdentifier) throws MidlandsException, InterruptedException {
        try {
            PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
            try {
                TimeSeriesArrays arrays = reader.read();
                if (arrays == null) throw new MidlandsException("No time series read from input XML file: " + file.getPath());
                TimeSeriesArray timeSeries = getTimeSeries(arrays, parameterId, locationIdentifier);
                if (timeSeries == null)
                    throw new MidlandsException("Can not find time series array for parameter: " + parameterId + " and location: " + locationIdentifier);
                return timeSeries;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * The first array whose header matches wins, and later duplicates are ignored. Returns null
     * when nothing matches, leaving that case to the caller. Coverage arrays are rejected because
     * only single-series arrays can be written.
     */
    private TimeSeriesArray getTimeSeries(TimeSeriesArrays arrays, String parameterId) throws MidlandsException {
        TimeSeriesArray array = null;
        for (int i = 0; i < arrays.size(); i++) {
            if (arrays.get(i).getHeader().parameterIdEquals(parameterId)) {
                array = arrays.get(i);
                break;
            }
        }
        if (array == null) return null;
        if (array.isCoverage()) throw new MidlandsException("Not instance of TimeSeriesFloatArray: " + parameterId);
        return array;
    }

    /**
     * Same rule as the single-key lookup, but both the parameter and the location must match.
     */
    private TimeSeriesArray getTimeSeries(TimeSeriesArrays arrays, String parameterId, String locationIdentifier) throws MidlandsException {
        TimeSeriesArray array = null;
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesHeader header = arrays.get(i).getHeader();
            if (header.parameterIdEquals(parameterId) && header.locationIdEquals(locationIdentifier)) {
                array = arrays.get(i);
                break;
            }
        }
        if (array == null) return null;
        if (array.isCoverage())
            throw new MidlandsException("Not instance of TimeSeriesFloatArray. parameter: " + parameterId + " location: " + locationIdentifier);
        return array;
    }

    /**
     * Returns seven ids in a fixed order that matches the case numbers in updateStateVariables.
     * Individual slots may be null. Returns null when the state parameters are absent or all seven
     * ids are null, which tells the caller to leave the state file unchanged.
     */
    private String[] initStateParameters() {
        MidlandsParameters stateParameters = dodoConfiguration.getStateParameters();

        if (stateParameters == null) {
            diagnostics.info("No state parameters defined in configuration file. State file not updated.");
            return null;
        }

        DodoStateParametersComplexType parameters = ((DodoStateParameters) stateParameters).getParameters();
        String[] parameterIds = new String[7];
        parameterIds[0] = parameters.getChannelStorage();
        parameterIds[1] = parameters.getFloodplainStorage();
        parameterIds[2] = parameters.getStaticStorageVolume();
        parameterIds[3] = parameters.getStaticStorageSwitch();
        parameterIds[4] = parameters.getCurrentExcessOutflow();
        parameterIds[5] = parameters.getPriorExcessOutflow();
        parameterIds[6] = parameters.getLastLaggedOutflow();
        // b ends true only if every slot is null. If only slot 2 is set, the loop sees null at 0
        // and 1, then breaks at 2 with b false, so the array is returned.
        boolean b = true;
        for (int index = 0; index < parameterIds.length; index++) {
            b = (parameterIds[index] == null);
            if (!b) break;
        }
        if (b) return null;
        return parameterIds;
    }

    /**
     * With inflowOnly true, returns the inflow discharge ids, one per inflow. Otherwise returns a
     * single-element array holding the main discharge id. Both paths reject MCRM parameters first.
     */
    private String[] initHindcastParameters(boolean inflowOnly) throws MidlandsException {
        if (dodoConfiguration.getParameters() instanceof McrmParameters) {
            throw new MidlandsException("Configuration file contains MCRM parameters instead of DODO parameters");
        }
        DodoInputHindcastParametersComplexType hindcastParameters = ((DodoParameters) dodoConfiguration.getParameters()).getParameters().getInputParameters().getHindcastParameters();
        if (inflowOnly)
            return hindcastParameters.getInflowDischarge();
        else {
        String[] parameterIds = new String[1];
        for (int i = 0; i < parameterIds.length; i++) {
            switch (i) {
                case 0:
                    parameterIds[i] = hindcastParameters.getDischarge();
                    break;

            }
        }
        return parameterIds;
        }
    }

    /**
     * With inflowOnly true, returns the inflow forecast discharge ids, expected one per inflow.
     * MCRM parameters are rejected first.
     */
    private String[] initForecastParameters(boolean inflowOnly) throws MidlandsException {
        if (dodoConfiguration.getParameters() instanceof McrmParameters) {
            throw new MidlandsException("Configuration file contains MCRM parameters instead of DODO parameters");
        }
        DodoInputForecastParametersComplexType forecastParameters = ((DodoParameters) dodoConfiguration.getParameters()).getParameters().getInputParameters().getForecastParameters();
        if (inflowOnly)
            return forecastParameters.getInflowDischarge();
        else {
        return new String[]{""};
        }
    }


    /**
     * Writes a header line of "# " followed by each series' parameter id and a comma; for one
     * series with id Q this gives "# Q,". The values follow, and the writer is closed even on
     * failure.
     */
    private void writeTimeSeriesFile(TimeSeriesArray[] arrays, File outputFile) throws MidlandsException {
        MidlandsCsvTimeSeriesWriter writer = new MidlandsCsvTimeSeriesWriter(outputFile);
        try {
            StringBuffer buffer = new StringBuffer("# ");
            for (int i = 0; i < arrays.length; i++) {
                buffer.append(arrays[i].getHeader().getParameterId());
                buffer.append(",");
            }
            writer.println(buffer.toString());
            writer.write(arrays);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads the state descriptor from the import folder in GMT. It sets the input and output state
     * files, then updates the input state from the state time series when the descriptor carries a
     * time.
     */
    private void getStateFiles() throws MidlandsException, IOException, InterruptedException {
        File importDir = dodoConfiguration.getImportDir();
        String stateFileName = dodoConfiguration.getAdapterFileNames().getStateFile();
        if (stateFileName == null) throw new MidlandsException("No 'state' file defind in configuration");
        File stateFile = new File(importDir, stateFileName);
        if (!stateFile.exists()) {
            throw new MidlandsException("State XML file/folder does not exist: " + stateFile.getPath());
        }

        final PiStateDescriptor descriptor = PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT);

        final int locationCount = descriptor.getLocationCount();
        // Each pass overwrites the fields, so with several locations the last one is kept.
        for (int i = 0; i < locationCount; i++) {
            final StateLocation location = descriptor.getLocation(i);
            inputStateFile = location.getReadLocation();
            outputStateFile = location.getWriteLocation();
        }

        // With more than one location this only logs info and returns. The existence check and the
        // state update are skipped, and the fields keep the last location.
        if (descriptor.getLocationCount() > 1) {
            diagnostics.info("Incorrect number of state files/folders defined (expected 1)");
            return;
        }

        if (!inputStateFile.exists()) {
            throw new MidlandsException("Input state file does not exist: " + inputStateFile.getAbsolutePath());

        }

        long time = descriptor.getTime();
        // Long.MIN_VALUE marks a descriptor without a time. The state is then left as is and a
        // level-0 diagnostic is recorded.
        if (time == Long.MIN_VALUE) {
            diagnostics.addDiagnostic(0, "No start date defined in the state xml file");
        } else {
            updateStateVariables(inputStateFile, time);
        }
        diagnostics.info("State files retrieved");
    }

    /**
     * Every early exit here is a warning or info, never an error, so a state that cannot be
     * updated does not fail the run. Only slots with a value found are written, and other values
     * already in the state file are not rewritten.
     */
    private void updateStateVariables(File file, long time) throws MidlandsException, InterruptedException {
        String[] parameterIds = initStateParameters();
        if (parameterIds == null) return;
        diagnostics.info("Started updating state variables: " + file.getAbsolutePath());

        if (!file.canWrite()) {
            diagnostics.warn("Can not update state variables. File is write protected: " + file.getAbsolutePath());
            return;
        }

        String stateTimeSeriesFileName = dodoConfiguration.getAdapterFileNames().getStateTimeSeriesFile();
        if (stateTimeSeriesFileName == null) {
            diagnostics.warn("No state time series file defined in configuration file.");
            return;
        }
        File stateTimeSeriesFile = new File(dodoConfiguration.getImportDir(), stateTimeSeriesFileName);
        if (!stateTimeSeriesFile.exists()) {
            diagnostics.warn("State time series file does not exist: " + stateTimeSeriesFile.getAbsolutePath());
            return;
        }

        TimeSeriesArray[] stateTimeSeriesArrays = initStateTimeSeries(stateTimeSeriesFile, parameterIds);
        float[] stateValues = getStateValues(stateTimeSeriesArrays, time);

        MidlandsStateWriter writer = new MidlandsStateWriter(file);
        try {
            for (int i = 0; i < stateValues.length; i++) {
                float f = stateValues[i];
                // NaN marks a slot with no id, no series or no reliable value near the state time.
                if (Float.isNaN(f)) continue;
                switch (i) {
                    case 0:
                        writer.writeChannelStorage(f);
                        break;
                    case 1:
                        writer.writeFloodPlainStorage(f);
                        break;
                    case 2:
                        writer.writeStaticStorageVolume(f);
                        break;
                    case 3:
                        writer.writeStaticStorageSwitch(f);
                        break;
                    case 4:
                        writer.writeCurrentExcessOutflow(f);
                        break;
                    case 5:
                        writer.writePriorExcessOutflow(f);
                        break;
                    case 6:
                        writer.writeLastLaggedOutflow(f);
                        break;
                }
            }
        } finally {
            writer.close();
        }
        diagnostics.info("Finished updating state variables: " + file.getAbsolutePath());
    }

    /**
     * For each series, takes the reliable value nearest to time. The scan stops at the first
     * reliable point whose distance is not smaller than the best so far, which relies on ascending
     * times. For times 0, 10, 20 and 30 with target 18, the distances are 18, 8, 2 and 12, so the
     * scan stops at 30 and keeps the value at 20. A tie keeps the earlier point.
     */
    private float[] getStateValues(TimeSeriesArray[] arrays, long time) {
        float[] values = new float[arrays.length];
        Arrays.fill(values, Float.NaN);
        for (int i = 0; i < arrays.length; i++) {
            TimeSeriesArray array = arrays[i];
            if (array == null) continue;
            long bestDistance = Long.MAX_VALUE;
            for (int j = 0; j < array.size(); j++) {
                if (array.isValueUnreliable(j)) continue;
                long distance = Math.abs(array.getTime(j) - time);
                if (distance >= bestDistance) break;
                bestDistance = distance;
                values[i] = array.getValue(j);
            }
        }
        return values;
    }

    /**
     * A parameter file in the import folder first replaces the one in the config folder, so it
     * also persists there for later runs. The config copy, which must then exist, is copied into
     * the work folder.
     */
    private void copyFiles() throws MidlandsException {
        try {
            String parameterFileName = dodoConfiguration.getModuleFileNames().getParameterFile();
            if (parameterFileName == null) throw new MidlandsException("No 'parameter' file defind in configuration");
            File importParameters = new File(dodoConfiguration.getImportDir(), parameterFileName);
            File configParameters = new File(dodoConfiguration.getConfigDir(), parameterFileName);
            if (importParameters.exists()) {
                FileUtils.copy(importParameters, configParameters);
            }
            if (!configParameters.exists()) {
                throw new MidlandsException("Parameters file does not exist: " + configParameters.getPath());
            }
            FileUtils.copy(configParameters, new File(dodoConfiguration.getWorkDir(), parameterFileName));
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
        diagnostics.info("DODO files copied to work folder");
    }

    /**
     * The diagnostics file is created in the export folder, which cleanFolders has just emptied.
     */
    private void initDiagnosticFile() throws MidlandsException {
        String diagnosticFileName = dodoConfiguration.getAdapterFileNames().getDiagnosticFile();
        if (diagnosticFileName == null) {
            throw new MidlandsException("Can not find diagnostics File name in configuration");
        }
        File diagnosticFile = new File(dodoConfiguration.getExportDir(), diagnosticFileName);
        try {
            diagnostics = new PiDiagnostics(diagnosticFile);
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * A folder that does not exist is skipped silently. Any other IO failure aborts the run.
     */
    private void cleanFolders() throws MidlandsException {
        try {
            try {
                FileUtils.cleanDir(dodoConfiguration.getExportDir());
            } catch (FileNotFoundException e) {}
            try {
                FileUtils.cleanDir(dodoConfiguration.getWorkDir());
            } catch (FileNotFoundException e) {}
        } catch (IOException e) {
            throw new MidlandsException(e.getMessage(), e);
        }
    }

    /**
     * rootDir is set first, so writeTextLog has a folder to write to even when the configuration
     * file is missing. The configuration file name is resolved against the root directory.
     */
    private void initConfigurationFile(String[] args) throws MidlandsException {
        rootDir = new File(args[0]);
        String configFileName = args[1];
        File configFile = new File(rootDir, configFileName);

        if (!configFile.exists()) throw new MidlandsException("Configuration file does not exist:" + configFile.getPath());

        dodoConfiguration = new MidlandsConfiguration(rootDir, configFile);
    }

    /**
     * Each call replaces the log's previous content. IO errors are swallowed, so a failed log
     * never hides the failure code that run returns.
     */
    private void writeTextLog(String message) {
        File logFile = new File(rootDir, "PreDodoModuleAdapter.log");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
            try {
                writer.write(message);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
