/*
 * Builds the adapter configuration from a NetCDF run file. The constructor opens the file, copies
 * the start_time, end_time and work_dir variables and the attributes of the 'properties' variable
 * into fields, and closes it again. It then fixes the remaining paths to a set layout under the
 * root directory (input, output, stateInput, stateOutput, diagnostics). When
 * stateInput/export_states.xml exists, it also derives the output state files from it. After
 * construction the getters just return stored values, except the header getters, which delegate to
 * Delft3DUtils with this configuration.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.units.DateUnit;

public final class Delft3DAdapterNetcdfRunFileConfiguration extends Delft3DModuleAdapterConfiguration {

    /**
     * Names of scalar variables in the run file; MODULE_PROPERTY and the names after it are
     * attributes of the 'properties' variable.
     */
    private final static String START_TIME_VARIABLE_NAME = "start_time";
    private final static String END_TIME_VARIABLE_NAME = "end_time";
    private final static String WORK_DIR_VARIABLE_NAME = "work_dir";
    private static final String PROPERTIES_VARIABLE_NAME = "properties";
    private final static String MODULE_PROPERTY = "module";
    private final static String RUN_ID_PROPERTY = "run_id";
    private final static String TEMPLATE_DIRECTORY_PROPERTY = "template_directory";
    private final static String STATE_FILE_ID_PROPERTY = "state_file_id";
    private static final String AUXILIARY_GRID_FILE_PROPERTY = "auxiliary_grid_file";
    private final static String FIELD_FILE_FORMAT_PROPERTY = "field_file_format";
    private final static String OUTPUT_TIME_SERIES_IN_ONE_FILE_PROPERTY = "output_time_series_in_one_file";
    private final static String ONLINE_MORPHOLOGY_PROPERTY = "online_morphology";
    private static final String RESTART_NETCDF_FILE_SUBSCRIPT_PROPERTY = "restart_netcdf_file_subscript";
    private static final String INITIAL_CONDITIONS_ID_PROPERTY = "initial_conditions_id";
    private static final String OVERRULING_GEODATUM = "overruling_geodatum";
    private static final String INVERT_TIME_STAMP_PROPERTY = "invert_time_stamp";
    private static final String CONVERT_INPUT_SPECTRA_FILE_PROPERTY = "input_spectra_file_to_convert";

    /**
     * Open only while the constructor runs; it is closed before the constructor returns, so
     * nothing may read it afterwards.
     */
    private final NetcdfFile netcdfRunFile;
    /**
     * Base directory for resolving a relative work_dir value.
     */
    private final Path netcdfRunFileParentDir;
    private final File rootDir;
    /**
     * When non-null, it replaces the run file's module property.
     */
    private final String overrulingModule;

    /**
     * Milliseconds since the epoch, decoded through each time variable's units attribute.
     */
    private long startTime;
    private long endTime;
    private Path workDir;
    private TimeZone modelTimeZone;
    private String module;
    private String runId;
    private File templateDir;
    private String stateFileId;
    private String auxiliaryGridFile;
    private String fieldFileFormat;
    private boolean outputTimeSeriesInOneFile;
    private boolean onlineMorphology;
    private String rstNcFileSubcript;
    private String initialConditionsId;
    private boolean invertTimeStamp;
    /**
     * Stays null unless the input_spectra_file_to_convert property is present and non-empty.
     */
    private File[] inputSpectraNetcdfFiles = null;

    private final File mapInputDir;
    private final File scalarInputFile;
    private final File inputStateDir;
    private final File inputStateDescriptionFile;
    private final File mapOutputDir;
    private final File outputStateDir;
    private final File outputStateDescriptionFile;
    private final File diagnosticsFile;
    /**
     * Null when stateInput/export_states.xml does not exist.
     */
    private final File[] outputStateFiles;
    /**
     * Null unless the overruling_geodatum property is set.
     */
    private GeoDatum overrulingGeoDatum;

    public Delft3DAdapterNetcdfRunFileConfiguration(final File rootDirectory, final File configurationFile, final String overrulingModule) throws AdapterException {
        // These checks throw IllegalArgumentException rather than AdapterException because they
        // sit outside the wrapping try block below.
        if (rootDirectory == null) {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configurationFile == null) {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }
        if (!rootDirectory.exists()) {
            throw new IllegalArgumentException("Root directory does not exist: " + rootDirectory.getAbsolutePath());
        }
        // rootDir and overrulingModule must be set before readNetcdfRunFile runs, because it
        // resolves the template directory against rootDir and prefers overrulingModule.
        this.rootDir = rootDirectory.getAbsoluteFile();
        this.overrulingModule = overrulingModule;
        try {
            if (!configurationFile.exists()) {
                throw new FileNotFoundException("Cannot find netcdf run file specified as argument: " + configurationFile.getAbsolutePath());
            }
            NetcdfFile netcdfRunFile = NetcdfFile.open(configurationFile.getAbsolutePath());
            try {
                this.netcdfRunFile = netcdfRunFile;
                // Parent directory of the run file's location, used to resolve work_dir.
                this.netcdfRunFileParentDir = new File(netcdfRunFile.getLocation()).getParentFile().toPath();
                readNetcdfRunFile();
            } finally {
                // Closed even when reading fails; every value needed later has already been copied
                // into fields.
                netcdfRunFile.close();
            }
        } catch (Throwable t) {
            throw new AdapterException(t.getMessage(), t);
        }

        // Only input and output must exist as directories; the other paths are built without any
        // existence check.
        mapInputDir = existingDir("input", "Directory with map stack files");
        scalarInputFile = new File(rootDirectory, "input/timeseries.xml");
        inputStateDir = new File(rootDirectory, "stateInput");
        inputStateDescriptionFile = new File(rootDirectory, "stateInput/export_states.xml");
        mapOutputDir = existingDir("output", "Directory with map stack files");
        outputStateDir = new File(rootDirectory, "stateOutput");
        outputStateDescriptionFile = new File(rootDirectory, "stateOutput/import_states.xml");
        diagnosticsFile = new File(rootDirectory, "diagnostics/diagnostics.xml");
        // Output state locations are derived from the input state description through
        // Delft3DUtils; any read failure becomes an AdapterException.
        if(inputStateDescriptionFile.exists()) {
            try {
                this.outputStateFiles = Delft3DUtils.readOutputStateFileLocations(PiStateDescriptor.readFrom(inputStateDescriptionFile, TimeZoneUtils.GMT));
            } catch (Exception e) {
                throw new AdapterException(e.getMessage(), e);
            }
        } else {
            this.outputStateFiles = null;
        }

    }

    /**
     * start_time, end_time, work_dir and properties are required, and so are the attributes
     * run_id, template_directory and module (unless overridden); each missing one throws with its
     * name.
     */
    private void readNetcdfRunFile() throws Exception {
        // Read start and end time
        Variable startTimeVariable = netcdfRunFile.findVariable(START_TIME_VARIABLE_NAME);
        if(startTimeVariable == null) {
            throw new Exception("Error: variable '" + START_TIME_VARIABLE_NAME + "' not present in netcdf run file.");
        }
        startTime = readTimeFromScalarDoubleVariable(startTimeVariable);
        Variable endTimeVariable = netcdfRunFile.findVariable(END_TIME_VARIABLE_NAME);
        if(endTimeVariable == null) {
            throw new Exception("Error: variable '" + END_TIME_VARIABLE_NAME + "' not present in netcdf run file.");
        }
        endTime = readTimeFromScalarDoubleVariable(endTimeVariable);

        // Read working directory
        Variable workDirVariable = netcdfRunFile.findVariable(WORK_DIR_VARIABLE_NAME);
        if(workDirVariable == null) {
            throw new Exception("Error: variable '" + WORK_DIR_VARIABLE_NAME + "' not present in netcdf run file.");
        }
        String workDirPath = workDirVariable.readScalarString().trim();
        // A relative value resolves against the run file's directory, for example run file
        // /r/run.nc with work_dir 'work' gives /r/work; an absolute value is used unchanged.
        this.workDir = netcdfRunFileParentDir.resolve(workDirPath);
        if(!this.workDir.toFile().exists()) {
            throw new FileNotFoundException("Configured workDir does not exist: " + this.workDir.toFile().getAbsolutePath());
        }

        // The model time zone is fixed to GMT regardless of the run file content.
        this.modelTimeZone = TimeZoneUtils.GMT;

        // Read remaining properties from the attributes of the 'properties' variable

        Variable propertiesVariable = netcdfRunFile.findVariable(PROPERTIES_VARIABLE_NAME);
        if(propertiesVariable == null) {
            throw new Exception("Error: no " + PROPERTIES_VARIABLE_NAME + " present in netcdf run file.");
        }
        // The module is uppercased in both branches, so 'dflowfm' becomes 'DFLOWFM'; with an
        // override the module property is not read and may be absent.
        module = overrulingModule != null ? overrulingModule.toUpperCase() : getPropertyStringValue(propertiesVariable, MODULE_PROPERTY, true).toUpperCase();
        runId = getPropertyStringValue(propertiesVariable, RUN_ID_PROPERTY, true);
        String templateDirectory = getPropertyStringValue(propertiesVariable, TEMPLATE_DIRECTORY_PROPERTY, true);
        // Resolved against rootDir, not against the run file directory as work_dir is.
        templateDir = rootDir.toPath().resolve(templateDirectory).toFile();
        if(!templateDir.exists()) {
            throw new FileNotFoundException("Configured template directory does not exist: " + templateDir.getAbsolutePath());
        }
        // Optional properties yield null when absent, but getPropertyStringValue still throws if
        // one is present and blank.
        stateFileId = getPropertyStringValue(propertiesVariable, STATE_FILE_ID_PROPERTY, false);
        auxiliaryGridFile = getPropertyStringValue(propertiesVariable, AUXILIARY_GRID_FILE_PROPERTY, false);
        fieldFileFormat = getPropertyStringValue(propertiesVariable, FIELD_FILE_FORMAT_PROPERTY, false);
        // Boolean.parseBoolean gives true only for 'true' in any letter case, so an absent (null)
        // or other value means false.
        outputTimeSeriesInOneFile = Boolean.parseBoolean(getPropertyStringValue(propertiesVariable, OUTPUT_TIME_SERIES_IN_ONE_FILE_PROPERTY, false));
        onlineMorphology = Boolean.parseBoolean(getPropertyStringValue(propertiesVariable, ONLINE_MORPHOLOGY_PROPERTY, false));
        rstNcFileSubcript = getPropertyStringValue(propertiesVariable, RESTART_NETCDF_FILE_SUBSCRIPT_PROPERTY, false);
        initialConditionsId = getPropertyStringValue(propertiesVariable, INITIAL_CONDITIONS_ID_PROPERTY, false);
        invertTimeStamp = Boolean.parseBoolean(getPropertyStringValue(propertiesVariable, INVERT_TIME_STAMP_PROPERTY, false));

        String overrulingGeodatum = getPropertyStringValue(propertiesVariable, OVERRULING_GEODATUM, false);
        if (overrulingGeodatum != null) {
            overrulingGeoDatum = GeoDatum.get(overrulingGeodatum);
        }

        String inputSpectraFiles = getPropertyStringValue(propertiesVariable, CONVERT_INPUT_SPECTRA_FILE_PROPERTY, false);
        // The value is a semicolon-separated list, each name trimmed and resolved against workDir;
        // for example 'a.nc; b.nc' gives workDir/a.nc and workDir/b.nc. Existence is not checked.
        if (inputSpectraFiles != null && !inputSpectraFiles.isEmpty()) {
            String[] spectraFileNames = TextUtils.split(inputSpectraFiles, ';');
            this.inputSpectraNetcdfFiles = new File[spectraFileNames.length];
            for (int i = 0; i < spectraFileNames.length; i++) {
                this.inputSpectraNetcdfFiles[i] = this.workDir.resolve(spectraFileNames[i].trim()).toFile();
            }
        }
    }

    /**
     * Resolves sub under rootDir and requires an existing directory; a missing path and a plain
     * file produce different messages.
     */
    private File existingDir(final String sub, final String description) throws AdapterException {
        File dir = new File(rootDir, sub);
        if (!dir.exists()) {
            throw new AdapterException("Directory does not exist (" + description + "):" + dir.getAbsolutePath());
        } else if (!dir.isDirectory()) {
            throw new AdapterException("This should be a directory, not a file (" + description + "):" + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * The units attribute, in udunits form such as 'hours since 1970-01-01 00:00:00', turns the
     * scalar into a Date; with that unit, a value of 1.5 gives 5400000 ms. Any failure is rethrown
     * with the variable's name.
     */
    private static long readTimeFromScalarDoubleVariable(final Variable variable) throws Exception {
        try {
            return new DateUnit(variable.getUnitsString()).makeDate(variable.readScalarDouble()).getTime(); // UTC
        } catch (Exception e) {
            throw new Exception("Cannot read time from scalar variable " + variable.getFullName() + " : " + e.getMessage(), e);
        }
    }

    /**
     * An absent attribute throws if required, otherwise it returns null. A present attribute whose
     * string value is null (for example a numeric one) or blank always throws, even for optional
     * properties. Otherwise the trimmed text is returned.
     */
    private static String getPropertyStringValue(final Variable propertiesVariable, final String propertyName, final boolean required) throws Exception {
        Attribute attribute = propertiesVariable.findAttribute(propertyName);
        if(attribute == null) {
            if(required) {
                throw new Exception("Error: required property '" + propertyName + "' not present in netcdf run file.");
            }
            return null;
        }
        String stringValue = attribute.getStringValue();
        if(stringValue == null || stringValue.trim().isEmpty()) {
            throw new Exception("Error: property '" + propertyName + "' in netcdf run file is empty or is not of type String.");
        }
        return stringValue.trim();
    }

    @Override
    public File getDiagnosticsFile() {
        return diagnosticsFile;
    }

    /**
     * The period comes only from the run file; the pushed time series are ignored.
     */
    @Override
    public Period getSimulationPeriod(final TimeSeriesArrays pushedTimeSeries) {
        return new Period(this.startTime, this.endTime);
    }

    @Override
    public File getWorkDir() {
        return this.workDir.toFile();
    }

    @Override
    public File getModelDir() {
        return this.templateDir;
    }

    @Override
    public String getAuxiliaryGridFile() {
        return auxiliaryGridFile;
    }

    @Override
    public String getFieldFileFormat() {
        return fieldFileFormat;
    }

    @Override
    public boolean getOutputTimeSeriesInOneFile() {
        return outputTimeSeriesInOneFile;
    }

    @Override
    public File getMapInputDir() {
        return mapInputDir;
    }

    @Override
    public File getMapOutputDir() {
        return mapOutputDir;
    }

    @Override
    public File getInputStateDir() {
        return inputStateDir;
    }

    @Override
    public File getInputStateDescriptionFile() {
        return inputStateDescriptionFile;
    }

    @Override
    public File getOutputStateDir() {
        return this.outputStateDir;
    }

    @Override
    public File getOutputStateDescriptionFile() {
        return outputStateDescriptionFile;
    }

    @Override
    public File[] getOutputStateFiles() {
        return this.outputStateFiles;
    }

    @Override
    public File getScalarInputFile() {
        return scalarInputFile;
    }

    @Override
    public String getRunId() {
        return runId;
    }

    @Override
    public String getInitialConditionsId() {
        return initialConditionsId;
    }

    @Override
    public String getStateFileId() {
        return stateFileId;
    }

    @Override
    public String getModule() {
        return module;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return modelTimeZone;
    }

    @Override
    public DefaultTimeSeriesHeader[] getMapOutputModelHeaders() throws Exception {
        return Delft3DUtils.getAllMapOutputHeaders(this);
    }

    /**
     * Model and FEWS map headers are identical, since both delegate to the same Delft3DUtils call.
     */
    @Override
    public DefaultTimeSeriesHeader[] getMapOutputFewsHeaders() throws Exception {
        return Delft3DUtils.getAllMapOutputHeaders(this);
    }

    @Override
    public DefaultTimeSeriesHeader[] getTimeSeriesOutputModelHeaders() throws Exception {
        return Delft3DUtils.getAllTimeSeriesOutputHeaders(this);
    }

    /**
     * Likewise, the FEWS time-series headers equal the model ones.
     */
    @Override
    public DefaultTimeSeriesHeader[] getTimeSeriesOutputFewsHeaders() throws Exception {
        return Delft3DUtils.getAllTimeSeriesOutputHeaders(this);
    }

    @Override
    boolean hasOnlineMorphology() {
        return onlineMorphology;
    }

    @Override
    public String getRstNcFileSubcript() {
        return rstNcFileSubcript;
    }

    /**
     * Fixed to true for this configuration, whatever the run file contains.
     */
    @Override
    public boolean getUseWaqMapFilesForInitialConditions() {
        return true;
    }

    /**
     * Fixed to false for this configuration.
     */
    @Override
    public boolean getWarnAboutUnusedSeries() {
        return false;
    }

    @Override
    public boolean getInvertTimeStamp() {
        return this.invertTimeStamp;
    }

    /**
     * Null when no spectra files were configured.
     */
    public File[] getInputSpectraNetcdfFiles() {
        return this.inputSpectraNetcdfFiles;
    }

    /**
     * Null when no overruling_geodatum property was given.
     */
    public GeoDatum getOverrulingGeoDatum(){
        return this.overrulingGeoDatum;
    }
}
